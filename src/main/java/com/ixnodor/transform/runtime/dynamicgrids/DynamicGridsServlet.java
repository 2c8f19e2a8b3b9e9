package com.ixnodor.transform.runtime.dynamicgrids;

import com.ixnodor.transform.runtime.dynamicforms.DynamicFormsHelperServlet;

/**
 * Gives the dynamic grids web application what it builds its grids from: the same answers as the
 * forms helper, the deployed messages and a message's JSON schema, in which each repeating section
 * is an array whose items' properties are a grid's columns.
 */
public class DynamicGridsServlet extends DynamicFormsHelperServlet {
}
