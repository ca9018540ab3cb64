/*
 * Pairs an integer id with a list of distinct code strings, built up through addToMicrCodes, which
 * creates the list on first use.
 */
package com.garvilia.talon.tims.micr;

import java.util.ArrayList;
import java.util.List;

public class MissingOffenseForOffenderInfo {
	
	private int nameId;
	private List<String> micrCodes;
	
	public void setNameId(int nameId) {
		this.nameId = nameId;
	}
	
	public int getNameId() {
		return nameId;
	}
	
	/**
	 * Stores the caller's list itself, so later adds change that same list.
	 */
	public void setMicrCodes(List<String> micrCodes) {
		this.micrCodes = micrCodes;
	}
	
	public List<String> getMicrCodes() {
		return micrCodes;
	}

	/**
	 * Returns true only when the code was newly added; a duplicate leaves the list unchanged and
	 * returns false.
	 */
	public boolean addToMicrCodes(String micrCode) {
		boolean bItemAdded = false;

		if (micrCodes == null) {
			micrCodes = new ArrayList<String>();
		}
		
		if (micrCodes != null) {
			
			if (!micrCodes.contains(micrCode)) {
				
				bItemAdded = micrCodes.add(micrCode);
				
			}
			
		}
		
		return bItemAdded;
	}
	
}
