/*
 * Text field with a browse button that opens a FileSelector to pick a file or directory and writes
 * the chosen path back into the field. Path text can be stored relative to relativeToPath: it is
 * made absolute before the dialog opens and relative again after a choice. Filters come from two
 * sources, the application filters added with addFileExtension and a filter built from the
 * extensions array. Action listeners are notified only when a path is actually chosen.
 */
package com.ixnodor.transform.swing.text;

import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class JBrowseFileTextField extends JBrowseTextField {
	
	/**
	 * When non-empty, these extensions become one filter that is added and made active each time
	 * the dialog opens.
	 */
	String[] extensions;
	boolean directory;
	/**
	 * When set, the field holds paths relative to this base, and conversion happens at each
	 * browse.
	 */
	String relativeToPath;
	String initialDirectory;
	/**
	 * Defaults to a save dialog; set false to open the chooser as an open dialog.
	 */
	private boolean saveDialog = true;
	private boolean isFileChooser = false;
	private List fileExtension;
	private ExtensionFileFilter defaultFileExtension;

	public JBrowseFileTextField() {
        this(0);
    }

    public JBrowseFileTextField(int columns) {
       super(columns);
    }
    
    public JTextField getTextField() {
    	return (JTextField) super.getTextFieldComponent();
    }
    
    public String getRelativeToPath() {
		return relativeToPath;
	}

	public void setRelativeToPath(String relativeToPath) {
		this.relativeToPath = relativeToPath;
	}

	public String[] getExtensions() {
		return extensions;
	}

	public void setExtensions(String[] extensions) {
		this.extensions = extensions;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public String getInitialDirectory() {
		return initialDirectory;
	}

	public void setInitialDirectory(String initialDirectory) {
		this.initialDirectory = initialDirectory;
	}

	/**
     * indicate whether dialog is a save dialog or not
     */
    public boolean isSaveDialog() {
        return saveDialog;
    }
    
    /**
     * set the dialog is a save dialog
     * @param saveDialog
     */
    public void setSaveDialog(boolean saveDialog) {
        this.saveDialog = saveDialog;
    }
    
    /**
     * is the dialog is FileChooser which displays even files also
     */
    public boolean isFileChooser() {
        return isFileChooser;
    }
    
    /**
     * set the dialog to show files also
     * @param isFileChooser
     */
    public void setFileChooser(boolean isFileChooser) {
        this.isFileChooser = isFileChooser;
    }
    
    /**
	 * @return Returns the defaultFileExtension.
	 */
	public ExtensionFileFilter getDefaultFileExtension() {
		return defaultFileExtension;
	}

	/**
	 * @param defaultFileExtension The defaultFileExtension to set.
	 */
	public void setDefaultFileExtension(ExtensionFileFilter defaultFileExtension) {
		this.defaultFileExtension = defaultFileExtension;
	}

	public ExtensionFileFilter[] getFileExtension() {
		return (ExtensionFileFilter[]) fileExtension.toArray(new ExtensionFileFilter[0]);
	}

	/**
	 * Add application specific extension. Optionally this extension can be made
	 * as default extension by calling
	 * {@link #setDefaultFileExtension(ExtensionFileFilter)}
	 * 
	 * @param fileFilter
	 *            The fileExtension to set.
	 */
	public void addFileExtension(ExtensionFileFilter fileFilter) {
		if (fileFilter == null) {
			return;
		}
		// The list is created lazily on the first add.
		if (fileExtension == null)
			fileExtension = new ArrayList();
		fileExtension.add(fileFilter);
	}

	/**
	 * Remove specify extension added previously by calling
	 * addFileExtension(ExtensionFileFilter)
	 * 
	 * @param fileFilter
	 */
	public void removeFileExtension(ExtensionFileFilter fileFilter) {
		if (fileFilter == null || fileExtension == null)
			return;
		fileExtension.remove(fileFilter);
	}

	/**
	 * Remove an extension by locating it based on index.
	 * 
	 * @param index
	 */
	public void removeFileExtensionByIndex(int index) {
		if (fileExtension != null && index >= 0 && index < fileExtension.size()) {
			fileExtension.remove(index);
		}
	}
	
	/**
	 * A cancelled dialog returns null, so the text stays unchanged and no action event fires.
	 */
	public void onBrowse() {
        String fileOrDirectoryName = browsePath();
        if (fileOrDirectoryName != null) {
        	setCurrentFileOnBrowse(fileOrDirectoryName);
            fireActionPerformed();
        }
    } 
	    
    private String browsePath() {
        return getFileOrDirectoryPath(this, getCurrentFileOnBrowse(), isDirectory(), getExtensions());
    }
    
    protected String getCurrentFileOnBrowse() {
    	String text = textEditComponent.getText();
        // Converts relative text to an absolute path so the dialog can start at the right place.
        if (relativeToPath != null) text = IOUtil.getAbsolutePath(relativeToPath, text);
    	return text;
    }
    
    protected void setCurrentFileOnBrowse(String fileName) {
    	// The chosen absolute path is stored relative to the base when one is set.
    	if (relativeToPath != null) fileName = IOUtil.getRelativePath(relativeToPath, fileName);
        textEditComponent.setText(fileName);
    }

    String getFileOrDirectoryPath(JComponent parent, String current, boolean directory, String[] extensions) {
        
        FileSelector chooser = FileSelector.getFileSelector();
        
        // The initial directory is applied first, so an existing path in the field can override it
        // below.
        if (StringUtils.isNotEmpty(initialDirectory))
            chooser.setCurrentDirectory(new File(initialDirectory));
        
        if (StringUtils.isNotEmpty(current))
        {
            // In directory mode the current path is preselected, and it also becomes the starting
            // directory if it exists on disk.
            if(directory)
            {
                if (new File(current).exists())
                    chooser.setCurrentDirectory(new File(current));
                
                chooser.setSelectedFile(new File(current));
            }
            else
            {
                // In file mode an existing directory opens the dialog inside it; any other text is
                // preselected as a file name, even if it does not exist.
                if(new File(current).isDirectory() && new File(current).exists())
                {
                    chooser.setCurrentDirectory(new File(current));
                    
                }
                else 
                {
                   
                    chooser.setSelectedFile(new File(current));
                
                }
            }
        }
        
        // Application filters are added before the extensions filter, so when both are present the
        // filter built from extensions is the one left active.
        updateFileExtension(chooser);
          
        if (extensions != null && extensions.length > 0) {
            ExtensionFileFilter defaultFilter = new ExtensionFileFilter(extensions);
            chooser.addChoosableFileFilter(defaultFilter);
            chooser.setFileFilter(defaultFilter);
        }
        chooser.setDialogTitle("Select");
        chooser.setApproveButtonText("Select");
        if (directory) {
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        else {
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }
        
        int result; 
        // The isFileChooser flag is passed through to the FileSelector dialog call in both cases.
        if (saveDialog)
            result = chooser.showSaveDialog(parent,isFileChooser);
        else
            result = chooser.showOpenDialog(parent,isFileChooser); 
        if (result == JFileChooser.APPROVE_OPTION) {
            // Always returns an absolute path; conversion to a relative path happens in
            // setCurrentFileOnBrowse.
            String pathName = chooser.getSelectedFile().getAbsolutePath();
            return pathName;
        }
        else {
            return null;
        }
    }

	private void updateFileExtension(FileSelector chooser) {
		if (fileExtension != null) {
			for (int i = 0; i < fileExtension.size(); i++) {
				chooser.addChoosableFileFilter((ExtensionFileFilter) fileExtension.get(i));
			}
		}
		if (defaultFileExtension != null)
			chooser.setFileFilter(defaultFileExtension);

	}
	
	protected void fireActionPerformed() {
        // Guaranteed to return a non-null array
        ActionEvent e = new ActionEvent(this, 100, "");
        Object[] listeners = getActionListeners();
        for (int i = 0; i < listeners.length; i++) {
            ActionListener actionListener = (ActionListener) listeners[i];
            actionListener.actionPerformed(e);
        }
    }
}
