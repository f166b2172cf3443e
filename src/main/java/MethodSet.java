/*
 * Reads a numeric table from a text file, fills its missing entries with BPCAFill on a background
 * thread, and writes the filled matrix to an output file. loadInputFile must run before Execute.
 * It counts the leading non-numeric header lines and picks the delimiter: space for .dat files,
 * otherwise comma or tab taken from the first data line. getMatrix then finds the missing-value
 * mark with getLackSymbol, checks each line, parses the cells to doubles and stores them as an
 * ExpressionMatrix. Execute starts ExecuteThread, which steps the filler until it finishes or
 * setContinueFlg(false) clears continueFlg, reporting to the one registered DisposalEventListener
 * and saving through saveMatrix.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

import jp.ac.dalrerex.dynamix.bitools.ExpressionMatrix;
import jp.ac.dalrerex.dynamix.mpca.BPCAFill;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Pattern;

/**
 * この BPCA 法を実行するための処理をいくつか集めたクラス。
 */

public class MethodSet
{
	/** 出力ファイルのデフォルトの接尾語。*/
	public static final String OUTPUT_SUFIX = "_filled.txt";

	/** dat形式ファイルの拡張子。*/
	private static final String DAT_SUFIX = ".dat";

	/** 欠損記号なし をあらわす定数。*/
	private static final String NO_LACK = "nolack";

	/** 異常な欠損記号 をあらわす定数。*/
	private static final String WRONG_LACK = "wronglack";

	/** スペースを欠損記号とみなす をあらわす定数。*/
	private static final String BLANK_LACK = "blanklack";

	/** 欠損記号を表す文字列 リテラル。*/
	private static final String LACK_SYMBOL = "999.0";

	/** ファイルのヘッダーが読めなかったことをしめすリテラル。*/
	private static final int HEADER_ERROR = -1;

	public static final int ERROR_VALUE = -1;

	/** 続行を制御するフラグが立っている様を表す定数。*/
	public static final String CONTINUE = "CONTINUE";

	/** 続行を制御するフラグが降りている様を表す定数。*/
	public static final String ABORT = "ABORT";

	/** 作業ディレクトリを記録したファイルの名前。*/
	public static final String INI_FILE = "BPCA.ini";

	/**
	 * Only one listener is held: adding replaces the previous one, and removing sets the field to
	 * null whatever listener is passed.
	 */
	private DisposalEventListener listener; //処理の情報を中継するリスナ

	/**
	 * Set only by loadInputFile, and only when a non-empty matrix was parsed; Execute passes it to
	 * the worker, and the worker reads its delimiter again when saving.
	 */
	private ExpressionMatrix InputData = null; //処理する発現データ

	private boolean ExistData = false;  //連結されている入力ファイルの状態：空 or ファイルあり

	/**
	 * Volatile because the GUI thread writes it through setContinueFlg while the worker thread
	 * reads it in its loop.
	 */
	private volatile boolean continueFlg; //処理続行を制御するフラグ

	/**
	 * メインのプログラムを実行するメソッド。
	 */
	public void Execute(String inF, String outF)
	{
		if (listener != null)
			listener.DisposalEventPerformed
				(new DisposalEvent(this, CONTINUE));
		continueFlg = true;
		// The thread's constructor calls start() itself, so no reference is kept. InputData must
		// already be loaded, since the constructor calls em.getDlm() on it.
		new ExecuteThread(InputData,outF);
	}

