/*
 * Renders an HTML anchor whose href is the JavaScript call that the enclosing WebFormTag builds
 * for the named action, with the tag's body as the link text. The attribute setters only store
 * name, params and style. doStartTag asks the container to buffer the body. doEndTag then finds
 * the nearest enclosing WebFormTag, fails with a WFM111 JspException when there is none, and
 * writes the opening anchor, the buffered body and the closing anchor in that order. The
 * WebFormTag class object used for the ancestor search is resolved on first use and cached in a
 * static field shared by every ActionTag instance.
 */
package com.ixnodor.transform.runtime.webforms.tag;

import com.ixnodor.transform.runtime.webforms.WebFormConstants;
import com.ixnodor.transform.runtime.webforms.WebFormResource;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 *   Custom tag that displays a link (anchor) tag and execute the associated action when user clicks on it.
 * This tag is the equivalent of <a href=""> tag.
 * 
 *  <p>
 * Here is an example:
 * <pre>
 * <code>
 * &lt;wf:action name="save"&gt;save&lt;/wf:action&gt;
 * </code>
 * </pre>
 * This code produces the following tag.
 * <pre>
                                                                        * &lt;a href="javascript:someJavaScriptFunc();"&gt;save&lt;/a&gt;
                                                                        * </pre>
                                                                        * 
                                                                                               

                                                                        */

public class ActionTag extends BodyTagSupport implements Cloneable {
                                                                        
                                                                      	/**
                                                                      	 * name (string) of the action
                                                                      	 */
                                                                      	private String name;
                                                                      
                                                                      	/**
                                                                      	 * parameters (string) of the action
                                                                      	 */
                                                                      	private String params;
                                                                      
                                                                      	/**
                                                                      	 * 
                                                                      	 *the style to be used for the tag
                                                                      	 */
                                                                      	private String style;
                                                                      
                                                                      	/**
                                                                      	 * Sets the name of the action
                                                                      	 * 
                                                                      	 * @param name
                                                                      	 *            name of the action
                                                                      	 */
                                                                      	public void setName(String name) {
                                                                      		// Stored as given and passed unchanged, together
                                                                      		// with params, to WebFormTag.getActionString in
                                                                      		// doEndTag, which turns it into the script text
                                                                      		// placed in the href.
                                                                      		this.name = name;
                                                                      	}
                                                                      
                                                                      	/**
                                                                      	 * Sets the parameters of the action
                                                                      	 * 
                                                                      	 * @param params
                                                                      	 *            params of the action
                                                                      	 */
                                                                      	
                                                                      	public void setParams(String params) {
                                                                      		// Handed to getActionString next to the name; it
                                                                      		// stays null when the attribute is never set, and
                                                                      		// that null is what the parent receives.
                                                                      		this.params = params;
                                                                      	}
                                                                      	
                                                                      	/**
                                                                      	 * Sets the style for the tag
                                                                      	 * 
                                                                      	 * @param style
                                                                      	 * 			  style for the tag
                                                                      	 */
                                                                      	public void setStyle(String style)
                                                                      	{
                                                                      		// Only a non-null style produces a class attribute,
                                                                      		// and its value is escaped with
                                                                      		// XMLUtils.fixXMLContent before it is written.
                                                                      		this.style = style;
                                                                      	}
                                                                      	
                                                                      	/**
                                                                      	 * Gets the style of the action
                                                                      	 * 
                                                                      	 * @return style of the action
                                                                      	 */
                                                                      	public String getStyle()
                                                                      	{
                                                                      		// Returns the stored style as set, before any
                                                                      		// escaping.
                                                                      		return this.style;
                                                                      	}
                                                                      	
                                                                      	/**
                                                                      	 * Gets the name of the action
                                                                      	 * 
                                                                      	 * @return name of the action
                                                                      	 */

                                                                      	public String getName() {
                                                                      		return this.name;
                                                                      	}

                                                                      	/**
                                                                      	 * Looks up the action name among the known actions and asks for
                                                                      	 * the body to be buffered.
                                                                      	 * 
                                                                      	 * @return EVAL_BODY_BUFFERED
                                                                      	 * @throws JspException
                                                                      	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
                                                                      	 */
                                                                      	public int doStartTag() throws JspException {
                                                                      		List l = Arrays.asList(WebFormConstants.ACTION_STRINGS);
                                                                      		l.indexOf(name);
                                                                      		// Buffering makes the container collect the body
                                                                      		// into a BodyContent instead of writing it straight
                                                                      		// to the page, so doEndTag can place it between the
                                                                      		// opening and closing anchor. With EVAL_BODY_INCLUDE
                                                                      		// the text would already be on the page before the
                                                                      		// anchor starts, and with SKIP_BODY the link would
                                                                      		// be empty.
                                                                      		return EVAL_BODY_BUFFERED;
                                                                      	}

