/*
 * Small manual checks: main prints one incomplete beta value, and the two helpers each load a
 * whitespace-separated matrix file, wrap it in an ExpressionMatrix, then print either its first
 * gene and sample vectors or the matrix after DummyFill has run to completion.
 */
package jp.ac.dalrerex.dynamix.bitools;

import jp.ac.dalrerex.dynamix.mpca.SpecialFunctions;

/**
 * Testing main class
 * 
 *
 */

public class Test{

	public static void main(String arg[]){
		System.out.println(SpecialFunctions.betainc(0.2, 5.0, 10.0));
		
	}

	public static void  expressionMatrixTest(String fileName){
		
		double[][] mat=null;
		try {
			mat = MatrixIO.load(fileName);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		ExpressionMatrix em = new ExpressionMatrix(mat);
		MatrixUtils.disp(em.getGVector(0));
		MatrixUtils.disp(em.getSVector(0));
		
	}

	public static void  dummyFillTest(String fileName){
		double[][] mat=null;
		try {
			mat = MatrixIO.load(fileName);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		ExpressionMatrix em = new ExpressionMatrix(mat);
		DummyFill filler= new DummyFill( em );
		// DummyFill sets its finish flag only once its epoch count reaches its fixed maximum, so
		// this loop calls doStep exactly that many times.
		while(!filler.isFinished() ){
			filler.doStep();
		}
		em=filler.getResult();
		MatrixUtils.disp(em.getMatrix());
	}
}
