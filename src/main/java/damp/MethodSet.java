/*
 * Loads a numeric matrix from a text file, detects its header lines, delimiter and missing-value
 * mark, and fills the missing entries on a background thread with BPCAFill, saving the result to a
 * file. loadInputFile must run first: it calls getHeaderCount, then getDelim (or uses a space for
 * .dat files), then getMatrix, which uses getLackSymbol and checkDataLine and stores the parsed
 * matrix in InputData. Execute then starts ExecuteThread on that matrix. The thread calls doStep
 * until the engine finishes or continueFlg is cleared through setContinueFlg, then writes the
 * result with saveMatrix. Progress and status text go to the single registered
 * DisposalEventListener as DisposalEvents, with CONTINUE before a run and ABORT after it.
 */
package damp;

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

public class MethodSet {
    /**
     * getDefaultOutFileName appends this to the input name once its extension is stripped.
     */
    public static final String OUTPUT_SUFIX = "_filled.txt";

    /**
     * Files ending in this are read with a space delimiter and saved with tabs; see loadInputFile.
     */
    private static final String DAT_SUFIX = ".dat";

    /**
     * NO_LACK, WRONG_LACK and BLANK_LACK are not data values but results of getLackSymbol: no
     * missing mark found, a read or pattern failure, or empty fields between delimiters.
     */
    private static final String NO_LACK = "nolack";
    private static final String WRONG_LACK = "wronglack"; //an error occured in getting lack sign
    private static final String BLANK_LACK = "blanklack";
    /**
     * getMatrix replaces every missing entry with this text before parsing, so missing cells
     * become the number 999.0 in the matrix.
     */
    private static final String LACK_SYMBOL = "999.0"; //used to recording loss data.

    /**
     * getHeaderCount returns this on failure; getDelim then gives null and getMatrix gives an
     * empty matrix.
     */
    private static final int HEADER_ERROR = -1;
    public final static int ERROR_VALUE = -1;

    /**
     * CONTINUE is sent when a run starts and ABORT after every run ends, whether it finished or
     * was stopped.
     */
    public static final String CONTINUE = "CONTINUE";
    public static final String ABORT = "ABORT";

    /**
     * The name is relative, so it is resolved against the process's working directory.
     */
    public static final String INI_FILE = "BPCA.ini";

    /**
     * Only one listener is kept; adding another replaces it.
     */
    private DisposalEventListener listener;

    /**
     * loadInputFile sets this; Execute reads it, and so does ExecuteThread for the output
     * delimiter.
     */
    private ExpressionMatrix InputData = null;

    private boolean ExistData = false;

    /**
     * This is volatile because setContinueFlg is called from a thread other than ExecuteThread,
     * which checks it between steps.
     */
    private volatile boolean continueFlg;

    public MethodSet() {
    }

    /**
     * inF is not read here: the run works on InputData from the last successful loadInputFile,
     * which is otherwise null while the thread's constructor uses it. The thread starts inside its
     * constructor, so this returns at once while filling runs in the background.
     */
    public void Execute(String inF, String outF) {
        if(listener != null) {
            listener.DisposalEventPerformed(new DisposalEvent(this, CONTINUE));
        }
        continueFlg = true;
        new ExecuteThread(this, InputData, outF);
    }

    /**
     * This stores the matrix and returns true only when getMatrix gives at least one row.
     * Otherwise it shows a warning dialog and returns false, leaving any earlier InputData as it
     * was.
     */
    public boolean loadInputFile(String inF) {
        String dlm;
        int HeaderCnt = getHeaderCount(inF);
        // For .dat files the header count is still computed and skipped.
        if(inF.endsWith(MethodSet.DAT_SUFIX)) { dlm = " "; }
        else {
            dlm = getDelim(inF, HeaderCnt);
        }

        double[][] mat;
        if ((mat = getMatrix(inF, dlm, HeaderCnt)).length != 0) {
            if(inF.endsWith(MethodSet.DAT_SUFIX)) {
                // A .dat file is read with spaces but carried with a tab delimiter, so
                // ExecuteThread saves its result tab-separated.
                InputData = new ExpressionMatrix(mat, "\t");
            }
            else {
                InputData = new ExpressionMatrix(mat, dlm);
            }
            ExistData = true;
        }
        else {
            JOptionPane.showMessageDialog(null,
                    "Input file format was wrong.\n", "Warning!",
                    JOptionPane.WARNING_MESSAGE);
            ExistData = false;
        }
        return ExistData;
        
    }

