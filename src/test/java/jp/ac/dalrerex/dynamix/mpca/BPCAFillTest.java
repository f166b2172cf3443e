/*
 * Checks that BPCA filling replaces the 999 entries of a noisy rank-2 matrix far better than a
 * column-mean fill, keeps observed entries, leaves the input array alone, writes a usable file
 * through DampTest, and fills an all-missing row with the current mean. The data come from a
 * seeded Random, so every run sees the same matrix and mask.
 */
package jp.ac.dalrerex.dynamix.mpca;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Random;

import jp.ac.dalrerex.dynamix.bitools.ExpressionMatrix;
import jp.ac.dalrerex.dynamix.bitools.MatrixIO;
import jp.ac.dalrerex.dynamix.bitools.MissingValueHandler;

import org.junit.Test;

public class BPCAFillTest{

  /** 200 x 10, rank 2 plus noise of standard deviation 0.1. */
  static double[][] lowRank(Random r){
    double[][] a = new double[2][10];
    for(int k = 0; k < 2; k++)
      for(int d = 0; d < 10; d++)
        a[k][d] = r.nextGaussian();
    double[][] x = new double[200][10];
    for(int n = 0; n < 200; n++){
      double s = r.nextGaussian(), t = r.nextGaussian();
      for(int d = 0; d < 10; d++)
        x[n][d] = s * a[0][d] + t * a[1][d] + d + 0.1 * r.nextGaussian();
    }
    return x;
  }

  /** A copy of x with 5% of its entries set to 999. */
  static double[][] with999(double[][] x, Random r){
    double[][] y = new double[x.length][];
    for(int n = 0; n < x.length; n++){
      y[n] = x[n].clone();
      for(int d = 0; d < y[n].length; d++)
        if(r.nextDouble() < 0.05)
          y[n][d] = 999;
    }
    return y;
  }

  static double[][] copy(double[][] x){
    double[][] y = new double[x.length][];
    for(int n = 0; n < x.length; n++)
      y[n] = x[n].clone();
    return y;
  }

  @Test
  public void fillsLowRankMatrix(){
    Random r = new Random(1);
    double[][] xorg = lowRank(r);
    double[][] x999 = with999(xorg, r);
    BPCAFill bpf = new BPCAFill(new ExpressionMatrix(x999));
    // before any step the estimate is the column-mean fill
    boolean[][] mask = MissingValueHandler.isMissing(x999);
    // The result is copied so that the baseline comes from the values as they stand before any
    // doStep.
    double meanFill = MissingValueHandler.nrmse(xorg, copy(bpf.getMatrixResult()), mask);
    int steps = 0;
    while(!bpf.isFinished()){
      bpf.doStep();
      steps++;
    }
    assertTrue(steps <= 200);
    double[][] est = bpf.getMatrixResult();
    double nrmse = MissingValueHandler.nrmse(xorg, est, mask);
    assertTrue(nrmse + " vs " + meanFill, nrmse < meanFill / 3);
    // Observed entries must come back bit for bit, because the delta is 0.
    for(int n = 0; n < 200; n++)
      for(int d = 0; d < 10; d++)
        if(!mask[n][d])
          assertEquals(x999[n][d], est[n][d], 0.0);
  }

  @Test
  public void dampTestWritesResult() throws Exception{
    Random r = new Random(2);
    double[][] xorg = lowRank(r);
    File org = File.createTempFile("org", ".dat");
    File miss = File.createTempFile("miss", ".dat");
    // DampTest.bpcaFillAlgorithmTest leaves its result in tmp.dat in the working directory, which
    // is why the test reads that name and deletes it.
    File out = new File("tmp.dat");
    try{
      MatrixIO.save(xorg, org.getPath());
      MatrixIO.save(with999(xorg, r), miss.getPath());
      DampTest.bpcaFillAlgorithmTest(miss.getPath(), org.getPath());
      double[][] y = MatrixIO.load(out.getPath());
      assertEquals(200, y.length);
      assertFalse(MissingValueHandler.isMissing(y)[0][0] || Double.isNaN(y[0][0]));
    }finally{
      org.delete();
      miss.delete();
      out.delete();
    }
  }

  @Test
  public void leavesInputAndFillsEmptyRowWithMean(){
    double[][] y = with999(lowRank(new Random(3)), new Random(4));
    java.util.Arrays.fill(y[7], 999);
    double[][] given = copy(y);
    BPCAFillAlgorithm bpa = new BPCAFillAlgorithm(y);
    for(int i = 0; i < 4; i++)
      bpa.doStep();
    // the step fills with the mu that it starts from
    double[] mu = bpa.getModel().mu.clone();
    bpa.doStep();
    // given is a deep copy, so this equality shows that the algorithm does not write into the
    // array it was built on.
    assertArrayEquals(given, y);
    assertArrayEquals(mu, bpa.yest[7], 1e-12);
    assertTrue(bpa.getTau() > 0 && !Double.isInfinite(bpa.getTau()));
  }
}
