/*
 * Writes synthetic DICOM slices with DicomWriter to temporary files and runs a fresh DicomDecoder
 * on each. Readable variants must give 256x256 and exactly the written pixels, even past a
 * sequence whose item holds 1x1 decoy dimensions. Damaged inputs must give false without throwing.
 */
package ralberen.usescase.dicom.sequential;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** DicomDecoder.getImageToDisplay on the files DicomHeaderReader must read, and on those it must refuse. */
public class DicomDecoderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private boolean decode(DicomDecoder dd, byte[] file) throws IOException {
		File f = tmp.newFile();
		Files.write(f.toPath(), file);
		return dd.getImageToDisplay(f.getPath());
	}

	@Test
	public void readsExplicitAndImplicitWithAndWithoutPreambleSkippingSequences() throws IOException {
		short[] pix = DicomWriter.phantom(2);
		// Together the rows cover all four explicit/Part 10 pairs and each sequence kind.
		int[][] variants = { // explicit, Part 10, sequence before the pixel data
				{ 1, 1, DicomWriter.UNDEFINED_SEQ }, { 0, 0, DicomWriter.UNDEFINED_SEQ },
				{ 0, 1, DicomWriter.DEFINED_SEQ }, { 1, 0, DicomWriter.NO_SEQ } };
		for (int[] v : variants) {
			String what = Arrays.toString(v);
			DicomDecoder dd = new DicomDecoder();
			assertTrue(what, decode(dd, DicomWriter.write(pix, v[0] == 1, v[1] == 1, v[2])));
			assertEquals(what, 256, dd.getWid());
			assertEquals(what, 256, dd.getHe());
			assertArrayEquals(what, pix, dd.getIntValue());
		}
	}

	@Test
	public void refusesNonDicomAndCutFilesWithoutThrowing() throws IOException {
		byte[] good = DicomWriter.write(DicomWriter.phantom(1), true, true, DicomWriter.NO_SEQ);
		byte[] garbage = new byte[70000];
		new Random(7).nextBytes(garbage);
		byte[] noPixels = good.clone();
		// The pixel element is written last: 131072 value bytes after a 12-byte explicit OW header
		// (tag 4, VR 2, reserved 2, length 4), so this index is the low byte of its element
		// number.
		noPixels[good.length - 2 * 256 * 256 - 12 + 2] = 0x20; // (7FE0,0010) becomes (7FE0,0020)
		byte[][] bad = { new byte[0], "This is not a DICOM file, only text.\n".getBytes("US-ASCII"), garbage,
				Arrays.copyOf(good, good.length - 1000), noPixels };
		for (int i = 0; i < bad.length; i++)
			assertFalse("bad file " + i, decode(new DicomDecoder(), bad[i]));
	}

	/** 8 of 16 bits stored: each pixel is its low byte, 0 to 255, never negative. */
	@Test
	public void readsEightStoredBitsAsUnsignedBytes() throws IOException {
		short[] pix = DicomWriter.phantom(1);
		byte[] file = DicomWriter.write(pix, true, false, DicomWriter.NO_SEQ);
		for (int i = 0;; i++)
			if (file[i] == 0x28 && file[i + 1] == 0 && file[i + 2] == 1 && file[i + 3] == 1) { file[i + 8] = 8; break; } // (0028,0101)
		DicomDecoder dd = new DicomDecoder();
		assertTrue(decode(dd, file));
		short[] got = dd.getIntValue();
		for (int i = 0; i < pix.length; i++)
			assertEquals("pixel " + i, pix[i] & 0xff, got[i]);
	}
}
