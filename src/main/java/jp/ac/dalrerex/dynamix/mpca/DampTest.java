/*
 * Fills missing values with BPCAFillAlgorithm for 51 steps, printing the NRMSE against a complete
 * reference after each step, then saves the estimates to tmp.dat and logs the final error.
 */
package jp.ac.dalrerex.dynamix.mpca;

import jp.ac.dalrerex.dynamix.bitools.MatrixIO;
import jp.ac.dalrerex.dynamix.bitools.MissingValueHandler;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class DampTest{
  /**
   * The logger is named after BPCAFillAlgorithm.
   */
  protected static Logger log = Logger.getLogger(BPCAFillAlgorithm.class.getName());

  public static void main(String[] args){
    PropertyConfigurator.configure("logProperty.txt");
    // Takes the file with missing values first and the complete file second.
    bpcaFillAlgorithmTest(args[0],args[1]);
  }

  public static void bpcaFillAlgorithmTest(String fileName999,String fileNameOrg){
    double[][] x999 = null;
    double[][] xorg = null;
    double nrmse = 0.0;
    try{ 
      x999 = MatrixIO.load(fileName999);
      xorg = MatrixIO.load(fileNameOrg);
      BPCAFillAlgorithm bpa = new BPCAFillAlgorithm(x999); 
      bpa.getModel();
      for(int i=0; i<=50; i++){
        bpa.doStep();
        // Error is measured only at entries that the first file marks as missing.
        nrmse = MissingValueHandler.nrmse(xorg,bpa.yest,MissingValueHandler.isMissing(x999));
        System.out.println("nrmse="+nrmse);
      }
      MatrixIO.save(bpa.yest,"tmp.dat");
      log.info("nrmse="+nrmse);
    } catch(Exception e) { 
      e.printStackTrace();
    } 
  }
}
