/*
 * Text area that keeps track of a byte encoding for its content. It stores the last loaded bytes
 * so that unedited text is returned as the exact original bytes, while edited text is re-encoded.
 * A context-menu action lists common, current and recently used encodings; choosing one decodes
 * the content again with that encoding. Recently used encodings are recorded through
 * EncodingManager each time bytes or text are set with an encoding, and when a dialog choice is
 * made.
 */
package com.ixnodor.transform.swing.text;

import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.PopupMenuAction;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.event.ActionEvent;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 *  Dedicated class for text support based on JEditTextArea
 * <p>
 * Add getData() functionality
 *  
 */

public class JPlainTextArea extends JEditTextArea implements EncodingSupport {
	protected static Log log = LogFactory.getLog(JPlainTextArea.class);

    private String encoding=null;
    PopupMenuAction encodingAction = new PopupMenuAction("Change Encoding");
    
    private static final String BYTES="bytes";

    /**
     * The "More ..." entry opens a dialog that accepts any encoding name.
     */
    ExtendedAction changeEncodingAction = new ExtendedAction("More ...", null, (char)0)
                                                       {
                                                                public void actionPerformed(ActionEvent e) {
                                                                    changeEncoding();
                                                                }
                                                       };
    
    ExtendedAction changeDefaultEncodingAction = new ExtendedAction("Configure Default Encoding", null, (char)0)
                                                       {
                                                                public void actionPerformed(ActionEvent e) {
                                                                    EncodingManager.onChangeDefaultEncoding(JPlainTextArea.this);
                                                                }
                                                       };
    
    // stores the last saved/loaded text in bytes    
    private byte[] lastSavedBytes;
    
	public JPlainTextArea(boolean dragDrop) {
		super(dragDrop);
		init();
	}
	
    public JPlainTextArea()
    {
        init();
    }
	
	public JPlainTextArea(int row,int cols) {
	    super(TextAreaDefaults.createDefaults(row,cols));
	    init();
	}
	
	public JPlainTextArea(int row, int cols,boolean dragDrop) {
	    super(TextAreaDefaults.createDefaults(row,cols));
	    // Drag support is set on the painter before init, which configures the text mode and the
	    // encoding menu.
	    getPainter().setDragEnabled(dragDrop);
	    init();
	}

    private void init()
    {
        setTextMode();
        enableEncodingMenus();
        
            
    }
    
    void enableEncodingMenus()
    {    
        
        prepareEncodingPopupAction(encodingAction);
        addContextAction(encodingAction);
        
    }

    /**
     * Rebuilt each time the context menu opens, so the check mark and the recent entries match the
     * current state.
     */
    protected void onContextMenu() {
        prepareEncodingPopupAction(encodingAction);
    }
    private void prepareEncodingPopupAction(
            PopupMenuAction encodingAction) {
        
        // Clearing first stops entries piling up across repeated rebuilds.
        encodingAction.getActions().clear();
        List encodings = prepareEncodingList();
        for (int i = 0; i < encodings.size(); i++) {
            String name = (String) encodings.get(i);
            EncodingAction action = new EncodingAction(name);
            action.setChecked(name.equals(encoding));
            encodingAction.add(action);
        }
        encodingAction.add(changeEncodingAction);
        encodingAction.add(null);
        encodingAction.add(changeDefaultEncodingAction);
    }

    private List prepareEncodingList() {
        List toRet = new ArrayList();
        toRet.add(EncodingManager.SYSTEM_DEFAULT_ENCODING);
        toRet.add("UTF-8");
        toRet.add("US-ASCII");
        
        // The current encoding is listed even when it is not one of the three fixed entries.
        if (encoding!=null && !toRet.contains(encoding)){
            toRet.add(encoding);
        }
        int addedCount=0;
        List mruEncodings = EncodingManager.getMRUEncodings();
        // Adds at most three recent encodings that are not already listed. With recent [UTF-8,
        // UTF-16, Cp1252, Cp437, ISO-8859-1], UTF-8 is skipped and the next three are added.
        for(int i=0;i<mruEncodings.size() && addedCount < 3;i++){
            String mru = (String) mruEncodings.get(i);
            if (!toRet.contains(mru)){
                addedCount++;
                toRet.add(mru);
            }
        }
        
        return toRet;
    }

    /**
     * @see com.ixnodor.transform.swing.text.EncodingSupport#setBytes(byte[], java.lang.String, boolean)
     */
    public void setBytes(byte[] bytes, String encoding, boolean forceModeChange) {
        // A null encoding falls back to the current encoding or, failing that, the configured
        // default.
        encoding = getEncodingOrCurrent(encoding);
        
        // Passing true makes these bytes the unedited baseline that getBytes can return unchanged.
        setTextAreaBytes(bytes, encoding,true);
        
        this.encoding = encoding;
        // should happen after setting the text
        
        addMRUEncoding(encoding);
    }

    public void clear() {
        setText("");
    }

    public String getEncoding()
    {
        return encoding;
    }
    
