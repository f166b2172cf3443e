package jp.ac.dalrerex.dynamix.bitools;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

public class MatrixIO{

	//formatting buf
	static java.text.DecimalFormat f = new java.text.DecimalFormat( "0.000000" );

	/**
	 * Save two-dimensional double array
	 * [M N] is the matrix size of mat
	 * 
	 * @param M
	 * @param N
	 * @param mat
	 * @param fileName
	 * @throws IOException
	 */
	public static void save( int M, int N, double[][] mat, String fileName )
		throws IOException
	{
		PrintWriter pw = new PrintWriter ( new FileWriter ( fileName ) );
		for ( int i = 0; i < M; i++ ) {
			for ( int j = 0; j < N; j++ ) {
				// Written at full double precision, unlike toString. Each line ends with a
				// trailing space, which the tokenizer in load ignores.
				pw.print ( mat[i][j] + " " );
			}
			pw.println();
		}
		pw.close();
	}

	/**
	 * Save two-dimensional double array
	 * 
	 * @param mat
	 * @param fileName
	 * @throws IOException
	 */
	static public void save( double[][] mat, String fileName )
		throws IOException
	{
		// The column count comes from row 0, so every row must be at least that long. An empty
		// array throws here.
		save( mat.length, mat[0].length, mat, fileName );
	}

	/**
	 * Load two-dimensional double array.
	 * file format: one row per line, values separated by whitespace;
	 * the number of columns is taken from the first line.
	 * 
	 * @param fileName
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static double[][] load( String fileName )
		throws FileNotFoundException, IOException
	{
		BufferedReader br = new BufferedReader( new FileReader( fileName ) );
		int nRow = 1;
		int nCol = 0;

		// Read the first line (which contains nCol)
		StringTokenizer stk = new StringTokenizer( br.readLine() );

		while ( stk.hasMoreTokens() ) {
			nCol++;
			stk.nextToken();
		}

		// Every remaining line but a blank one is counted, so blank lines at the end are not read.
		// A blank line between rows still makes nextToken throw during parsing.
		String ln;
		while ( ( ln = br.readLine() ) != null )
			if ( ln.trim().length() > 0 )
				nRow++;
		br.close();

		// Allocate matrix
		y = new double[nRow][nCol];
		// Then do the actual reading
		br = new BufferedReader( new FileReader( fileName ) );

		for ( int i = 0; i < nRow; i++ ) {
			stk = new StringTokenizer( br.readLine() );
			for ( int j = 0; j < nCol; j++ ) {
				// Tokens beyond nCol on a line are ignored; a line with fewer tokens throws.
				y[i][j] = Double.valueOf( stk.nextToken() ).doubleValue();
			}
		}
		br.close();

		return ( y );
	}


	/**
	 * Load labels: the first value of each line, rounded to an integer.
	 * 
	 * @param fileName
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static int[] loadLabel( String fileName )
		throws FileNotFoundException, IOException
	{
		
		BufferedReader br = new BufferedReader( new FileReader( fileName ) );
		int nRow = 1;
		int nCol = 0;

		// Read the first line (which contains nCol)
		StringTokenizer stk = new StringTokenizer( br.readLine() );

		while ( stk.hasMoreTokens() ) {
			nCol++;
			stk.nextToken();
		}

		String ln;
		while ( ( ln = br.readLine() ) != null )
			if ( ln.trim().length() > 0 )
				nRow++;
		br.close();

		// Allocate matrix
		int[] iy = new int[nRow];
		
		// Then do the actual reading
		br = new BufferedReader( new FileReader( fileName ) );

		for ( int i = 0; i < nRow; i++ ) {
			stk = new StringTokenizer( br.readLine() );
			// Only the first token of each line is used, parsed as float and rounded: "2.6" gives
			// 3 and "1.5" gives 2.
			iy[i] = Math.round(Float.parseFloat(stk.nextToken()));
		}
		br.close();
		
		return ( iy );
	}


	private static double[][] y;
	/**
	 * Load two-dimensional double array from a URL, in the same format as load.
	 */
	public static double[][] loadFromURL(URL url)
		throws FileNotFoundException, IOException {
		int nRow, nCol;
		
		InputStreamReader is = new InputStreamReader(url.openStream());
		BufferedReader br = new BufferedReader(is);

		nRow = 1;
		nCol = 0;

		// Read the first line (which contains nCol)
		StringTokenizer stk = new StringTokenizer(br.readLine());

		while (stk.hasMoreTokens()) {
			nCol++;
			stk.nextToken();
			
		}

		String ln;
		while ((ln = br.readLine()) != null)
			if (ln.trim().length() > 0)
				nRow++;
		br.close();
		
		// Allocate matrix
		y = new double[nRow][nCol];

		// Then do the actual reading
		is = new InputStreamReader( url.openStream() );
		br = new BufferedReader( is );

		for (int i = 0; i < nRow; i++) {
			stk = new StringTokenizer(br.readLine());
			for (int j = 0; j < nCol; j++) {
				y[i][j] = Double.valueOf(stk.nextToken()).doubleValue();
			}
		}
		br.close();
		return(y);
	}


	/**
	 * Output double array to string according to a MATLAB-like format
	 * 
	 * @param v
	 * @return
	 */
	public static String toString(double[] v){
		
		StringWriter sw=new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		int l=v.length;
		pw.print("[");
		for (int i=0;i<l;i++){
			// For {1, 2} this gives "[1.000000 2.000000];" followed by a line break.
			pw.print(f.format(v[i]));
			if(i==l-1){
				pw.println("];");				
			}else{
				pw.print(" ");				
			}
		}
		return sw.toString();
	}

	public static String toString(double[][] m){
		StringWriter sw=new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		int l=m.length;
		// The width comes from row 0. For {{1},{2}} the output is "[1.000000;...", "2.000000;..."
		// on separate lines, then "];".
		int ll=m[0].length;
		pw.print("[");
		for (int i=0;i<l;i++){
			for (int j=0;j<ll;j++){
				pw.print(f.format(m[i][j]));
				if(j==ll-1){
					pw.println(";...");				
				}else{
					pw.print(" ");				
				}
			}
		}
		pw.print("];");
		return sw.toString();
	}

	
	/**
	 * Not implemented; returns an empty string.
	 * @param name
	 * @param mat
	 * @return
	 */
	public static String format(String name, double[][] mat){
		return "";
	}
	public static String format(String name, double[] vec){
		return "";
	}

	/**
	 * Program to test toString features
	 * 
	 * 
	 * @param args
	 */
	public static void main(String[] args){
		
		double[][] a= new double[3][2];
		double[] b=new double[3];
		
		System.out.print("a"+toString(a));
		System.out.print("b"+toString(b));
		System.out.print("c"+toString(b));
	}
}
