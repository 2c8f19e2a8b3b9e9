package com.ixnodor.transform.runtime.webforms.tag;

import com.ixnodor.transform.runtime.webforms.WebFormResource;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <p>
 * Abstract base for tags that write text to the page output.
 * </p>
 * 
 * 
 */
public abstract class TemplateTag extends BodyTagSupport {
	public void write(String msg) throws JspTagException {
		// write the message to the JspWriter
		try {
			JspWriter out = pageContext.getOut();
			out.write(msg);
		} catch (IOException ioex) {
			// An IOException from the page writer is reported as a JspTagException built from
			// resource key WFM110, with the exception as its argument.
			throw WebFormResource.createJspTagExceptionFormatted("WFM110", new Object[] {ioex});
		}
	}

	public void write(StringBuffer msg) throws JspTagException {
		// Converts the buffer and delegates, so both overloads share one error path.
		write(msg.toString());
	}

}
