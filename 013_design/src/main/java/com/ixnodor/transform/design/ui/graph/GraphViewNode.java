package com.ixnodor.transform.design.ui.graph;

public class GraphViewNode {
}
