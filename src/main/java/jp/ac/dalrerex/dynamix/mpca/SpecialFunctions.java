/*
 * Thin wrappers over the commons-math3 Beta and Gamma functions; BPCAUnit's complexity uses
 * digamma and gammaln for its Gamma terms.
 */
package jp.ac.dalrerex.dynamix.mpca;

import org.apache.commons.math3.special.Beta;
import org.apache.commons.math3.special.Gamma;

/**
 * Special functions, handed on to commons-math3.
 */
public class SpecialFunctions{

  /**
   * Regularized incomplete beta function I_x(a, b).
   */
  public static double betainc(double x, double a, double b){
    return Beta.regularizedBeta(x, a, b);
  }

  public static double digamma(double x){
    return Gamma.digamma(x);
  }

  /**
   * ln Gamma(x)
   */
  public static double gammaln(double x){
    return Gamma.logGamma(x);
  }
}
