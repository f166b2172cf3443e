/*
 * Holds the parameters of one probabilistic PCA model with its priors. It counts the latent
 * features that still carry weight, removes a feature from every per-feature array, and scores its
 * complexity as minus the KL divergence of the posteriors from their priors. The arrays are sized
 * iDim by fDim at construction and shrink together in deleteFeature.
 */
package jp.ac.dalrerex.dynamix.mpca;

/**
 * One Bayesian PCA unit: y = W x + mu + noise, with x ~ N(0, I), noise
 * precision tau, and an ARD prior of precision alpha on each column of W.
 * DAMPEM and DAMPFactory read and write its fields directly.
 */
public class BPCAUnit{

  public int id;
  public int iDim;
  /** Latent dimension; it shrinks as features are deleted. */
  public int fDim;

  public double[][] W;
  public double[] mu;
  public double[] alpha;
  /** Squared column norms of W. */
  public double[] diagWTW;
  public double[][] Rx;
  public double[][] invRx;
  public double[][] invDw;

  public double tau = 1.0;
  public double lntau = 0.0;
  public double logdetRx = 0.0;
  /** Effective number of data that the unit holds, set by DAMPEM.mStep. */
  public double gamma = 0.0;

  // priors
  public double gmu0 = 1e-3;
  public double gtau0 = 1e-10;
  public double btau0 = 1.0;
  public double galpha0 = 1e-10;
  public double balpha0 = 1.0;
  public double min_tau = 1e-10;
  public double max_tau = 1e10;

  public boolean isVB = false;

  /**
   * A column of W whose squared norm is at or below this has collapsed.
   */
  private static final double ACTIVE_THRESHOLD = 1e-8;

  public BPCAUnit(int id, int iDim, int fDim){
    this.id = id;
    this.iDim = iDim;
    this.fDim = fDim;
    W = new double[iDim][fDim];
    mu = new double[iDim];
    alpha = new double[fDim];
    diagWTW = new double[fDim];
    Rx = new double[fDim][fDim];
    invRx = new double[fDim][fDim];
    invDw = new double[fDim][fDim];
  }

  public int getHiddenDim(){
    return fDim;
  }

  public double getGamma(){
    return gamma;
  }

  /**
   * The number of columns of W that have not collapsed to zero.
   */
  public int numOfActiveFeatures(){
    int n = 0;
    for(int j = 0; j < fDim; j++)
      if(columnNorm(j) > ACTIVE_THRESHOLD)
        n++;
    return n;
  }

  /** The squared norm of column j of W. */
  double columnNorm(int j){
    double wtw = 0.0;
    for(int i = 0; i < iDim; i++)
      wtw += W[i][j] * W[i][j];
    return wtw;
  }

  /**
   * Removes latent feature j: column j of W, entry j of alpha and diagWTW, and
   * row and column j of Rx, invRx and invDw.
   */
  public void deleteFeature(int j){
    // Each array is replaced by a new, smaller one, so references to the old arrays held elsewhere
    // no longer match; j must lie in 0..fDim−1. For fDim = 3 and j = 1, old columns 0 and 2 become
    // columns 0 and 1.
    double[][] newW = new double[iDim][fDim-1];
    for(int i = 0; i < iDim; i++)
      newW[i] = remove(W[i], j);
    W = newW;
    alpha = remove(alpha, j);
    diagWTW = remove(diagWTW, j);
    Rx = remove(Rx, j);
    invRx = remove(invRx, j);
    invDw = remove(invDw, j);
    // fDim drops only after every array has lost its entry, so sizes and fDim stay in step.
    fDim--;
  }

  private static double[] remove(double[] v, int j){
    double[] out = new double[v.length-1];
    System.arraycopy(v, 0, out, 0, j);
    // Copies the entries before j, then shifts the entries after j down by one.
    System.arraycopy(v, j+1, out, j, v.length-j-1);
    return out;
  }

  private static double[][] remove(double[][] A, int j){
    double[][] out = new double[A.length-1][];
    // Drops row j, and through the one-dimensional remove, drops column j from every other row.
    for(int i = 0, k = 0; i < A.length; i++)
      if(i != j)
        out[k++] = remove(A[i], j);
    return out;
  }

  /**
   * Minus the Kullback-Leibler divergences of the posteriors from their priors:
   * W's rows, of covariance invDw/(gamma*tau), under N(0, (tau*alpha)^-1) per
   * column; tau, Gamma(D*gamma/2 + gtau0) with mean tau, under Gamma(gtau0)
   * with mean btau0; and mu, N(mu, ((gamma+gmu0)*tau)^-1), under N(0,
   * (gmu0*tau)^-1). While gamma is 0 the posterior of W is its prior.
   */
  public double modelComplexity(){
    double kl = 0.0;
    for(int j = 0; j < fDim; j++){
      // posterior variance over prior variance
      double r = (gamma > 0) ? alpha[j] * invDw[j][j] / gamma : 1.0;
      kl += 0.5 * (iDim * (r - 1 - Math.log(r)) + tau * alpha[j] * columnNorm(j));
    }

    // a is the posterior shape and b = a/tau its rate, so the posterior mean is tau; b0 is the
    // prior rate that gives the mean btau0.
    double a = iDim * gamma / 2.0 + gtau0;
    double b = a / tau;
    double b0 = gtau0 / btau0;
    kl += (a - gtau0) * SpecialFunctions.digamma(a) - SpecialFunctions.gammaln(a) + SpecialFunctions.gammaln(gtau0)
      + gtau0 * (Math.log(b) - Math.log(b0)) + a * (b0 - b) / b;

    double c = gmu0 / (gamma + gmu0);
    double mtm = 0.0;
    for(int i = 0; i < iDim; i++)
      mtm += mu[i] * mu[i];
    // c is the ratio of posterior to prior variance for mu; when gamma is 0, c = 1 and only
    // gmu0·tau·|mu|²/2 remains.
    kl += 0.5 * (iDim * (c - 1 - Math.log(c)) + gmu0 * tau * mtm);

    return -kl;
  }
}