    public static boolean checkFileExists(String fName) {
        File f = new File(fName);
        return f.exists();
    }

    /**
     * This returns a 0x0 matrix when the delimiter or header count is unusable, when a data line
     * fails checkDataLine, or on any exception. On success the listener gets a summary with the
     * row, column and missing counts.
     */
    public double[][] getMatrix(String fName, String dlm, int hdrCnt) {
        double[][] mat;
        try{
            FileInputStream fis = new FileInputStream(fName);
            InputStreamReader ir = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(ir);
            boolean jdgFlg = true;
            int colLen = 0;
            int lowLen = 0;
            String lackSymbol;
            String line;
            // A null delimiter or HEADER_ERROR skips the header reads and sets jdgFlg false, so
            // the loops below exit at once and the result is empty.
            if(dlm != null && hdrCnt != MethodSet.HEADER_ERROR) {
                lackSymbol = MethodSet.getLackSymbol(fName, dlm, hdrCnt);
                // This runs hdrCnt times. For 2, the test sees 2 and then 1 and reads twice, then
                // stops when it sees 0.
                for(int i = hdrCnt; 0 != i--;) {
                    line = br.readLine();
                }
            }
            else {
                jdgFlg = false;
                lackSymbol = MethodSet.WRONG_LACK;
            }
            // This holds one String[] per data line, with missing fields already replaced by
            // LACK_SYMBOL.
            Vector lineVect = new Vector();
            int lackCnt = 0;
            line = br.readLine();
            if(lackSymbol.equals(MethodSet.BLANK_LACK)) {
                // empty fields between delimiters are recorded as missing entries
                int delimCnt = getDelimCount(line, dlm);
                while(true) {
                    if(jdgFlg == false) { break; }
                    if(line == null) { break; }
                    jdgFlg = checkDataLine(line, dlm);
                    if(jdgFlg) {
                        // returnDelims is true, so each delimiter is its own token and an empty
                        // field shows up as two delimiter tokens in a row.
                        StringTokenizer st = new StringTokenizer(line, dlm, true);
                        colLen = delimCnt + 1;
                        String[] col = new String[colLen];
                        String tmp;
                        int i = 0;
                        // A leading delimiter means the first field is empty.
                        if(line.startsWith(dlm)) {
                            col[i++] = MethodSet.LACK_SYMBOL;
                            lackCnt++;
                        }
                        while (st.hasMoreTokens()) {
                            tmp = st.nextToken();
                            // For "1,,2" the tokens are 1 , , 2: the inner loop stores one
                            // LACK_SYMBOL for the second comma, then exits holding "2", giving 1,
                            // 999.0, 2. For "1,2," the trailing comma leaves the inner loop with
                            // no tokens, handled just below.
                            if(tmp.equals(dlm)) {
                                while(st.hasMoreTokens() && (tmp = st.nextToken()).equals(dlm)) {
                                    col[i++] = MethodSet.LACK_SYMBOL;
                                    lackCnt++;
                                }
                                // This is reached when the line ends in a delimiter: the inner
                                // loop ran out of tokens with tmp still a delimiter, so the last
                                // field is empty.
                                if(tmp.equals(dlm)) {
                                    tmp = MethodSet.LACK_SYMBOL;
                                    lackCnt++;
                                }
                            }
                            col[i++] = tmp;
                        }
                        lineVect.addElement(col);
                    }
                    else {
                        jdgFlg = false;
                        lackCnt = 0;
                        break;
                    }
                    line = br.readLine();
                }
            }
            else {
                while(true) {
                    if(jdgFlg == false) { break; }
                    if(line == null) { break; }
                    jdgFlg = checkDataLine(line, dlm, lackSymbol);
                    if(jdgFlg) {
                        // Trimming and a tokenizer that does not return delimiters make a run of
                        // delimiters act as one separator, which space-separated files rely on.
                        line = line.trim();
                        StringTokenizer st = new StringTokenizer(line, dlm);
                        // colLen is reset per row; after the loop it holds the last row's count,
                        // which sets the matrix width.
                        colLen = st.countTokens();
                        String[] col = new String[colLen];
                        String tmp;
                        int i = 0;
                        while(st.hasMoreTokens()) {
                            tmp = st.nextToken();
                            // Only whole fields equal to the mark count, so "999" matches "999"
                            // but not "999.5".
                            if(tmp.equals(lackSymbol)) {
                                lackCnt++;
                                tmp = MethodSet.LACK_SYMBOL;
                            }
                            col[i++] = tmp;
                        }
                        lineVect.addElement(col);
                    }
                    else {
                        jdgFlg = false;
                        lackCnt = 0;
                        break;
                    }
                    line = br.readLine();
                }
            }

            if(jdgFlg) {
                lowLen = lineVect.size();
                mat = new double[lowLen][colLen];
                String[] col;
                for(int i = 0; i < lowLen; i++) {
                    col = (String[])lineVect.elementAt(i);
                    for(int j = 0; j < colLen; j++) {
                        // Double.valueOf throws on a non-numeric field or a null cell; the outer
                        // catch then returns the empty matrix.
                        mat[i][j] = Double.valueOf(col[j]);
                    }
                }
                if(listener != null) {
                    String msg = "Input file : " + fName + ".\n";
                    msg += "Number of deleted headers : " + hdrCnt + ".\n";
                    msg += "Number of genes : " + String.valueOf(mat.length) + ".\n";
                    // With a listener set and no data rows, mat[0] throws, which also ends in the
                    // empty matrix.
                    msg += "Number of samples : " + String.valueOf(mat[0].length) + ".\n";
                    msg += "Number of missing entries : " + String.valueOf(lackCnt) + ".\n";
                    listener.DisposalEventPerformed(new DisposalEvent(this, msg));
                }
            }
            else {
                mat = new double[0][0];
            }

            fis.close();
            ir.close();
            br.close();
        }
        catch(Exception e) {
            mat = new double[0][0];
        }

        return mat;
    }