	/**
	 * 入力ファイルのパスを受け取り、データを読むメソッド。<br />
	 * 読み終わったら ExpressionMatrix 型に移し、フィールドに保存する。<br />
	 * 入力ファイルの種類を調べ、欠損記号の種類、区切り文字の種類、ヘッダーの行数を調べる。<br />
	 * getDelim() と getHeaderCount() は、必ず入力データの読み込みの前に行う。<br />
	 * Exception はこのメソッド内では処理せず、getMatrix() や getHeaderCount() の
	 * 中で処理する。<br />
	 */
	public boolean loadInputFile(String inF)
	{
		double[][] mat;
		String dlm;

		// The header count comes first because getDelim, getLackSymbol and getMatrix all skip that
		// many lines. HEADER_ERROR (-1) makes getDelim return null, which getMatrix rejects.
		int HeaderCnt = getHeaderCount(inF);
		if (inF.endsWith(DAT_SUFIX))
			dlm = " ";
			
		else
			dlm = getDelim(inF, HeaderCnt);

		// A zero-length result stands for every failure: an unreadable file, a rejected line, a
		// bad cell or an exception.
		if ((mat = getMatrix(inF, dlm, HeaderCnt)).length != 0)
		{
			if (inF.endsWith(DAT_SUFIX))
				InputData = new ExpressionMatrix(mat, "\t");
			else
				InputData = new ExpressionMatrix(mat, dlm);
			ExistData = true;
		}
		else
		{
			javax.swing.JOptionPane.showMessageDialog
				(null, "Input file format was wrong.\n", "Warning!", javax.swing.JOptionPane.WARNING_MESSAGE);
			ExistData = false;
		}

		return ExistData;
	}

	/**
	 * ファイルの存在を確認するメソッド。<br />
	 * 指定された名前でファイルがあれば true をなければ false を返す。
	 */
	public static boolean checkFileExists(String fName)
	{
		File f = new File(fName);

		return f.exists();
	}

