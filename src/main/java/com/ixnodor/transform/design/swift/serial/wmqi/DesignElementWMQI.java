/*
 * XML serializer base for WMQI output: it has no root tag and writes each comment on its own
 * indented line.
 */
package com.ixnodor.transform.design.swift.serial.wmqi;

import com.ixnodor.transform.design.serial.xml.DesignElementXML;

public class DesignElementWMQI extends DesignElementXML {

	public String getRootTag() {
		return null;
	}

   protected  StringBuffer  comment(String cmt) {
        StringBuffer toRet = new StringBuffer();
        // The comment is framed by line separators on both sides, so it never shares a line with
        // markup.
        toRet.append(lineseparator).append(indentStr(getIndent())).append("<!-- ").append(cmt).append("-->").append(lineseparator);
        return toRet;
   }

}
