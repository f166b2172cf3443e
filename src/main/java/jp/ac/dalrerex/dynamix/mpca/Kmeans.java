/*
 * Hard k-means with squared Euclidean distance over the first dim columns, started from evenly
 * spaced rows, with results written into arrays the caller supplies.
 */
package jp.ac.dalrerex.dynamix.mpca;

/**
 * k-means clustering of the rows of a data matrix.
 */
public class Kmeans{

  /**
   * Clusters the rows of y into k clusters. The centres go into mu[k][dim],
   * and the hard memberships, 1 or 0, into cmf[k][rows]. The start takes k
   * rows spread evenly through the data, so a run repeats; it iterates until
   * no row changes cluster.
   */
  static void kmeans(int dim, int k, double[][] y, double[][] mu, double[][] cmf){
    int numData = y.length;
    int[] label = new int[numData];
    for(int c = 0; c < k; c++)
      System.arraycopy(y[c * numData / k], 0, mu[c], 0, dim);

    boolean changed = true;
    for(int iter = 0; changed; iter++){
      changed = false;
      for(int n = 0; n < numData; n++){
        int best = 0;
        double bestDist = Double.MAX_VALUE;
        for(int c = 0; c < k; c++){
          double dist = 0.0;
          for(int d = 0; d < dim; d++)
            dist += (y[n][d] - mu[c][d]) * (y[n][d] - mu[c][d]);
          // The strict comparison sends a tie to the lowest-numbered cluster.
          if(dist < bestDist){
            bestDist = dist;
            best = c;
          }
        }
        // The first pass always counts as a change, so the loop runs at least twice and stops
        // after a pass in which no label moves.
        if(iter == 0 || label[n] != best){
          label[n] = best;
          changed = true;
        }
      }
      // new centres; an empty cluster keeps its old centre
      for(int c = 0; c < k; c++){
        int count = 0;
        double[] sum = new double[dim];
        for(int n = 0; n < numData; n++){
          if(label[n] != c) continue;
          count++;
          for(int d = 0; d < dim; d++)
            sum[d] += y[n][d];
        }
        if(count > 0)
          for(int d = 0; d < dim; d++)
            mu[c][d] = sum[d] / count;
      }
    }

    for(int c = 0; c < k; c++)
      for(int n = 0; n < numData; n++)
        cmf[c][n] = (label[n] == c) ? 1.0 : 0.0;
  }
}