	/**
	 * ファイルを読み取り、double 型の二次元行列にして返すメソッド。<br />
	 * 区切り文字がスペースの時の処理が実装されていないので注意。<br />
	 * 行数と列数どちらかが0のときは、double 型の二次元行列が空の場合である。<br />
	 * 返り値を使う前にその値を確認する必要あり。<br />
	 */
	public double[][] getMatrix(String fName, String dlm, int hdrCnt)
	{
		double[][] mat;

		try
		{
			FileInputStream  fis = new FileInputStream (fName);
			InputStreamReader ir = new InputStreamReader  (fis);
			BufferedReader    br = new BufferedReader     (ir);
			String line;	// One line for reading from input. 
			boolean jdgFlg = true;
			int colLen = 0; // Candidate for the column number of matrix data.
			int lowLen = 0; // Candidate for the row number of matrix data.
			String lackSymbol; // Follows the lack symbol type of the input file.

			// With no delimiter or no header count, jdgFlg starts false, so neither read loop runs
			// and the method returns an empty matrix.
			if ((dlm == null) || (hdrCnt == HEADER_ERROR))
			{
				jdgFlg = false; // getHeaderCount Method can't get header count.
				lackSymbol = WRONG_LACK;
			}
			else
			{
				lackSymbol = getLackSymbol(fName, dlm, hdrCnt);

				// Counts down from hdrCnt, so a count of 0 skips nothing.
				for (int i = hdrCnt; 0 != i; i--)
				{
					line = br.readLine(); // Skip header lines.
				}
			}
			Vector lineVect = new Vector(); // Stock whole data for input the matrix array.
			int lackCnt = 0; // Counter for counting the lack elements.
			line = br.readLine(); // First line excluding header.

			if (lackSymbol.equals(BLANK_LACK))
			{
				// The width comes from the first data line as delimiter count plus one. A wider
				// later row overflows col, and a narrower one leaves null cells that fail at
				// parsing; the outer catch turns either into an empty matrix.
				int delimCnt = getDelimCount(line, dlm);

				while (jdgFlg && line != null)
				{
					// The two-argument check allows only digits, sign, 'e', '.' and the delimiter.
					// One rejected line ends the loop with jdgFlg false, so the whole file is
					// rejected.
					jdgFlg = checkDataLine(line, dlm);
					if (jdgFlg)
					{
						// The third argument returns each delimiter as its own token, so a run of
						// delimiters shows where the empty cells are.
						StringTokenizer st = new StringTokenizer(line, dlm, true);
						colLen = delimCnt + 1;
						String[] col = new String[colLen];
						int i = 0;

						// Example with dlm ",": ",1,,2" becomes {999.0, 1, 999.0, 2}. The leading
						// delimiter fills col[0], and the run ",," fills col[2] inside the inner
						// loop.
						if (line.startsWith(dlm))
						{
							col[i] = LACK_SYMBOL;
							i++; lackCnt++;
						}
						while (st.hasMoreTokens())
						{
							String tmp = st.nextToken();
							if (tmp.equals(dlm))
							{
								while (( st.hasMoreTokens() ) &&
												( (tmp = st.nextToken()).equals(dlm) ))
								{
									col[i] = LACK_SYMBOL;
									i++; lackCnt++;
								}
								// A delimiter that ends the line leaves tmp equal to the delimiter
								// after the inner loop, so the last cell becomes a mark. For
								// example, "1,2," gives {1, 2, 999.0}.
								if (tmp.equals(dlm))
								{
									tmp = LACK_SYMBOL;
									lackCnt++;
								}
							}
							col[i] = tmp; // Normal data
							i++;
						}
						lineVect.addElement(col);
						line = br.readLine(); // Read new line for the next roop.
					}
					else
					{
						jdgFlg = false;
						lackCnt = 0;
					}
				}
			}
			else
			{
				while (jdgFlg && line != null)
				{
					jdgFlg = checkDataLine(line, dlm, lackSymbol);
					if (jdgFlg)
					{
						// Without returned delimiters, runs of delimiters collapse into one, so
						// here a mark must be written in every missing cell.
						line = line.trim();
						StringTokenizer st = new StringTokenizer(line, dlm);
						colLen = st.countTokens();
						String[] col = new String[colLen];
						int i = 0;

						while (st.hasMoreTokens())
						{
							String tmp = st.nextToken();
							if (tmp.equals(lackSymbol))
							{
								lackCnt++;
								tmp = LACK_SYMBOL;
							}
							col[i] = tmp;
							i++;
						}
						lineVect.addElement(col);
						line = br.readLine(); // Read new line for the next roop.
					}
					else
					{
						jdgFlg = false;
						lackCnt = 0;
					}
				}
			}
			// jdgFlg is still true only when the loop stopped at end of file.
			if (jdgFlg)
			{
				lowLen = lineVect.size();
				mat = new double[lowLen][colLen];

				for (int i = 0; i < lowLen; i++)
				{
					String[] col = (String[])lineVect.elementAt(i);
					for (int j = 0; j < colLen; j++)
					{
						// Any token that is not a number throws NumberFormatException, which the
						// outer catch turns into an empty matrix.
						mat[i][j] = (new Double(col[j])).doubleValue();
					}
				}
				if (listener != null)
				{
					String msg = "Input file : " + fName + ".\n";
					msg = msg + "Number of deleted headers : " + hdrCnt + ".\n";
					msg = msg + "Number of genes : " + String.valueOf(mat.length) + ".\n";
					// With zero data rows and a listener set, mat[0] throws, and the catch also
					// yields an empty matrix.
					msg = msg + "Number of samples : " + String.valueOf(mat[0].length) + ".\n";
					msg = msg + "Number of missing entries : " + String.valueOf(lackCnt) + ".\n";
					listener.DisposalEventPerformed
						(new DisposalEvent(this, msg));
				}
			}
			else
				mat = new double[0][0];
			fis.close();  //閉じる
			ir.close();
			br.close();
		}
		catch(Exception e){mat = new double[0][0];}

		return mat;
	}

