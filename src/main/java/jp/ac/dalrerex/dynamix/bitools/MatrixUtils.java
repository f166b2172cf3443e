/*
 * Linear algebra on plain arrays in which callers pass the sizes, so only the leading block of a
 * larger array is read or written. Products, scaling and inner products are direct loops. inverse,
 * log-determinant, SVD and orthogonalization wrap the block in commons-math3 matrices and copy the
 * results back. inverse and logDetWithInverse stage their input in the static work storage, so
 * init must first be called with the largest n they will see.
 */
package jp.ac.dalrerex.dynamix.bitools;

import java.util.Arrays;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.CholeskyDecomposition;
import org.apache.commons.math3.linear.EigenDecomposition;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;

/**
 * Matrix operations on double arrays.
 * Sizes are passed in, and an array may be larger than the part used.
 * The decompositions are handed on to commons-math3.
 */
public class MatrixUtils {

	/**
	 * Work storage of inverse and logDetWithInverse: work[k] holds the leading
	 * k×k block that is decomposed. Shared by the whole process.
	 */
	private static double[][][] work = new double[1][][];

	/**
	 * Sizes the work storage for blocks of up to n×n.
	 */
	public static void init(int n){
		// Replaces the whole storage and drops earlier buffers; a later call with n above this
		// size throws ArrayIndexOutOfBoundsException in leadingBlock.
		work = new double[n+1][][];
	}

	/** Copies the leading n×n block of A into the work storage. */
	private static RealMatrix leadingBlock(int n, double[][] A){
		// Allocated on first use for each n and then reused, so the next call with the same n
		// overwrites the returned matrix; passing false makes commons-math use work[n] without
		// copying it.
		if(work[n] == null) work[n] = new double[n][n];
		for(int i=0; i<n; i++){
			System.arraycopy(A[i], 0, work[n][i], 0, n);
		}
		return new Array2DRowRealMatrix(work[n], false);
	}

	/** Copies M into the leading block of out. */
	private static void copy(RealMatrix M, double[][] out){
		// Writes only M's rows and columns, so the rest of out keeps its values.
		for(int i=M.getRowDimension()-1; i>=0; i--){
			for(int j=M.getColumnDimension()-1; j>=0; j--){
				out[i][j] = M.getEntry(i, j);
			}
		}
	}

	public static void fillZero(double[] v){
		Arrays.fill(v, 0.0);
	}

	public static void fillZero(double[][] A){
		for(int i=0; i<A.length; i++){
			Arrays.fill(A[i], 0.0);
		}
	}

	public static double mean(double[] v){
		double sum = 0.0;
		for(int i=0; i<v.length; i++) sum += v[i];
		// An empty v gives 0/0, which is NaN.
		return sum/v.length;
	}

	public static double[][] transpose(double[][] A){
		// Needs at least one row, because the column count comes from A[0].
		double[][] T = new double[A[0].length][A.length];
		for(int i=0; i<A.length; i++){
			for(int j=0; j<A[0].length; j++){
				T[j][i] = A[i][j];
			}
		}
		return T;
	}

	/** Σ_{i<n} a_i b_i */
	public static double innerProduct(int n, double[] a, double[] b){
		double sum = 0.0;
		for(int i=0; i<n; i++) sum += a[i]*b[i];
		return sum;
	}

	/** Σ_{i<m, j<n} A_ij B_ij */
	public static double matrixInnerProduct(int m, int n, double[][] A, double[][] B){
		double sum = 0.0;
		for(int i=0; i<m; i++){
			for(int j=0; j<n; j++){
				sum += A[i][j]*B[i][j];
			}
		}
		return sum;
	}

	/** out_j = Σ_{i<m} v_i A_ij for j < n */
	public static void mul(int m, int n, double[] v, double[][] A, double[] out){
		// A row vector times a matrix; with a symmetric A this equals A·v.
		for(int j=0; j<n; j++){
			double sum = 0.0;
			for(int i=0; i<m; i++) sum += v[i]*A[i][j];
			out[j] = sum;
		}
	}

	/** C (l×n) = A (l×m) · B (m×n) */
	public static void mul(int l, int m, int n, double[][] A, double[][] B, double[][] C){
		for(int i=0; i<l; i++){
			for(int j=0; j<n; j++){
				double sum = 0.0;
				for(int k=0; k<m; k++) sum += A[i][k]*B[k][j];
				C[i][j] = sum;
			}
		}
	}

	public static void mulScalar(int n, double s, double[] v){
		for(int i=0; i<n; i++) v[i] *= s;
	}

	public static void mulScalar(int m, int n, double s, double[][] A){
		for(int i=0; i<m; i++){
			for(int j=0; j<n; j++) A[i][j] *= s;
		}
	}

	/**
	 * The inverse of A's leading n×n block, into Ainv.
	 */
	public static void inverse(int n, double[][] A, double[][] Ainv){
		// A singular block makes commons-math throw before copy runs, so Ainv is left unchanged.
		copy(new LUDecomposition(leadingBlock(n, A)).getSolver().getInverse(), Ainv);
	}

	/**
	 * ln det of A's leading n×n block, which is symmetric positive definite.
	 * Its inverse is written into Ainv.
	 */
	public static double logDetWithInverse(int n, double[][] A, double[][] Ainv){
		// A block that is not symmetric positive definite makes the decomposition throw before
		// Ainv is written.
		CholeskyDecomposition chol = new CholeskyDecomposition(leadingBlock(n, A));
		copy(chol.getSolver().getInverse(), Ainv);
		RealMatrix L = chol.getL();
		double logDet = 0.0;
		// det A = (Π L_ii)², so ln det = 2 Σ ln L_ii; for A = [[4]], L = [[2]] and the result is 2
		// ln 2 = ln 4.
		for(int i=0; i<n; i++) logDet += 2.0*Math.log(L.getEntry(i, i));
		return logDet;
	}

