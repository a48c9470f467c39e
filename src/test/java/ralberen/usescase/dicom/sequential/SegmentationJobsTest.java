package ralberen.usescase.dicom.sequential;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The two jobs on 256x256 16-bit series made here: Emitter's command line and DicomSegmenter's segmentation. */
public class SegmentationJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 60000)
	public void emitterSegmentsEveryFileInResources() throws Exception {
		File work = tmp.newFolder();
		DicomWriter.writeSeries(new File(work, "resources"), "slice", 2, true, false);
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"), Emitter.class.getName())
				.directory(work).redirectErrorStream(true).start();
		String log = new String(p.getInputStream().readAllBytes());
		assertEquals(log, 0, p.waitFor());
		assertFalse(log, log.contains("Exception"));
		assertEquals(log, 2, log.split("Tempo finale").length - 1);
	}

	/** As DicomSegmenter does: File > Open loads name.1, name.2, ... until one fails; Edit > Segmentazione runs a Scheduler. */
	@Test(timeout = 60000)
	public void schedulerSegmentsEveryFrameOfASeries() throws IOException {
		File dir = tmp.newFolder();
		DicomWriter.writeSeries(dir, "slice", 3, false, true);
		DicomDecoder dd = new DicomDecoder();
		short[][] pixels = new short[4][];
		int n = 0;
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
				if (out[i][k] == (((byte) (pixels[i][k] * 255 / max)) & 0xff)) asInput++;
			}
			assertTrue("frame " + i + " segmented", lit > 0 && asInput < out[i].length);
		}
	}
}