    /**
     * Only the first line after the headers is examined, trying comma before tab; the first one
     * found between two other characters wins. This returns null for a missing line, a line with
     * neither delimiter (such as a space-separated one), HEADER_ERROR or any exception.
     */
    public static String getDelim(String fName, int hdrCnt) {
        String dlm;
        if(hdrCnt != MethodSet.HEADER_ERROR) {
            try {
                FileInputStream fis = new FileInputStream(fName);
                InputStreamReader ir = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(ir);
                for(int i = hdrCnt; 0 != i--;) {
                    br.readLine();
                }
                int matchCnt = 0;

                dlm = null;
                String ln;

                if((ln = br.readLine()) != null) {
                    try {
                        Perl5Matcher matcher = new Perl5Matcher();
                        Perl5Compiler compiler = new Perl5Compiler();
                        Pattern pattern = compiler.compile("\\d");

                        String[] delimArr = {",", "\\t"};
                        String[] dlms = {",", "\t"};

                        ln = ln.trim();

                        for(int i = 0; i < delimArr.length; i++) {
                            // For "," the pattern is [^(,)],[^(,)], a class that also excludes
                            // parentheses, so "1.5,2" matches but a comma next to another comma or
                            // a parenthesis does not.
                            pattern = compiler.compile("[^(" + delimArr[i] + ")]" + delimArr[i] + "[^("
                                    + delimArr[i] + ")]");
                            if(matcher.contains(ln, pattern)) {
                                dlm = dlms[i];
                                break;
                            }
                        }
                    }
                    catch(MalformedPatternException e) {
                        dlm = null;
                    }
                }

                fis.close();
                ir.close();
                br.close();
            } catch(Exception e) {
                dlm = null;
            }
        }
        else {
            dlm = null;
        }
        return dlm;
    }

    public int getDelimCount(String ln, String dlm) {
        // Only spaces are trimmed, so a tab that opens or closes the line is counted.
        ln = ln.replaceAll("^ +| +$", "");
        StringTokenizer st = new StringTokenizer(ln, dlm, true);
        int dlmCnt = 0;
        while(st.hasMoreTokens()) {
            if(st.nextToken().equals(dlm)) {
                dlmCnt++;
            }
        }
        return dlmCnt;
    }

