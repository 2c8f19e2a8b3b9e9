/*
 * Turns formula text into a syntax-highlighted HTML fragment. The text is split into lines, a
 * formula token marker tokenizes them, and HTMLExport writes every line from first to last as one
 * string. Given a project scope, function names resolve through that scope's function manager;
 * without one, no resolver is set.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.swing.text.HTMLExport;
import com.ixnodor.transform.swing.text.marker.FormulaTokenMarker;
import com.ixnodor.transform.swing.text.token.LineIterator;
import com.ixnodor.transform.util.StringUtils;

class FormulaHTMLExport {
    public static String exportAsHTMLFragment(String formula , ProjectScope scope) {
        String [] lines = StringUtils.splitLines(formula);
        
        FormulaTokenMarker tokenMarker = new FormulaTokenMarker();
        if(scope != null){
            tokenMarker.setFunctionNameResolver(new ComposerFunctionNameResolver(scope.getFunctionManager(null)));
        }
        
        // Registers every line with the marker before the export reads tokens. The local iterator
        // simply returns each split line by its index.
        tokenMarker.insertLines(0,lines.length);
        class ListLineIterator implements LineIterator{
            String [] lines;
            public ListLineIterator(String [] lines) {
                this.lines = lines;
            }
            public String getLineText(int lineIndex){
                return lines[lineIndex];
            }
        }
        HTMLExport exp = new HTMLExport(new ListLineIterator(lines),tokenMarker);
        String htmlStr = exp.writeHTMLAsString(0,lines.length - 1, true);
        return htmlStr;
    }
    
}
