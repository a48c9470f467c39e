package ralberen.usescase.dicom.sequential;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads a DICOM file held in memory: Part 10 (128-byte preamble, "DICM", group 0002 in
 * explicit VR little endian) or a bare data set, in explicit or implicit VR little endian
 * (from the transfer syntax, or guessed for a bare set). Only the top-level elements the
 * decoder needs are kept; sequences are skipped. Garbage never throws: what cannot be read
 * stays absent (rows and columns -1).
 */
public class DicomHeaderReader {

	private static final String VRS = "AE AS AT CS DA DS DT FD FL IS LO LT OB OD OF OL OV OW PN SH SL SQ SS ST SV TM UC UI UL UN UR US UT UV";
	private static final String LONG_VRS = "OB OD OF OL OV OW SQ SV UC UN UR UT UV";
	private static final String IMPLICIT_VR_LE = "1.2.840.10008.1.2";
	private static final long UNDEFINED = 0xFFFFFFFFL;
	private static final int PIXEL_DATA = 0x7FE00010, MAX_DEPTH = 32;

	private final byte[] f;
	private boolean explicit = true;
	private int tag, val;	// header of the element last read: tag, value offset, value length
	private long len;
	private int rows = -1, columns = -1, bitAllocated, bitStored, highBit, pixelRepresentation;
	private int pixOffset = -1, pixLength;
	private boolean encapsulated;

	public DicomHeaderReader(byte[] file) {
		f = file == null ? new byte[0] : file;
		try {
			int p = 0;
			if (f.length >= 132 && f[128] == 'D' && f[129] == 'I' && f[130] == 'C' && f[131] == 'M') {
				String ts = null;
				for (p = 132; p + 8 <= f.length && u16(p) == 0x0002; p = next()) {
					header(p);
					if (tag == 0x00020010) ts = new String(f, val, (int) Math.min(len, f.length - val), StandardCharsets.ISO_8859_1).trim();
				}
				explicit = ts != null ? !ts.equals(IMPLICIT_VR_LE) : looksExplicit(p);
			} else {
				explicit = looksExplicit(0);
			}
			walk(p, 0);
		} catch (RuntimeException e) {
			// not DICOM, or cut short: keep what was read
		}
	}

	public int getRows() { return rows; }
	public int getColumns() { return columns; }
	public int getBitAllocated() { return bitAllocated; }
	public int getBitStored() { return bitStored; }
	public int getHighBit() { return highBit; }
	public int getPixelRepresentation() { return pixelRepresentation; }

	/** The raw bytes of Pixel Data (7FE0,0010), as many as the file holds (w and h are not needed: the element says its length). */
	public byte[] getPixels(int w, int h) throws DicomDecoderException {
		if (encapsulated) throw new DicomDecoderException("compressed (encapsulated) pixel data is not supported");
		if (pixOffset < 0) throw new DicomDecoderException("no pixel data");
		return Arrays.copyOfRange(f, pixOffset, pixOffset + pixLength);
	}

	/** Reads elements from p until the end, or (inside a sequence or item) until its delimiter; only depth 0 is kept. */
	private int walk(int p, int depth) {
		while (p + 8 <= f.length && depth < MAX_DEPTH) {
			header(p);
			if (tag == 0xFFFEE00D || tag == 0xFFFEE0DD) {	// item / sequence delimiter
				if (depth > 0) return val;
				p = val;
			} else if (len == UNDEFINED) {	// sequence, or item, of undefined length
				if (depth == 0 && tag == PIXEL_DATA) { encapsulated = true; break; }
				p = walk(val, depth + 1);
			} else {
				if (depth == 0) keep();
				p = next();
			}
		}
		return f.length;
	}

	private void header(int p) {
		tag = u16(p) << 16 | u16(p + 2);
		String vr = explicit && (tag >>> 16) != 0xFFFE ? new String(f, p + 4, 2, StandardCharsets.ISO_8859_1) : null;
		if (vr == null) { len = u32(p + 4); val = p + 8; }
		else if (isOneOf(vr, LONG_VRS)) { len = u32(p + 8); val = p + 12; }
		else { len = u16(p + 6); val = p + 8; }
	}

	private void keep() {
		switch (tag) {
		case 0x00280010: rows = us(); break;
		case 0x00280011: columns = us(); break;
		case 0x00280100: bitAllocated = us(); break;
		case 0x00280101: bitStored = us(); break;
		case 0x00280102: highBit = us(); break;
		case 0x00280103: pixelRepresentation = us(); break;
		case PIXEL_DATA: pixOffset = val; pixLength = (int) Math.max(0, Math.min(len, f.length - val)); break;
		}
	}

	private boolean looksExplicit(int p) {
		return p + 6 <= f.length && isOneOf(new String(f, p + 4, 2, StandardCharsets.ISO_8859_1), VRS);
	}

	private static boolean isOneOf(String vr, String list) {
		return vr.indexOf(' ') < 0 && list.contains(vr);
	}

	private int next() { return (int) Math.min(f.length, val + len); }
	private int us() { return len >= 2 ? u16(val) : -1; }
	private int u16(int p) { return (f[p] & 0xff) | (f[p + 1] & 0xff) << 8; }
	private long u32(int p) { return (u16(p) | (long) u16(p + 2) << 16); }
}
