/*
 * Checks the DAMPEM mixture on two well-separated clusters: the free energy must stay finite at
 * every epoch, the likelihood must be sane, and the data must split cleanly between two units.
 * Also checks that BPCAUnit.deleteFeature removes one hidden dimension from every array.
 */
package jp.ac.dalrerex.dynamix.mpca;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

public class MixtureTest{

  @Test
  public void separatesTwoClusters(){
    Random r = new Random(5);
    double[][] x = new double[60][5];
    for(int n = 0; n < 60; n++)
      for(int d = 0; d < 5; d++)
        x[n][d] = (n < 30 ? 10.0 : -10.0) + (d + 1) * r.nextGaussian();
    DAMPEM em = DAMPFactory.Kmeans(x, 2, 4);
    em.setData(x);
    for(int epoch = 0; epoch < 20; epoch++){
      em.batchDoStep();
      double fe = em.getFreeEnergy();
      assertFalse(em.profile(), Double.isNaN(fe) || Double.isInfinite(fe));
    }
    // about -10 per datum; the term of a cleared gamma alone would give -iDim/(2*gmu0) = -2500
    assertTrue(em.profile(), em.getMeanLogLikelihood() > -100);
    assertEquals(2, em.getNumUnits());
    double[][] cmf = em.getCMF();
    for(int n = 0; n < 60; n++){
      assertEquals(1.0, cmf[0][n] + cmf[1][n], 1e-9);
      // the first cluster goes to one unit, the second to the other
      assertEquals((n < 30) == (cmf[0][30] > 0.5), cmf[0][n] < 0.5);
    }
  }

  @Test
  public void deleteFeatureShrinksEveryArray(){
    BPCAUnit u = new BPCAUnit(0, 4, 3);
    for(int j = 0; j < 3; j++){
      u.alpha[j] = j;
      u.diagWTW[j] = j;
      for(int i = 0; i < 4; i++)
        u.W[i][j] = 10 * i + j;
      for(int i = 0; i < 3; i++)
        u.Rx[i][j] = u.invRx[i][j] = u.invDw[i][j] = 10 * i + j;
    }
    u.deleteFeature(1);
    assertEquals(2, u.getHiddenDim());
    assertArrayEquals(new double[] {30, 32}, u.W[3], 0.0);
    assertArrayEquals(new double[] {0, 2}, u.alpha, 0.0);
    assertArrayEquals(new double[] {0, 2}, u.diagWTW, 0.0);
    double[][] rest = {{0, 2}, {20, 22}};
    assertArrayEquals(rest, u.Rx);
    assertArrayEquals(rest, u.invRx);
    assertArrayEquals(rest, u.invDw);
  }
}
