/*
 * XML is marked by HTMLTokenMarker, created here with false.
 */
package com.ixnodor.transform.swing.text.marker;

/**
 * XML token marker.
 */
public class XMLTokenMarker extends HTMLTokenMarker
{

	public XMLTokenMarker() {
		super(false);
	}
}
