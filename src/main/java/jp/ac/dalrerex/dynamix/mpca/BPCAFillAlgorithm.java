/*
 * Fills the missing entries of a genes-by-samples matrix with one Bayesian PCA unit. The
 * constructor starts from column means and a PCA of the mean-filled data. Each doStep runs an
 * E-step, which re-estimates every row's latent vector and missing entries while gathering
 * sufficient statistics, then an M-step, which updates mu, W, tau and alpha from those statistics.
 * The caller repeats doStep and can read yest, getTau or getModel between steps.
 */
package jp.ac.dalrerex.dynamix.mpca;

import jp.ac.dalrerex.dynamix.bitools.MatrixUtils;
import jp.ac.dalrerex.dynamix.bitools.MissingValueHandler;

/**
 * Bayesian PCA estimation of missing entries by variational EM.
 *
 * Row n of y (genes x samples, N x D) is y_n = W x_n + mu + e, with
 * x_n ~ N(0, I_q), e ~ N(0, 1/tau I_D), q = D-1, an ARD prior N(0, 1/alpha_j)
 * on column j of W, Gamma priors on tau and alpha_j, and a broad Gaussian
 * prior on mu. The missing entries are hidden variables: each step fills
 * them with their posterior mean into yest. y itself is never written.
 */
public class BPCAFillAlgorithm{

  /** The current estimate: y's observed entries, and the missing ones filled. */
  public double[][] yest;

  private double[][] y;
  private boolean[][] missing;
  private BPCAUnit u;
  private int N, D, q;

  public BPCAFillAlgorithm(double[][] y){
    this.y = y;
    N = y.length;
    D = y[0].length;
    q = D - 1;
    u = new BPCAUnit(0, D, q);
    // Sizes MatrixUtils' shared work storage for blocks up to D, which covers the q×q inverses in
    // doStep; init from any other instance replaces this storage.
    MatrixUtils.init(D);
    missing = MissingValueHandler.isMissing(y);

    // mu: column means of the observed entries
    for(int d = 0; d < D; d++){
      int count = 0;
      for(int n = 0; n < N; n++)
        if(!missing[n][d]){
          u.mu[d] += y[n][d];
          count++;
        }
      // A column with no observed entry has count 0, so its mean becomes NaN.
      u.mu[d] /= count;
    }
    yest = new double[N][D];
    for(int n = 0; n < N; n++)
      for(int d = 0; d < D; d++)
        yest[n][d] = missing[n][d] ? u.mu[d] : y[n][d];

    // W and tau from the covariance of yest
    double[] weight = new double[N];
    java.util.Arrays.fill(weight, 1.0);
    double[] mean = new double[D];
    double[][] cov = new double[D][D];
    double[][] v = new double[D][D];
    double[] eig = new double[D];
    int[] idx = new int[D];
    MatrixUtils.cov(N, D, yest, mean, weight, cov);
    double rest = 0.0;
    // The trace is taken before svdcmp, because svdcmp overwrites cov with U.
    for(int d = 0; d < D; d++)
      rest += cov[d][d];
    // cov is symmetric positive semidefinite, so its singular values are its eigenvalues and v's
    // columns are its eigenvectors.
    MatrixUtils.svdcmp(D, D, cov, eig, v);
    double[] sorted = MatrixUtils.sortDecend(eig, idx);
    for(int j = 0; j < q; j++){
      for(int d = 0; d < D; d++)
        u.W[d][j] = v[d][idx[j]] * Math.sqrt(sorted[j]);
      rest -= sorted[j];
    }
    // With q = D − 1, rest ends as the smallest eigenvalue: for eigenvalues 5, 2 and 0.5, rest =
    // 7.5 − 7 = 0.5 and tau = 2. A zero rest gives infinity, which the clamp turns into max_tau.
    u.tau = Math.min(Math.max(1.0 / rest, u.min_tau), u.max_tau);
    for(int j = 0; j < q; j++)
      u.alpha[j] = (u.galpha0 + D / 2.0) / (u.galpha0 / u.balpha0 + u.columnNorm(j) / 2.0);
  }

