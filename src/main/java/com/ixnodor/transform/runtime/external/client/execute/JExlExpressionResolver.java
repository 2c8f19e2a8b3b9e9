/*
 * Resolves ${...} placeholders by parsing the pattern as a unified JEXL template and evaluating it
 * with the map's entries as variables; a new engine is built on each call.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import java.util.Map;

import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;
import org.apache.commons.jexl2.UnifiedJEXL;

class JExlExpressionResolver {

    static String replacePropertyInString(String pattern, Map props) {
        JexlEngine jexl = new JexlEngine();
        UnifiedJEXL ujexl = new UnifiedJEXL(jexl);

        JexlContext context = new MapContext(props);
        UnifiedJEXL.Expression expr = ujexl.parse(pattern);

        return expr.evaluate(context).toString();
    }

}
