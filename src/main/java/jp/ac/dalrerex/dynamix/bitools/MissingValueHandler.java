/*
 * Holds one missing-value mark for the whole process, flags the entries equal to it, and scores an
 * imputation by normalized RMS error over a mask.
 */
package jp.ac.dalrerex.dynamix.bitools;

/**
 * The mark of a missing entry, shared by the whole process, and the
 * error measure of an estimate of the missing entries.
 */
public class MissingValueHandler {

	private static double missingValue = 999;

	public static void setMissingValue(double value){
		missingValue = value;
	}

	public static double getMissingValue(){
		return missingValue;
	}

	public static boolean isMissing(double x){
		// Uses exact equality, so a value that differs from the mark only by rounding is not
		// missing, and a NaN mark never matches anything.
		return x == missingValue;
	}

	/**
	 * @return true where x holds the missing mark
	 */
	public static boolean[][] isMissing(double[][] x){
		boolean[][] mask = new boolean[x.length][];
		for(int i=0; i<x.length; i++){
			mask[i] = new boolean[x[i].length];
			for(int j=0; j<x[i].length; j++){
				mask[i][j] = isMissing(x[i][j]);
			}
		}
		return mask;
	}

	/**
	 * Normalized root mean square error over the masked entries:
	 * the RMS of (estimate - original), divided by the standard deviation
	 * of the original's masked entries.
	 */
	public static double nrmse(double[][] original, double[][] estimate, boolean[][] mask){
		int n = 0;
		double sum = 0, sumSq = 0, err = 0;
		for(int i=0; i<mask.length; i++){
			for(int j=0; j<mask[i].length; j++){
				if(!mask[i][j]) continue;
				double d = estimate[i][j] - original[i][j];
				err += d*d;
				sum += original[i][j];
				sumSq += original[i][j]*original[i][j];
				n++;
			}
		}
		double mean = sum/n;
		double var = sumSq/n - mean*mean;
		// For masked originals {1, 3} and estimates {2, 2}: err = 2, n = 2 and the RMS is 1; mean
		// = 2 and var = 5 − 4 = 1, so the result is 1. With no masked entry n is 0 and the result
		// is NaN.
		return Math.sqrt(err/n) / Math.sqrt(var);
	}
}
