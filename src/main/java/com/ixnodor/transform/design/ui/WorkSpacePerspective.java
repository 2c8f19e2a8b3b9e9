/*
 * Manages workspaces in the designer: it creates them, opens and saves them as XML ".wsp" files,
 * and lets a workspace hold elements that other perspectives own. Context-menu actions add new or
 * existing elements from those perspectives to the workspace above the explorer selection. Actions
 * for the selected workspace come from this class; for anything below it, context menus, UI
 * context, export preparation and serialization contexts go to the perspective recorded for that
 * element. Saving asks each referenced perspective to save its element first, then writes the
 * workspace through a temp file. Opening reads the file and then resolves each stored reference by
 * asking the other perspectives to open it by name.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ReadWriteEnum;
import com.ixnodor.transform.design.WorkSpace;
import com.ixnodor.transform.design.app.AbstractDesignPerspective;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.app.DesignPerspectiveUI;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.app.SerializationContextImpl;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.app.ext.IOutputTab;
import com.ixnodor.transform.design.serial.DesignElementSerial;
import com.ixnodor.transform.design.serial.DesignElementSerialManager;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JFileChooserExt;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Document;

public class WorkSpacePerspective extends AbstractDesignPerspective implements DesignPerspectiveUI {
	static final Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");

	/**
	 * One entity instance is shared by getOpenElement, getOpenableElement, getEntity and
	 * getElementInfos, so callers can compare it by identity.
	 */
	public static final DesignPerspective.Entity workSpaceEntity = new DesignPerspective.Entity("WorkSpace");

	/**
	 * Maps action names to actions. "MOUNT_DIRECTORY" is added at construction. Keys "ADD_NEW_"
	 * and "ADD_EXISTING_" plus the entity's string form are added once createPerspectiveActions
	 * runs.
	 */
	Hashtable actions = new Hashtable();

	String homeDir;

	String configDir;

	Designer designer;

	/**
	 * Only the mount action can be built here; the add actions need the application's perspective
	 * list, which createPerspectiveActions reads later.
	 */
	public WorkSpacePerspective() {
		super();
		initDir();
		createActions();
	}

	void initDir() {
		homeDir = HomeUtils.getHome("designer");
		configDir = HomeUtils.getConfig("designer");
	}

	/**
	 * Keeps its own reference so the serializer lookups in openWorkSpaceFile and saveWorkSpaceFile
	 * can reach the serial manager.
	 */
	public void setDesigner(Designer designer) {
		super.setDesigner(designer);
		this.designer = designer;
	}

	public void read(Document doc) {
	};

	public void copyFrom(DesignPerspective from) {
		WorkSpacePerspective perspective = (WorkSpacePerspective) from;
	};

	public void init(IApplication application) {
		super.init(application);
	}

	public void initUI() {
		enableDisableActions();
	}

	/**
	 * Walks up from the given element to its enclosing workspace; a null element yields null
	 * without a lookup.
	 */
	public WorkSpace getWorkSpace(IDesignElement elm) {
		return (WorkSpace) (elm == null ? null : elm.getAncestorElement(WorkSpace.class));
	}

	/**
	 * Depends on the explorer's current selection, so many operations below act on whichever
	 * workspace the user has selected.
	 */
	public WorkSpace getWorkSpace() {
		IExplorerWindow explorer = this.explorer;
		return (WorkSpace) explorer.getSelectedElementAncestor(WorkSpace.class);
	}

	void initConfig() {
	};

	/**
	 * Returns false for a null or unknown name. The add actions can only be dispatched after
	 * getContextMenuActions has built them.
	 */
	public boolean dispatchAction(String actionName) {
		if (actionName == null) return false;
		Action action = getAction(actionName);
		if (action != null) {
			action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionName));
			return true;
		}
		return false;
	}

	public IConfiguration getConfig() {
		return config;
	}

	public boolean isModified(IDesignElement root) {
		return true;
	}

	public void onPerspectiveChanged(DesignPerspective oldPerspective, DesignPerspective newPerspective) {
	}

	/**
	 * The root argument plays no part; the answer comes only from whether a workspace is currently
	 * selected.
	 */
	public DesignPerspective.Entity getOpenElement(IDesignElement root) {
		if (getWorkSpace() != null) {
			return workSpaceEntity;
		}
		return null;
	}

	public DesignPerspective.ElementInfo[] getElementInfos() {
		return new DesignPerspective.ElementInfo[] { new DesignPerspective.ElementInfo(workSpaceEntity, true, true,
				new String[] { "wsp" }) };
	}

	public DesignPerspective.Entity getOpenableElement(String entityName) {
		// Case-insensitive suffix test: "Plan.WSP" matches, while a name ending in "wsp" without
		// the dot does not.
		if (entityName.toLowerCase().endsWith(".wsp")) {
			return workSpaceEntity;
		}
		return null;
	}

	public IDesignElement onCreate(IDesignElement parent, DesignPerspective.Entity elmName) {
		// Parent and entity are ignored; the user is prompted for a workspace name.
		return onCreateNewWorkSpace();
	}

	public IDesignElement onOpen(IDesignElement parent, DesignPerspective.Entity elmName) {
		return onOpenWorkSpace();
	}

	public IDesignElement onOpenUI(IDesignElement parent, DesignPerspective.Entity elmName, String entityName) {
		// The UI and non-UI open overloads take the same path, remembering the folder before
		// reading.
		return openWorkSpaceAfterCleanup(entityName);
	}

	public IDesignElement onOpen(IDesignElement parent, DesignPerspective.Entity elmName, String entityName) {
		return openWorkSpaceAfterCleanup(entityName);
	}

	public Icon getIcon(DesignPerspective.Entity name) {
		return ImageUtils.getImage("/images/workSpace.gif", this);
	}

	public boolean canSave(IDesignElement root) {
		return true;
	}

	/**
	 * Asks another perspective to create a top-level element (null parent), registers it in the
	 * selected workspace under that perspective's active name, refreshes the workspace node and
	 * selects it. A workspace must be selected when this runs.
	 */
	void onCreate(DesignPerspectiveUI perspective, DesignPerspective.Entity elmName) {
		IDesignElement openedElement = perspective.onCreate(null, elmName);
		if (openedElement != null) {
			String name = perspective.getActiveElementName(openedElement);
			getWorkSpace().addChildElementReference(openedElement, name, perspective);
			explorer.updateNode(getWorkSpace(), false);
			explorer.select(openedElement);
		}
	}

	/**
	 * Any error from the other perspective is shown and treated as nothing opened. Returns true
	 * only when an element was added to the workspace.
	 */
	boolean onOpen(DesignPerspectiveUI perspective, DesignPerspective.Entity elmName) {
		IDesignElement openedElement = null;
		try {
			openedElement = perspective.onOpen(null, elmName);
		} catch (Throwable e) {
			DetailMessagePane.showDetailErrorMessage(mainWindow.getFrameWindow(),
					"Unexpected error while opening document.", "Save Error", e);
		}
		if (openedElement != null) {
			String name = perspective.getActiveElementName(openedElement);
			getWorkSpace().addChildElementReference(openedElement, name, perspective);
			explorer.updateNode(getWorkSpace(), true);
			explorer.select(openedElement);
			return true;
		}
		return false;
	}

	/**
	 * Used by openElementByName with a known name. Unlike the chooser-driven variant, it adds the
	 * element without selecting it.
	 */
	boolean onOpen(DesignPerspective perspective, DesignPerspective.Entity elmName, String entityName) {
		IDesignElement openedElement = null;
		try {
			openedElement = perspective.onOpen(null, elmName, entityName);
		} catch (Throwable e) {
			DetailMessagePane.showDetailErrorMessage(frame, "Unexpected error while opening document.", "Save Error",
					e);
		}
		if (openedElement != null) {
			String name = perspective.getActiveElementName(openedElement);
			getWorkSpace().addChildElementReference(openedElement, name, perspective);
			explorer.updateNode(getWorkSpace(), true);
			return true;
		}
		return false;
	}

	public boolean onSave(IDesignElement root) {
		return onSaveWorkSpace();
	}

	public boolean canClose(IDesignElement root) {
		return true;
	}

	public boolean onClose(IDesignElement root) {
		return true;
	}

	public boolean canSaveAs(IDesignElement root) {
		return true;
	}

	public boolean onSaveAs(IDesignElement root) {
		return onSaveAsWorkSpace();
	}

	/**
	 * Returns null for names not in the table.
	 */
	Action getAction(String name) {
		return (Action) actions.get(name);
	}

	static ImageIcon getImage(String name) {
		// The resource is resolved relative to this class; a missing image gives null instead of
		// an exception.
		URL curUrl = WorkSpacePerspective.class.getResource(name);
		if (curUrl != null) {
			ImageIcon icon = new ImageIcon(curUrl);
			return icon;
		}
		return null;
	}

	/**
	 * Ensures the per-perspective add actions are built only once.
	 */
	boolean initialized = false;

	/**
	 * Runs only once the application is set; calls made before that do nothing and are retried on
	 * the next context menu. Perspectives registered after the first successful run get no
	 * actions. For an entity whose string form is Map and which can be both created and opened,
	 * keys ADD_NEW_Map and ADD_EXISTING_Map are added. Every registered perspective must implement
	 * DesignPerspectiveUI for the cast to hold.
	 */
	private void createPerspectiveActions() {
		if (application != null && !initialized) {
			List perspectives = application.getPerspectives();
			for (int i = 0; i < perspectives.size(); i++) {
				DesignPerspectiveUI perspective = (DesignPerspectiveUI) perspectives.get(i);
				if (perspective == this) continue;
				DesignPerspective.ElementInfo[] elms = perspective.getElementInfos();
				for (int j = 0; j < elms.length; j++) {
					DesignPerspective.ElementInfo elm = elms[j];
					if (elm.canCreate()) actions.put("ADD_NEW_" + elm.getEntity(), new AddNewAction(this, "Add New "
							+ elm.getEntity(), perspective, elm.getEntity()));
					if (elm.canOpen())
						actions.put("ADD_EXISTING_" + elm.getEntity(), new AddExistingAction(this, "Add Existing "
								+ elm.getEntity(), perspective, elm.getEntity()));
				}
			}
			initialized = true;
		}
	}

	JFileChooser chooser;

	private void createActions() {
		actions.put("MOUNT_DIRECTORY", new MountDirectoryAction(this));
	}

	/**
	 * For a selected workspace, returns every action in the table, in Hashtable iteration order.
	 * For an element under a workspace, the owning perspective supplies the whole menu. For no
	 * selection or an unregistered element, returns an empty array.
	 */
	public Action[] getContextMenuActions(IDesignElement selElm, IDesignElementUI selElmUI) {
		createPerspectiveActions();
		WorkSpace wsp = getWorkSpace(selElm);
		enableDisableActions();
		List contextActions = new ArrayList();
		if (selElm != null) {
			if (selElm instanceof WorkSpace) {
				contextActions.addAll(actions.values());
			} else {
				WorkSpace.ElementInfo info = getElementRootInfo(selElm);
				if (info != null) {
					DesignPerspectiveUI perspective = (DesignPerspectiveUI) info.getReference();
					if (perspective != null) return perspective.getContextMenuActions(selElm, selElmUI);
				}
			}
		}
		return (Action[]) contextActions.toArray(new Action[contextActions.size()]);
	}

	void enableDisableActions() {
		IDesignElement selElm = explorer.getSelectedElement();
		WorkSpace wsp = getWorkSpace(selElm);
		if (wsp != null) {
			selElm = explorer.getSelectedElement();
			designElementWindow.getDesignElementUI();
		}
	}

	/**
	 * Created lazily and reused, so the last directory persists between dialogs. It starts in the
	 * process working directory.
	 */
	private JFileChooser getFileChooser() {
		if (chooser == null) {
			chooser = new JFileChooserExt();
			chooser.setMultiSelectionEnabled(false);
			chooser.setSelectedFile(new File(""));
			chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
		}
		return chooser;
	}

	/**
	 * Clears filters first so filters from earlier dialogs do not pile up. With extensions
	 * {"wsp"}, one wsp filter is added and made active. Any mode other than SAVE_DIALOG is set up
	 * as an open dialog, and null extensions leave only the default filters.
	 */
	public JFileChooser getFileChooser(int mode, String title, String[] extensions) {
		JFileChooser chooser = getFileChooser();
		chooser.resetChoosableFileFilters();
		switch (mode) {
		case JFileChooser.SAVE_DIALOG:
			chooser.setDialogType(JFileChooser.SAVE_DIALOG);
			chooser.setDialogTitle(title);
			break;
		case JFileChooser.OPEN_DIALOG:
		default:
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			chooser.setDialogTitle(title);
			break;
		}
		if (extensions != null) {
			ExtensionFileFilter defaultFilter = null;
			for (int i = 0; i < extensions.length; i++) {
				String extension = extensions[i];
				ExtensionFileFilter filter = new ExtensionFileFilter(extension);
				if (i == 0) defaultFilter = filter;
				chooser.addChoosableFileFilter(filter);
			}
			if (defaultFilter != null) {
				chooser.setFileFilter(defaultFilter);
			}
			return chooser;
		} else {
			return chooser;
		}
	}

	/**
	 * Prefers the selected file's own extension. For "plan" chosen while the wsp filter is active,
	 * the filter supplies "wsp"; if there is neither, it returns null.
	 */
	private String getSelectedFileType(JFileChooser chooser) {
		String pathName = chooser.getSelectedFile().getAbsolutePath();
		String type = ExtensionFileFilter.getExtension(new SafeFile(pathName));
		if (type == null) {
			FileFilter filter = chooser.getFileFilter();
			if (filter instanceof ExtensionFileFilter) {
				type = ((ExtensionFileFilter) filter).getExtension();
			}
		}
		return type;
	}

	IOutputTab getOutputTab() {
		return mainWindow.getOutputTab();
	}

	/**
	 * Runs the task off the calling thread. The wait cursor is cleared in finally, so it resets
	 * even if the task throws.
	 */
	void invokeInThread(final Runnable toRun) {
		Thread th = new Thread() {
			public void run() {
				mainWindow.showWaitCursor(true);
				yield();
				try {
					toRun.run();
				} finally {
					mainWindow.showWaitCursor(false);
				}
			}
		};
		th.start();
	}

	/**
	 * Output and error streams are the same output-tab writer, so both appear in one tab.
	 */
	PrintWriter getOutputStream() {
		PrintWriter outputStream = getOutputTab().getAsWriter();
		return outputStream;
	}

	PrintWriter getErrorStream() {
		PrintWriter outputStream = getOutputTab().getAsWriter();
		return outputStream;
	}

	/**
	 * Returns null when the dialog is cancelled. Otherwise the new workspace starts read-write and
	 * goes through the creation hook.
	 */
	WorkSpace onCreateNewWorkSpace() {
		String name = JOptionPane.showInputDialog(frame, "Enter WorkSpace Name", "New workSpace",
				JOptionPane.QUESTION_MESSAGE);
		if (name != null) {
			WorkSpace wsp = new WorkSpace(name);
			wsp.setReadWriteState(ReadWriteEnum.READ_WRITE);
			onWorkSpaceCreated(wsp);
			return wsp;
		}
		return null;
	}

	WorkSpace onOpenWorkSpace() {
		String[] extensions = new String[] { "wsp" };
		JFileChooser chooser = getFileChooser(JFileChooser.OPEN_DIALOG, "Open WorkSpace", extensions);
		// Clears any file left selected by an earlier dialog so nothing stale is prefilled.
		chooser.setSelectedFile(new File(""));
		if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
			String pathName = chooser.getSelectedFile().getAbsolutePath();
			return openWorkSpaceAfterCleanup(pathName);
		} else {
			return null;
		}
	}

	WorkSpace openWorkSpaceAfterCleanup(String pathName) {
		// JFileChooser uses a file's parent when given a file, so the next dialog opens in the
		// folder of this workspace.
		getFileChooser().setCurrentDirectory(new File(pathName));
		return openWorkSpace(pathName);
	}

	/**
	 * Returns true when no workspace is selected, since there is nothing to save. Returns false on
	 * cancel, a declined overwrite or a failed write. Errors are shown here rather than thrown.
	 */
	boolean onSaveAsWorkSpace() {
		WorkSpace wsp = getWorkSpace();
		if (wsp == null) return true;
		String initialFileName = wsp.getFileName();
		String[] extensions = new String[] { "wsp" };
		JFileChooser chooser = getFileChooser(JFileChooser.SAVE_DIALOG, "Save WorkSpace As", extensions);
		if (initialFileName != null) {
			chooser.setSelectedFile(new File(initialFileName));
		} else {
			chooser.setSelectedFile(new File(""));
		}
		if (chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
			String pathName = chooser.getSelectedFile().getAbsolutePath();
			// The suffix test is case-sensitive: "plan" becomes "plan.wsp", and "plan.WSP" becomes
			// "plan.WSP.wsp". The overwrite check below uses this final name.
			if (!pathName.endsWith(".wsp")) pathName = pathName + ".wsp";
			if (new File(pathName).exists()) {
				int response = JOptionPane.showConfirmDialog(frame,
						"The specified file already exists. Would you like to overwrite it?", "File Exists",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (response == JOptionPane.NO_OPTION || response == JOptionPane.CLOSED_OPTION) return false;
			}
			try {
				saveWorkSpace(wsp, pathName);
				return true;
			} catch (SerialException e) {
				DetailMessagePane.showDetailErrorMessage(frame, "Unable to save workspace\n" + e.getMessage(),
						"Save Error", e);
			} catch (IOException e) {
				DetailMessagePane.showDetailErrorMessage(frame, "Unable to save workspace\n" + e.getMessage(),
						"Save Error", e);
			}
			return false;
		}
		return false;
	}

	/**
	 * Saves in place when the workspace already has a file, and otherwise falls back to Save As.
	 * Returns true when no workspace is selected.
	 */
	boolean onSaveWorkSpace() {
		WorkSpace wsp = getWorkSpace();
		if (wsp != null) {
			String fileName = wsp.getFileName();
			if (fileName != null) {
				try {
					saveWorkSpace(wsp, fileName);
					return true;
				} catch (SerialException e) {
					DetailMessagePane.showDetailErrorMessage(frame, "Unable to save workspace\n" + e.getMessage(),
							"Save Error", e);
				} catch (IOException e) {
					DetailMessagePane.showDetailErrorMessage(frame, "Unable to save workspace\n" + e.getMessage(),
							"Save Error", e);
				}
				return false;
			}
			if (!onSaveAsWorkSpace()) return false;
		}
		return true;
	}

	/**
	 * Display name used when registering: the file path once saved, otherwise the workspace's own
	 * name.
	 */
	public String getActiveElementName(IDesignElement root) {
		if (root instanceof WorkSpace) {
			WorkSpace workSpace = (WorkSpace) root;
			String fileName = workSpace.getFileName();
			if (fileName == null) fileName = workSpace.getName();
			return fileName;
		}
		return null;
	}

	public DesignPerspective.Entity getEntity(String name) {
		if (name.equals(workSpaceEntity.getName()))
			return workSpaceEntity;
		else
			return null;
	}

	/**
	 * Each child whose reference is a perspective saves its own element first, and its stored name
	 * is refreshed so the file records current names. The workspace file is written even when a
	 * child fails to save; such failures show only in the status text.
	 */
	void saveWorkSpace(WorkSpace wsp, String fileName) throws IOException, SerialException {
		if (wsp == null) return;
		boolean success = true;
		for (int i = 0; i < wsp.getChildCount(); i++) {
			IDesignElement wspElm = wsp.getChild(i);
			WorkSpace.ElementInfo elmInfo = wsp.getElementInfo(wspElm);
			Object reference = elmInfo.getReference();
			if (reference instanceof DesignPerspectiveUI) {
				DesignPerspectiveUI perspective = (DesignPerspectiveUI) reference;
				boolean elmSaved = perspective.onSave(elmInfo.getElement());
				// Acts as a logical AND: once any child fails, success stays false.
				success = success ? elmSaved : success;
				elmInfo.setElementName(perspective.getActiveElementName(wspElm));
			}
		}
		// Write to a temp file first, then replace the target file
		File tempFile = File.createTempFile("temp", "wsp", new SafeFile(fileName).getParentFile());
		// The temp file sits in the target's own folder. If writing throws, the old target has not
		// yet been deleted and stays intact.
		try {
			SerializationContext cxt = createSerializationContext0();
			saveWorkSpaceFile(wsp, tempFile.getPath(), cxt);
			// The target is deleted before the rename. The file name is recorded only after the
			// rename succeeds, and a failed rename is reported as an IOException.
			new SafeFile(fileName).delete();
			if (tempFile.renameTo(new SafeFile(fileName))) {
				wsp.setFileName(fileName);
				if (success)
					mainWindow.setStatusText("WorkSpace saved.");
				else
					mainWindow.setStatusText("Unable to save WorkSpace.");
			} else {
				throw new IOException(MESG_SAVE_ERROR);
			}
		} finally {
			// A temp file left behind by a failure is removed when the JVM exits.
			if (tempFile.exists()) tempFile.deleteOnExit();
		}
	}

	static final String MESG_SAVE_ERROR = "Error saving workspace";

	static final String MESG_OPEN_ERROR = "Error opening cartridge file";

	/**
	 * Clears the output tab, reads into a fresh read-write workspace, records the file name and
	 * publishes it in the JVM-wide "workspace.filename" property. Each child stored as a
	 * ReferenceElement is then resolved through the other perspectives. Every failure is shown to
	 * the user and turned into a null return.
	 */
	WorkSpace openWorkSpace(final String fileName) {
		try {
			getOutputTab().clear();
			SerializationContext cxt = createSerializationContext0();
			WorkSpace wsp = new WorkSpace("New");
			wsp.setReadWriteState(ReadWriteEnum.READ_WRITE);
			wsp = openWorkSpaceFile(wsp, fileName, cxt);
			wsp.setFileName(fileName);
			System.setProperty("workspace.filename", fileName);
			onWorkSpaceOpened(wsp);
			for (int i = 0; i < wsp.getChildCount(); i++) {
				IDesignElement wspElm = wsp.getChild(i);
				WorkSpace.ElementInfo elmInfo = wsp.getElementInfo(wspElm);
				if (elmInfo != null && elmInfo.getElement() instanceof WorkSpace.ReferenceElement)
					openReferenceElementByName(wsp, elmInfo);
			}
			return wsp;
		} catch (FileNotFoundException e) {
			DetailMessagePane.showDetailErrorMessage(frame, "Error opening cartridge file. File not found\n",
					"Catridge Open Error", e);
			return null;
		} catch (IOException e) {
			log.info(MESG_OPEN_ERROR, e);
			DetailMessagePane.showDetailErrorMessage(frame, "Error opening cartridge file.\n" + e.getClass().getName()
					+ ": " + e.getMessage(), "Open Error", e);
			return null;
		} catch (SerialException e) {
			log.info(MESG_OPEN_ERROR, e);
			DetailMessagePane.showDetailErrorMessage(frame, "Error opening cartridge file.\n" + e.getClass().getName()
					+ ": " + e.getMessage(), "Open Error", e);
			return null;
		} catch (ClassNotFoundException e) {
			log.info(MESG_OPEN_ERROR, e);
			DetailMessagePane.showDetailErrorMessage(frame, "Error opening cartridge file.\n" + e.getClass().getName()
					+ ": " + e.getMessage(), "Open Error", e);
			return null;
		} catch (Exception e) {
			log.info(MESG_OPEN_ERROR, e);
			if (e.getMessage() == null) {
				DetailMessagePane.showDetailErrorMessage(
						frame,
						"Error opening cartridge file. The cartridge format may not be compatible.\n."
								+ e.getClass().getName() + ": " + e.getMessage(), "Open Error", e);
			} else {
				DetailMessagePane.showDetailErrorMessage(
						frame,
						"Error opening cartridge file. The cartridge format may not be compatible.\n"
								+ e.getClass().getName() + ": " + e.getMessage(), "Open Error", e);
			}
			return null;
		}
	}

	/**
	 * Bound to one perspective and entity; firing it opens an existing element of that kind into
	 * the selected workspace.
	 */
	static class AddExistingAction extends ExtendedAction {
		DesignPerspectiveUI perspective;

		DesignPerspective.Entity name;

		final WorkSpacePerspective owner;

		AddExistingAction(WorkSpacePerspective owner, String label, DesignPerspectiveUI perspective,
				DesignPerspective.Entity name) {
			super(label, "/images/open_24.gif");
			this.owner = owner;
			setMnemonic('O');
			setAccelerator("ctrl O");
			setDescription("Open existing " + name);
			this.perspective = perspective;
			this.name = name;
		}

		public void actionPerformed(ActionEvent e) {
			owner.onOpen(perspective, name);
		}
	}

	/**
	 * Bound to one perspective and entity; firing it has that perspective create a new element and
	 * adds it to the selected workspace.
	 */
	static class AddNewAction extends ExtendedAction {
		DesignPerspectiveUI perspective;

		DesignPerspective.Entity name;

		final WorkSpacePerspective owner;

		AddNewAction(WorkSpacePerspective owner, String label, DesignPerspectiveUI perspective,
				DesignPerspective.Entity name) {
			super(label, "/images/new_24.gif");
			this.owner = owner;
			setDescription("Create a new " + name);
			this.perspective = perspective;
			this.name = name;
		}

		public void actionPerformed(ActionEvent e) {
			owner.onCreate(perspective, name);
		}

	}

	/**
	 * Hook called after a workspace is read; it does nothing here.
	 */
	void onWorkSpaceOpened(WorkSpace cat) {
	}

	/**
	 * Hook called after a new workspace is named; it does nothing here.
	 */
	void onWorkSpaceCreated(WorkSpace cat) {
	}

	/**
	 * Climbs parents until the parent is the selected workspace and returns that direct child.
	 * With workspace W containing map M containing field F, starting at F gives M. It returns null
	 * if the chain ends first.
	 */
	IDesignElement getPerspectiveRootElement(IDesignElement elm) {
		WorkSpace wsp = getWorkSpace();
		while (elm != null) {
			IDesignElement parent = elm.getParent();
			if (parent == wsp)
				return elm;
			else
				elm = parent;
		}
		return null;
	}

	/**
	 * Returns null when no workspace is selected. Otherwise it returns the workspace's record for
	 * the top-level element that contains elm.
	 */
	WorkSpace.ElementInfo getElementRootInfo(IDesignElement elm) {
		IDesignElement root = getPerspectiveRootElement(elm);
		WorkSpace wsp = getWorkSpace();
		if (wsp == null) return null;
		WorkSpace.ElementInfo info = wsp.getElementInfo(root);
		return info;
	}

	/**
	 * Returns the given context unchanged unless the selection lies under an element owned by
	 * another perspective.
	 */
	public DesignUIContext getDesignUIContext(IDesignElement selElm, final DesignUIContext cxt) {
		WorkSpace.ElementInfo info = getElementRootInfo(selElm);
		if (info != null) {
			DesignPerspectiveUI perspective = (DesignPerspectiveUI) info.getReference();
			if (perspective != null) {
				return perspective.getDesignUIContext(selElm, cxt);
			}
		}
		return cxt;
	}

	/**
	 * Does nothing unless the element lies under a registered top-level element of the selected
	 * workspace.
	 */
	public void prepareForExport(IDesignElement selElm) {
		WorkSpace.ElementInfo info = getElementRootInfo(selElm);
		if (info != null) {
			DesignPerspectiveUI perspective = (DesignPerspectiveUI) info.getReference();
			perspective.prepareForExport(selElm);
		}
	}

	private JMenuItem createMenuItem(Action act) {
		return ExtendedAction.createMenuItem(act, null);
	}

	/**
	 * Reads using the "xml" serializer. If none is registered, a dialog is shown and the workspace
	 * is returned as passed in, without being read.
	 */
	WorkSpace openWorkSpaceFile(WorkSpace wsp, String pathName, SerializationContext cxt)
			throws IOException, SerialException,
			ClassNotFoundException {
		DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
		DesignElementSerial serializer = serialManager.getDesignElementSerializer(wsp, "xml");
		if (serializer != null) {
			serializer.read(wsp, pathName, cxt);
		} else {
			DetailMessagePane.showDetailErrorMessage(frame, "Unable to import from " + pathName
					+ ". No serializer for the specified type.", "Import Error");
		}
		return wsp;
	}

	/**
	 * A missing serializer both shows a dialog and throws, so saveWorkSpace never replaces the
	 * target.
	 */
	WorkSpace saveWorkSpaceFile(WorkSpace wsp, String pathName, SerializationContext cxt) throws IOException,
			SerialException {
		DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
		DesignElementSerial serializer = serialManager.getDesignElementSerializer(wsp, "xml");
		if (serializer != null) {
			serializer.write(wsp, pathName, cxt);
		} else {
			DetailMessagePane.showDetailErrorMessage(frame, "Unable to save from " + pathName
					+ ". No serializer for the specified type.", "Import Error");
			throw new IOException(MESG_SAVE_ERROR);
		}
		return wsp;
	}

	/**
	 * The owning perspective is found from the explorer selection, not from elm. When the
	 * selection is not under a registered element, this perspective's own context is used.
	 */
	public SerializationContext createSerializationContext(IDesignElement elm) {
		IDesignElement selElement = explorer.getSelectedElement();
		WorkSpace.ElementInfo info = getElementRootInfo(selElement);
		if (info != null) {
			DesignPerspective perspective = (DesignPerspective) info.getReference();
			if (perspective != null) {
				return perspective.createSerializationContext(elm);
			}
		}
		return createSerializationContext0();
	}

	/**
	 * Ties the context to the designer and routes both of its streams to the output tab.
	 */
	private SerializationContext createSerializationContext0() {
		SerializationContextImpl cxt = new SerializationContextImpl(designer, getOutputStream(), getErrorStream());
		return cxt;
	}

	/**
	 * Perspectives are asked in registration order. A perspective that claims the name but returns
	 * null or throws lets the search continue. The first element opened replaces the placeholder
	 * in the workspace, and the method returns false if none succeeds.
	 */
	public boolean openReferenceElementByName(WorkSpace wsp, WorkSpace.ElementInfo elmInfo) {
		String elmName = elmInfo.getElementName();
		List perspectives = application.getPerspectives();
		Iterator it = perspectives.iterator();
		while (it.hasNext()) {
			DesignPerspective perspective = (DesignPerspective) it.next();
			if (perspective == this) continue;
			DesignPerspective.Entity type = perspective.getOpenableElement(elmName);
			if (type != null) {
				IDesignElement openedElement = null;
				try {
					openedElement = perspective.onOpen(null, type, elmName);
				} catch (Throwable e) {
					DetailMessagePane.showDetailErrorMessage(frame, "Unexpected error while opening document.",
							"Open Error", e);
				}
				if (openedElement != null) {
					String openedName = perspective.getActiveElementName(openedElement);
					wsp.replaceReference(elmInfo.getElement(), openedElement, openedName, perspective);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Stops at the first perspective that claims the name and returns its result, even if opening
	 * then fails.
	 */
	public boolean openElementByName(String name) {
		List perspectives = application.getPerspectives();
		Iterator it = perspectives.iterator();
		while (it.hasNext()) {
			DesignPerspective perspective = (DesignPerspective) it.next();
			if (perspective == this) continue;
			DesignPerspective.Entity type = perspective.getOpenableElement(name);
			if (type != null) {
				return onOpen(perspective, type, name);
			}
		}
		return false;
	}

	/**
	 * Fires the directory-mount flow on the owning perspective.
	 */
	static class MountDirectoryAction extends ExtendedAction {
		final WorkSpacePerspective owner;

		MountDirectoryAction(WorkSpacePerspective owner) {
			super("Mount Directory", "/images/directory.gif");
			this.owner = owner;
		}

		public void actionPerformed(ActionEvent e) {
			owner.OnMountDirectory();
		}
	}

	/**
	 * Caches the String class after the first lookup for the reflective constructor call below.
	 */
	static Class stringClass;

	/**
	 * Uses its own directory-only chooser so the shared chooser's mode and folder stay untouched.
	 * It builds the element type registered as "DirectoryFileElement" through its String
	 * constructor, passing the chosen absolute path. The new element is added to the selected
	 * workspace, then shown, selected and expanded.
	 */
	private void OnMountDirectory() {
		WorkSpace wsp = getWorkSpace();
		if (wsp != null) {
			JFileChooser chooser;
			chooser = new JFileChooserExt();
			chooser.setMultiSelectionEnabled(false);
			chooser.setSelectedFile(new File(""));
			chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
				String pathName = chooser.getSelectedFile().getAbsolutePath();
				try {
					Designer.DesignElementInfo elmInfo = designer.getDesignElementInfo("DirectoryFileElement");
					Class cls = elmInfo.getClassObject();
					Constructor cons = cls.getConstructor(new Class[] { stringClass == null ? (stringClass = Class
							.forName("java.lang.String")) : stringClass });
					IDesignElement dde = (IDesignElement) cons.newInstance(new Object[] { pathName });
					wsp.addChildElement(dde);
					explorer.updateNode(wsp, false);
					explorer.select(dde);
					explorer.expand(dde);
				} catch (Exception e) {
				}
			}
		}
	}
}
