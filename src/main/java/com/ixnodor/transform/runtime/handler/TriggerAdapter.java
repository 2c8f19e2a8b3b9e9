package com.ixnodor.transform.runtime.handler;

import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.OutputFormat;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.NamingException;

/**
 * This class is provided as a convenience so that implemenation class can inherit from
 * it and implement only the method that it is interested in.
 */
public abstract class TriggerAdapter implements ITrigger {

	/**
	 * Set through setContext; getOutputFormat uses it for any name not yet cached, so it must be
	 * set before then.
	 */
	protected TriggerContext cxt;

	/**
	 * Empty no-op. In this and the batch hooks, the cxt parameter is the TransformContext and
	 * hides the TriggerContext field.
	 */
	public void onNewMessage(NormalizedObject obj, TransformContext cxt) throws TransformException{

	}

	public void setContext(TriggerContext cxt){
		this.cxt = cxt;
	}
	public TriggerContext getContext(){
		return cxt;
	}

	public void onBatchStart(TransformContext cxt) throws TransformException{

	}

	public void onBatchEnd(TransformContext cxt) throws TransformException{

	}

	/**
	 * Always fails with SRT114; a trigger that supports execute must override it.
	 */
	public Object execute(Properties f) throws TransformException {
		throw TransformException.createFormatted("SRT114");
	}


	/**
	 * Return an output format object.
	 * This method ensures that the formats are cached and hence have to be looked up only once.
	 * @param name Name of the output format in the lookup.
	 */
	Hashtable outputFormats = new Hashtable();
	/**
	 * Only a cache miss asks the context. A NamingException becomes SRT400 naming the format, with
	 * the cause as detail.
	 */
	protected OutputFormat getOutputFormat(String name) throws TransformException{
		try {
			OutputFormat outputFormat = (OutputFormat)outputFormats.get(name);
			if (outputFormat == null)
				outputFormat = cxt.lookupOutputFormat(name);
			outputFormats.put(name, outputFormat);
			return outputFormat;
		} catch (NamingException e) {
			TransformException te = TransformException.createFormatted("SRT400", name);
			te.setDetail(e);
			throw te;
		}
	}
}
