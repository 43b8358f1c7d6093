package com.cydezo.util.datalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/**
 * The motion chart's log files: their number format, their XML form and a failed final copy.
 */
public class DataLogProcessorTest {

	/** Writes two entries of two channels to the file and finishes it. */
	private static boolean log(String extension, File file) throws Exception {
		DataLogProcessor log = DataLogProcessor.createProcessor(extension);
		log.createChannel("SAMPLE_ID");
		log.createChannel("LINEAR_ACCELERATION", new String[] { "x", "y", "z" }, "g");
		log.openFile(file.getPath(), false);
		for (int i = 0; i < 2; i++) {
			log.startEntry(i * 8000);
			log.addData(0, i);
			log.addData(1, new double[] { 0.25, -0.5, 1.0 });
			log.endEntry();
		}
		return log.finish();
	}

	@Test
	public void csvKeepsItsColumnsUnderACommaDecimalLocale() throws Exception {
		File file = File.createTempFile("motion", ".csv");
		file.deleteOnExit();
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertTrue(log("csv", file));
		} finally {
			Locale.setDefault(locale);
		}
		String[] lines = new String(Files.readAllBytes(file.toPath())).split("\n");
		String last = lines[lines.length - 1];
		assertEquals(last, 5, last.split(",").length);
		assertTrue(last, last.contains("0.25"));
	}

	@Test
	public void xmlLogIsOneWellFormedDocument() throws Exception {
		File file = File.createTempFile("motion", ".xml");
		file.deleteOnExit();
		assertTrue(log("xml", file));
		assertEquals(2, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
				.getElementsByTagName("entry").getLength());
	}

	/** A final file that can't take the copy (here the full device) keeps the part file. */
	@Test
	public void failedCopyKeepsThePartFileAndFails() throws Exception {
		File dir = Files.createTempDirectory("motion").toFile();
		File file = new File(dir, "full.csv");
		Files.createSymbolicLink(file.toPath(), new File("/dev/full").toPath());
		assertFalse(log("csv", file));
		assertTrue(new File(dir, "full.csv.part").isFile());
	}
}
