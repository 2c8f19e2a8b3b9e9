package com.ixnodor.transform.design.ui.tree;

public class FieldBorder2 {
}