	/**
	 * 区切り文字を判定するメソッド。<br />
	 * ヘッダーを除いた最初の行を調べ、カンマまたはタブを区切り文字として判定する。<br />
	 * どちらの区切り文字も見つからなければ null を返す。<br />
	 * それ以外の状態であれば null を返す。<br />
	 */
	public static String getDelim(String fName, int hdrCnt)
	{
		String ln;
		String dlm;
		int matchCnt; //マッチの回数を数える

		if (hdrCnt != HEADER_ERROR)
		{
			try
			{
				FileInputStream  fis = new FileInputStream (fName);
				InputStreamReader ir = new InputStreamReader  (fis);
				BufferedReader    br = new BufferedReader     (ir);

				for (int i = hdrCnt; 0 != i; i--)
				{
					br.readLine();//ヘッダー排除
				}

				matchCnt  = 0;
				dlm = null;
				// Only the first line after the headers is examined. An empty file leaves dlm
				// null.
				if ( (ln = br.readLine()) != null)
				{
					try
					{
						Perl5Matcher matcher = new Perl5Matcher();
						Perl5Compiler compiler = new Perl5Compiler();
						Pattern pattern = compiler.compile("\\d");
						//以下の配列の添字の意味
						// 0ならカンマをチェック、1ならタブをチェック
						String[] delimArr = {",", "\\t"};
						String[] dlms = {",","\t"};
						ln = ln.trim();

						for (int i = 0; i < delimArr.length ; i++)
						{
							// For i = 0 this needs a comma with a non-comma character on each
							// side. Comma is tried before tab, so a line that holds both is read
							// as comma-separated.
							pattern = compiler.compile("[^("+delimArr[i]+")]"+delimArr[i]+"[^("+delimArr[i]+")]");
							if ( matcher.contains(ln,pattern) )
							{
								dlm = dlms[i];
								break;
							}
						}
					}
					catch (MalformedPatternException e){dlm = null;}
				}
				fis.close();  //閉じる
				ir.close();
				br.close();
			}
			catch(Exception e){dlm = null;}
		}
		else dlm = null;

		return dlm;
	}

	/**
	 * 区切り文字の個数を数えるメソッド。
	 */
	public int getDelimCount(String ln, String dlm)
	{
		// Only spaces are trimmed, so a tab that opens or closes the line is counted.
		ln = ln.replaceAll("^ +| +$", "");
		// Each delimiter character comes back as one token, so "1,,3" counts 2, giving three
		// columns.
		StringTokenizer st = new StringTokenizer(ln, dlm, true);

		int dlmCnt = 0;
		while (st.hasMoreTokens())
			if (st.nextToken().equals(dlm))
				dlmCnt++;

		return dlmCnt;
	}
	
	/**
	 * 出力ファイルのデフォルトファイル名を自動的に変更するメソッド。<br />
	 * 指定されたファイル名に _filled を付け、初期値のように扱うメソッド。<br />
	 * ファイル名のルートに . を含む場合、その最後以降は削除する。
	 */
	public static String getDefaultOutFileName(String in)
	{
		// lastIndexOf searches the whole path. "data/in.txt" gives "data/in_filled.txt", and a
		// name with no dot gives end = -1, so the whole name is kept.
		int begin = 0;
		int end = in.lastIndexOf('.');
		String prefix = ((begin <= end) ? in.substring(begin, end) : in);
		
		return prefix + OUTPUT_SUFIX;
	}	

