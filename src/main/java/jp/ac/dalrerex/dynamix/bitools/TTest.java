package jp.ac.dalrerex.dynamix.bitools;

import jp.ac.dalrerex.dynamix.mpca.SpecialFunctions;

/**
 * A simple t-test. Tests the difference of the averages of the subjects
 * belonging to two groups (labels 1 and 2), computing the p value with the
 * incomplete beta function.
 *
 */
public class TTest {
    /**
     * 
     * @param x expression matrix
     * @param label label information
     * @return p-value
     */
    public static double[] pValue(double[][] x, int[] label){
	
	int numPattern=label.length;
	int a1=x.length;
	int a2=x[0].length;

	// Rows are made to be features and columns samples. When both sizes equal label.length, rows
	// are treated as samples and transposed.
	if (a1==numPattern){
		x=MatrixUtils.transpose(x);
	}else if(a2!=numPattern){
		// A mismatch only prints; the loop still runs on x as given.
		System.out.println("Data size wrong");
	}

	int dimPattern=x.length;
	double[] pValue=new double[dimPattern];
	
	
	for (int i=0;i<dimPattern;i++){
			double sum1 = 0.0;
			double sum2 = 0.0;
			double sumx1 = 0.0;
			double sumx2 = 0.0;
			double n1 = 0.0;
			double n2 = 0.0;
			for (int j=0;j<numPattern;j++){
				if (!MissingValueHandler.isMissing( x[i][j] )){
					// Labels other than 1 and 2 are skipped, and missing values are left out, so
					// n1 and n2 can differ from row to row.
					if (label[j]==1){
						sum1+=x[i][j];
						sumx1+=x[i][j]*x[i][j];
						n1+=1.0;
					}
					if (label[j]==2){
						sum2+=x[i][j];
						sumx2+=x[i][j]*x[i][j];
						n2+=1.0;
					}
				}
				
			}
			// An empty group gives 0/0, which is NaN, and that NaN reaches the p value.
			double m1=sum1/n1;		
			double m2=sum2/n2;		
			
			// Pooled sum of squared deviations, Σx² − n·m² per group. For group {1,3}: 10 − 2·4 =
			// 2.
			double sig=sumx1-m1*m1*n1+sumx2-m2*m2*n2;
			double nu=n1+n2-2.0;
			// Pooled-variance Student t with nu = n1 + n2 − 2 degrees of freedom.
			double t=(m1-m2)/Math.sqrt((1.0/n1+1.0/n2)*(sig/nu));
			System.out.println("sig="+sig+",t="+t+",nu="+nu);

			double p;
			
			// Two-sided Student t relation through the incomplete beta at nu/(nu + t²); t = 0
			// gives the argument 1.
			p=SpecialFunctions.betainc(nu/(nu+t*t), nu/2.0,0.5);
			System.out.println("p="+p);
			pValue[i]=p;			

	}
	return pValue;
}

    
    public static void main(String[] arg){//pattern file, label file, p value output file

		String patternFileName = arg[0];
		String labelFileName= arg[1];
		String pValueOutFileName=arg[2];


		try{
		double[][] pattern=MatrixIO.load(patternFileName);
		int[] label=MatrixIO.loadLabel(labelFileName);
		System.out.println(label.length);
		// Wrapped as a 1×n matrix and then transposed, so the output file holds one p value per
		// line.
		double[][] pValue=new double[1][];
		pValue[0]=pValue(pattern, label);
    	MatrixIO.save(MatrixUtils.transpose(pValue),pValueOutFileName);	
		}catch(Exception e) {
			e.printStackTrace();
		}
    }
    
}
