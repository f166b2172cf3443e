/*
 * Swing window that collects an input and an output file name and starts a MethodSet run on them.
 * Execute checks that the input file exists, asks before overwriting an existing output file, and
 * asks again to confirm the pair before calling MethodSet.Execute. MethodSet reports back through
 * a DisposalEventListener. The CONTINUE and ABORT messages swap which of the Execute and Abort
 * buttons is enabled, and any other message is appended to the status area. The file choosers read
 * and save their starting directory through the same MethodSet instance, so every handler shares
 * one msSet.
 */
package damp;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import jp.ac.dalrerex.dynamix.bitools.ExpressionMatrix;

public class Frame1
    extends JFrame
{
    private ExpressionMatrix exMatrixIn;
    private ExpressionMatrix exMatrixOut;
    /**
     * Shown as a warning dialog when Execute finds that the input path does not exist.
     */
    private static final String FILE_NOT_EXIST = "File is not exist.";
    private static final String K_VALUE_ERROR = "K-value is wrong.";
    private static final String MAX_EPOCH_ERROR = "Max epoch is wrong.";
    /**
     * Created at the end of jbInit and used by every handler, so no handler may run before jbInit
     * completes.
     */
    private MethodSet msSet;

    /**
     * Starts the window.
     */
    public static void main(String[] args)
    {
        // The frame is only made visible here; the constructor builds it hidden.
        new Frame1().setVisible(true);
    }

    /**
     * アプリケーションのフレームワークを構成します。
     */
    public Frame1()
    {
        // -------- GUIが利用するイベント通知を取得したい場合、次を有効に
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        // enableEvents above is what routes window events to processWindowEvent, which exits on
        // close. Any exception from jbInit is only printed, so the frame can still appear half
        // built.
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The components below are created by field initializers, which run before the constructor
     * body, so jbInit can configure them without null checks.
     */
    JPanel contentPane;
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    TitledBorder titledBorder1;
    TitledBorder titledBorder2;
    JPanel jPanel3 = new JPanel();
    JButton jButton1 = new JButton();
    JButton jButton2 = new JButton();
    JButton jButton4 = new JButton();
    JPanel jPanel4 = new JPanel();
    JPanel jPanel5 = new JPanel();
    JTextArea jTextArea1 = new JTextArea();
    GridLayout gridLayout2 = new GridLayout();
    BorderLayout borderLayout1 = new BorderLayout();
    JTextField jTextField1 = new JTextField();
    JButton jButton5 = new JButton();
    BorderLayout borderLayout2 = new BorderLayout();
    JTextField jTextField2 = new JTextField();
    JButton jButton6 = new JButton();
    JPanel jPanel6 = new JPanel();
    JLabel jLabel1 = new JLabel();
    JTextField jTextField3 = new JTextField();
    JLabel jLabel2 = new JLabel();
    JTextField jTextField4 = new JTextField();
    TitledBorder titledBorder3;
    TitledBorder titledBorder4;
    TitledBorder titledBorder5;
    TitledBorder titledBorder6;
    GridLayout gridLayout1 = new GridLayout();
    JPanel jPanel7 = new JPanel();
    JPanel jPanel8 = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    FlowLayout flowLayout1 = new FlowLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    JButton jButton3 = new JButton();

    /**
     * コンポーネントの初期化をします。
     */
    private void jbInit() throws Exception
    {
        // The content pane is cast to JPanel so it can take a null layout. Every panel added to it
        // must therefore get explicit bounds, or it is laid out with zero size.
        contentPane = (JPanel) this.getContentPane();
        titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"Values");
        titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"Status");
        titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"Input / Output File Name");
        titledBorder4 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"Values");
        titledBorder5 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"Commands");
        titledBorder6 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"Status");
        contentPane.setLayout(null);
        // Panels are placed by pixel rectangles inside the 483 by 366 frame. File names sit at the
        // top left (4,4), the values panel below them at y 78, the commands column at x 381 and
        // the status panel across the bottom from y 142.
        this.setSize(new Dimension(483, 366));
        this.setTitle("フレーム タイトル");
        jPanel1.setBorder(titledBorder6);
        jPanel1.setBounds(new Rectangle(6, 142, 464, 193));
        jPanel1.setLayout(gridLayout2);
        jPanel2.setBorder(titledBorder3);
        jPanel2.setBounds(new Rectangle(4, 4, 372, 75));
        jPanel2.setLayout(gridLayout1);
        jPanel3.setBorder(titledBorder5);
        jPanel3.setBounds(new Rectangle(381, 4, 88, 131));
        jPanel3.setLayout(flowLayout1);
        jButton1.setMaximumSize(new Dimension(65, 27));
        jButton1.setMinimumSize(new Dimension(65, 27));
        // The commands panel uses FlowLayout, which sizes each button by its preferred size, so
        // Execute is laid out at 65 by 20 despite its 27-high minimum and maximum.
        jButton1.setPreferredSize(new Dimension(65, 20));
        jButton1.setMargin(new Insets(2, 1, 2, 1));
        jButton1.setText("Execute");
        // Each anonymous listener only forwards to a named handler method of this class, where the
        // real work is done.
        jButton1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButton1_actionPerformed(e);
            }
        });
        jButton2.setMaximumSize(new Dimension(65, 20));
        jButton2.setMinimumSize(new Dimension(65, 20));
        jButton2.setPreferredSize(new Dimension(65, 20));
        jButton2.setText("Clear");
        jButton2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButton2_actionPerformed(e);
            }
        });
        jButton4.setPreferredSize(new Dimension(65, 20));
        jButton4.setText("Exit");
        jButton4.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButton4_actionPerformed(e);
            }
        });
        jTextArea1.setMinimumSize(new Dimension(60, 53));
        jTextArea1.setEditable(false);
        // Messages from writeDisposal are appended after this text with no separator, so the first
        // one runs straight on from "Ready.".
        jTextArea1.setText("Ready.");
        jPanel4.setLayout(borderLayout1);
        jPanel5.setLayout(borderLayout2);
        jPanel4.setForeground(Color.white);
        jPanel4.setMinimumSize(new Dimension(4, 21));
        jPanel4.setPreferredSize(new Dimension(63, 21));
        jTextField1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jTextField1_actionPerformed(e);
            }
        });
        jButton5.setText("...");
        jButton5.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButton5_actionPerformed(e);
            }
        });
        jTextField2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jTextField2_actionPerformed(e);
            }
        });
        jButton6.setText("...");
        jButton6.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButton6_actionPerformed(e);
            }
        });
        jPanel6.setBorder(titledBorder4);
        jPanel6.setBounds(new Rectangle(5, 78, 373, 57));
        jPanel6.setLayout(gridBagLayout3);
        jLabel1.setText("k : ");
        jTextField3.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jTextField3_actionPerformed(e);
            }
        });
        jLabel2.setText("maxEpoch : ");
        jTextField4.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jTextField4_actionPerformed(e);
            }
        });
        jPanel5.setMinimumSize(new Dimension(4, 21));
        jPanel5.setPreferredSize(new Dimension(63, 21));
        // One column of two rows: the input row (jPanel5, added first) sits above the output row
        // (jPanel4).
        gridLayout1.setColumns(1);
        gridLayout1.setHgap(5);
        gridLayout1.setRows(2);
        gridLayout1.setVgap(5);
        jPanel7.setLayout(gridBagLayout1);
        jPanel8.setLayout(gridBagLayout2);
        jScrollPane1.setViewportBorder(BorderFactory.createEtchedBorder());
        jScrollPane1.setToolTipText("");
        // With GridLayout's default single row and one column, the scroll pane fills the whole
        // status panel.
        gridLayout2.setColumns(1);
        jButton3.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButton3_actionPerformed(e);
            }
        });
        jButton3.setText("Abort");
        jButton3.setPreferredSize(new Dimension(65, 20));
        jButton3.setMinimumSize(new Dimension(65, 20));
        // Abort starts disabled and is enabled only when MethodSet sends its CONTINUE message.
        jButton3.setEnabled(false);
        jButton3.setMaximumSize(new Dimension(65, 20));
        jPanel7.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                    , GridBagConstraints.CENTER,
                                                    GridBagConstraints.
                                                    HORIZONTAL,
                                                    new Insets(5, 11, 5, 20), 0,
                                                    0));
        jPanel7.add(jTextField3, new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0
                                                        ,
                                                        GridBagConstraints.
                                                        CENTER,
                                                        GridBagConstraints.
                                                        HORIZONTAL,
                                                        new Insets(5, 0, 5, 11),
                                                        0, 0));
        // The maxEpoch group (jPanel8) sits in grid column 3 and the k group (jPanel7) in column
        // 1. The negative top inset of -5 pulls both up into the titled border's space.
        jPanel6.add(jPanel8, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0
                                                    , GridBagConstraints.CENTER,
                                                    GridBagConstraints.HORIZONTAL,
                                                    new Insets( -5, 10, 5, 10),
                                                    10, 0));
        jPanel6.add(jPanel7, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
                                                    , GridBagConstraints.CENTER,
                                                    GridBagConstraints.HORIZONTAL,
                                                    new Insets( -5, 10, 5, 10),
                                                    10, -4));
        jPanel8.add(jLabel2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                    , GridBagConstraints.CENTER,
                                                    GridBagConstraints.HORIZONTAL,
                                                    new Insets(5, 0, 0, 5), 0, 8));
        jPanel8.add(jTextField4, new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0
                                                        ,
                                                        GridBagConstraints.
                                                        CENTER,
                                                        GridBagConstraints.
                                                        HORIZONTAL,
                                                        new Insets(5, 0, 5, 11),
                                                        -9, 4));
        // Child panels are added after their bounds and layouts are set. The text area is placed
        // in the scroll pane's viewport so long logs scroll.
        contentPane.add(jPanel3, null);
        contentPane.add(jPanel2, null);
        jPanel3.add(jButton1, null);
        jPanel3.add(jButton2, null);
        jPanel3.add(jButton3, null);
        jPanel3.add(jButton4, null);

        contentPane.add(jPanel1, null);
        jPanel1.add(jScrollPane1, null);
        jScrollPane1.getViewport().add(jTextArea1, null);
        jPanel2.add(jPanel5, null);
        jPanel5.add(jTextField1, BorderLayout.CENTER);
        jPanel5.add(jButton5, BorderLayout.EAST);
        jPanel2.add(jPanel4, null);
        jPanel4.add(jTextField2, BorderLayout.CENTER);
        jPanel4.add(jButton6, BorderLayout.EAST);
        contentPane.add(jPanel6, null);

        // MethodSet is created only after every button and the text area exist, because its
        // listener touches jButton1, jButton3 and jTextArea1.
        msSet = new MethodSet();
        msSet.addDisposalEventListener(new DisposalEventListener()
        {
            public void DisposalEventPerformed(DisposalEvent e)
            {
                String msg = e.getMessage();
                // CONTINUE means a run has started, so Execute is locked and Abort is offered.
                // ABORT restores the idle state. Anything else is treated as log text.
                if(msg.equals(msSet.CONTINUE))
                {
                    jButton3.setEnabled(true);
                    jButton1.setEnabled(false);
                }
                else if(msg.equals(msSet.ABORT))
                {
                    jButton3.setEnabled(false);
                    jButton1.setEnabled(true);
                }
                else
                {
                    writeDisposal(msg);
                }
            }
        });
    }

    /**
     * 起動されたあとのウィンドウ イベントを処理します。
     */
    protected void processWindowEvent(WindowEvent e)
    {
        super.processWindowEvent(e);
        // Closing the window ends the whole JVM rather than only disposing the frame.
        if(e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            System.exit(0);
        }
    }

    /**
     * 補間実行されるメソッド
     * ・入力側情報にあった、ファイルが存在するか確認する。
     * ・存在するなら、それを確認する。
     */
    void jButton1_actionPerformed(ActionEvent e)
    {
        // The two fields are used exactly as typed. A bare name from the output chooser is
        // therefore checked as a path on its own. Example: input "a.txt" exists and output "b.txt"
        // exists. The overwrite dialog appears first, and Cancel returns at once. OK leads to the
        // input/output confirmation, and only OK there calls Execute.
        String fName_In = jTextField1.getText();
        String fName_Out = jTextField2.getText();
        if(MethodSet.checkFileExists(fName_In))
        {
            if(MethodSet.checkFileExists(fName_Out))
            {
                if(!showConfirmMessageFileOverWrite(fName_Out))
                {
                    return;
                }
            }
            if(showConfirmMessageIO(fName_In, fName_Out))
            {
                msSet.Execute(fName_In, fName_Out);
            }
        }
        else
        {
            JOptionPane.showMessageDialog(null, FILE_NOT_EXIST, "Warning",
                                          JOptionPane.WARNING_MESSAGE);

        }
    }

    /**
     * アプリケーションを終了します。
     */
    void jButton4_actionPerformed(ActionEvent e)
    {
        System.exit(0);
    }

    /**
     * 保存すべきファイル名を取得するメソッドです。
     * なおすでに保存先が見つかっている場合は、初期値としてその場所が設定される。
     */
    void jButton6_actionPerformed(ActionEvent e)
    {
        // Any result other than CANCEL_OPTION is handled as a selection.
        JFileChooser OutputFile = new JFileChooser();
        String systemCurrDir = System.getProperty("user.dir") +
            System.getProperty("file.separator");
        // The saved directory is used only when MethodSet.INI_FILE exists in the working
        // directory; otherwise the chooser opens at its default location.
        if(MethodSet.checkFileExists(systemCurrDir + MethodSet.INI_FILE))
        {
            //以前のディレクトリを専用ファイルから引っ張ってくる。
            File currDir = new File(msSet.getCurrentDirectry());
            OutputFile.setCurrentDirectory(currDir);
        }
        int select = OutputFile.showDialog(this, "OK");
        if(select != JFileChooser.CANCEL_OPTION)
        {
            //テキストフィールドに、ファイル保存名が取得されます。
            String OutName = OutputFile.getSelectedFile().getName();
            // Only the file name goes into the output field; the directory is stored separately in
            // msSet. The input chooser, by contrast, stores a full path.
            jTextField2.setText(OutName);
            File currDir = OutputFile.getCurrentDirectory();
            // Saving the chooser's directory makes the next file chooser open there.
            msSet.setCurrentDirectry(currDir.getAbsolutePath());
        }
    }

    /**
     * キー入力による入力ファイル名の取得に用いられます。
     */
    void jTextField1_actionPerformed(ActionEvent e)
    {
        // Triggered by Enter in the input field. A successful load also fills the output field
        // with MethodSet's default name derived from the input name. A failed load empties the
        // input field, and the output field is left as it was.
        String InName = jTextField1.getText();
        if(msSet.loadInputFile(InName))
        {
            //入力側ができたので、次は保存ファイル名を作成する。
            String OutName = MethodSet.getDefaultOutFileName(InName);
            jTextField2.setText(OutName);
        }
        else
        {
            jTextField1.setText(null);
            //何もなしにして、立ち去る。
        }
    }

    /**
     * 入力するファイル名を指定するメソッドです。
     */
    void jButton5_actionPerformed(ActionEvent e)
    {
        // Restricted to files so a directory cannot be picked as input.
        JFileChooser InputFile = new JFileChooser();
        InputFile.setFileSelectionMode(JFileChooser.FILES_ONLY);
        String systemCurrDir = System.getProperty("user.dir") +
            System.getProperty("file.separator");
        if(MethodSet.checkFileExists(systemCurrDir + MethodSet.INI_FILE))
        {
            File currDir = new File(msSet.getCurrentDirectry());
            InputFile.setCurrentDirectory(currDir);
        }
        int select = InputFile.showDialog(this, "OK");
        if(select != JFileChooser.CANCEL_OPTION)
        {
            //テキストフィールドに、入力ファイル名が取得されます。
            String InName = InputFile.getSelectedFile().getPath();
            // Both name fields change only if MethodSet loads the chosen file; otherwise they keep
            // their previous text.
            if(msSet.loadInputFile(InName))
            {
                //入力側ができたので、次は保存ファイル名を作成する。
                String OutName = MethodSet.getDefaultOutFileName(InName);
                jTextField1.setText(InName);
                jTextField2.setText(OutName);
            }
            // The directory is saved even when the load failed, so the next chooser still opens
            // where the user last looked.
            File currDir = InputFile.getCurrentDirectory();
            msSet.setCurrentDirectry(currDir.getAbsolutePath());
        }
    }

    /**
     * Appends one line to the status log and echoes it to standard output. Example: with "Ready."
     * shown, the message "Start" gives "Ready.Start\n". The whole text is rebuilt on each call, so
     * the cost grows with the log's length.
     */
    void writeDisposal(String msg)
    {
        String tmp = jTextArea1.getText();

        System.out.println(msg);
        msg = tmp + msg + "\n";
        jTextArea1.setText(msg);
        this.jTextArea1.revalidate();
    }

    /**
     * 実行する直前に、ユーザが確認ために、実際の入力情報を提示する。
     * ここで問題がなければ、実際に実行させる事になる。
     */
    public static boolean showConfirmMessageIO(String input, String output)
    {
        // Custom button labels make the returned index 0 mean "OK". Cancel gives 1, and closing
        // the dialog gives CLOSED_OPTION (-1); both return false.
        String[] options =
            {
            "OK", "Cancel"};
        String message = "Input File : " + input + "\n";
        message += "Output File : " + output + "\n";
        message += "Are you sure to proceed?";
        int result = JOptionPane.showOptionDialog(null, message, "Confirm",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        if(result == 0)
        {
            //OK
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 実際にすでにファイルがある場合に。ここでの確認を入れる。cancel
     */
    public static boolean showConfirmMessageFileOverWrite(String output)
    {
        String[] options =
            {
            "OK", "Cancel"};
        // No space is inserted between the quoted name and "is exist.". The result is read as in
        // showConfirmMessageIO: only index 0 ("OK") allows overwriting.
        String message = "\"" + output + "\"" + "is exist.\n";
        message += "Are you sure to replace?\n";
        int result = JOptionPane.showOptionDialog(null, message, "Confirm",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        if(result == 0)
        {
            //OK
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * textarea 部分をクリアします。
     * 引数eには、イベント情報を保存しています。ただし、必要ではないので、反映しない。
     * 状態ログをすべてクリア
     */
    void jButton2_actionPerformed(ActionEvent e)
    {
        // Clears the whole log, including the initial "Ready." text.
        jTextArea1.setText("");
    }

    /**
     * Enter in the k field starts no action here; Execute does not read this field.
     */
    void jTextField3_actionPerformed(ActionEvent e)
    {

    }

    void jTextField2_actionPerformed(ActionEvent e)
    {

    }

    void jTextField4_actionPerformed(ActionEvent e)
    {

    }

    /**
     * Abort only clears MethodSet's continue flag. The buttons swap back when MethodSet later
     * sends its ABORT message, not here.
     */
    void jButton3_actionPerformed(ActionEvent e)
    {
        //ずっと継続する他のスレッドでStatusをfalseとする。
        msSet.setContinueFlg(false);
    }
}
