package jp.ac.dalrerex.dynamix.bitools;

/**
 * AO stands for Annotated Object.
 * 
 * AO is a data object that holds an expression matrix together with
 * the property sets of its samples and genes as a single data object.
 */

public class AO {

	/**
	 * These counts are separate public fields; nothing in this class keeps them in step with
	 * expMatrix.
	 */
	public int numSamples;
	public int numGenes;
	
	public PropertySet   sProperty;
	public PropertySet   gProperty;
	public ExpressionMatrix expMatrix;
		
	/**
	 * Private with no accessor, so these selectors are reachable only from inside this class.
	 */
	private int[] gSelector;
	private int[] gPropSelector;
	private int[] sSelector;
	private int[] sPropSelector;
	
	public String originalFileName;
	public String lastUpDated;
	public boolean isUpDated;
	public boolean isSaved;

	public void add_gProperty(Property p){};
	public void add_gPropertySet(PropertySet ps){};
	public void add_sProperty(Property p){};
	public void add_sPropertySet(PropertySet ps){};
	
}
