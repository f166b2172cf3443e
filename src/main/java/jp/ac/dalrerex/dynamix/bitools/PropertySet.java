package jp.ac.dalrerex.dynamix.bitools;

import java.util.Vector;

/**
 * A set of properties.
 */

public class PropertySet{

	private Vector p;
	private int numProp;

	// the name is not used yet; the body of the first property is returned
	public Object[] getBody(String name){
		// The cast assumes every element of p is a Property.
		Property p1 = (Property)p.get(0);
		
		return p1.getBody();
	}
	
	// not implemented
	public void add( Property a ){
	}

	// not implemented
	public void delete( int id ){
	}
}
