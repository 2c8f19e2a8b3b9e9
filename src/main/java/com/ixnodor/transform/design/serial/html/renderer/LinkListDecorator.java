/*
 * Renders a list of link targets as comma-separated anchors. Each href comes from a LinkGenerator,
 * given the page's current element and the list item. A null list gives an empty string.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.serial.html.StandAloneLinkGenerator;
import com.volante.util.html.ColumnDecorator;
import com.volante.util.html.LinkGenerator;

import java.util.List;

public class LinkListDecorator extends ColumnDecorator {

  @Override
  public String decorate(Object columnValue) {
    List linkList = (List) columnValue;
    if (linkList==null) {
      return "";
    }
    StringBuffer toAppend = new StringBuffer();
    for (int i = 0; i < linkList.size(); i++) {
      Object linkObj = linkList.get(i);
      // scope 2: request scope
      LinkGenerator linkGen = (LinkGenerator)getPageContext().getAttribute("linkgenerator", 2);
      if (linkGen == null) {
        linkGen = new StandAloneLinkGenerator();
      }
      Object elm = getPageContext().getAttribute("currentElement");
      String link = linkGen.getLink(elm, linkObj);
      // The separator is written only before the second and later anchors.
      if (toAppend.length()>0) {
        toAppend.append(", ");
      }
      toAppend.append("<A class='formulalink' href='").append(link).append("'>").append(linkObj.toString()).append("</A>");
    }
    return toAppend.toString();
  }

}
