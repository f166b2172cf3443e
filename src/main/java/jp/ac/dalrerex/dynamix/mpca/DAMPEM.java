/*
 * Fits a mixture of Bayesian PCA units to a data matrix by variational EM, removing units and
 * latent features that lose support. Callers build it from units, call setData, then setCMF to
 * seed responsibilities, and then repeat batchDoStep. Each step computes per-unit constants,
 * scores every datum under every unit, turns the scores into responsibilities in cmf, re-estimates
 * means, records the free energy, runs mStep on units with enough mass, and then prunes. gamma, g,
 * lng and tmpg are indexed by unit id rather than array position. dy, ex, tmpx, ET and comp_mat
 * are scratch buffers that each call overwrites.
 */
package jp.ac.dalrerex.dynamix.mpca;

import jp.ac.dalrerex.dynamix.bitools.MatrixUtils;

public class DAMPEM{

  private boolean DEBUG = false;
  /**
   * Units in their current order; addUnit and deleteUnit replace this array, so positions shift
   * while ids stay fixed.
   */
  BPCAUnit[] u;
  private double[][] data;
  int numUnits = 0;
  /**
   * Length of every id-indexed array, so unit ids must stay below this.
   */
  int maxNumUnits = 60;
  int numData = 0;
  int max_fDim = 0;
  int iDim = 0;
  /**
   * Responsibilities, one row per unit position and one column per datum; after an E-step each
   * column sums to 1.
   */
  double[][] cmf;
  double[] lnL;
  double[] dy;
  double[] ex;
  double[] tmpx;
  double[] tmpg;
  double[][] newMu;
  double[][] ET;
  double EtrS;
  /**
   * Effective number of data per unit id, i.e. the column sums of cmf.
   */
  double[] gamma;
  double[] g;
  double[] lng;
  private double[][] comp_mat;
  public double gamma0 = 1e-3;
  /**
   * Units whose gamma does not exceed this skip mStep, which also keeps mStep's division by gamma
   * away from zero.
   */
  public double M_STEP_CANCEL_THRESHOLD = 0.5;
  public double DELETION_THRESHOLD = 0.5;
  public double FEATURE_DELETION_THRESHOLD = 1e-8;
  public double SMALL_VALUE = 1e-10;
  public double FE;

  private final double ln2pi = Math.log(2*Math.PI);



  public DAMPEM(BPCAUnit[] units){
    u = units;
    //set dimension
    iDim = u[0].iDim;
    // The latent dimension is capped at one less than the data dimension, and this cap sizes ET.
    max_fDim = iDim - 1;
    numUnits = u.length;
    gamma = new double[maxNumUnits];
    g = new double[maxNumUnits];
    lng = new double[maxNumUnits];
    comp_mat = new double[iDim][iDim];
    newMu = new double[maxNumUnits][iDim];
    ET = new double[iDim][max_fDim];
    dy = new double[iDim];
    ex = new double[iDim];
    tmpx = new double[iDim];
    tmpg = new double[maxNumUnits];
    MatrixUtils.init(iDim);
  }


  public void setData(double[][] y){
    numData = y.length;
    data = y;
    // cmf gets a row for each unit present now, so a unit added later has no row.
    cmf = new double[numUnits][numData];
    lnL = new double[numData];
  }

  public void setGamma(double[] gamma){
    this.gamma = gamma;
  }

  /**
   * g adds the prior count gamma0 before dividing, so a unit with no mass still gets a finite log
   * weight: gamma 0 with 100 data gives g = 1e-5.
   */
  public void setCMF(double[][] cmf){
    this.cmf = cmf;
    MatrixUtils.fillZero(gamma);
    for(int i=0;i<numUnits;i++){ 
      int id = u[i].id;
      for(int j=0; j < numData; j++)
        gamma[id] += cmf[i][j];
      g[id] = (gamma[id] + gamma0)/numData;
      lng[id] = Math.log(g[id]);
    }

  }


  public String profile(){
    int i;
    double value;
    String out="logLikelihoodPerSingleDatum="+getMeanLogLikelihood();
    out += "\n FE="+this.getFreeEnergy();
    out += "\n gamma=[";
    for(i=0; i<numUnits; i++){ 
      // Truncates toward zero to one decimal, so 3.27 prints as 3.2.
      value = (int)(10*gamma[u[i].id]) / 10.0;
      out += value+" "; 
    }
    out += "];\n  tau=[";
    for(i=0; i<numUnits; i++){ 
      value = (int)(10*u[i].tau) / 10.0;
      out += value+" "; 
    }
    out += "];\n  activeFeature=[";
    for(i=0; i<numUnits; i++){ 
      out += u[i].numOfActiveFeatures()+" "; 
    }
    out += "];\n";
    return out;
  }

