package ralberen.usescase.dicom.sequential;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The two jobs on 256x256 16-bit series made here: Emitter's command line and DicomSegmenter's segmentation. */
public class SegmentationJobsTest {
	/**
	 * Each test gets its own fresh folder, which is deleted after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 60000)
	public void emitterSegmentsEveryFileInResources() throws Exception {
		// Emitter runs with work as its working directory, so the series goes under
		// work/resources.
		File work = tmp.newFolder();
		DicomWriter.writeSeries(new File(work, "resources"), "slice", 2, true, false);
		assertEquals(2, segmentedByEmitter(work));
	}

	@Test(timeout = 60000)
	public void emitterSegmentsABlackImage() throws Exception {
		File work = tmp.newFolder();
		DicomWriter.writeSeries(new File(work, "resources"), "slice", 1, true, false);
		// An all-zero frame must still be segmented: one slice plus this one makes 2.
		Files.write(new File(work, "resources/black").toPath(), DicomWriter.write(new short[256 * 256], true, false, DicomWriter.NO_SEQ));
		assertEquals(2, segmentedByEmitter(work));
	}

	@Test(timeout = 60000)
	public void emitterSkipsAFileThatIsNotDicom() throws Exception {
		File work = tmp.newFolder();
		DicomWriter.writeSeries(new File(work, "resources"), "slice", 1, true, false);
		// A file that is not DICOM must be passed over without an Exception in the log, so the
		// count stays 1.
		Files.write(new File(work, "resources/notes.txt").toPath(), "not an image\n".getBytes());
		assertEquals(1, segmentedByEmitter(work));
	}

	/** Runs Emitter in work, checks it ends well, and returns how many images it segmented. */
	private int segmentedByEmitter(File work) throws Exception {
		// A separate JVM is needed because a working directory can only be set for a new process;
		// headless lets AWT run with no display.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"), Emitter.class.getName())
				.directory(work).redirectErrorStream(true).start();
		// Merged stderr puts stack traces in the log; reading everything before waitFor keeps the
		// child from blocking on a full pipe.
		String log = new String(p.getInputStream().readAllBytes());
		assertEquals(log, 0, p.waitFor());
		assertFalse(log, log.contains("Exception"));
		// Each segmented image logs one "Tempo finale", so the number of pieces minus one is the
		// count.
		return log.split("Tempo finale").length - 1;
	}

	/** As DicomSegmenter does: File > Open loads name.1, name.2, ... until one fails; Edit > Segmentazione runs a Scheduler. */
	@Test(timeout = 60000)
	public void schedulerSegmentsEveryFrameOfASeries() throws IOException {
		File dir = tmp.newFolder();
		DicomWriter.writeSeries(dir, "slice", 3, false, true);
		DicomDecoder dd = new DicomDecoder();
		// Frames are numbered from 1 as in slice.1, slice.2, ..., so 3 frames need size 4.
		short[][] pixels = new short[4][];
		int n = 0;
		// This stops at the first file that fails to load, as DicomSegmenter does; n is the count
		// of frames read.
		while (n < 3 && dd.getImageToDisplay(new File(dir, "slice." + (n + 1)).getPath()))
			pixels[++n] = dd.getIntValue();
		assertEquals(3, n);
		short[][] out = new Scheduler(1, n, dd.getWid(), dd.getHe(), pixels).segm();
		assertEquals("a result per frame, index 0 unused", n + 1, out.length);
		for (int i = 1; i <= n; i++) {
			int lit = 0, asInput = 0, max = 0;
			for (short s : pixels[i]) max = Math.max(max, s);
			for (int k = 0; k < out[i].length; k++) {
				if (out[i][k] != 0) lit++;
				// This is the input scaled to one byte; for example, with max 1000, a pixel of 500
				// gives 500*255/1000 = 127.
				if (out[i][k] == (((byte) (pixels[i][k] * 255 / max)) & 0xff)) asInput++;
			}
			assertTrue("frame " + i + " segmented", lit > 0 && asInput < out[i].length);
		}
	}

	/** 16 frames, one more than the workers: the first two workers to see frame 16 next are held until both have seen it; only one may take a frame. */
	@Test(timeout = 60000)
	public void schedulerGivesEachFrameToOneWorker() {
		int n = 16;
		short[][] pixels = new short[n + 1][];
		for (int i = 1; i <= n; i++) pixels[i] = DicomWriter.phantom(i);
		CountDownLatch both = new CountDownLatch(2);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf, true) {
			public void println(String x) {
				// Whichever worker prints this waits up to 10 s for a second one to print it too,
				// which widens the window for a double take. Once the latch is at zero, later
				// calls pass at once.
				if (x.endsWith("il frame " + n)) try { both.countDown(); both.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) {}
				super.println(x);
			}
		});
		// System.out is global, so it is restored even when segm throws.
		try { new Scheduler(1, n, 256, 256, pixels).segm(); } finally { System.setOut(out); }
		String log = buf.toString();
		assertFalse(log, log.contains("Exception"));
		// A frame that is done twice or skipped changes this count from n.
		assertEquals(log, n, log.split("ha impiegato").length - 1);
	}

	/** A uniform gray comes out of the segmentation as the same gray. */
	@Test(timeout = 60000)
	public void segmenterKeepsAUniformGray() {
		byte[] gray = new byte[256 * 256];
		Arrays.fill(gray, (byte) 128);
		// The byte is read as unsigned, and each value may be off by 2.
		for (byte b : new Segmenter().execTask(gray))
			assertEquals(128, b & 0xff, 2);
	}
}
