/*
 * Wraps a genes-by-samples double array with its output delimiter, which defaults to a tab, and
 * gives its rows, columns and sizes. The array is held by reference, so getMatrix and setData
 * share it with the caller, while getGVector and getSVector return new arrays.
 */
package jp.ac.dalrerex.dynamix.bitools;

/**
 * Expression matrix: rows are genes and columns are samples.
 * Missing entries hold missingValue.
 */
public class ExpressionMatrix {

	/** The mark of a missing entry. */
	public double missingValue = 999;

	private double[][] matrix;
	
	/** The delimiter that the result file is written with. */
	private String dlm;

	public ExpressionMatrix(double[][] matrix){
		this(matrix, "\t");
	}

	public ExpressionMatrix(double[][] matrix, String dlm){
		this.matrix = matrix;
		this.dlm = dlm;
	}

	public double[][] getMatrix(){
		return matrix;
	}

	public void setData(double[][] matrix){
		this.matrix = matrix;
	}

	public String getDlm(){
		return dlm;
	}

	/** Number of genes (rows). */
	public int getNumG(){
		return matrix.length;
	}

	/** Number of samples (columns). */
	public int getNumS(){
		// Reads row 0's length, so an empty matrix throws ArrayIndexOutOfBoundsException, and all
		// rows are taken to have that length.
		return matrix[0].length;
	}

	/** One gene: row i. */
	public double[] getGVector(int i){
		return matrix[i].clone();
	}

	/** One sample: column j. */
	public double[] getSVector(int j){
		double[] v = new double[matrix.length];
		for(int i=0; i<matrix.length; i++){
			v[i] = matrix[i][j];
		}
		return v;
	}
}