  public int addUnit(){
    BPCAUnit[] new_u = new BPCAUnit[numUnits + 1];

    for(int i=0; i< numUnits; i++)
      new_u[i] = u[i];

    // The new id equals the unit count before adding; the returned value is its position.
    new_u[numUnits] = new BPCAUnit(numUnits, iDim, max_fDim);
    u = new_u;
    numUnits++;
    return numUnits-1;
  }

  public int addUnit(BPCAUnit u1){
    BPCAUnit[] new_u = new BPCAUnit[numUnits + 1];

    for(int i=0; i< numUnits; i++)
      new_u[i] = u[i];

    new_u[numUnits] = u1;  //add new unit 
    u = new_u;
    numUnits++;
    return numUnits-1;
  }

  /**
   * Copies every unit except the one with id delID. Example: ids 0,1,2 with delID 1 copy u0, skip
   * u1 and copy u2. If no id matches, it returns false and leaves the array unchanged. It needs at
   * least one unit, or the new array size is negative.
   */
  public boolean deleteUnit(int delID){

    BPCAUnit[] new_u = new BPCAUnit[numUnits - 1];
    boolean success = false;
    int j=0;

    for(int i=0; i< numUnits - 1; j++, i++){
      if(u[j].id == delID){
        j++;
        success = true;
      }
      new_u[i] = u[j];
    }
    //the last unit is not visited by the copy loop
    if(!success && u[j].id == delID)
      success = true;

    if(success) {
      u = new_u;//set new_u 
      numUnits--;
    }
    return success;	
  }

  public double getFreeEnergy(){
    return FE;
  }

  public int getNumUnits(){
    return numUnits;
  }

  /***
   *  
   *    get tau value of each unit 
   *
   *
   *    @return tau        array tau values
   *
   **/
  public double[] getTau(){
    double[] outTau = new double[numUnits];
    for(int i=(numUnits-1); i>=0; i--){
      outTau[i]=u[i].tau;
    }
    return outTau;
  }

  public double[] getGamma(){
    return gamma;
  }

  public double[] getG(){
    return g;
  }

  public double[][] getCMF(){
    return cmf;
  }

  public double getMeanLogLikelihood(){
    return MatrixUtils.mean(lnL);
  }


