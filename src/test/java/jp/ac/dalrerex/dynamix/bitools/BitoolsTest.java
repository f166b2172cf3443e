/*
 * Checks bitools helpers on small inputs whose answers can be worked by hand: t-test p-values that
 * skip 999 entries, the MatrixIO text round trip, the 999 mask with its normalized error, and what
 * Test.main prints. Each test gets a fresh JUnit temporary folder for its files.
 */
package jp.ac.dalrerex.dynamix.bitools;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BitoolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes UTF-8 text to a new file in that folder and returns its path; newFile fails on an
	 * existing name, so each name can be used only once per test.
	 */
	String write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	@Test
	public void tTest() throws Exception {
		// {1,3} against {5,7}: t = -2.828 with 2 degrees of freedom; then, with 999 left out,
		// {1,3} against {5}: t = -1.732 with 1 degree of freedom
		double[][] x = {{1, 3, 5, 7}, {1, 3, 999, 5}};
		double[] p = TTest.pValue(x, new int[] {1, 1, 2, 2});
		// The two-sided p for 2 degrees of freedom is 1 - |t|/sqrt(t^2 + 2) = 1 - 2.828/3.162 = 1
		// - 2/sqrt(5); for 1 degree it is 1 - (2/pi)atan(sqrt(3)) = 1/3.
		assertEquals(1 - 2 / Math.sqrt(5), p[0], 1e-12);
		assertEquals(1 / 3.0, p[1], 1e-12);

		String out = tmp.getRoot() + "/p.dat";
		TTest.main(new String[] {write("x.dat", "1 3 5 7\n"), write("l.dat", "1\n1\n2\n2\n"), out});
		assertEquals(1 - 2 / Math.sqrt(5), MatrixIO.load(out)[0][0], 1e-12);
	}

	@Test
	public void testMainPrintsBetainc() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			jp.ac.dalrerex.dynamix.bitools.Test.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		assertEquals(0.12984, Double.parseDouble(buf.toString().trim()), 5e-6);
	}

	@Test
	public void dummyFillAndNrmse() {
		DummyFill filler = new DummyFill(new ExpressionMatrix(new double[][] {{1, 999}, {999, 4}}));
		while (!filler.isFinished()) filler.doStep();
		assertArrayEquals(new double[][] {{1, 0}, {0, 4}}, filler.getMatrixResult());

		boolean[][] mask = MissingValueHandler.isMissing(new double[][] {{999, 2}, {999, 999}});
		assertArrayEquals(new boolean[][] {{true, false}, {true, true}}, mask);
		// errors 1, 0, 1 (rms sqrt(2/3)) over originals 1, 2, 3 (standard deviation sqrt(2/3))
		double e = MissingValueHandler.nrmse(new double[][] {{1, 9}, {2, 3}}, new double[][] {{2, 0}, {2, 4}}, mask);
		assertEquals(1.0, e, 1e-12);
	}

	@Test
	public void matrixIO() throws Exception {
		double[][] m = {{1.5, -2.25e-7, 3}, {4, 5, 6.125}};
		String f = tmp.getRoot() + "/m.dat";
		MatrixIO.save(m, f);
		assertArrayEquals(m, MatrixIO.load(f));
		// Each line's first value is rounded, 2.6 to 3 and 1.5 to 2, and the 9 that trails 2.6 is
		// not used.
		assertArrayEquals(new int[] {3, 2, 1}, MatrixIO.loadLabel(write("l.dat", "2.6 9\n1.5\n1\n")));
	}
}
