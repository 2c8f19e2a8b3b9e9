/*
 * A Swing panel showing one side of a text diff: a file name field above an editable text area
 * with line numbers, a hint gutter and three coloured highlighters keyed by MODIFIED, DELETED and
 * ADDED. Entering a file name in the field loads the file with the encoding chosen by DiffUtil,
 * then fires the single registered action listener. After init, document edits fire that listener
 * too, through a DelayedDocumentListener. Callers mark differences with setLineHint,
 * addLineHighlight and addHighlight, and remove them with clear and clearHighlight. Context
 * actions save the text back to the named file or open its folder.
 */
package com.ixnodor.transform.design.ui.diff;

import com.ixnodor.transform.swing.DesktopUtil;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.text.ColorHintRenderer;
import com.ixnodor.transform.swing.text.DefaultHintModel;
import com.ixnodor.transform.swing.text.DelayedDocumentListener;
import com.ixnodor.transform.swing.text.HintGutter;
import com.ixnodor.transform.swing.text.JBrowseFileTextField;
import com.ixnodor.transform.swing.text.JEditTextArea;
import com.ixnodor.transform.swing.text.JPlainTextArea;
import com.ixnodor.transform.swing.text.highlight.BoxSelectionHighlighter;
import com.ixnodor.transform.swing.text.highlight.HighlightInfo;
import com.ixnodor.transform.swing.text.marker.JavaTokenMarker;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.diff.DiffOptions;
import com.ixnodor.transform.util.diff.DiffUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DiffElementPanel extends JPanel {
    JPlainTextArea textArea = new JEncodingTextArea();
    HintGutter hintGutter;
    JBrowseFileTextField fileNameField = new JBrowseFileTextField();
    DefaultHintModel textHintModel = new DefaultHintModel();
    ColorHintRenderer textHintRenderer = new ColorHintRenderer();
    private ActionListener actionListener;
    
    /**
     * Keys shared by the gutter renderer and the text area highlighters. Callers pass these same
     * constants to the hint and highlight methods so the colours mapped in the constructor apply.
     */
    public final static Object MODIFIED = "Modified";
    public final static Object DELETED = "Deleted";
    public final static Object ADDED = "Added";
    public static final int INTER_LINE_SPACING = 3;
    private DiffOptions diffOptions;
    /**
     * Encoding of the last successful load, used by onSave. While it is null, saving uses IOUtil's
     * write without an encoding.
     */
    private String fileEncoding;
    
    DiffElementPanel(DiffOptions diffOptions) {
        this.diffOptions = diffOptions;
        textArea.setTabSize(4);
        textArea.getPainter().setInterLineSpacing(INTER_LINE_SPACING);
        // Gutter colours (blue, red, green) are separate from the lighter background highlight
        // colours below, but both are keyed by the same three constants.
        textHintRenderer.mapHint(MODIFIED, Color.blue);
        textHintRenderer.mapHint(DELETED, Color.red);
        textHintRenderer.mapHint(ADDED, Color.green);
        hintGutter = new HintGutter(textArea, textHintModel, textHintRenderer);
        
        textArea.addRightOfPaneComponent(hintGutter);
        textArea.showLineNumbers(true);
        Color ADDED_COLOR = new Color(100, 198, 100);
        Color MODIFIED_COLOR = new Color(255, 255, 128);
        Color DELETED_COLOR = new Color(255, 128, 255);
        textArea.addHighlighter(ADDED, new BoxSelectionHighlighter(ADDED_COLOR));
        textArea.addHighlighter(MODIFIED, new BoxSelectionHighlighter(MODIFIED_COLOR));
        textArea.addHighlighter(DELETED, new BoxSelectionHighlighter(DELETED_COLOR));
        textArea.setFont(new Font("Consolas",Font.PLAIN, 12));
        addOpenHook();
        
        setLayout(new BorderLayout(0,5));
        add(textArea, BorderLayout.CENTER);
        add(fileNameField, BorderLayout.NORTH);
        
        textArea.addContextAction(new ExtendedAction("Save", "/images/save.gif") {
            public void actionPerformed(ActionEvent e) {
                onSave();
            }
        });
        
        textArea.addContextAction(new ExtendedAction("Open Folder", "/images/folder.gif") {
            public void actionPerformed(ActionEvent e) {
                onOpenFolder();
            }
        });
    }
    
    final void onOpenFolder() {
        String fileName = getFileName();
        // With an empty field there is no folder to open, so nothing happens.
        if (StringUtils.isNotEmpty(fileName)) {
            DesktopUtil.openFolder(new File(fileName).getParent());
        }
    }
    
    void onSave() {
        String fileName = getFileName();
        if (StringUtils.isNotEmpty(fileName)) {
            try {
                if (fileEncoding != null) {
                    IOUtil.write(fileName, textArea.getText(), fileEncoding);
                }
                else {
                    IOUtil.write(fileName, textArea.getText());
                }
            }
            catch (IOException ioe) {
                // The error is shown in a dialog, and the text stays in the area unsaved.
                DetailMessagePane.showDetailErrorMessage(this, "Error saving file. "+ioe.getMessage(), ioe);
            }
        }
        else {
            JOptionPane.showMessageDialog(this, "File name not specified");
        }
    }
    
    /**
     * Removes only the background highlights; gutter hints are removed separately by clear.
     */
    void clearHighlight() {
        textArea.clearHighlight(ADDED);
        textArea.clearHighlight(DELETED);
        textArea.clearHighlight(MODIFIED);
    }
    
    void openFileImpl(String fileName) {
        try {
            String encodingName = DiffUtil.detectEncoding(fileName, diffOptions.getDefaultEncoding(), diffOptions.getAutoDetectEncoding());
            String fileText = IOUtil.readFileAsString(fileName, encodingName);
            // Assigned only after the read succeeds, so a failed load keeps the previous file's
            // encoding for later saves.
            fileEncoding = encodingName;
            textArea.setText(fileText);
            // Only names ending in .java get a Java token marker; for other names the text area
            // keeps whatever marker it already had.
            if (fileName.endsWith(".java")) {
                textArea.setTokenMarker(new JavaTokenMarker());
            }
        }
        catch (IOException ioe) {
            // Any IOException during detection or reading is reported with this "not found"
            // message.
            DetailMessagePane.showDetailErrorMessage(this, "File not found "+fileName, ioe);
        }
    }
    
    void addOpenHook() {
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JBrowseFileTextField source = (JBrowseFileTextField)e.getSource();
                String fileName = source.getText();
                // Checking existence first means a bad name shows an error and neither loads the
                // file nor notifies the listener.
                if (!new File(fileName).exists()) {
                    DetailMessagePane.showDetailErrorMessage(DiffElementPanel.this, "File not found "+fileName);
                    return;
                }
                openFileImpl(fileName);
                // Runs even when openFileImpl hit a read error, in which case the listener sees
                // the text that was already in the area.
                onFileSelected();
            }
        };
        fileNameField.addActionListener(listener);
    }
    
    void showFileTextField(boolean visible) {
        fileNameField.setVisible(visible);
    }
    
    private void onFileSelected() {
        onChange();
    }
    
    /**
     * Must be called for document edits to reach the action listener; each call adds another
     * wrapped listener.
     */
    void init() {
        DocumentListener docListener = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                docChanged();
            }
            
            public void removeUpdate(DocumentEvent e) {
                docChanged();
            }
            
            public void changedUpdate(DocumentEvent e) {
                docChanged();
            }
        };
        // Every insert, remove and attribute change is routed to docChanged through the
        // DelayedDocumentListener wrapper, built with an argument of 1500.
        textArea.getDocument().addDocumentListener(new DelayedDocumentListener(docListener,1500));
    }
    
    /**
     * Holds a single listener, so a later call replaces the earlier one rather than adding to it.
     */
    void addActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
    
    private void docChanged() {
        onChange();
    }
    
    void addDocumentListener(DocumentListener documentListener) {
        textArea.getDocument().addDocumentListener(documentListener);
    }
    
    void onChange() {
        if (actionListener != null) {
            // The event carries this panel as its source, id 100 and an empty command, so a
            // listener shared by two panels can tell which one changed.
            actionListener.actionPerformed(new ActionEvent(this, 100, ""));
        }
    }
    
    public void setTextArea(String txt) {
        textArea.setText(txt);
    }
    
    public String getFileName() {
        return fileNameField.getText();
    }
    
    public String getTextArea() {
        return textArea.getText();
    }
    
    /**
     * Clears only the gutter hints; background highlights stay until clearHighlight.
     */
    public void clear() {
        textHintModel.clear();
    }
    
    public void setLineHint(int startLine, int endLine, Object o) {
        textHintModel.setLineHint(startLine,endLine,o);
    }
    
    public void addLineHighlight(int lineIndex, int nLines, Object o) {
        textArea.addHighlight(new HighlightInfo(textArea.getLineStartOffset(lineIndex), textArea.getLineEndOffset(lineIndex+nLines-1), null, o));
    }
    
    public boolean isTextComponent(JEditTextArea textArea) {
        // Identity check, so only this panel's own text area matches.
        if (textArea == this.textArea) return true;
        return false;
    }
    
    public int getFirstLine() {
        return textArea.getFirstLine();
    }
    
    public void setFirstLine(int destFirstLine) {
        textArea.setFirstLine(destFirstLine);
    }
    
    public int getLineCount() {
        return textArea.getLineCount();
    }
    
    public int getLineStartOffset(int line) {
        return textArea.getLineStartOffset(line);
    }
    
    public void setFileName(String fileName) {
        fileNameField.setText(fileName);
    }
    
    public int getCaretLine() {
        return textArea.getCaretLine();
    }
    
    public void setCaretPosition(int lineStartOffset) {
        textArea.setCaretPosition(lineStartOffset);
    }
    
    public void addViewChangeListener(ComponentAdapter scrollSync) {
        textArea.addViewChangeListener(scrollSync);
    }
    
    public void requestFocus() {
        super.requestFocus();
        // Passes focus on to the text area so typed input goes to the text.
        textArea.requestFocus();
    }
    
    public void addHighlight(int startIndex, int length, Object modified) {
        // Takes a character offset and length rather than lines; offset 10 with length 5 gives the
        // range 10 to 15.
        textArea.addHighlight(new HighlightInfo(startIndex, startIndex+length, null, modified));
    }
    
    public void showLineNumber(boolean visible) {
        textArea.showLineNumbers(visible);
    }

    public void setScrollBarOnLeft(boolean onLeft) {
        textArea.setScrollBarOnLeft(onLeft);
    }

    public void setDiffOptions(DiffOptions diffOptions) {
        this.diffOptions = diffOptions;
    }
}
