/*
 * Action event, with id 1 and an empty command, that carries a mapping link to selection
 * listeners.
 */
package com.ixnodor.transform.design.ui.graph;

import java.awt.event.ActionEvent;

public class LinkSelectionEvent extends ActionEvent {

  private GraphMappingLink graphMappingLink;

  public LinkSelectionEvent(Object source, GraphMappingLink graphMappingLink) {
    super(source, 1, "");
    this.graphMappingLink = graphMappingLink;
  }

  public GraphMappingLink getGraphMappingLink() {
    return graphMappingLink;
  }

}
