/*
 * Builds DICOM byte streams in memory: an optional preamble, DICM and explicit-VR file meta, then
 * Modality, seven image pixel elements, an optional sequence, and 16-bit pixel data last. header
 * writes each tag low byte first and picks the length layout from the explicit flag and the VR.
 * writeSeries saves numbered phantom frames.
 */
package ralberen.usescase.dicom.sequential;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test helper: writes 256x256 16-bit (12 stored) DICOM slices, explicit or implicit VR little
 * endian, with or without the Part 10 preamble, optionally with a sequence (of undefined or
 * defined length) after the image elements whose item holds decoy Rows/Columns of 1.
 */
final class DicomWriter {
	static final int SIZE = 256, NO_SEQ = 0, UNDEFINED_SEQ = 1, DEFINED_SEQ = 2;

	/** A phantom: three discs of different intensity on a sloping background; two grow with the frame. */
	static short[] phantom(int frame) {
		short[] p = new short[SIZE * SIZE];
		for (int y = 0; y < SIZE; y++)
			for (int x = 0; x < SIZE; x++) {
				// The background rises from 200 at (0,0) to 200 + 510 / 4 = 327 at (255,255); each
				// later disc overwrites earlier values where they overlap.
				int v = 200 + (x + y) / 4;
				if (disc(x, y, 80, 90, 30 + 5 * frame)) v = 1500;
				if (disc(x, y, 170, 100, 25 + 3 * frame)) v = 2600;
				if (disc(x, y, 128, 190, 35)) v = 3800 - 100 * frame;
				p[y * SIZE + x] = (short) v;
			}
		return p;
	}

	static byte[] write(short[] pix, boolean explicit, boolean part10, int seq) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (part10) {
			out.write(new byte[128]);
			out.write("DICM".getBytes("US-ASCII"));
			element(out, true, 0x0002, 0x0001, "OB", new byte[] { 0, 1 });
			element(out, true, 0x0002, 0x0010, "UI", text(explicit ? "1.2.840.10008.1.2.1" : "1.2.840.10008.1.2"));
		}
		element(out, explicit, 0x0008, 0x0060, "CS", text("MR"));
		int[][] image = { { 0x0002, 1 }, { 0x0010, SIZE }, { 0x0011, SIZE }, { 0x0100, 16 }, { 0x0101, 12 }, { 0x0102, 11 }, { 0x0103, 0 } };
		for (int[] e : image) element(out, explicit, 0x0028, e[0], "US", new byte[] { (byte) e[1], (byte) (e[1] >> 8) });
		if (seq != NO_SEQ) {
			boolean undefined = seq == UNDEFINED_SEQ;
			ByteArrayOutputStream item = new ByteArrayOutputStream();
			element(item, explicit, 0x0028, 0x0010, "US", new byte[] { 1, 0 });
			element(item, explicit, 0x0028, 0x0011, "US", new byte[] { 1, 0 });
			ByteArrayOutputStream sq = new ByteArrayOutputStream();
			// Item and delimiter headers are always in implicit form, tag then 4-byte length; -1
			// is written as four 0xFF bytes, the undefined length.
			header(sq, false, 0xFFFE, 0xE000, null, undefined ? -1 : item.size());
			item.writeTo(sq);
			if (undefined) {
				header(sq, false, 0xFFFE, 0xE00D, null, 0);
				header(sq, false, 0xFFFE, 0xE0DD, null, 0);
			}
			// A defined sequence length counts the 8-byte item header plus the item's elements.
			header(out, explicit, 0x5200, 0x9229, "SQ", undefined ? -1 : sq.size());
			sq.writeTo(out);
		}
		byte[] px = new byte[pix.length * 2];
		for (int i = 0; i < pix.length; i++) {
			px[2 * i] = (byte) pix[i];
			px[2 * i + 1] = (byte) (pix[i] >> 8);
		}
		// Pixel data stays last; DicomDecoderTest finds its tag by counting back from the end.
		element(out, explicit, 0x7FE0, 0x0010, "OW", px);
		return out.toByteArray();
	}

	/** Writes the series name.1 ... name.n (phantom frames 1..n) into dir, the way DicomSegmenter looks for it. */
	static void writeSeries(File dir, String name, int n, boolean explicit, boolean part10) throws IOException {
		dir.mkdirs();
		for (int i = 1; i <= n; i++)
			Files.write(new File(dir, name + "." + i).toPath(), write(phantom(i), explicit, part10, NO_SEQ));
	}

	private static boolean disc(int x, int y, int cx, int cy, int r) {
		return (x - cx) * (x - cx) + (y - cy) * (y - cy) < r * r;
	}

	private static byte[] text(String s) throws IOException {
		// Values must have even length, so an odd string gets a trailing NUL; a 19-character UID
		// becomes 20 bytes.
		return (s.length() % 2 == 0 ? s : s + "\0").getBytes("US-ASCII");
	}

	private static void element(ByteArrayOutputStream out, boolean explicit, int group, int elem, String vr, byte[] value) throws IOException {
		header(out, explicit, group, elem, vr, value.length);
		out.write(value);
	}

	private static void header(ByteArrayOutputStream out, boolean explicit, int group, int elem, String vr, int length) {
		// ByteArrayOutputStream.write keeps only the low 8 bits of its int, so these four writes
		// give group then element, each low byte first.
		int[] t = { group, group >> 8, elem, elem >> 8 };
		for (int b : t) out.write(b);
		if (explicit) {
			out.write(vr.charAt(0));
			out.write(vr.charAt(1));
			// OB, OW and SQ take two zero bytes, then the 4-byte length below; other VRs take a
			// 2-byte length and return. Implicit VR writes no VR, only the 4-byte length.
			if ("OB OW SQ".contains(vr)) {
				out.write(0);
				out.write(0);
			} else {
				out.write(length);
				out.write(length >> 8);
				return;
			}
		}
		for (int i = 0; i < 32; i += 8) out.write(length >> i);
	}
}
