/*
 * Mutable holder of every setting a file dialog needs plus the result of the last selection,
 * defaulting to an open dialog that selects files only. It only stores values and checks no files;
 * the selector reads these when it builds the dialog, and the chosen files are kept here.
 */
package com.ixnodor.transform.swing;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * The settings of a {@link FileSelector}, and the files chosen with it: the selector builds a new
 * dialog from these on every show.
 */
public class FileSelectorInfo {

	/** FileSelector.OPEN_DIALOG or SAVE_DIALOG. */
	int mode = JFileChooser.OPEN_DIALOG;
	private String title;
	private List filters = new ArrayList();
	private FileFilter defaultFilter;
	/**
	 * The starting directory is held as a path string, not a File.
	 */
	private String currentDirectory;
	private File selectedFile;
	private File[] selectedFiles;
	private String helpId;
	private boolean multiSelectionEnabled;
	private String approveButtonText;
	private int fileSelectionMode = JFileChooser.FILES_ONLY;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** @return the filters offered, in order. */
	public List getFilters() {
		// The live list is returned, so callers that add to it change the filters offered.
		return filters;
	}

	public void setFilters(List filters) {
		// A null list becomes a fresh empty one, so getFilters and addChoosableFileFilter never
		// meet null.
		this.filters = filters != null ? filters : new ArrayList();
	}

	public void addChoosableFileFilter(FileFilter filter) {
		// Null and filters already present, by equals, are ignored, so each filter appears once.
		if (filter != null && !filters.contains(filter)) {
			filters.add(filter);
		}
	}

	public FileFilter getDefaultFilter() {
		return defaultFilter;
	}

	public void setDefaultFilter(FileFilter defaultFilter) {
		this.defaultFilter = defaultFilter;
	}

	public String getCurrentDirectory() {
		return currentDirectory;
	}

	public void setCurrentDirectory(String currentDirectory) {
		this.currentDirectory = currentDirectory;
	}

	public File getSelectedFile() {
		return selectedFile;
	}

	public void setSelectedFile(File selectedFile) {
		this.selectedFile = selectedFile;
	}

	/** @return the files chosen; the selected file alone when several could not be chosen. */
	public File[] getSelectedFiles() {
		// A single-selection result is wrapped in a one-element array; when both are set the
		// stored array wins, and null comes back only when neither is set.
		if (selectedFiles == null && selectedFile != null) {
			return new File[] { selectedFile };
		}
		return selectedFiles;
	}

	public void setSelectedFiles(File[] selectedFiles) {
		this.selectedFiles = selectedFiles;
	}

	public String getHelpId() {
		return helpId;
	}

	public void setHelpId(String helpId) {
		this.helpId = helpId;
	}

	public boolean isMultiSelectionEnabled() {
		return multiSelectionEnabled;
	}

	public void setMultiSelectionEnabled(boolean multiSelectionEnabled) {
		this.multiSelectionEnabled = multiSelectionEnabled;
	}

	public String getApproveButtonText() {
		return approveButtonText;
	}

	public void setApproveButtonText(String approveButtonText) {
		this.approveButtonText = approveButtonText;
	}

	/** @return JFileChooser.FILES_ONLY, DIRECTORIES_ONLY or FILES_AND_DIRECTORIES. */
	public int getFileSelectionMode() {
		return fileSelectionMode;
	}

	public void setFileSelectionMode(int fileSelectionMode) {
		this.fileSelectionMode = fileSelectionMode;
	}
}
