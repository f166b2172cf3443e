/*
 * Builds a two-unit model from a sample file with the k-means factory, then runs 200 batch EM
 * steps and prints the profile after each step.
 */
package jp.ac.dalrerex.dynamix.mpca;

import jp.ac.dalrerex.dynamix.bitools.MatrixIO;
import jp.ac.dalrerex.dynamix.bitools.MatrixUtils;

import junit.framework.Assert;
import junit.framework.TestCase;

public class DAMPEMTest extends TestCase{

  public double[][] x;

  public DAMPEMTest(String name){
    super(name);
  }

  public void testDAMPEMconstructer(){
    loadData();
    DAMPEM em = DAMPFactory.Kmeans(x,2,35);

    int  nu = em.getNumUnits();
    Assert.assertEquals(2,nu);
    MatrixUtils.disp("gamma",em.getGamma());
    MatrixUtils.disp("Tau",em.getTau());

    MatrixUtils.disp("Tau"  , em.getTau());
    // Gives the model a fresh zero cmf; the E-step writes each entry before reading it.
    em.setData(x);
    for(int epoch = 0; epoch < 200; epoch++){
      em.batchDoStep();
      System.out.println(em.profile());
    }
  }




  private boolean alreadyLoaded = false;
  private void loadData(){
    if(alreadyLoaded==false){
      try{

        // On failure the exception is only printed and x stays null, so the factory call that
        // follows fails.
        x = MatrixIO.load("smpl/IB50_org.dat");
        alreadyLoaded = true;
      } catch(Exception e) { 
        e.printStackTrace();
      } 
    }
  }



}
