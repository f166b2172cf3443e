/*
 * Drives Bayesian PCA imputation of missing values: main loads a matrix, calls doStep until
 * isFinished, saves the estimate, and, given a third argument, prints the NRMSE against a
 * reference matrix. Each step advances BPCAFillAlgorithm once and ends the run when tau changes by
 * less than the threshold or the epoch limit is reached.
 */
package jp.ac.dalrerex.dynamix.mpca;

import jp.ac.dalrerex.dynamix.bitools.ExpressionMatrix;
import jp.ac.dalrerex.dynamix.bitools.MatrixIO;
import jp.ac.dalrerex.dynamix.bitools.MissingValueHandler;

/**
 * Control class of Bayesian PCA missing value filling.
 * 
 * Runs the algorithm step by step until tau converges or the maximum
 * number of epochs is reached.
 */
public class BPCAFill{
    private double[][] x999 = null;
    private int epoch;
    private int maxEpoch = 200;
    private BPCAFillAlgorithm bpa;
    
    private boolean finishFlag = false;
    /**
     * Starts at 0.0, so the first step compares tau against zero, and a first tau within 0.00001
     * of zero ends the run after one epoch.
     */
    private double previousTau;
    private double convergenceThreshold = 0.00001;
    
    static public void main(String[] args) {
        double[][] xorg = null;
        double[][] x999 = null;
        
        String inputFileName = args[0];
        String outputFileName;
        
        if(args.length>=2){outputFileName=args[1];}else{outputFileName="tmp.dat";}
        String testFileName;
        if(args.length==3){testFileName=args[2];}else{testFileName=null;}

        try {
            x999 = MatrixIO.load(inputFileName);
            ExpressionMatrix em = new ExpressionMatrix(x999);
            BPCAFill bpf= new BPCAFill( em );
            while(!bpf.isFinished() ){
            	System.out.println(bpf.doStep());
            }
            MatrixIO.save(bpf.getMatrixResult(),outputFileName);
            
            if (testFileName==null) return;
           
            xorg = MatrixIO.load(testFileName); 
        
            // The third argument is taken from x999, the matrix as loaded from the input file.
            double nrmse=MissingValueHandler.nrmse(xorg, bpf.getMatrixResult(),MissingValueHandler.isMissing(x999));
            System.out.println("nrmse="+nrmse);

        }catch (Exception e) {
            e.printStackTrace();
        }

    }

	/**
	 * Constructor of BPCA Fill instance class.
	 */
	public BPCAFill( ExpressionMatrix em ){
        // MissingValueHandler holds the marker statically, so it is set before the algorithm is
        // built from the matrix.
        MissingValueHandler.setMissingValue( em.missingValue );
        bpa= new BPCAFillAlgorithm( em.getMatrix() );
        epoch = 0;
		finishFlag = false;
        previousTau = 0.0;
	}

	public ExpressionMatrix getResult(){
		return new ExpressionMatrix(getMatrixResult());
	}
    public double[][] getMatrixResult(){
    	// getResult wraps this same array in a new ExpressionMatrix.
    	return  bpa.yest;
    }

    public boolean isFinished(){
		return finishFlag;
	}
    
    public String doStep(){
		epoch++;
		bpa.doStep();
		double tau= bpa.getTau();
		
		//Convergence judging Part
		double dtau = Math.abs( tau - previousTau );
		// For example, a tau of 3.000004 after 3.0 gives a dtau of 0.000004, which is below
		// 0.00001, so the run finishes.
		if ( dtau < convergenceThreshold ) {
			finishFlag = true;
		}

		if ( epoch >= maxEpoch ) {
			finishFlag = true;
		}
		// Stored only after the test, so the next step measures the change between consecutive
		// taus.
		previousTau = tau;

    	return "epoch="+ epoch + "/"+maxEpoch +", dtau="+dtau;
    }
}
