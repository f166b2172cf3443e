package jp.ac.dalrerex.dynamix.bitools;

import java.util.Vector;

/**
 * This is a base class of all properties.
 */

public class Property{

	private String name;	// general
	private int type=0;	// general
	private Vector propBody;
	private int numEntry;

	// the body is not stored yet
	public Property( String name, Object[] body ){
		this.name = name;
		propBody = new Vector();
	}

	// not implemented
	public void set(String name, Object[] body){
	}
	
	/* The most general variable to retrieve the body content. */
	public Object[] getBody(){
		return propBody.toArray();
	}	
	
	public Object getBody( int propIdxWanted ){
		// While propBody is empty, Vector.get throws for every index.
		return propBody.get( propIdxWanted );
	}
	
	// returns a zero-filled array of numEntry values
	public double[] getBodyNumerical(){
		// numEntry is never assigned in this class, so this array always has length 0.
		double[] num = new double[numEntry];
		return num;
	}

	// not implemented; always 0
	public double getBodyNumerical( int idxWanted ){
		return 0.0;
	}
}
