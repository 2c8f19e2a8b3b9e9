/*
 * Shows one text file from the design explorer in an editor panel and keeps the editor and the
 * file on disk in step. Each element gets one of two editors: a syntax-highlighting code editor
 * when its extension maps to a known FileType, or else a plain text area in a scroll pane. The
 * chosen one is held in editor. open fills that editor's document and records currentPath and the
 * file's modification time, while a shared document listener marks user edits. Activating the
 * window reloads a file changed elsewhere, and deactivating it saves pending edits. The static
 * FileTypeManager maps extensions to icons and token marker class names.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DirectoryDesignElement;
import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.TextFileDesignElement;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.text.FindInfo;
import com.ixnodor.transform.swing.text.JEditTextArea;
import com.ixnodor.transform.swing.text.JTextAreaExt;
import com.ixnodor.transform.swing.text.TextEditComponent;
import com.ixnodor.transform.swing.text.marker.TokenMarker;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.MirrorFileWriter;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class TextFileDesignElementUI extends FileDesignElementUI {
    /**
     * Whichever of the two editors is currently shown; updateEditor switches it, and open, saving,
     * selection and find all work through it.
     */
    private TextEditComponent editor;
    private final JEditTextArea codeEditor = new JEditTextArea();
    private JTextAreaExt plainTextEditor = new JTextAreaExt();
    JScrollPane plainTextScroller = new JScrollPane(plainTextEditor);
    TextFileDesignElement textFileDesignElement;
    /**
     * Path of the last file loaded without error, or null before any load and after a failed one;
     * open compares against it to skip needless reloads.
     */
    String currentPath;
    /**
     * Modification time of the file as last loaded or saved; a different time on disk means the
     * file was changed outside this editor.
     */
    long readTime;
    LocationDisplayer locationDisplayer;
    /**
     * Set by the shared document listener on any insert, remove or change, and cleared after
     * loading or saving.
     */
    private boolean fileModifiedInEditor;
    private static final String TEXT_FILE_SEARCH_XML = "TextFileSearch.xml";


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void focusComponent() {
        if (editor != null) {
            editor.requestFocus();
        }
    }
    
    public TextFileDesignElementUI() {
        setLayout(new GridLayout(1,1));
        // The plain text editor uses the look-and-feel font under this key, falling back to 12
        // point monospaced when none is set.
        Font font = UIManager.getFont("code.font");
        if (font == null) {
            font = new Font("monospaced", Font.PLAIN, 12);
        }
        
        add(plainTextScroller);
        plainTextScroller.setBorder(SwingUtils.EMPTY_BORDER);
        plainTextEditor.setFont(font);
        
        codeEditor.getInputHandler().removeKeyBinding("F3");
        codeEditor.getInputHandler().removeKeyBinding("C+f");
        codeEditor.showLineNumbers(true);
        codeEditor.setTabSize(4);
        codeEditor.getPainter().setInterLineSpacing(3);
        codeEditor.setBorder(SwingUtils.EMPTY_BORDER);
        // Runs while no element is set, so getFileType returns null and the plain text editor is
        // shown until setDesignElement chooses again.
        updateEditor();
        
        locationDisplayer = new LocationDisplayer(codeEditor);
        locationDisplayer.addEditor(plainTextEditor);
        
        // One listener serves both documents, so whichever editor is active marks the file as
        // edited; open's own remove and insert calls also fire it, which is why open clears the
        // flag afterwards.
        DocumentListener docChangeListener = new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                fileModifiedInEditor = true;
            }

            public void insertUpdate(DocumentEvent e) {
                fileModifiedInEditor = true;
            }

            public void removeUpdate(DocumentEvent e) {
                fileModifiedInEditor = true;
            }
        };
        codeEditor.getDocument().addDocumentListener(docChangeListener);
        plainTextEditor.getDocument().addDocumentListener(docChangeListener);
    }

    private void updateEditor() {
        // A known extension selects the code editor with a new token marker for that type;
        // anything else, including a null element, falls back to the plain text area. Only the
        // chosen component stays in the panel.
        FileType codeType = getFileType(textFileDesignElement);
        if (codeType != null) {
            editor = codeEditor;
            codeEditor.setTokenMarker(codeType.createTokenMarker());
            removeAll();
            add(codeEditor);
        }
        else {
            editor = plainTextEditor;
            removeAll();
            add(plainTextScroller);
        }
    }
    
    public boolean canRecycle() {
        return false;
    }

    protected void setDesignElement(IDesignElement designElement) {
        // The window hook is added only when the first element is set, while the field is still
        // null, so later elements reuse the same listener.
        if (textFileDesignElement == null) {
            addActivationHook();
        }

        textFileDesignElement = (TextFileDesignElement)designElement;
        locationDisplayer.setMainWindow(getContext().getApplication().getMainWindow());
        // The editor must be chosen before open, because open loads into the document of the
        // current editor.
        updateEditor();
        open(textFileDesignElement.getFileName());
        setReadOnly(isReadOnly());
    }

    /**
     * Nothing is hooked when there is no frame yet; the closed handler removes the listener from
     * the window it was registered on.
     */
    private void addActivationHook() {
        Frame frame = getFrame();
        if (frame != null) {
            frame.addWindowListener(new WindowAdapter() {
                public void windowActivated(WindowEvent e) {
                    checkAndLoadFile();
                }

                public void windowDeactivated(WindowEvent e) {
                    checkAndSaveChanges();
                }

                public void windowClosed(WindowEvent e) {
                    e.getWindow().removeWindowListener(this);
                }
            });
        }
    }

    private void checkAndSaveChanges() {
        if (!isValidContext()) {
            return;
        }
        if (isFileModifiedInEditor(currentPath)) {
            saveChanges();
        }
    }

    private void checkAndLoadFile() {
        if (!isValidContext()) {
            return;
        }
        if (currentPath != null &&  isFileModifiedOutside(currentPath)) {
            open(currentPath);
        }
    }

    /**
     * Only the view whose element is currently selected in the explorer reacts to window events,
     * so other instances registered on the same frame leave their files alone.
     */
    private boolean isValidContext() {
        DesignUIContext designUIContext = getContext();
        if (designUIContext != null) {
            if (designUIContext.getExplorer().getSelectedElement() == textFileDesignElement) {
                return true;
            }
        }
        return false;
    }

    private void setReadOnly(boolean readOnly) {
        SwingUtils.setEditable(this, readOnly);
    }

    public boolean updateDesignElement() {
        return saveChanges();
    }

    /**
     * Write file
     * @param fileName
     * @param text
     */
    private void saveText(String fileName, String text) {
        // Writes only over a file that already exists; a write failure prints the trace and marks
        // the text as still edited, so saveChanges returns false.
        try {
            if (new File(fileName).exists()) {
               BufferedWriter bufferedWriter = new BufferedWriter(new MirrorFileWriter(fileName));
               bufferedWriter.write(text); 
               bufferedWriter.close();
            }   
        } catch (IOException e) {
           e.printStackTrace();
           fileModifiedInEditor = true;
        }
    }

    public Insets getInsets() {
        return DEFAULT_INSETS;
    }

    /**
     * Returns false when the text could not be read or written, leaving the edits marked.
     */
    private boolean saveChanges() {
        String fileName = textFileDesignElement.getFileName();
        if (isFileModifiedInEditor(fileName)) {
            log.info("Saving file " + fileName);
            Document doc = editor.getDocument();
            try {
                String text = doc.getText(0, doc.getLength());
                // The flag is cleared before writing because saveText sets it again on failure;
                // readTime is then refreshed so the next window activation does not treat this
                // save as an outside change.
                fileModifiedInEditor = false;
                saveText(fileName, text);
                readTime = new File(fileName).lastModified();
            } catch (BadLocationException e) {
                e.printStackTrace();
            }          
        }
        return !fileModifiedInEditor;
    }

    private boolean isFileModifiedInEditor(String fileName) {
        return fileModifiedInEditor;
    }
    
    private boolean isFileModifiedOutside(String fileName) {
        // Any difference counts, older or newer: with readTime 1000, a disk time of 1000 means
        // unchanged, while 900 or 1100 both lead to a reload.
        long modificationTime = new File(fileName).lastModified();
        boolean modified = (modificationTime != readTime);
        return modified;
    }

    boolean open(String path) {
        try {
            // Reopening the same path is skipped unless the file's timestamp has moved since it
            // was read.
            if (path.equals(currentPath)) {
                if (!isFileModifiedOutside(path)) {
                    return true;
                }
            }
            
            log.info("Loading file " + path);
            Document doc = editor.getDocument();
            // Empties the document, then streams the file in chunks of up to 4096 characters,
            // appending each at the end, using FileReader's default charset.
            doc.remove(0, doc.getLength());
            Reader in = new FileReader(path);
            try {
                char[] buffer = new char[4096];
                int charsRead;
                while ((charsRead=in.read(buffer, 0, buffer.length)) != -1) {
                    doc.insertString(doc.getLength(), new String(buffer, 0, charsRead), null);
                }
            } finally {
                in.close();
            }
            currentPath = path;
            readTime = new File(path).lastModified();
            // Edit history is discarded so undo cannot step back past the load, and the caret goes
            // to the start; the flag is cleared last because the inserts above set it.
            editor.discardAllEdits();
            editor.select(0,0);
            fileModifiedInEditor = false;
            return true;
        } catch (Exception e) {
            currentPath = null;
            fileModifiedInEditor = false;
        }
        return false;
    }

    public boolean selectLocation(Object location, String property) {
        if (location instanceof String) {
            String lineStr = (String)location;
            try {
                int line = Integer.parseInt(lineStr) - 1;
                editor.select(editor.getLineStartOffset(line), editor.getLineEndOffset(line)-1);
            } catch (NumberFormatException e) {
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    public boolean onFind(FindProperties findProperties) {
        // Only the code editor is searched here: settings and find items go into a FindInfo, and
        // whatever the FindInfo holds after the search is written back into the properties. Other
        // editors defer to the superclass.
        if (editor instanceof JEditTextArea) {
            JEditTextArea editTextArea = (JEditTextArea)editor;
            String searchText = findProperties.getProperty("Search.Text");
            boolean matchCase = FindProperties.toBooleanValue(findProperties.get("Search.Criteria.MatchCase"), true);
            boolean exact = FindProperties.toBooleanValue(findProperties.get("Search.Criteria.MatchWord"), true);
            
            FindInfo info = new FindInfo(searchText);
            info.setMatchCase(matchCase);
            info.setMatchWord(exact);
            info.setSearchList(findProperties.getFindItems());
            
            editTextArea.onFind(info);
            
            findProperties.setProperty("Search.Text", info.getSearchText());
            findProperties.setBooleanProperty("Search.Criteria.MatchCase", info.isMatchCase());
            findProperties.setBooleanProperty("Search.Criteria.MatchWord", info.isMatchWord());
            return true;
        }
        return super.onFind(findProperties);
    }
    
    public InputStream getFindXML() {
        // The resource name is relative, so it is resolved in CartridgeUI's package.
        return CartridgeUI.class.getResourceAsStream(TEXT_FILE_SEARCH_XML);
    }

    public boolean find(FindProperties propertiesMap) {
        // Repeats a search in the code editor with the stored text and criteria, but with no
        // search list and no write-back; with the plain text editor it does nothing and returns
        // false.
        if (editor instanceof JEditTextArea) {
            JEditTextArea editTextArea = (JEditTextArea)editor;

            String searchText = propertiesMap.getProperty("Search.Text");
            boolean matchCase = FindProperties.toBooleanValue(propertiesMap.get("Search.Criteria.MatchCase"), true);
            boolean exact = FindProperties.toBooleanValue(propertiesMap.get("Search.Criteria.MatchWord"), true);

            FindInfo info = new FindInfo(searchText);
            info.setMatchCase(matchCase);
            info.setMatchWord(exact);
            
            editTextArea.find(info);
            return true;
        } else {
            return false;
        }
    }
    
    public Icon getIcon(IDesignElement elm) {
        FileType fileType = getFileType(elm);
        if (fileType != null) {
            return fileType.getIcon();
        }
        return super.getIcon(elm);
    }

    /**
     * A null element gives null, and directories map to the empty-extension type with its
     * directory icon. Other elements are looked up by their file name's extension, and the element
     * must be a FileElement for the cast to succeed.
     */
    static public FileType getFileType(IDesignElement elm) {
        if (elm != null) {
            FileElement textFileDesignElement = (FileElement)elm;
            if (textFileDesignElement instanceof DirectoryDesignElement) {
                return fileTypeManager.getFileType("");
            }
            String fileName = textFileDesignElement.getFileName();
            return getFileType(fileName);
        }
        return null;
    }

    static public FileType getFileType(String fileName) {
        String extension = IOUtil.getExtension(fileName);
        FileType fileType = fileTypeManager.getFileType(extension);
        return fileType;
    }

    /**
     * One registry shared by every instance, filled once when the class loads.
     */
    static FileTypeManager fileTypeManager = new FileTypeManager();
    /**
     * Pairs a set of extensions with an icon and the class name of a token marker; a new marker is
     * built each time the code editor is set up for this type.
     */
    static public class FileType {
        String[] extensions;
        Icon icon;
        String tokenMarkerClass;

        public FileType(String extension, Icon icon, String tokenMarkerClass) {
            this.extensions = new String[] {extension};
            this.icon = icon;
            this.tokenMarkerClass = tokenMarkerClass;
        }

        public FileType(String[] extensions, Icon icon, String tokenMarkerClass) {
            this.extensions = extensions;
            this.icon = icon;
            this.tokenMarkerClass = tokenMarkerClass;
        }

        /**
         * Matching is exact and case sensitive, so "JAVA" does not match "java".
         */
        public boolean isExtension(String ext) {
            for (int i=0; i<extensions.length; i++) {
                String extension = extensions[i];
                if (extension.equals(ext)) {
                    return true;
                }
            }
            return false;
        }

        public String[] getExtensions() {
            return extensions;
        }

        public Icon getIcon() {
            return icon;
        }

        TokenMarker createTokenMarker() {
            try {
                // Loads the marker by name and calls its no-argument constructor; any failure,
                // including the null name of the directory type, yields null.
                Class cls = Class.forName(tokenMarkerClass);
                Object obj = cls.newInstance();
                return (TokenMarker) obj;
            } catch (Exception e) {
                return null;
            }
        }
    }

    static class FileTypeManager {
        List fileTypes = new ArrayList();

        public FileTypeManager() {
            addFileType("java", "java.gif", "com.ixnodor.transform.swing.text.marker.JavaTokenMarker");
            addFileType(new String[] {"xml", "xsd", "xsl"}, "xmlfile.gif", "com.ixnodor.transform.swing.text.marker.XMLTokenMarker2");
            addFileType(new String[] {"html", "htm"}, "html.gif", "com.ixnodor.transform.swing.text.marker.HTMLTokenMarker");
            addFileType(new String[] {"cpp", "h", "hpp"}, "cpp.gif", "com.ixnodor.transform.swing.text.marker.CPPTokenMarker");
            addFileType(new String[] {"c"}, "cpp.gif", "com.ixnodor.transform.swing.text.marker.CTokenMarker");
            addFileType(new String[] {"sql"}, "sql.gif", "com.ixnodor.transform.swing.text.marker.TSQLTokenMarker");
            addFileType(new String[] {"js"}, "js.gif", "com.ixnodor.transform.swing.text.marker.JavaScriptTokenMarker");
            addFileType(new String[] {"cs"}, "cs.gif", "com.ixnodor.transform.swing.text.marker.CSTokenMarker");
            addFileType(new String[] {"properties" }, "properties.gif", "com.ixnodor.transform.swing.text.marker.PropsTokenMarker");
            addFileType(new String[] {"bat" }, "batchfile.gif", "com.ixnodor.transform.swing.text.marker.BatchFileTokenMarker");
            addFileType(new String[] {"mak" }, "makefile.gif", "com.ixnodor.transform.swing.text.marker.MakefileTokenMarker");
            
            // The empty extension is registered last and serves directories, with no token marker.
            addFileType(new String[] {""}, "directory.gif", null);
        }

        void addFileType(String extension, String icon, String tokenMarker) {
            FileType fileType = new FileType(extension, ImageUtils.getImage("/images/" + icon, this), tokenMarker);
            fileTypes.add(fileType);
        }

        void addFileType(String[] extensions, String icon, String tokenMarker) {
            FileType fileType = new FileType(extensions, ImageUtils.getImage("/images/" + icon, this), tokenMarker);
            fileTypes.add(fileType);
        }

        /**
         * A leading dot is dropped, so ".xsd" and "xsd" both reach the xml entry; the first
         * registered type listing the extension wins, and a null or unlisted extension yields
         * null.
         */
        FileType getFileType(String extension) {
            if (extension != null && extension.startsWith(".")) {
                extension = extension.substring(1);
            }
            for (int i=0; i<fileTypes.size(); i++) {
                FileType fileType = (FileType)fileTypes.get(i);
                if (fileType.isExtension(extension)) {
                    return fileType;
                }
            }
            return null;
        }
    }

}
