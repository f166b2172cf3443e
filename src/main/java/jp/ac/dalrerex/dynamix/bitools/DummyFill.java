package jp.ac.dalrerex.dynamix.bitools;

import java.io.PrintStream;

/**
 * Dummy filler. Replaces missing values by 0 and finishes after a fixed
 * number of epochs. 
 * Instanced for test!
 *
 */
public class DummyFill {

	private int epoch = 0;
	private int maxEpoch = 100;
	private boolean finishFlag = false;
	private PrintStream ps = System.out;

	
	private ExpressionMatrix em;

	public DummyFill(ExpressionMatrix em){
		// Registers this matrix's marker process-wide; isMissing in fill relies on it, as does
		// every other MissingValueHandler user.
		MissingValueHandler.setMissingValue( em.missingValue );
		this.em = em;
	}
		
	public DummyFill(double[][] matrix){
		em = new ExpressionMatrix( matrix );
		// Goes the other way: the new matrix adopts whatever marker is currently registered.
		em.missingValue = MissingValueHandler.getMissingValue();
	} 
	
	public ExpressionMatrix getResult(){
		return em;
	}

	public double[][] getMatrixResult(){
		return em.getMatrix();
	}
	
	public boolean isFinished() {
		return finishFlag;
	}

	public void doStep() {
		epoch++;
		
		//Filler part.
		fill();
		
		// There is no convergence test; isFinished turns true after exactly maxEpoch (100) steps.
		if (epoch >= maxEpoch) {
			finishFlag = true;
		}
		ps.println("epoch=" + epoch);
	}
	
	//core functions of dummy fill
	private void fill(){
		double[][] mat = em.getMatrix();
		for(int i=em.getNumG()-1; i>= 0; i--){
			for(int j=em.getNumS()-1; j>= 0; j--){
				//only the missing values are overwritten by 0
				if(MissingValueHandler.isMissing( mat[i][j] )) mat[i][j] = 0;
			}
		}
		em.setData(mat);
	}
}
