package com.ixnodor.transform.design.ui.tree;

public class DataFieldRendererPanel {
}