                                                                      	/**
                                                                      	 * Writes the javascript to execute the named action
                                                                      	 * 
                                                                      	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
                                                                      	 */
                                                                      	public int doEndTag() throws JspException {
                                                                      		// The lookup is repeated on every end tag because a
                                                                      		// handler may be nested under a different form each
                                                                      		// time it is used.
                                                                      		WebFormTag parentTag = null;
                                                                      		// The WebFormTag class is resolved by name only
                                                                      		// while the static cache is still null. A failed
                                                                      		// lookup is rethrown as NoClassDefFoundError, which
                                                                      		// is an Error rather than a JspException, so it is
                                                                      		// not reported through the page's JspException
                                                                      		// handling.
                                                                      		if (webFormTagClass == null) {
                                                                      			try {
                                                                      				webFormTagClass = Class
                                                                      				.forName("com.ixnodor.transform.runtime.webforms.tag.WebFormTag");
                                                                      			} catch (ClassNotFoundException cnfe) {
                                                                      				throw new NoClassDefFoundError(cnfe.getMessage());
                                                                      			}
                                                                      		}
                                                                      		// findAncestorWithClass walks up the parent chain
                                                                      		// and returns the nearest enclosing tag that is a
                                                                      		// WebFormTag. An action nested several tags deep
                                                                      		// inside a form still finds the form, and with
                                                                      		// nested forms the innermost one wins.
                                                                      		parentTag = (WebFormTag) findAncestorWithClass(this, webFormTagClass);
                                                                      		if (parentTag == null) {
                                                                      			// Used outside any WebFormTag, the tag stops with
                                                                      			// the formatted WFM111 message naming the action tag
                                                                      			// and writes nothing to the page.
                                                                      			throw WebFormResource.createJspExceptionFormatted("WFM111", "action tag");
                                                                      		}
                                                                      		
                                                                      		// By the time doEndTag runs, the container has
                                                                      		// popped this tag's body buffer. out is therefore
                                                                      		// the enclosing writer: the page, or the body of an
                                                                      		// outer body tag.
                                                                      		JspWriter out = pageContext.getOut();
                                                                      		
                                                                      		try {
                                                                      			// For example, name "save" with style "nav" and body
                                                                      			// text "Save" produces <a href='…script…'
                                                                      			// class='nav' >Save</a>, and without a style it
                                                                      			// produces <a href='…script…'>Save</a>.
                                                                      			out.write("<a href='");
                                                                      			
                                                                      			// Unlike style and label, the action string is
                                                                      			// written exactly as getActionString returns it,
                                                                      			// inside the single-quoted href.
                                                                      			out.write(parentTag.getActionString(name, params));
                                                                      			// The href quote has to close before the optional
                                                                      			// class attribute is appended, so this order of
                                                                      			// writes cannot be swapped.
                                                                      			out.write("'");
                                                                      			if (style != null)
                                                                      			{
                                                                      				// The class attribute carries a leading and a
                                                                      				// trailing space, so the start tag ends as
                                                                      				// "class='nav' >" when a style is present.
                                                                      				out.write(" class='"+XMLUtils.fixXMLContent(style)+"' ");
                                                                      			}
                                                                      			// Closes the start tag only after the optional class
                                                                      			// attribute, so the body text lands inside the
                                                                      			// anchor.
                                                                      			out.write(">");
                                                                      			// getBodyContent is null when the container created
                                                                      			// no BodyContent, as for a tag written with no body.
                                                                      			// The check avoids a NullPointerException, and the
                                                                      			// result is an anchor with no text.
                                                                      			BodyContent bc = getBodyContent();
                                                                      			if (bc!=null)
                                                                      			{
                                                                      				// writeOut copies the buffered body text into the
                                                                      				// enclosing writer obtained above, so the body
                                                                      				// appears exactly once, between the start and end
                                                                      				// tags.
                                                                      				bc.writeOut(out);
                                                                      			}
                                                                      			// The closing tag is written even when there was no
                                                                      			// body, so the markup stays balanced.
                                                                      			out.write("</a>");
                                                                      			} catch (IOException e) {
                                                                      			// A write failure is wrapped as the cause of a
                                                                      			// JspException, since that is the only checked
                                                                      			// exception doEndTag may throw.
                                                                      			throw new JspException(e);
                                                                      		}
                                                                      		
                                                                      		// BodyTagSupport.doEndTag returns EVAL_PAGE, so the
                                                                      		// rest of the page keeps rendering after the anchor.
                                                                      		return super.doEndTag();
                                                                      	}
                                                                      	
                                                                      	/**
                                                                      	 * Filled lazily by doEndTag and shared by all
                                                                      	 * ActionTag instances, so Class.forName runs only
                                                                      	 * until the first successful lookup.
                                                                      	 */
                                                                      	static Class webFormTagClass;
                                                                      }