	/**
	 * ヘッダーの行数を数えるメソッド。<br />
	 * ヘッダー行はBPCA処理に必要なデータを含まないため、主に数字データでない行を
	 * ヘッダーとみなす。<br />
	 * 数字データの行が検出された時点で、それ以降の行は判定しない。<br />
	 */
	public int getHeaderCount(String fName)
	{
		int hdrCnt;
		String str;

		try
		{
			FileInputStream  fis = new FileInputStream (fName);
			InputStreamReader ir = new InputStreamReader  (fis);
			BufferedReader    br = new BufferedReader     (ir);
			Perl5Matcher matcher = new Perl5Matcher(); //Pattern マッチングのためのオブジェクト
			Perl5Compiler compiler = new Perl5Compiler(); //正規表現の汎用コンパイラ
			// A line is a header if it holds any character outside digits, sign, 'e', '.', space,
			// comma, tab and the missing mark '*'. Counting stops at the first line without one, and
			// an empty line also stops it. A file with no such line counts every line.
			String cond = "[^\\d\\-\\+e\\. ,\\t\\*]"; //判定に用いる正規表現
			try
			{
				hdrCnt = 0; //ヘッダーの行数のカウンタ

				while ((str = br.readLine()) != null)
				{
					Pattern pattern = compiler.compile(cond);
					if ( matcher.contains( str, pattern) )
						hdrCnt++;
					else
						break;
				}
			}
			catch (MalformedPatternException e){e.printStackTrace(); hdrCnt = HEADER_ERROR;}
			// A missing or unreadable file falls to the outer catch and yields HEADER_ERROR (-1).
			br.close();
		}
		catch(Exception e){e.printStackTrace(); hdrCnt = HEADER_ERROR;}

		return hdrCnt;
	}

	/**
	 * 入力ファイルの欠損記号を判定するメソッド。<br />
	 * 区切り文字を挟んで、数字が一つもない、数字とはかけはなれた文字列をマーク
	 * とみなし、その種類によって判定する。<br />
	 * 具体的には*？などの数字データ以外で、なおかつ 999などの範囲に収まってい
	 * るものをマークとみなす。<br />
	 * 常に左右の区切りが無ければならない。<br />
	 * 指定された文字以外を欠損記号と判断した場合、欠損がないものとして対処する。 <br />
	 */
	public static String getLackSymbol(String fName, String dlm, int hdrCnt)
	{
		String ln;
		String lack = null;
		int matchCnt; //マッチの回数を数える

		try
		{
			FileInputStream  fis = new FileInputStream (fName);
			InputStreamReader ir = new InputStreamReader  (fis);
			BufferedReader    br = new BufferedReader     (ir);
			matchCnt  = 0;
			Perl5Matcher matcher = new Perl5Matcher();
			Perl5Compiler compiler = new Perl5Compiler();
			// The marks are tried in this order after the blank-cell test, and the first pattern
			// that matches wins.
			String[] regArr = {"\\*","999","9\\.9900000e-01","9\\.9900000e\\+02"}; //以下の配列の数に対応
			String[] lackArr = {"*","999","9.9900000e-01","9.9900000e+02"}; //String リテラルとしてのマーク
			try
			{
				boolean isHit = false; //マッチが見つかったかどうかを判定
				boolean isCorrect = true;  //マッチ回数が適切かどうかを判定
				for (int i = hdrCnt; 0 != i; i--)
					br.readLine();//ヘッダー排除
				// Scanning stops at the first line that holds a mark, so later lines are not
				// checked. A file with no match gets NO_LACK.
				while ( (!isHit) && (ln = br.readLine()) != null)
				{
					// Wrapping the line in delimiters lets a mark in the first or last cell be
					// found with the same pattern. For example, "1,*,3" becomes ",1,*,3," and
					// matches ",\*,". Only spaces are trimmed, so an empty first or last cell of a
					// tab-separated line is kept.
					ln = dlm + ln.replaceAll("^ +| +$", "") + dlm; //必ず左右にあるので同じものをはりつけ
					// In space-separated .dat files a run of spaces is spacing, not an empty cell,
					// so the blank test is skipped for them.
					if (!dlm.equals(" ")) //スペースをマークとみることはない
					{
						// Two adjacent delimiters mean an empty cell. This test runs before the
						// mark list, so on the same line it takes precedence over "*" or "999".
						Pattern pattern = compiler.compile(dlm+dlm);
						if ( matcher.contains(ln,pattern) )
						{
							isHit = true;
							lack = BLANK_LACK; //連続する区切りがある場合スペースをマーク
						}
					}
					for (int i = 0; i < regArr.length && (!isHit); i++)
					{
						// Delimiters on both sides make the mark match only a whole cell. For
						// example, ",999," matches but "1999" does not.
						Pattern pattern = compiler.compile(dlm+regArr[i]+dlm);
						if ( matcher.contains(ln,pattern) )
						{
							isHit = true;
							lack = lackArr[i];
						}
					}
				}
				if (!isHit)
					lack = NO_LACK;
			}
			catch (MalformedPatternException e){e.printStackTrace(); lack = WRONG_LACK;}
			br.close();
		}
		catch(Exception e){e.printStackTrace(); lack = WRONG_LACK;}

		return lack;
	}