    /**
     * "data/in.txt" becomes "data/in_filled.txt"; a name with no dot keeps its whole text before
     * the suffix.
     */
    public static String getDefaultOutFileName(String in) {
        int begin = 0;
        int end = in.lastIndexOf('.');

        String prefix = (begin <= end)?in.substring(begin, end):in;

        return prefix + MethodSet.OUTPUT_SUFIX;
    }

    /**
     *
     * @param fName String
     * @return int
     * If it cannot get header count, returns -1.
     */
    public int getHeaderCount(String fName) {
        int hdrCnt;
        // A file that cannot be opened or read also gives HEADER_ERROR.
        try {
            FileInputStream fis = new FileInputStream(fName);
            InputStreamReader ir = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(ir);

            Perl5Matcher matcher = new Perl5Matcher();
            Perl5Compiler compiler = new Perl5Compiler();

            // A line counts as a header if it holds any character other than digits, sign, 'e',
            // '.', space, comma, tab or the missing mark '*'. "gene,s1,s2" is a header; "1.5,-2e3"
            // is not. Counting stops at the first non-header line.
            String  cond =  "[^\\d\\-\\+e\\. ,\\t\\*]";
            String s;
            try {
                hdrCnt = 0;
                // A file made only of header lines returns its total line count.
                while((s = br.readLine()) != null) {
                    Pattern pattern = compiler.compile(cond);
                    if(matcher.contains(s, pattern)) {
                        hdrCnt++;
                    }
                    else {
                        break;
                    }
                }
            }
            catch (MalformedPatternException e) {
                e.printStackTrace();
                hdrCnt = MethodSet.HEADER_ERROR;
            }
            br.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            hdrCnt = MethodSet.HEADER_ERROR;
        }
        return hdrCnt;
    }

    /**
     * Data lines after the headers are scanned until one holds a mark; that line decides the
     * result. Each line is checked for an empty field before the fixed symbols, which are tried in
     * the order *, 999 and the two exponent forms. The result is NO_LACK if no line has a mark and
     * WRONG_LACK on failure.
     */
    public static String getLackSymbol(String fName, String dlm, int hdrCnt) {
        String lack = null;
        try {
            FileInputStream fis = new FileInputStream(fName);
            InputStreamReader ir = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(ir);
            int matchCnt = 0;

            Perl5Matcher matcher = new Perl5Matcher();
            Perl5Compiler compiler = new Perl5Compiler();
            String[] regArr = {
                     "\\*", "999", "9\\.9900000e-01", "9\\.9900000e\\+02"
                    };
            String[] lackArr = {
                     "*", "999", "9.9900000e-01", "9.9900000e+02"
                    };

            String ln;
            try {
                boolean isHit = false;
                boolean isCorrect = true;
                for(int i = hdrCnt; 0 != i--;) {
                    br.readLine();
                }
                while(!isHit&&(ln = br.readLine()) != null) {
                    // The line is wrapped in delimiters so that the first and last fields are also
                    // bounded by delimiters. This lets ",,", or a symbol between two delimiters,
                    // match at the ends too. Only spaces are trimmed, so an empty first or last
                    // field of a tab-separated line is kept.
                    ln = dlm + ln.replaceAll("^ +| +$", "") + dlm;
                    Pattern pattern;
                    // Spaces are skipped here because runs of spaces are ordinary separators, not
                    // empty fields.
                    if(!dlm.equals(" ")) {
                        pattern = compiler.compile(dlm + dlm);
                        if(matcher.contains(ln, pattern)) {
                            isHit = true;
                            lack = MethodSet.BLANK_LACK;
                        }
                    }
                    for(int i = 0; i < regArr.length && !isHit; i++) {
                        // For "1,*,2" the wrapped line ",1,*,2," contains ",\*,", so the result is
                        // "*".
                        pattern = compiler.compile(dlm + regArr[i] + dlm);
                        if(matcher.contains(ln, pattern)) {
                            isHit = true;
                            lack = lackArr[i];
                        }
                    }
                }
                if(!isHit) { lack = MethodSet.NO_LACK; }
            }
            catch (MalformedPatternException e) {
                e.printStackTrace();
                lack = MethodSet.WRONG_LACK;
            }
            br.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            lack = MethodSet.WRONG_LACK;
        }
        return lack;
    }

