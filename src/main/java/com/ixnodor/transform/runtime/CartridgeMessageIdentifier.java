/*
 * Identifies an incoming message by running it through the input format named by the
 * "input.format" property and returning the first normalized object, or null if the lookup or
 * parsing throws anything. init must run before identifyMessage so that the format name is set.
 */
package com.ixnodor.transform.runtime;

import java.util.Properties;

import javax.naming.NamingException;

public class CartridgeMessageIdentifier  implements MessageIdentifier {

	public CartridgeMessageIdentifier() {
		super();
	}

	String inputFormatName;
	LookupContext lcxt;
	InputFormat inputFormat;
	
	
	public void init(Properties props) {
		inputFormatName =  props.getProperty("input.format");
	}

	public synchronized DataObject identifyMessage(InputSource is) {
		try {
			TransformContext tcxt = new TransformContextImpl();
			tcxt.setProperty("input.source",  "MessageID");
			NormalizedObject[] nobjs = getInputFormat().handleInput(is, tcxt );
			DataObject dobj = nobjs[0];
			
			return dobj;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Looks up the lookup context and the input format on first use and keeps both for later
	 * calls; the synchronized identifyMessage guards this lazy setup.
	 */
	private InputFormat getInputFormat() throws NamingException {
		if (inputFormat == null) {
			if (lcxt == null) {
				lcxt = LookupContextFactory.getLookupContext();
			}
			inputFormat = lcxt.lookupInputFormat(inputFormatName);
		}
		return inputFormat;
	}

}