	/**
	 * 一行の文字列の構文が適切かどうかを判定するメソッド。<br />
	 * 分ける文字、区切り文字以外の文字が出てきた場合、構文に異常があるとみなす。<br />
	 * スペースの処理はしない。区切り文字にスペースがないだけで、構文に異常がある
	 * とみなすべきではない場合があるため。<br />
	 * 常に左右の区切りが無ければならない。<br />
	 */
	public static boolean checkDataLine(String ln, String dlm)
	{
		Perl5Matcher matcher = new Perl5Matcher();
		Perl5Compiler compiler = new Perl5Compiler();
		boolean checkFlg;

		try
		{
			// The delimiter goes inside a character class, and spaces are not allowed. With dlm
			// ",", "1.5,-2e3" passes and "1, 2" fails.
			String cond = "[^\\d\\-\\+e\\." + dlm + "]";
			Perl5Pattern pattern = (Perl5Pattern)compiler.compile(cond);
			checkFlg = ! matcher.contains(ln,pattern);
		}
		catch (MalformedPatternException e){ checkFlg = false;}

		return checkFlg;
	}

	/**
	 * 欠損記号のある一行の文字列の構文が適切かどうかを判定するメソッド。<br />
	 * 分ける文字、区切り文字、欠損記号以外の文字が出てきた場合、構文に異常がある
	 * とみなす。<br />
	 * 欠損記号のある時、checkDataLine(String, String) より条件が強いことに注意。<br />
	 * 文字列のエスケープに注意。 <br />
	 * 常に左右の区切りが無ければならない。<br />
	 */
	public static boolean checkDataLine(String ln, String dlm, String lack)
	{
		Perl5Matcher matcher = new Perl5Matcher();
		Perl5Compiler compiler = new Perl5Compiler();
		boolean checkFlg;

		// The mark's characters join the allowed class. "*" needs a backslash there, which gives
		// "[^\d\-\+e\.,\*]" for a comma file, while "999" adds only digits that are already
		// allowed.
		if (lack.equals("*"))
		{
			lack = "\\" + lack; //* はエスケープ
		}
		else if (lack.equals("9.9900000e-01"))
		{
			lack = "(9\\.9900000e\\-01)";
		}
		else if (lack.equals("9.9900000e+02"))
		{
			lack = "(9\\.9900000e\\+02)";
		}
		try
		{
			String cond = "[^\\d\\-\\+e\\." + dlm + lack + "]";
			Perl5Pattern pattern = (Perl5Pattern)compiler.compile(cond);
			checkFlg = ! matcher.contains(ln,pattern);
		}
		catch (MalformedPatternException e)
		{
			checkFlg = false;
		}
		return checkFlg;
	}

