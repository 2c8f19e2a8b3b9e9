package com.ixnodor.transform.design.formula.ui;

public class FormulaTextArea {
}
