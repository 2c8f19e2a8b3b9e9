/*
 * Holds the text of one diagram note, set at construction and replaceable through setText.
 */
package com.ixnodor.transform.design.conductor;

/**
 * A free text note placed on a message flow's diagram.
 */
public class NoteElement {
    String text;

    public NoteElement(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