	/**
	 * double型の行列を保存するメソッド。<br />
	 * 一行ずつ文字列にして書き出す。<br />
	 */
	public static boolean saveMatrix(double[][] mat, String dlm, String fName)
	{
		try
		{
			FileOutputStream   fos = new FileOutputStream   (fName);
			OutputStreamWriter osw = new OutputStreamWriter  (fos);
			BufferedWriter      bw = new BufferedWriter      (osw);

			for (int i = 0; i < mat.length; i++)
			{
				String lnString = ""; //区切り文字で隔てられたデータを含む文字列
				// The last value is written after the loop, so no delimiter trails. Row {1.0, 2.5}
				// with a tab gives "1.0\t2.5\n".
				for (int j = 0; j < (mat[i].length - 1); j++)
				{
					lnString = lnString + String.valueOf(mat[i][j]) + dlm;
				}
				// A row of length zero makes the index -1 and throws, so saveMatrix returns false.
				lnString = lnString + String.valueOf(mat[i][mat[i].length - 1]) + "\n";
				bw.write(lnString);
			}
			bw.close(); //閉じる
			osw.close();
			fos.close();

			return true;
		}
		catch(Exception e){e.printStackTrace(); return false;}
	}

	/**
	 * double型の配列を区切り文字で隔てた一行の文字列として出力するメソッド。<br />
	 */
	public static void lineWrite(BufferedWriter bw, double[] ln, String dlm)
	{
		String lnString = ""; //区切り文字で隔てられたデータを含む文字列
		try
		{
			// Same layout as saveMatrix. A write error is printed, as in saveMatrix.
			for (int i = 0; i < (ln.length - 1); i++)
				lnString = lnString + String.valueOf(ln[i]) + dlm;
			lnString = lnString + String.valueOf(ln[ln.length - 1]) + "\n";
			bw.write(lnString);
		}
		catch(Exception e){e.printStackTrace();}
	}

	/**
	 * 処理のスレッドを強制終了するメソッド。
	 * 
	 * @param flg 続行命令を表す真偽値。
	 */
	public void setContinueFlg(boolean flg)
	{
		// The worker checks the flag before each doStep, so a running step completes before an
		// abort takes effect.
		continueFlg = flg;
	}

