/*
 * Checks MatrixUtils numerics against small matrices worked by hand: a leading-block inverse and
 * log-determinant, an SVD rebuilt in descending order, orthogonalization, and weighted covariance.
 */
package jp.ac.dalrerex.dynamix.bitools;

import static org.junit.Assert.*;

import org.junit.Test;

public class MatrixUtilsTest {

	@Test
	public void inverseAndLogDetOfLeadingBlock(){
		MatrixUtils.init(3);
		double[][] a = {{4, 2, 9}, {2, 3, 9}, {9, 9, 9}};
		double[][] inv = new double[3][3];
		double[][] expected = {{3/8.0, -2/8.0}, {-2/8.0, 4/8.0}};
		// Only the leading 2 by 2 block {{4,2},{2,3}} is used, with determinant 8 and inverse
		// {{3,-2},{-2,4}}/8, so the 9s outside it must have no effect.
		MatrixUtils.inverse(2, a, inv);
		for(int i=0; i<2; i++) assertArrayEquals(expected[i], java.util.Arrays.copyOf(inv[i], 2), 1e-12);
		// inv is cleared so that the next check shows logDetWithInverse writes the inverse itself.
		inv = new double[3][3];
		assertEquals(Math.log(8), MatrixUtils.logDetWithInverse(2, a, inv), 1e-12);
		for(int i=0; i<2; i++) assertArrayEquals(expected[i], java.util.Arrays.copyOf(inv[i], 2), 1e-12);
	}

	@Test
	public void svdcmpAndSortDecendRebuild(){
		double[][] a = {{1, 2, 0}, {0, 1, 3}, {2, 0, 1}};
		// u starts as a second copy of a because svdcmp leaves U in it, while a is kept for the
		// rebuild check.
		double[][] u = {{1, 2, 0}, {0, 1, 3}, {2, 0, 1}};
		double[] w = new double[3];
		double[][] v = new double[3][3];
		MatrixUtils.svdcmp(3, 3, u, w, v);
		int[] idx = new int[3];
		double[] sorted = MatrixUtils.sortDecend(w, idx);
		for(int i=0; i<3; i++){
			for(int j=0; j<3; j++){
				double s = 0;
				for(int k=0; k<3; k++) s += u[i][idx[k]] * sorted[k] * v[j][idx[k]];
				assertEquals(a[i][j], s, 1e-12);
			}
		}
		assertArrayEquals(new double[] {3, 2, 1}, MatrixUtils.sortDecend(new double[] {1, 3, 2}, idx), 0.0);
		// sortDecend returns the values from high to low and puts each one's original position in
		// idx: 3 was at 1, 2 at 2, and 1 at 0.
		assertArrayEquals(new int[] {1, 2, 0}, idx);
	}

	@Test
	public void orthogonalizeKeepsWWT(){
		double[][] w = {{1, 2, 0}, {0, 1, 1}, {2, 1, 0}, {1, 0, 3}};
		double[][] before = new double[4][4];
		MatrixUtils.mul(4, 3, 4, w, MatrixUtils.transpose(w), before);
		MatrixUtils.orthogonalize(w);
		double[][] after = new double[4][4];
		MatrixUtils.mul(4, 3, 4, w, MatrixUtils.transpose(w), after);
		for(int i=0; i<4; i++) assertArrayEquals(before[i], after[i], 1e-12);
		double[][] wtw = new double[3][3];
		MatrixUtils.mul(3, 4, 3, MatrixUtils.transpose(w), w, wtw);
		assertEquals(0, wtw[0][1], 1e-12);
		assertEquals(0, wtw[0][2], 1e-12);
		assertEquals(0, wtw[1][2], 1e-12);
	}

	@Test
	public void weightedCov(){
		double[][] data = {{0, 0}, {2, 4}, {10, 10}};
		double[] mean = new double[2];
		double[][] cov = new double[2][2];
		// The zero weight drops the third row, so (0,0) and (2,4) give mean (1,2) and deviations
		// of plus or minus (1,2); their products are summed and divided by the weight total of 2,
		// which gives {{1,2},{2,4}}.
		MatrixUtils.cov(3, 2, data, mean, new double[] {1, 1, 0}, cov);
		assertArrayEquals(new double[] {1, 2}, mean, 1e-12);
		assertArrayEquals(new double[] {1, 2}, cov[0], 1e-12);
		assertArrayEquals(new double[] {2, 4}, cov[1], 1e-12);
	}
}
