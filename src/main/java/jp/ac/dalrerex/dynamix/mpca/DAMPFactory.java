/*
 * Builds an initial DAMPEM: k-means supplies centers and memberships, each unit's loadings come
 * from a membership-weighted covariance, and its noise precision comes from the variance the
 * loadings leave out. Kmeans sets the static fields iDim, fDim, numData and comp_mat, and the
 * helpers read them, so the helpers only work inside a Kmeans call.
 */
package jp.ac.dalrerex.dynamix.mpca;

import jp.ac.dalrerex.dynamix.bitools.MatrixUtils;

public class DAMPFactory{
  static int iDim,fDim,numData;
  static double[][] comp_mat;

  public static DAMPEM Kmeans(double[][] y, int initialNumUnits, int initialLatentDim){
    BPCAUnit[] u = new BPCAUnit[initialNumUnits];
    iDim = y[0].length;
    fDim = initialLatentDim;
    for(int i = 0; i < initialNumUnits; i++){
      u[i] = new BPCAUnit(i, iDim, initialLatentDim);
    }

    int numUnits = initialNumUnits;
    numData = y.length; // num of records
    double[] gamma = new double[numUnits];
    double[] g = new double[numUnits];
    double[] lng = new double[numUnits];

    comp_mat = new double[iDim][iDim];
    MatrixUtils.init(iDim);
		
    double[][] mu = new double[numUnits][iDim];
    double[][] cmf = new double[numUnits][numData];
    
    Kmeans.kmeans(iDim,numUnits,y,mu,cmf);//クラスタリング実行すると、結果が変数に入る (mu -> centers)

    for(int m = 0; m < numUnits; m++){
      gamma[m]=0.0;
      for(int i = numData-1; i >= 0; i--){
        gamma[m] += cmf[m][i];//クラスタ属する確率の総和(∑)＝クラスタに属するレコード件数(N)
      }
      g[m] = gamma[m] / numData; //クラスタの存在率
      lng[m] = Math.log(g[m]);    //log((Nk)/(N))
      initUnitParameters(u[m], y, mu[m], cmf[m]); //ユニットの初期パラメータ設定
    }
    
    DAMPEM em = new DAMPEM(u);
    em.setData(y);
    // The k-means memberships seed gamma, g and lng inside the model.
    em.setCMF(cmf);

    return em;
  }

  private static void initUnitParameters(BPCAUnit u, 
      double[][] data, 
      double[] mu,
      double[] cmf){

    int[] sort_i = new int[iDim];
    double[] eig = new double[iDim];
    double[] sort = new double[iDim];
    double[][] tmp = new double[iDim][iDim];
    double[][] cov = new double[iDim][iDim];
    
    MatrixUtils.cov(numData,iDim,data,u.mu,cmf,cov);//cov計算

    double tmpsum=0.0;
    for(int i=0; i<iDim; i++)
      tmpsum += cov[i][i];		//対角サムを計算

    if(fDim > 0){
      MatrixUtils.svdcmp(iDim, iDim, cov, eig, tmp); 
      sort = MatrixUtils.sortDecend(eig, sort_i);	
    }
		
    for(int j = 0; j < fDim;j++){
      for(int i = 0; i< iDim; i++){
        // Column j is the j-th largest eigenvector scaled by the square root of its eigenvalue.
        u.W[i][j]=Math.sqrt(sort[j])*tmp[i][sort_i[j]];
      }
    }
		
    u.tau=0.0;
    for(int i=fDim-1;i>=0;i--)
      tmpsum-=sort[i];
    // The trace minus the top fDim eigenvalues gives the residual variance. Example: trace 10 with
    // eigenvalues 6 and 3 and fDim 2 gives tau = 1; with fDim 0 no decomposition runs and tau =
    // 1/trace.
    u.tau=1/tmpsum;
    for(int j=0;j<fDim;j++){
      u.invDw[j][j]= 1.0 * numData / iDim;
      u.alpha[j]=1.0;
    }
    calcInvRx(u);
  }

  private static void calcInvRx(BPCAUnit u){
    double k1 = iDim/ u.gamma;

    for(int i=fDim-1; i >= 0; i--){
      for(int j=fDim -1; j >= i; j--){
        double tmp=0.0;
        for(int k=iDim-1; k >= 0; k--)
          tmp += u.W[k][i] * u.W[k][j];
        if(i==j)
          u.diagWTW[i] = tmp;
        tmp *= u.tau;

        // The invDw prior term is added only for units flagged isVB.
        if(u.isVB)
          tmp += k1 *u.invDw[i][j];

        u.Rx[i][j] = tmp;
        u.Rx[j][i] = tmp;

        comp_mat[i][j] = tmp;
        comp_mat[j][i] = tmp;
      }
      u.Rx[i][i] += 1.0;
      comp_mat[i][i] += 1.0;
    }
    u.logdetRx = MatrixUtils.logDetWithInverse(fDim, comp_mat, u.invRx);
  }

  //VB method
  private static void calcAlpha(BPCAUnit u){
    double k1 = iDim/ u.gamma;
    for(int j=0;j<fDim;j++){
      double wtw =0.0;
      for(int i=0; i < iDim;i++)
        wtw += u.W[i][j] * u.W[i][j];
      // Like DAMPEM's alpha update, but galpha0 is added to the numerator and galpha0/balpha0 to
      // the denominator.
      u.alpha[j] = (2*u.galpha0+iDim)/ (u.tau*wtw + k1*u.invDw[j][j] + u.galpha0/u.balpha0);
    }


  }
}
