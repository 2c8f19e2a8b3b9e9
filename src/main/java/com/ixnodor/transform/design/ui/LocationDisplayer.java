/*
 * Shows the caret position of whichever registered editor has focus in the main window's Location
 * status field. Each added editor gets a focus listener that marks it current and starts a 500 ms
 * Swing timer. Each tick writes the caret's line and column. A permanent focus loss, or the editor
 * no longer being displayable, blanks the field and stops the timer. No status is written until
 * setMainWindow has been called.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.swing.text.TextEditComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Timer;

public class LocationDisplayer {
    Timer timer;
    private TextEditComponent currentEditor;
    IMainWindow mainWindow;

    public LocationDisplayer(TextEditComponent text) {
        addEditor(text);
    }

    public void addEditor(final TextEditComponent text) {
        text.getJComponent().addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                currentEditor = text;
                // A timer left running for another editor is reused, since each tick reads
                // currentEditor, which now points here.
                if (timer == null) {
                    startTimer();
                }
            }

            public void focusLost(FocusEvent e) {
                // Temporary losses such as to a popup are ignored, and the currentEditor check
                // keeps another editor's state from being cleared.
                if (!e.isTemporary()) {
                    if (currentEditor == text) {
                        setDefaultStatusText();
                        currentEditor = null;
                        stopTimer();
                    }
                }
            }
        });
    }

    private void setDefaultStatusText() {
        setStatusText("     ");
    }

    public void setMainWindow(IMainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }


    private void startTimer() {
        stopTimer();
        timer = new Timer(500, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (currentEditor != null && currentEditor.getJComponent().isDisplayable()) {
                    displayLocation();
                } else {
                    setDefaultStatusText();
                    stopTimer();
                }
            }
        });
        timer.start();
    }

    private void stopTimer() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    void displayLocation() {
        if (currentEditor != null) {
            int caretLine = currentEditor.getCaretLine();
            int caretColumn = currentEditor.getCaretColumn();
            String lineCol = (caretLine + 1) + "," + (caretColumn + 1);
            setStatusText(lineCol);
        }
    }

    private void setStatusText(String lineCol) {
        if (mainWindow != null) {
            mainWindow.setStatusText("Location", lineCol);
        }
    }


}