  private void calcInvRx(BPCAUnit u){
    int fDim = u.getHiddenDim();
    double k1 = iDim/u.gamma;
    for(int i=fDim-1; i >= 0; i--){
      for(int j=fDim -1; j >= i; j--){
        double tmp=0.0;
        for(int k=iDim-1; k >= 0; k--)
          tmp += u.W[k][i] * u.W[k][j];
        if(i==j)
          u.diagWTW[i] = tmp;
        tmp *= u.tau;
        tmp += k1 * u.invDw[i][j];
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

  private void calcAlpha(BPCAUnit u){
    int fDim = u.getHiddenDim();
    double k1 = iDim/u.gamma;
    for(int j = 0; j < fDim; j++){
      double wtw = 0.0;
      for(int i = 0; i < iDim; i++){
        wtw += u.W[i][j] * u.W[i][j];
      }
      // One precision per latent column: iDim over tau·|w_j|² plus (iDim/gamma)·invDw_jj.
      u.alpha[j] = iDim / (u.tau * wtw + k1*u.invDw[j][j]);
    }

  }

  private void calc_tmpg(){
    for(int i=0; i< numUnits; i++){
      int id = u[i].id;
      // Caches the part of each unit's log-likelihood that does not depend on the datum, including
      // a mean-uncertainty penalty that shrinks as gamma grows.
      tmpg[id] =  0.5*(-u[i].logdetRx + iDim*(u[i].lntau - ln2pi)) 
        + lng[id] - iDim/(2.0*(gamma[id] + u[i].gmu0));
    }
  }


  /**
   * With ex = tau·Wᵀ(y−mu), returns 0.5·exᵀ·invRx·ex − 0.5·tau·|y−mu|² plus the cached tmpg, so
   * calc_tmpg must have run for the current parameters.
   */
  public double logLikelihood(BPCAUnit u, double[] y ){ 
    int fDim = u.getHiddenDim();
    for(int d=iDim-1; d >= 0; d--)
      dy[d]= y[d]-u.mu[d];
    MatrixUtils.mul(iDim,fDim,dy,u.W,ex);
    MatrixUtils.mulScalar(fDim,u.tau,ex);
    MatrixUtils.mul(fDim,fDim,ex,u.invRx,tmpx);

    return 0.5*MatrixUtils.innerProduct(fDim,ex,tmpx)
      -0.5*u.tau*MatrixUtils.innerProduct(iDim,dy,dy)
      +tmpg[u.id];
  }

  public void mStep(BPCAUnit u, double[][] y, double[] z){
    int d,l,n;
    int fDim = u.getHiddenDim();

    MatrixUtils.fillZero(ET);
    EtrS = 0;
    // Builds ET = Σ z·(y−mu)·xᵀ, with x the latent mean in tmpx, and EtrS = Σ z·|y−mu|². Data with
    // responsibility below SMALL_VALUE are skipped.
    for(n=0;n<numData;n++){
      if(z[n]<SMALL_VALUE)continue;
      for(d=iDim-1;d>=0;d--)
        dy[d]=y[n][d]-u.mu[d];
      MatrixUtils.mul(iDim,fDim,dy,u.W,ex);
      MatrixUtils.mulScalar(iDim,u.tau,ex);
      MatrixUtils.mul(fDim,fDim,ex,u.invRx,tmpx);
      for(d=iDim-1;d>=0;d--){
        EtrS+=z[n]*dy[d]*dy[d];
        for(l=fDim-1;l>=0;l--)
          ET[d][l]+=z[n]*dy[d] * tmpx[l];
      }
    }

    double e1,tmp;


    e1 = gamma[u.id];
    tmp = 0;

    MatrixUtils.mulScalar(iDim, fDim, 1.0/e1, ET);
    EtrS = EtrS/e1;

    u.gamma = e1;




    // invDw is scratch here. It first holds I + tau·ETᵀW, then that matrix times invRx with
    // alpha/gamma added on the diagonal is inverted back into invDw, and W becomes ET times the
    // inverse.
    for(int i = fDim-1; i>=0; i--){
      for(int j = fDim-1; j >= 0; j--){
        tmp = 0;
        for(int k=iDim-1; k>=0; k--)
          tmp += ET[k][i] * u.W[k][j];
        tmp *= u.tau;
        u.invDw[i][j] = tmp;
      }
      u.invDw[i][i] += 1.0;
    }

    MatrixUtils.mul(fDim, fDim, fDim, u.invDw, u.invRx, comp_mat);
    for(d=fDim-1;d >= 0;d--)
      comp_mat[d][d] += u.alpha[d]/e1;

    if(DEBUG)MatrixUtils.disp("comp_mat00", comp_mat);

    MatrixUtils.inverse(fDim, comp_mat, u.invDw);
    MatrixUtils.mul(iDim,fDim,fDim,ET,u.invDw,u.W);	

    if(DEBUG){
      MatrixUtils.disp("ET", ET);
      MatrixUtils.disp("W", u.W);
      MatrixUtils.disp("invDw", u.invDw);
      MatrixUtils.disp("invRx", u.invRx);
      System.out.println("e1=" + e1);
    }

    MatrixUtils.orthogonalize(u.W);

    // The new tau is iDim plus the prior shape term, divided by the residual EtrS − ⟨W,ET⟩ plus
    // prior terms, with the prior terms scaled by 1/gamma.
    u.tau = (iDim + 2.0*(u.gtau0/u.gamma)) 
      / ((EtrS 
            - MatrixUtils.matrixInnerProduct(iDim,fDim,u.W,ET)
            + (MatrixUtils.innerProduct(iDim,u.mu,u.mu)*u.gmu0 + 2.0*u.gtau0/u.btau0)/u.gamma));
    double gtau =iDim*e1/2.0 + u.gtau0;
    u.lntau = SpecialFunctions.digamma(gtau) - Math.log(gtau);

    //clamp tau into [min_tau, max_tau]
    u.tau = Math.min(Math.max(u.tau,u.min_tau),u.max_tau);
    // log(tau) is added only after clamping, so lntau and tau agree.
    u.lntau += Math.log(u.tau);

    if(DEBUG)System.out.println("ugamma="+u.gamma);
    if(DEBUG)System.out.println("EtrS="+EtrS);
    if(DEBUG)System.out.println("tau="+u.tau);

    // Rx and alpha depend on the new W and tau, so they are refreshed last.
    calcInvRx(u);
    calcAlpha(u);
  }

  public void batchDoStep(){
    int n,j,k;
    double z0,tmp,scale;

    //E-STEP
    MatrixUtils.fillZero(newMu);
    // calc_tmpg reads the previous step's gamma, so it runs before gamma is cleared.
    this.calc_tmpg();
    MatrixUtils.fillZero(gamma);
    for(n = 0; n < numData; n++){
      tmp = 0;
      // scale tracks the running maximum log-likelihood and tmp holds Σ exp(logLik − scale),
      // rescaled whenever a larger maximum appears, so no exp overflows. Example: −1000 then −998
      // gives tmp ≈ 1.135 and responsibilities ≈ 0.119 and 0.881.
      scale = 1E-300;
      for(j = 0; j < numUnits; j++){
        double logLik = logLikelihood(u[j], data[n]);
        if( j == 0 )      scale = logLik;
        else 
          if(logLik > scale){
            tmp *= Math.exp(scale-logLik);
            scale = logLik;
          }
        cmf[j][n] = logLik;// scale is set to be max likelihood
        tmp += Math.exp(logLik-scale);
      }
      lnL[n] = Math.log(tmp) + scale;
      for(j=0;j< numUnits; j++){
        z0 = Math.exp(cmf[j][n]-scale)/tmp; 
        cmf[j][n] = z0;
        gamma[u[j].id] += z0;
        for(k=0;k<iDim;k++) 
          newMu[j][k]+=z0*data[n][k];
      }
    }
    // Dividing by gamma plus gmu0 pulls the mean toward zero for units with little mass.
    for(j=0;j<numUnits;j++){
      for(k=0;k<iDim;k++) 
        u[j].mu[k]= newMu[j][k]/(gamma[u[j].id] + u[j].gmu0);
    }
    // Free energy uses this E-step's lnL and is taken before the M-step changes any unit.
    calcFreeEnergy();


    //M-STEP
    double sumgamma = numData;
    for(j=0;j<numUnits;j++)
      if(gamma[u[j].id]>M_STEP_CANCEL_THRESHOLD)
        mStep(u[j],data, cmf[j]);

    //unit deletion procedure 
    for(j=0;j<numUnits;j++)
      if(gamma[u[j].id]<DELETION_THRESHOLD){
        // The next unit shifts into position j, so j is stepped back to examine it.
        deleteUnit(u[j].id);
        j--;  
      }

    //updating log mixing probabilities 
    for(j=0;j<numUnits;j++){
      int id = u[j].id;
      // sumgamma equals numData because each datum's responsibilities sum to 1; gamma0 is spread
      // evenly over the surviving units.
      lng[id] = SpecialFunctions.digamma(gamma[id]+ gamma0/numUnits +1) 
        - SpecialFunctions.digamma(sumgamma+gamma0+numUnits);
    }

    deleteDeadFeatures();
  }

  /**
   * Reads each unit's own gamma field, which mStep sets, not the id-indexed gamma array.
   */
  public double calcModelComplexity(){

    double out = 0.0;
    double gam, sumgam = 0.0, sumgam0 = 0.0, Hg = 0.0;
    int i;

    //static part for the variational gaussian mixture model 
    for(i = numUnits-1; i >= 0; i--){    
      out += u[i].modelComplexity();

      gam = u[i].getGamma() + gamma0/numUnits;
      sumgam += gam;
      sumgam0 += gamma0/numUnits;
      Hg +=   SpecialFunctions.gammaln(gam+1) - SpecialFunctions.gammaln(gamma0/numUnits+1) + (gamma0/numUnits-gam)* lng[u[i].id];
    }
    Hg += SpecialFunctions.gammaln(sumgam0+numUnits)-SpecialFunctions.gammaln(sumgam+numUnits);

    out += Hg;

    return out;
  }

  /**
   * Removes at most one feature per unit per call: the column with the smallest squared norm, if
   * it is below FEATURE_DELETION_THRESHOLD.
   */
  public boolean deleteDeadFeatures(){

    boolean isDeleted = false;

    for(int i = 0; i < numUnits; i++){
      int fDim = u[i].fDim;
      double min = 10;
      int minidx = 0;

      for(int j= fDim-1; j>=0; j--){
        if(u[i].diagWTW[j]<min){
          min = u[i].diagWTW[j];
          minidx = j;
        }
      }
      if(min < FEATURE_DELETION_THRESHOLD){
        u[i].deleteFeature(minidx); 
        isDeleted = true;
      }
    }

    return isDeleted;
  }

  public double calcFreeEnergy(){
    FE = 0.0;
    // Mean log-likelihood times numData gives the total over all data.
    FE = getMeanLogLikelihood()*numData + calcModelComplexity();
    return FE;
  }

}
