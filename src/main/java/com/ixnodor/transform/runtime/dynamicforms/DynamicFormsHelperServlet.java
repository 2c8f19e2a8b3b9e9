/*
 * Answers GETs with JSON that is built entirely in a StringBuffer and written only at the end, so
 * any error found on the way can still be sent with sendError because nothing has been committed
 * yet. The path decides the answer: an empty path lists message names from the lookup context, and
 * otherwise one message is looked up and its schema is appended inside the same outer block.
 */
package com.ixnodor.transform.runtime.dynamicforms;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.RuntimeLicenseException;
import com.ixnodor.transform.runtime.rest.server.serial.swagger.LookupScopeImpl;
import com.ixnodor.transform.runtime.rest.server.serial.swagger.Mes;
import com.ixnodor.transform.runtime.rest.server.serial.swagger.SwaggerException;
import com.ixnodor.transform.runtime.rest.server.serial.swagger.json.JSONHelper;

import java.io.IOException;

import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Gives the dynamic forms web application what it builds its forms from in the browser: a GET on
 * the servlet's own path lists the names of the messages deployed in the runtime, and a GET on
 * /&lt;message name&gt; answers that message's JSON schema (its fields with their types, the
 * required ones, and repeating sections as arrays), written as the REST server's Swagger document
 * writes its message definitions. A message that is not deployed is answered 404; a runtime that
 * refuses to start for want of a licence is answered 403 with its reason.
 */
public class DynamicFormsHelperServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Leading and trailing slashes are stripped, so "/Order/" becomes "Order", while "/" or a
		// missing path becomes empty and gives the list.
		String messageName = req.getPathInfo() == null ? "" : req.getPathInfo().replaceAll("^/+|/+$", "");
		JSONHelper json = new JSONHelper();
		StringBuffer buf = new StringBuffer();
		try {
			LookupContext lookup = LookupContextFactory.getLookupContext();
			json.startBlock(buf);
			if (messageName.isEmpty()) {
				json.writeField("messages", lookup.getMessages(), buf);
			} else {
				// The message is found through a new LookupScopeImpl, not through the lookup
				// context obtained above.
				Mes message = new LookupScopeImpl().getMessage(messageName);
				if (message == null) {
					resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No message " + messageName + " is deployed");
					return;
				}
				buf.append(message.exportAsJSONSchema(json, true));
			}
			json.endBlock(buf);
		} catch (RuntimeLicenseException e) {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
			return;
		} catch (NamingException | SwaggerException e) {
			// Lookup and schema failures become a ServletException, which the container reports.
			throw new ServletException(e);
		}
		JSONHelper.fixTrailingCommas(buf);
		// Type and encoding are set before getWriter, because the servlet API ignores an encoding
		// that is set after the writer has been obtained.
		resp.setContentType("application/json");
		resp.setCharacterEncoding("UTF-8");
		resp.getWriter().write(buf.toString());
	}
}
