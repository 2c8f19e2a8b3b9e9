package com.ixnodor.transform.design.ui;

public class LocaleCellRenderer {
}