	/**
	 * Singular value decomposition a = U·diag(w)·V' of a's leading m×n block.
	 * U replaces a, w gets the singular values and v gets V.
	 */
	public static void svdcmp(int m, int n, double[][] a, double[] w, double[][] v){
		// Built fresh rather than in the work storage, so svdcmp needs no init.
		RealMatrix A = new Array2DRowRealMatrix(m, n);
		for(int i=0; i<m; i++){
			for(int j=0; j<n; j++) A.setEntry(i, j, a[i][j]);
		}
		SingularValueDecomposition svd = new SingularValueDecomposition(A);
		copy(svd.getU(), a);
		copy(svd.getV(), v);
		// w takes the first n singular values, which commons-math gives in decreasing order; there
		// are n of them only when m is at least n.
		System.arraycopy(svd.getSingularValues(), 0, w, 0, n);
	}

	/**
	 * @return x sorted in descending order; idx gets the original positions
	 */
	public static double[] sortDecend(double[] x, int[] idx){
		Integer[] order = new Integer[x.length];
		for(int i=0; i<x.length; i++) order[i] = i;
		// Comparing x[q] with x[p] reverses the order, and the object sort is stable, so equal
		// values keep their original order. For x = {1, 3, 2}, order becomes {1, 2, 0}, idx gets
		// {1, 2, 0} and the result is {3, 2, 1}.
		Arrays.sort(order, (p, q) -> Double.compare(x[q], x[p]));
		double[] sorted = new double[x.length];
		for(int i=0; i<x.length; i++){
			idx[i] = order[i];
			sorted[i] = x[order[i]];
		}
		return sorted;
	}

	/**
	 * The weighted mean of data's first n rows (d columns) into mean, and
	 * their weighted covariance into cov.
	 */
	public static void cov(int n, int d, double[][] data, double[] mean, double[] weight, double[][] cov){
		double sumw = 0.0;
		for(int j=0; j<d; j++) mean[j] = 0.0;
		for(int i=0; i<n; i++){
			sumw += weight[i];
			for(int j=0; j<d; j++) mean[j] += weight[i]*data[i][j];
		}
		// Divides by the weight total, not the total minus one, so unit weights give the
		// population covariance; a zero total gives NaN or infinite entries.
		for(int j=0; j<d; j++) mean[j] /= sumw;
		for(int j=0; j<d; j++){
			// Only j ≤ k is summed, and the mirrored assignment fills the lower triangle.
			for(int k=j; k<d; k++){
				double sum = 0.0;
				for(int i=0; i<n; i++){
					sum += weight[i]*(data[i][j]-mean[j])*(data[i][k]-mean[k]);
				}
				cov[j][k] = sum/sumw;
				cov[k][j] = cov[j][k];
			}
		}
	}

	/**
	 * Rotates the columns of W so that they are mutually orthogonal: W ← W·V,
	 * where V holds the eigenvectors of W'W. W·W' is unchanged.
	 */
	public static void orthogonalize(double[][] W){
		int m = W.length;
		int n = W[0].length;
		double[][] WTW = new double[n][n];
		// W'W is symmetric, so its eigenvectors form an orthogonal V; then (W·V)(W·V)' = W·W' and
		// (W·V)'(W·V) is diagonal.
		mul(n, m, n, transpose(W), W, WTW);
		RealMatrix E = new EigenDecomposition(new Array2DRowRealMatrix(WTW, false)).getV();
		// Each eigenvector goes to the column it is nearest to, with a positive
		// sign there, so that V is as near the identity as it can be and each
		// column of W keeps its place.
		RealMatrix V = new Array2DRowRealMatrix(n, n);
		boolean[] taken = new boolean[n];
		for(int k=0; k<n; k++){
			int j = -1;
			for(int i=0; i<n; i++){
				// Greedy choice: eigenvector k takes the free column j where its entry is largest
				// in magnitude, and a tie goes to the lowest j. If E = [[0, 1], [1, 0]], k = 0
				// takes j = 1 and k = 1 takes j = 0, so V is the identity and W is unchanged.
				if(!taken[i] && (j < 0 || Math.abs(E.getEntry(i, k)) > Math.abs(E.getEntry(j, k)))) j = i;
			}
			taken[j] = true;
			// Permuting columns and flipping their signs keeps V orthogonal and keeps each column
			// an eigenvector.
			V.setColumnVector(j, E.getColumnVector(k).mapMultiply(E.getEntry(j, k) < 0 ? -1.0 : 1.0));
		}
		// The product is built in a new matrix before copy writes it back, so all of W is read
		// before any of it is overwritten.
		copy(new Array2DRowRealMatrix(W, false).multiply(V), W);
	}

	/**
	 * The vector forms print without a newline and the matrix forms with one; the text comes from
	 * MatrixIO.
	 */
	public static void disp(double[] v){
		System.out.print(MatrixIO.toString(v));
	}

	public static void disp(double[][] A){
		System.out.println(MatrixIO.toString(A));
	}

	public static void disp(String name, double[] v){
		System.out.print(name + "=" + MatrixIO.toString(v));
	}

	public static void disp(String name, double[][] A){
		System.out.println(name + "=" + MatrixIO.toString(A));
	}
}