	/**
	 * 作業ディレクトリを設定するメソッド。
	 * 
	 * @param dirName 現在作業中のディレクトリ名。
	 */
	public void setCurrentDirectry(String dirName)
	{
		try
		{
			// A relative name, resolved against the JVM's working directory, and rewritten in full
			// on each call.
			FileOutputStream   fos = new FileOutputStream   (INI_FILE);
			OutputStreamWriter osw = new OutputStreamWriter  (fos);
			BufferedWriter      bw = new BufferedWriter      (osw);
			bw.write(dirName + "\n");
			bw.close(); //閉じる
			osw.close();
			fos.close();
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * 作業ディレクトリを取得するメソッド。<br />
	 * ダイアログが開いたとき、これにより現在作業中のディレクトリを開く。<br />
	 * これが行われない場合、事実上デフォルトのハードディスクのカレントディレクトリが開かれることが多い。 <br />
	 */
	public String getCurrentDirectry()
	{
		String currentDir; //この作業中のディレクトリ名

		try
		{
			FileInputStream  fis = new FileInputStream (INI_FILE);
			InputStreamReader ir = new InputStreamReader  (fis);
			BufferedReader    br = new BufferedReader     (ir);
			
			// Only the first line is read. It is null for an empty file, and a missing file also
			// gives null through the catch.
			currentDir = br.readLine();
			br.close();
		}
		catch(Exception e){e.printStackTrace(); currentDir = null;}

		return currentDir;
	}

	/**
	 * データの処理の流れを制御しGUIのどの部分でも処理の完了を阻害することのない
	 * スレッド。<br />
	 * 処理に関する状態を中継し、行列のデータを書き出すのもここで行う。<br />
	 */
	class ExecuteThread extends Thread
	{
		BPCAFill bf;

		String msg;

		String dlm;
		
		String outF;

		double[][] mat;
		
		ExecuteThread(ExpressionMatrix em, String outF)
		{
			// start() is called last so that run sees bf, dlm and outF already assigned.
			bf = new BPCAFill(em); // Create inputdata
			dlm = em.getDlm();
			this.outF = outF;
			start();
		}

		public void run()
		{
			/* Execute this programing */
			if (listener != null)
				listener.DisposalEventPerformed
					(new DisposalEvent(this, CONTINUE));
			// The flag is set to true again here, so only setContinueFlg(false) calls made after
			// this line stop the loop.
			continueFlg = true;
			// Each doStep message goes to the listener, so progress is reported once per step.
			while ((continueFlg == true) && (bf.isFinished() == false))
			{
				msg = bf.doStep();
				if (listener != null)
					listener.DisposalEventPerformed
						(new DisposalEvent(this, msg));
			}

			// The loop ends either because the flag was cleared or because isFinished became true.
			// A false flag is treated as an abort even if the last step finished the work.
			if (continueFlg != true)
			{
				/* Aborted by setContinueFlg(false). */
				if (listener != null)
				{
					msg = "Execute command aboted.\n";
					listener.DisposalEventPerformed
						(new DisposalEvent(this, msg));
				}
				javax.swing.JOptionPane.showMessageDialog
					(null, "Execute aboted.");
			}
			else
			{
				/* Save result. */
				ExpressionMatrix exMatrixOut = bf.getResult();
				double[][] mat = exMatrixOut.getMatrix();
				// The delimiter comes from the stored input matrix, so .dat input, stored with a
				// tab, is saved tab-separated.
				String dlm = InputData.getDlm();

				if (saveMatrix(mat, dlm, outF))
				{
					if (listener != null)
					{
						msg = "Execute command finishied.\n";
						msg = msg + "Output data was saved at " + outF + ".\n\n";
						listener.DisposalEventPerformed
							(new DisposalEvent(this, msg));
					}
					javax.swing.JOptionPane.showMessageDialog
						(null, "Execute complete");
				}
				else
				{
					javax.swing.JOptionPane.showMessageDialog
						(null, "File making failed.\n", "Warning!", javax.swing.JOptionPane.WARNING_MESSAGE);
				}
			}
			/* Notify the end of processing. */
			if (listener != null)
				listener.DisposalEventPerformed
					(new DisposalEvent(this, ABORT));
		}

		public BPCAFill getBPCAFill()
		{
			return bf;
		}
	}

	/**
	 * DisposalEventListener を追加します。
	 */
	public void addDisposalEventListener(DisposalEventListener listener)
	{
		this.listener = listener;
	}

	/**
	 * DisposalEventListener を削除します。
	 */
	public void removeDisposalEventListener(DisposalEventListener listener)
	{
		this.listener = null;
	}

	/**
	 * Prints the first line of a file, its length and whether it holds any character outside
	 * digits, '.', sign, 'e' and space. A fixed sample line is used when the file can't be read.
	 */
	public static void test(String inF)
	{
		Perl5Matcher matcher = new Perl5Matcher();
		Perl5Compiler compiler = new Perl5Compiler();
		String smp;
		try
		{
			FileInputStream  fis = new FileInputStream  (inF); //ファイル入力ストリーム
			InputStreamReader ir = new InputStreamReader   (fis); //ファイル入力リーダー
			BufferedReader    br = new BufferedReader      (ir); //バッファリーダー
			smp = br.readLine();
			StringTokenizer s = new StringTokenizer(smp, "\t");
			while ( s.hasMoreTokens() )
				s.nextToken();
		}
		catch(Exception e){smp = "    022222.999e-3";}
		try
		{
			System.out.println(smp.length());
			System.out.println("#" + smp + "#");
			String cnd = "[^\\d\\.\\+\\-e ]"; //判定に用いる正規表現
			Perl5Pattern pattern = (Perl5Pattern)compiler.compile(cnd);
			System.out.println(matcher.contains(smp, pattern));
			System.out.println("end");
		}
		catch (MalformedPatternException e){}
	}
}