    /**
     * This is true only if every character is a digit, sign, 'e', '.' or a delimiter character, so
     * a space anywhere fails. getMatrix uses it for BLANK_LACK files, whose missing fields are
     * empty.
     */
    public static boolean checkDataLine(String ln, String dlm) {
        Perl5Matcher matcher = new Perl5Matcher();
        Perl5Compiler compiler = new Perl5Compiler();
        boolean checkFlg;
        try {
            String cond = "[^\\d\\-\\+e\\." + dlm + "]";
            Perl5Pattern pattern = (Perl5Pattern)compiler.compile(cond);
            checkFlg = !matcher.contains(ln, pattern);
        } catch (MalformedPatternException e) {
            checkFlg = false;
        }
        return checkFlg;
    }

    /**
     * The lack text goes inside the same bracketed class, so each of its characters is allowed on
     * its own rather than as a whole word. A backslash is added before "*", and the exponent forms
     * get escapes and parentheses.
     */
    public static boolean checkDataLine(String ln, String dlm, String lack) {
        Perl5Matcher matcher = new Perl5Matcher();
        Perl5Compiler compiler = new Perl5Compiler();

        if(lack.equals("*")) {
            lack = "\\" + lack;
        }
        else if(lack.equals("9.9900000e-01")) {
            lack = "(9\\.9900000e\\-01)";
        }
        else if(lack.equals("9.9900000e+02")) {
            lack = "(9\\.9900000e\\+02)";
        }

        boolean checkFlg;
        try {
            String cond = "[^\\d\\-\\+e\\." + dlm + lack + "]";
            Perl5Pattern pattern = (Perl5Pattern)compiler.compile(cond);
            checkFlg = !matcher.contains(ln, pattern);
        } catch (MalformedPatternException e) {
            checkFlg = false;
        }
        return checkFlg;
    }

    /**
     * Each row is written as String.valueOf values joined by dlm and ending in a newline, such as
     * "1.0,999.0". Any exception, including a row of length zero, prints the trace and returns
     * false.
     */
    public static boolean saveMatrix(double[][] mat, String dlm, String fName) {
        boolean isFinished;
        try{
            FileOutputStream fos = new FileOutputStream(fName);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            BufferedWriter bw = new BufferedWriter(osw);

            for(int i = 0; i < mat.length; i++) {
                String lnString = "";
                for(int j = 0; j < mat[i].length - 1; j++) {
                    lnString += String.valueOf(mat[i][j]) + dlm;
                }
                lnString += String.valueOf(mat[i][mat[i].length - 1]) + "\n";
                bw.write(lnString);
            }

            bw.close();
            osw.close();
            fos.close();
            isFinished = true;
        }
        catch(Exception e) {
            e.printStackTrace();
           isFinished = false;
       }

        return isFinished;
    }

