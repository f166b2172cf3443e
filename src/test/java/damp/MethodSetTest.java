/*
 * Drives package damp's MethodSet as the default-package test does, here with a tab-separated file
 * that has two header lines. setUp's listener queues every message except the CONTINUE and ABORT
 * control words. waitFor polls the queue for up to 60 seconds per message and discards messages
 * until one begins with the given prefix.
 */
package damp;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MethodSet of package damp, joined as its Frame1 joins it.
 */
public class MethodSetTest
{
    /** Tab-separated, two header lines, '*' marks from the first data row on. */
    static final String TSV = "gene\ts1\ts2\ts3\n"
        + "unit\tmg\tmg\tmg\n"
        + "*\t2.0\t3.0\t4.0\n"
        + "2.0\t4.0\t6.0\t8.0\n"
        + "1.5\t*\t4.5\t6.0\n"
        + "0.5\t1.0\t1.5\t2.0\n"
        + "3.0\t6.0\t*\t12.0\n"
        + "2.5\t5.0\t7.5\t10.0\n"
        + "0.8\t1.6\t2.4\t3.2\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    MethodSet ms;
    LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<String>();

    @Before
    public void setUp()
    {
        ms = new MethodSet();
        ms.addDisposalEventListener(new DisposalEventListener()
        {
            public void DisposalEventPerformed(DisposalEvent e)
            {
                String msg = e.getMessage();
                if(!msg.equals(MethodSet.CONTINUE) && !msg.equals(MethodSet.ABORT))
                {
                    messages.add(msg);
                }
            }
        });
    }

    String write(String name, String text) throws Exception
    {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f.getPath();
    }

    String waitFor(String start) throws Exception
    {
        String msg;
        // Messages before the match are consumed, so later waits see only what comes after it.
        while((msg = messages.poll(60, TimeUnit.SECONDS)) != null)
        {
            if(msg.startsWith(start))
            {
                return msg;
            }
        }
        // fail throws, so this return exists only for the compiler.
        fail("no message " + start);
        return null;
    }

    @Test
    public void loadsAndExecutes() throws Exception
    {
        String in = write("data.txt", TSV);
        assertTrue(ms.loadInputFile(in));
        String info = waitFor("Input file");
        // The first data row starts with '*' and must still count as data, giving two headers and
        // three missing entries.
        assertTrue(info, info.contains("Number of deleted headers : 2.\n"));
        assertTrue(info, info.contains("Number of missing entries : 3.\n"));
        // Only the ending is checked: data.txt becomes data_filled.txt in the same folder.
        assertTrue(MethodSet.getDefaultOutFileName(in).endsWith("/data_filled.txt"));

        String out = new File(tmp.getRoot(), "out.txt").getPath();
        ms.Execute(in, out);
        waitFor("Execute command finishied");
        List<String> lines = Files.readAllLines(new File(out).toPath());
        String[] inLines = TSV.split("\n");
        // Seven data rows come back as seven tab-separated lines of four values; observed values
        // must be kept within 1e-12, and no value may still be 999.
        assertEquals(7, lines.size());
        for(int i = 0; i < 7; i++)
        {
            String[] got = lines.get(i).split("\t");
            // i + 2 skips the two header lines.
            String[] given = inLines[i + 2].split("\t");
            assertEquals(4, got.length);
            for(int j = 0; j < 4; j++)
            {
                double v = Double.parseDouble(got[j]);
                assertNotEquals(999.0, v, 0.0);
                if(!given[j].equals("*"))
                {
                    assertEquals(Double.parseDouble(given[j]), v, 1e-12);
                }
            }
        }
    }

    @Test
    public void emptyCellsAndBadInput() throws Exception
    {
        // A comma-separated file with one empty cell per row must give 999 in each empty place.
        double[][] mat = ms.getMatrix(write("e.csv", "1,,3\n,5,6\n7,8,\n"), ",", 0);
        assertArrayEquals(new double[] {1, 999, 3}, mat[0], 0.0);
        assertArrayEquals(new double[] {999, 5, 6}, mat[1], 0.0);
        assertArrayEquals(new double[] {7, 8, 999}, mat[2], 0.0);
        // tab-separated, where only the first and last fields are empty
        mat = ms.getMatrix(write("e.txt", "1\t2\t\n\t5\t6\n"), "\t", 0);
        assertArrayEquals(new double[][] {{1, 2, 999}, {999, 5, 6}}, mat);
        // A non-numeric cell or a malformed number must give a zero-row matrix rather than an
        // exception.
        assertEquals(0, ms.getMatrix(write("l.csv", "1,2,3\n4,x,6\n"), ",", 0).length);
        assertEquals(0, ms.getMatrix(write("d.csv", "1,2,3\n4,1.2.3,6\n"), ",", 0).length);
    }
}