  /**
   * One step of variational EM.
   */
  public void doStep(){
    // W and mu are u's own arrays, so the updates below change the model in place, while tau keeps
    // its old value for the whole step.
    double[][] W = u.W;
    double[] mu = u.mu;
    double tau = u.tau;

    // sufficient statistics
    double[] Sx = new double[q];
    double[][] Sxx = new double[q][q];
    double[] Sy = new double[D];
    double[][] Syx = new double[D][q];
    double Syy = 0.0;

    double[][] P = new double[q][q];
    // posterior covariance of x_n, the same for every complete row
    double[][] SigxFull = null;
    double[] b = new double[q];
    double[] x = new double[q];

    // E-step
    for(int n = 0; n < N; n++){
      boolean complete = true;
      for(int d = 0; d < D; d++)
        complete &= !missing[n][d];
      double[][] S;
      if(complete && SigxFull != null){
        S = SigxFull;
      }else{
        // precision of x_n: I + tau W_o'W_o over the observed entries
        for(int i = 0; i < q; i++)
          for(int j = i; j < q; j++){
            double s = 0.0;
            for(int d = 0; d < D; d++)
              if(!missing[n][d])
                s += W[d][i] * W[d][j];
            // P is scratch space reused by every row and by the M-step; inverse copies it into the
            // work storage, so later writes to P do not change S.
            P[i][j] = P[j][i] = tau * s + (i == j ? 1.0 : 0.0);
          }
        // A new S for each row keeps the cached SigxFull from being overwritten.
        S = new double[q][q];
        MatrixUtils.inverse(q, P, S);
        if(complete)
          SigxFull = S;
      }
      // x_n = Sigx tau W_o'(y_o - mu_o)
      MatrixUtils.fillZero(b);
      // Only observed entries of y enter b, so values filled in earlier steps do not feed back
      // here.
      for(int d = 0; d < D; d++)
        if(!missing[n][d])
          for(int j = 0; j < q; j++)
            b[j] += tau * W[d][j] * (y[n][d] - mu[d]);
      // mul computes b·S, and since S is symmetric this is S·b.
      MatrixUtils.mul(q, q, b, S, x);

      for(int d = 0; d < D; d++){
        if(missing[n][d]){
          // Posterior mean of the missing entry, which replaces the previous fill; doStep never
          // rewrites observed entries of yest.
          yest[n][d] = MatrixUtils.innerProduct(q, W[d], x) + mu[d];
          // variance of the filled entry, and its covariance with x_n
          double var = 1.0 / tau;
          for(int i = 0; i < q; i++){
            double ws = 0.0;
            for(int j = 0; j < q; j++)
              ws += W[d][j] * S[j][i];
            var += ws * W[d][i];
            // W_d·S is the covariance of the filled entry with x_n, added on top of the yest·x
            // term below.
            Syx[d][i] += ws;
          }
          // Adds the entry's posterior variance, 1/tau + W_d S W_d', so Syy holds the expected
          // square rather than the square of the mean.
          Syy += var;
        }
        Sy[d] += yest[n][d];
        Syy += yest[n][d] * yest[n][d];
        for(int j = 0; j < q; j++)
          Syx[d][j] += yest[n][d] * x[j];
      }
      for(int i = 0; i < q; i++){
        Sx[i] += x[i];
        for(int j = 0; j < q; j++)
          Sxx[i][j] += x[i] * x[j] + S[i][j];
      }
    }

    // M-step: mu
    for(int d = 0; d < D; d++)
      mu[d] = (Sy[d] - MatrixUtils.innerProduct(q, W[d], Sx)) / (N + u.gmu0);
    // W, with the ARD ridge; SigW is the posterior covariance of a row of W
    double[][] Cyx = new double[D][q];
    for(int d = 0; d < D; d++)
      for(int j = 0; j < q; j++)
        Cyx[d][j] = Syx[d][j] - mu[d] * Sx[j];
    // P = tau·Sxx + diag(alpha), whose inverse SigW gives W = tau·Cyx·SigW.
    for(int i = 0; i < q; i++)
      for(int j = 0; j < q; j++)
        P[i][j] = tau * Sxx[i][j] + (i == j ? u.alpha[i] : 0.0);
    double[][] SigW = new double[q][q];
    MatrixUtils.inverse(q, P, SigW);
    // Writes into u.W itself; neither Cyx nor SigW is read from W, so overwriting it in place
    // changes no input.
    MatrixUtils.mul(D, q, q, Cyx, SigW, W);
    MatrixUtils.mulScalar(D, q, tau, W);

    // tau, from the expected squared residual
    double[][] WTW = new double[q][q];
    // This is the new W; adding D·SigW turns W'W into its expectation.
    MatrixUtils.mul(q, D, q, MatrixUtils.transpose(W), W, WTW);
    for(int i = 0; i < q; i++)
      for(int j = 0; j < q; j++)
        WTW[i][j] += D * SigW[i][j];
    // The expected Σ|y_n − W x_n − mu|² expanded in the sufficient statistics; the −2⟨W, Cyx⟩ term
    // also carries the +2 mu'W Sx cross term.
    double resid = Syy - 2.0 * MatrixUtils.innerProduct(D, mu, Sy)
      + N * MatrixUtils.innerProduct(D, mu, mu)
      - 2.0 * MatrixUtils.matrixInnerProduct(D, q, W, Cyx)
      + MatrixUtils.matrixInnerProduct(q, q, WTW, Sxx);
    // Gamma posterior mean of tau; with gtau0 near zero it is about N·D/resid, so N = 8, D = 5 and
    // resid = 4 give about 10.
    u.tau = (u.gtau0 + N * D / 2.0) / (u.gtau0 / u.btau0 + resid / 2.0);
    // Keeps tau within [min_tau, max_tau]. The alpha update below likewise reads the new W through
    // columnNorm, and adds D·SigW_jj for the uncertainty of W.
    u.tau = Math.min(Math.max(u.tau, u.min_tau), u.max_tau);

    // alpha, from the expected squared column norms of W
    for(int j = 0; j < q; j++)
      u.alpha[j] = (u.galpha0 + D / 2.0)
        / (u.galpha0 / u.balpha0 + (u.columnNorm(j) + D * SigW[j][j]) / 2.0);
  }

  public double getTau(){
    return u.tau;
  }

  /**
   * The fitted model: W, mu, tau and alpha.
   */
  public BPCAUnit getModel(){
    // Returns the live unit, so later doStep calls keep changing what the caller holds.
    return u;
  }
}
