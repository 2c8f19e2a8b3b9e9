/*
 * Opens a demo window with a JEditTextArea whose text is marked by a FormulaTokenMarker, and a
 * resolver built from a fixed set of five function names.
 */
package com.ixnodor.transform.swing.text;

import com.ixnodor.transform.swing.text.marker.FormulaTokenMarker;
import com.ixnodor.transform.swing.text.marker.FunctionNameResolver;
import com.ixnodor.transform.swing.text.marker.NameSetFunctionNameResolver;

import java.awt.Color;
import java.util.Arrays;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.border.EmptyBorder;

public class Main
{

    public static void cmtmain(String[] args)
    {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        FormulaTokenMarker formulaTokenMarker = new FormulaTokenMarker();
        // The resolver is built from exactly these five names, held sorted in a TreeSet.
        FunctionNameResolver resolver = new NameSetFunctionNameResolver(new TreeSet<String>(Arrays
                .asList(new String[]
                { "add", "left", "mid", "right", "replace" })));

        formulaTokenMarker.setFunctionNameResolver(resolver);

        JEditTextArea jEditTextArea = new JEditTextArea();
        // End-of-line markers and invalid-line marks are turned off and the current line gets a
        // pale highlight before the token marker is attached.
        jEditTextArea.getPainter().setEOLMarkersPainted(false);
        jEditTextArea.setBorder(new EmptyBorder(2, 4, 2, 4));
        jEditTextArea.getPainter().setInvalidLinesPainted(false);
        jEditTextArea.getPainter().setLineHighlightColor(new Color(0xffffed));
        jEditTextArea.setTokenMarker(formulaTokenMarker);
        frame.getContentPane().add(jEditTextArea);
        frame.setSize(600, 500);
        frame.setVisible(true);
        // Requested after setVisible, once the area is showing in the frame.
        jEditTextArea.requestFocus();
    }
}
