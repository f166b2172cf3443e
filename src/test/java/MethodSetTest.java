/*
 * Drives the default-package MethodSet through temporary input files and checks both its results
 * and the messages it sends. The listener added in setUp queues every message except the CONTINUE
 * and ABORT control words. waitFor polls that queue for up to 60 seconds per message and drops
 * messages until one starts with the wanted prefix, so a message that arrives after a call returns
 * is still caught.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MethodSet of the default package, joined as Frame1 joins it.
 */
public class MethodSetTest {

	/** A CSV with a header line and '*' marks, the first in the first data row. */
	static final String CSV = "gene,s1,s2,s3,s4,s5\n"
		+ "1.0,*,3.0,4.0,5.0\n"
		+ "2.0,4.0,6.0,8.0,10.0\n"
		+ "1.5,3.0,*,6.0,7.5\n"
		+ "0.5,1.0,1.5,2.0,2.5\n"
		+ "3.0,6.0,9.0,*,15.0\n"
		+ "2.5,5.0,7.5,10.0,12.5\n"
		+ "1.2,2.4,3.6,4.8,6.0\n"
		+ "0.8,1.6,2.4,3.2,4.0\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	MethodSet ms;
	/**
	 * Filled from the listener callbacks; the blocking queue lets waitFor wait for messages that
	 * come later.
	 */
	LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() {
		ms = new MethodSet();
		// like Frame1's listener: the control words only switch buttons
		ms.addDisposalEventListener(new DisposalEventListener() {
			public void DisposalEventPerformed(DisposalEvent e) {
				String msg = e.getMessage();
				if (!msg.equals(MethodSet.CONTINUE) && !msg.equals(MethodSet.ABORT))
					messages.add(msg);
			}
		});
	}

	String write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	/**
	 * Messages before the match are consumed, so each expected message must be awaited in the
	 * order it is sent.
	 */
	String waitFor(String start) throws Exception {
		String msg;
		while ((msg = messages.poll(60, TimeUnit.SECONDS)) != null)
			if (msg.startsWith(start))
				return msg;
		// fail throws AssertionError, so the return below is never reached.
		fail("no message " + start);
		return null;
	}

	@Test
	public void loadsAndExecutes() throws Exception {
		String in = write("data.csv", CSV);
		assertTrue(ms.loadInputFile(in));
		String info = waitFor("Input file");
		// The CSV has one header line, eight data rows and three '*' marks, and the info message
		// must report all three counts.
		assertTrue(info, info.contains("Number of deleted headers : 1.\n"));
		assertTrue(info, info.contains("Number of genes : 8.\n"));
		assertTrue(info, info.contains("Number of missing entries : 3.\n"));
		// The expected name is the input path without its last four characters plus _filled.txt,
		// so data.csv becomes data_filled.txt.
		assertEquals(in.substring(0, in.length() - 4) + "_filled.txt", MethodSet.getDefaultOutFileName(in));

		String out = new File(tmp.getRoot(), "out.csv").getPath();
		ms.Execute(in, out);
		// The finish message is awaited before the output is read.
		waitFor("Execute command finishied");
		List<String> lines = Files.readAllLines(new File(out).toPath());
		String[] inLines = CSV.split("\n");
		// With the header dropped there are eight output lines of five comma-separated values;
		// each observed value must be kept within 1e-12, and no value may still be 999.
		assertEquals(8, lines.size());
		for (int i = 0; i < 8; i++) {
			String[] got = lines.get(i).split(",");
			// i + 1 skips the CSV's header line.
			String[] given = inLines[i + 1].split(",");
			assertEquals(5, got.length);
			for (int j = 0; j < 5; j++) {
				double v = Double.parseDouble(got[j]);
				assertNotEquals(999.0, v, 0.0);
				if (!given[j].equals("*"))
					assertEquals(Double.parseDouble(given[j]), v, 1e-12);
			}
		}
	}

	@Test
	public void abortWritesNoFile() throws Exception {
		// A second listener clears the continue flag at the first epoch= message and queues every
		// message, control words included; waitFor skips whatever it does not match.
		ms.addDisposalEventListener(new DisposalEventListener() {
			public void DisposalEventPerformed(DisposalEvent e) {
				if (e.getMessage().startsWith("epoch="))
					ms.setContinueFlg(false);
				messages.add(e.getMessage());
			}
		});
		String in = write("data.csv", CSV);
		assertTrue(ms.loadInputFile(in));
		File out = new File(tmp.getRoot(), "out.csv");
		ms.Execute(in, out.getPath());
		waitFor("Execute command aboted.");
		// An aborted run must leave no output file.
		assertFalse(out.exists());
	}

	@Test
	public void delimiterAndHeaders() throws Exception {
		// A line with commas gives ',', a line with tabs gives a tab, and a line with neither
		// gives null.
		assertEquals(",", MethodSet.getDelim(write("c.csv", "1,2,3\n"), 0));
		assertEquals("\t", MethodSet.getDelim(write("t.txt", "1\t2\t3\n"), 0));
		assertNull(MethodSet.getDelim(write("n.txt", "123\n"), 0));
		// Two non-numeric lines precede the first data line, and a line starting with '*' counts
		// as data, so the count is 2.
		assertEquals(2, ms.getHeaderCount(write("h.csv", "id,a,b\nx,y,z\n*,2,3\n4,5,6\n")));
	}

	@Test
	public void missingMarks() throws Exception {
		String[] marks = {"*", "999", "9.9900000e-01", "9.9900000e+02"};
		for (int k = 0; k < marks.length; k++) {
			String f = write("m" + k + ".csv", "1,2,3\n4," + marks[k] + ",6\n");
			// Each mark must be reported as the missing symbol and stored as 999 at [1][1], with
			// the neighbouring 6 left intact.
			assertEquals(marks[k], MethodSet.getLackSymbol(f, ",", 0));
			double[][] mat = ms.getMatrix(f, ",", 0);
			assertEquals(999.0, mat[1][1], 0.0);
			assertEquals(6.0, mat[1][2], 0.0);
		}
	}

	@Test
	public void emptyCells() throws Exception {
		String f = write("e.csv", "1,,3\n,5,6\n7,8,\n");
		double[][] mat = ms.getMatrix(f, ",", 0);
		assertArrayEquals(new double[] {1, 999, 3}, mat[0], 0.0);
		assertArrayEquals(new double[] {999, 5, 6}, mat[1], 0.0);
		assertArrayEquals(new double[] {7, 8, 999}, mat[2], 0.0);
		// getMatrix itself sends the Input file message, counting the three empty cells as
		// missing.
		assertTrue(waitFor("Input file").contains("Number of missing entries : 3."));
		// tab-separated, where only the first and last cells are empty
		mat = ms.getMatrix(write("e.txt", "1\t2\t\n\t5\t6\n"), "\t", 0);
		assertArrayEquals(new double[][] {{1, 2, 999}, {999, 5, 6}}, mat);
	}

	@Test
	public void badInputGivesEmptyMatrix() throws Exception {
		// A non-numeric cell, a malformed number or a null delimiter must give a zero-row matrix
		// rather than an exception.
		assertEquals(0, ms.getMatrix(write("l.csv", "1,2,3\n4,x,6\n"), ",", 0).length);
		assertEquals(0, ms.getMatrix(write("d.csv", "1,2,3\n4,1.2.3,6\n"), ",", 0).length);
		assertEquals(0, ms.getMatrix(write("u.csv", "1,2,3\n"), null, 0).length);
	}
}