    /**
     * One row is written in the same format as saveMatrix without flushing or closing; the caller
     * owns bw. Errors are printed, not thrown.
     */
    public static void lineWrite(BufferedWriter bw, double[] ln, String dlm) {
        String lnString = "";
        try {
            for(int i = 0; i < ln.length - 1; i++) {
                lnString += String.valueOf(ln[i]) + dlm;
            }
            lnString += String.valueOf(ln[ln.length - 1]) + "\n";
            bw.write(lnString);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The thread owns one BPCAFill run. The constructor calls start itself, after all fields are
     * set, so building it is enough to begin filling.
     */
    static class ExecuteThread extends Thread {
        BPCAFill bf;
        String msg;
        String dlm;
        String outF;
        double[][] mat;
        private final MethodSet owner;

        ExecuteThread(final MethodSet owner, ExpressionMatrix em, String outF) {
            this.owner = owner;
            bf = new BPCAFill(em);
            dlm = em.getDlm();
            this.outF = outF;
            this.start();
        }

        /**
         * Each doStep result is forwarded as a message. The loop ends when the engine reports it
         * is finished or continueFlg goes false, and only in the first case is the result saved to
         * outF.
         */
        public void run() {
            if(owner.listener != null) {
                owner.listener.DisposalEventPerformed(new DisposalEvent(this, MethodSet.CONTINUE));
            }
            owner.continueFlg = true;
            while (owner.continueFlg && !bf.isFinished()) {
                msg = bf.doStep();
                if(owner.listener != null) {
                    owner.listener.DisposalEventPerformed(new DisposalEvent(this, msg));
                }
            }
            if(owner.continueFlg) {
                ExpressionMatrix exMatrixOut = bf.getResult();
                double[][] mat = exMatrixOut.getMatrix();
                // InputData is the matrix passed to the constructor, so this is the input's
                // delimiter, or a tab for .dat input.
                String dlm = owner.InputData.getDlm();
                if(MethodSet.saveMatrix(mat, dlm, outF)) {
                    if(owner.listener != null) {
                        msg = "Execute command finishied.\n";
                        msg += "Output data was saved at " + outF + ".\n\n";
                        owner.listener.DisposalEventPerformed(new DisposalEvent(this, msg));
                    }
                    JOptionPane.showMessageDialog(null, "Execute complete");
                }
                else {
                    JOptionPane.showMessageDialog(null, "File making failed.\n",
                    "Warning!", JOptionPane.WARNING_MESSAGE);
                }
            }
            else {
                if(owner.listener != null) {
                    msg = "Execute command aboted.\n";
                    owner.listener.DisposalEventPerformed(new DisposalEvent(this, msg));
                }
                JOptionPane.showMessageDialog(null, "Execute aboted.");
            }
            // This is sent after either outcome, closing the CONTINUE sent at the start.
            if(owner.listener != null) {
                owner.listener.DisposalEventPerformed(new DisposalEvent(this, MethodSet.ABORT));
            }
        }

        public BPCAFill getBPCAFill() {
            return bf;
        }

    }

    public void addDisposalEventListener(DisposalEventListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is cleared whichever one is passed.
     */
    public void removeDisposalEventListener(DisposalEventListener listener) {
        this.listener = null;
    }

    /**
     * Passing false stops ExecuteThread after its current doStep, and the partial result is not
     * saved.
     */
    public void setContinueFlg(boolean flg) {
        continueFlg = flg;
    }

    /**
     * BPCA.ini is overwritten with this one line; errors are only printed.
     */
    public void setCurrentDirectry(String dirName) {
        try {
            FileOutputStream fos = new FileOutputStream(MethodSet.INI_FILE);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(dirName + "\n");
            bw.close();
            osw.close();
            fos.close();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This returns the first line of BPCA.ini, or null if the file is empty or cannot be read; in
     * the second case the trace is printed.
     */
    public String getCurrentDirectry() {
        String currentDir;
        try{
            FileInputStream fis = new FileInputStream(MethodSet.INI_FILE);
            InputStreamReader ir = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(ir);
            currentDir = br.readLine();
            br.close();
        }
        catch(Exception e) {
            e.printStackTrace();
            currentDir = null;
        }
        return currentDir;
    }

    /**
     * This prints the first line of inF, its length, and whether it holds a character other than a
     * digit, '.', '+', '-', 'e' or space. A fixed sample is used if the file cannot be read, and
     * the tokenizer loop only walks the tab fields.
     */
    public static void test(String inF) {
        Perl5Matcher matcher = new Perl5Matcher();
        Perl5Compiler compiler = new Perl5Compiler();
        String smp;
        try {
            FileInputStream fis = new FileInputStream(inF);
            InputStreamReader ir = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(ir);
            smp = br.readLine();
            {
                    StringTokenizer s = new StringTokenizer(smp, "\t");
                    while(s.hasMoreTokens()) {
                        s.nextToken();
                    }
            }
        }
        catch(Exception e) {
            smp = "    022222.999e-3";
        }
        try{
            System.out.println(smp.length());
            System.out.println("#" + smp + "#");
            String cnd = "[^\\d\\.\\+\\-e ]";
            Perl5Pattern pattern = (Perl5Pattern)compiler.compile(cnd);
            System.out.println(matcher.contains(smp, pattern));
            System.out.println("end");
        }
        catch(MalformedPatternException e) {}
    }

}