    /**
     * @see com.ixnodor.transform.swing.text.EncodingSupport#isBinary()
     */
    public boolean isBinary() {
        return false;
    }
    
    class EncodingAction extends ExtendedAction
    {
        private String encoding;
        
        EncodingAction(String encoding)
        {
            super(encoding, null, (char)0);
            this.encoding=encoding;
            setChecked(false);
        }

        public void actionPerformed(ActionEvent e) {
            JPlainTextArea.this.setEncoding(encoding);
            
            
        }
    }

	/**
     * Handler for Change Encoding
     * 
     */
    public void changeEncoding() {
    	EncodingListPanel panel = new EncodingListPanel(encoding);
        if (panel.showDialog(this,"Change Encoding")) {
            String encoding = panel.getEncoding();
            
            // add it to MRU list
            encoding = EncodingManager.getCanonicalEncoding(encoding);
            addMRUEncoding(encoding);
            setEncoding(encoding);
        }
    }

	
    public void setText(String text) {
    	super.setText(text);
        // Any direct text change drops the baseline bytes, so later reads re-encode the text.
        lastSavedBytes=null;
    }
    
	/**
	 * The text is taken as given and the encoding is only recorded; lastSavedBytes is null
	 * afterwards, so the content counts as edited.
	 */
	public void setText(String text,String encoding,boolean forceModeChange) {
		setText(text);
	    lastSavedBytes = null;
        this.encoding = encoding;
        addMRUEncoding(encoding);
	}
	
    public byte[] getBytes() {
        byte[] bytes = getTextAreaBytes();
        return bytes;
    }
    
    public Object getData()
    {
        return getText();
    }

    private void setEncoding(String encoding) {
        // When no encoding has been set yet, only the name is stored. Otherwise the current bytes
        // are decoded again with the new encoding. Unedited content reuses the original bytes and
        // keeps them as the baseline. Edited content is encoded with the old encoding, decoded
        // with the new one, and stays marked as edited.
        if (this.encoding != null) {
            boolean edited = isTextAreaEdited();
            
            // set the bytes again with the new encoding..
            byte[] bytes = getTextAreaBytes();
            setTextAreaBytes(bytes, encoding,!edited);
        }
        
        // Assigned only after re-decoding, because getTextAreaBytes above must encode with the
        // previous encoding.
        this.encoding = encoding;
    }


    /**
     * sets the given bytes as the last saved one.
     * @param bytes
     */
    private void setLastSaved(byte[] bytes) {
        // Restarts the BYTES modification marker, so isModifiedSince reports only edits made after
        // these bytes were loaded.
        resetModifiedSince(BYTES);
        lastSavedBytes=bytes;
    }
    
    /**
     * uses the given bytes and encoding to create the string and sets the text
     */
    private void setTextAreaBytes(byte[] bytes, String encoding,boolean lastSaved) {
        try {
            String s= new String(bytes, encoding);
            // setText clears lastSavedBytes, so the baseline has to be restored after it.
            setText(s);
            if (lastSaved)
            	setLastSaved(bytes);
        } catch (UnsupportedEncodingException e) {
            // On an unknown encoding the text is left unchanged and only a warning is logged.
            log.warn("Encoding problem",e);
        }
    }
    
    public byte[] getTextAreaBytes() {
        byte[] bytes=new byte[0];
        // Edited text is encoded with the current or default encoding; if that encoding is
        // unsupported, the empty array is returned. Unedited text returns the stored baseline
        // bytes as they are.
        if (isTextAreaEdited()) {
            String s = getText();
            try {
                bytes= s.getBytes(getCurrentEncodingOrDefault());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // text are not edited, so use the same data
            bytes = lastSavedBytes;
        }
        
        return bytes;
    }

    private boolean isTextAreaEdited() {
        // There is no baseline after any setText, and the BYTES marker detects edits made after
        // the baseline was stored.
        return lastSavedBytes==null || isModifiedSince(BYTES);
    }

    /**
     * Add the given encoding at the top of the list.
     */
    private void addMRUEncoding(String encoding) {
        EncodingManager.addMRUEncoding(encoding);
    }

    String getEncodingOrCurrent(String encoding) {
        String enc = encoding!=null?encoding:EncodingManager.getEncodingOrDefault(this.encoding);
        return enc;
    }

    /**
     * @return Returns the encoding.
     */
    public String getCurrentEncoding() {
        return encoding;
    }
    
    /**
     * Returns current encoding or encoding from configuration
     */
    public String getCurrentEncodingOrDefault() {
        return EncodingManager.getEncodingOrDefault(encoding);
    }
    
    private void setTextMode()
    {
        // Shows line-end markers so that CR and LF differences stay visible in plain text.
        getPainter().setShowCRLF(true);
        SyntaxUtilities.SpecialCharPainter charPainter = getPainter().getSpecialCharPainter();
        // should show all the non-printable characters.
        charPainter.setMaxPrintableChar(65535);
        
    }
	
}
