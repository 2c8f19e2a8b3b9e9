package com.ixnodor.transform.swing;

import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.UIManager;

/**
 * Turns plain tooltip text into HTML that Swing renders in the tooltip font, keeping line breaks
 * and runs of spaces.
 */
public class ToolTipSupport {
    
    static Log log = LogFactory.getLog("com.ixnodor.transform.swing");

    //Maximum tooltip width
    static int MAX_TOOLTIP_WIDTH = 500;
    
    /**
     * Prepare the tooltip with html content by:
     *  1. computing line breaks &lt;br&gt;.
     *  2. for xml content, replacing double spaces with " &amp;nbsp;" and tabs with
     *  &amp;nbsp;&amp;nbsp;&amp;nbsp;&amp;nbsp;.
     */
    public static String prepareToolTip(Component cmp, Object toolTip) {
        return prepareHTML(cmp, null, toolTip);
    }
        
    /**
     * Prepare the tooltip with html content by:
     *  1. computing line breaks &lt;br&gt;.
     *  2. for xml content, replacing double spaces with " &amp;nbsp;" and tabs with
     *  &amp;nbsp;&amp;nbsp;&amp;nbsp;&amp;nbsp;.
     */
    public static String prepareHTML(Component cmp, Font toolTipFont, Object toolTip) {
        if (toolTip != null) {
            StringBuffer toolTipBuffer = new StringBuffer();
            String toolTipStr = toolTip.toString().trim();
       
            // Text that already contains "<html>" (case-sensitive) is returned as it is, only
            // trimmed.
            if( toolTipStr.indexOf( "<html>" ) != -1 ) {
                return toolTipStr;
            } 
            if (toolTipStr.length() > 0) {
                if (toolTipFont == null) {
                    // Falls back to the look-and-feel tooltip font. If there is none, the body
                    // style uses Sans Serif at 10pt.
                    toolTipFont = (Font) UIManager.get("ToolTip.font");
                }
    
                String name = "Sans Serif";
                int size = 10;
                if (toolTipFont != null) {
                    size = toolTipFont.getSize();
                    name = toolTipFont.getName();
                }

                //check if the tooltip is an xml document
                if (toolTipStr.startsWith("<?xml")) {
                    // Entities are escaped first so the &nbsp; inserted below is not escaped in
                    // turn. Without &nbsp;, HTML would collapse the indentation.
                    toolTipStr = XMLUtils.replaceXMLEntities(toolTipStr);
                    toolTipStr = StringUtils.replace(toolTipStr, "  ", " &nbsp;");
                    toolTipStr = StringUtils.replace(toolTipStr, "\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
                }
                // cmp must be non-null once the text is non-blank and not already HTML.
                FontMetrics fm = cmp.getFontMetrics(toolTipFont);
                List lineList = tokenizeLines(toolTipStr);
                toolTipBuffer.append("<html>");
                toolTipBuffer.append("<body style=\"font-family: ")
                    .append(name).append("; font-size: ")
                    .append(size).append("pt\">");
                for (int j = 0; j < lineList.size(); j++) {
                    String token = (String) lineList.get(j);
                    if (j != 0) {
                        toolTipBuffer.append("<br>");
                    }
                    List lines = new ArrayList(3);
                    wordBreakString(token, lines, fm);
                    for (int i = 0; i < lines.size(); i++) {
                        if (i > 0) {
                            toolTipBuffer.append("<br>");
                        }
                        toolTipBuffer.append( (String) lines.get(i));
                    }
                }
                toolTipBuffer.append("</p>");
                toolTipBuffer.append("</html>");
                return toolTipBuffer.toString();
            }
        }
        return null;
    }

    /**
     * Splits on CR, LF and a case-insensitive <br>. Empty lines from repeated newlines are
     * dropped, but each <br> adds a line, so "a\n\nb<br><br>c" gives [a, b, "", c].
     */
    private static List tokenizeLines(String toolTipStr) {
        List list = new ArrayList();
        int textStart = -1;
        for (int i = 0; i < toolTipStr.length(); i++) {
            char c = toolTipStr.charAt(i);
            if (c == '\r' || c == '\n') {
                if (textStart >= 0) {
                    list.add(toolTipStr.substring(textStart, i));
                }
                textStart = -1;
            } else if (c == '<' &&
                toolTipStr.regionMatches(true, i, "<br>", 0, 4)) {
                
                if (textStart >= 0) {
                    list.add(toolTipStr.substring(textStart, i));
                } else {
                    list.add("");
                }
                textStart = -1;
                // Together with the loop's i++, this skips the four-character tag.
                i += 3;
            } else {
                if (textStart < 0) {
                    textStart = i;
                }
            }
        }
        //add the last line also
        if (textStart >= 0) {
            list.add(toolTipStr.substring(textStart, toolTipStr.length()));
        }
        return list;
    }

    /**
     * Every space that follows a space becomes &nbsp;, and so does a leading space: "a  b" gives
     * "a &nbsp;b". Always adds exactly one entry to lines.
     */
    static void wordBreakString(String str, List lines, FontMetrics fm) {
        StringBuffer buffer = new StringBuffer();
        char prevChar = ' ';
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == ' ' && prevChar == ' ') {
                buffer.append("&nbsp;");
            } else {
                buffer.append(c);
            }
            prevChar = c;
        }
        lines.add(buffer.toString());
    }
 
   
}
