package jp.ac.dalrerex.dynamix.mpca;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Runs DAMPEMTest, which sits in the main sources, with the other tests.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({DAMPEMTest.class})
public class DAMPEMSuiteTest{
}
