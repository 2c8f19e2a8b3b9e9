/*
 * Holds one source comment's text, its start and end locations, and whether it is single-line;
 * toString returns the raw text.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.util.Location;

public class CommentNode {
	String comment;
	private Location startLocation;
	private Location endLocation;
	boolean singleLine;
	boolean pre = true;
	CommentNode nextComent;
	private static final String LS = System.getProperty("line.separator");

	/**
	 * The text and locations are stored as given, by reference; single-line status is fixed here
	 * with no setter.
	 */
	public CommentNode( String comment , Location startLocation , Location endLocation ,boolean singleLine) {
		this.comment = comment;
		this.startLocation = startLocation;
		this.endLocation = endLocation;
		this.singleLine = singleLine;
	}

	public boolean isSingleLine() {
		return singleLine;
	}
	
	
	public Location getStartLocation() {
		return startLocation;
	}
	
	public Location getEndLocation() {
		return endLocation;
	}
	
	public String getComment() {
		return comment;
	}
	public String toString(){
		return comment;
	}
}
