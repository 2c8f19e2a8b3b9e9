package com.ixnodor.transform.design.ui;
import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.DesignerTaskList;
import com.ixnodor.transform.design.DesignerTaskListImpl;
import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.app.DesignPerspectiveUI;
import com.ixnodor.transform.design.app.Notification;
import com.ixnodor.transform.design.app.NotificationManager;
import com.ixnodor.transform.design.app.ext.DesignElementModificationListener;
import com.ixnodor.transform.design.app.ext.DesignElementSelectionListener;
import com.ixnodor.transform.design.app.ext.DesignElementSelectionListenerExt;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.app.impl.IApplicationImpl;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JRootPanel;
import com.ixnodor.transform.swing.JStatusBar;
import com.ixnodor.transform.swing.PopupDialog;
import com.ixnodor.transform.swing.StatusTextDisplayer;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.UIWork;
import com.ixnodor.transform.swing.UIWorker;
import com.ixnodor.transform.swing.osx.OSXAdapter;
import com.ixnodor.transform.util.AbstractTask;
import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.NoOpTaskDisplayer;
import com.ixnodor.transform.util.Task;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * Root panel of a designer window. It owns drag-and-drop of files onto the frame, background
 * tasks, notification popups and dispatch of selection and modification events.
 */
public class DesignerPanel extends JRootPanel implements DesignerUIComponent, StatusTextDisplayer
{
	private static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");

	private ActionToolBar toolbar;
	private JStatusBar statusBar;

	private Frame rootFrame = null;
	private DesignerHost designerHost;

	DesignerTaskList designerTaskList = new DesignerTaskListImpl();

	/**
	 * Shared between the event thread and worker threads: tasks are added in addBackgroundTask and
	 * removed when their worker ends.
	 */
	List backgroundTasks = Collections.synchronizedList(new ArrayList());

	private DesignerController controller;
	private IApplicationImpl application;

	GlobalTaskDisplayer globalTaskDisplayer = new GlobalTaskDisplayer(this);

	/**
	 * The first filter, "All Supported Files", gathers the extensions of every openable element
	 * type. Each openable type also gets its own filter named after its entity. With no
	 * perspectives, only the empty "All Supported Files" filter is returned.
	 */
	private List getOpenFilters(List p_perspectives)
	{
		List filters = new ArrayList();
		ExtensionFileFilter allFilters = new ExtensionFileFilter();
		allFilters.setDescription("All Supported Files");
		filters.add(allFilters);
		for (Iterator iterator = p_perspectives.iterator(); iterator.hasNext();)
		{
			DesignPerspectiveUI perspective = (DesignPerspectiveUI) iterator.next();
			DesignPerspective.ElementInfo[] elementInfos = perspective.getElementInfos();
			for (int i = 0; i < elementInfos.length; i++)
			{
				DesignPerspective.ElementInfo elementInfo = elementInfos[i];
				if (elementInfo.canOpen())
				{
					String[] fileExtensions = elementInfo.getFileExtensions();
					DesignPerspective.Entity entity = elementInfo.getEntity();
					ExtensionFileFilter filter = new ExtensionFileFilter(fileExtensions);
					filter.setDescription(entity.getName());
					allFilters.addExtensions(fileExtensions);
					filters.add(filter);
				}
			}
		}
		return filters;
	}

	boolean hasMatchingPerspective(String elmName)
	{
		List perspectives = controller.getPerspectives();
		for (Iterator iterator = perspectives.iterator(); iterator.hasNext();)
		{
			DesignPerspectiveUI perspective = (DesignPerspectiveUI) iterator.next();
			DesignPerspective.Entity type = perspective.getOpenableElement(elmName);
			if (type != null)
			{
				return true;
			}
		}
		return false;
	}

	public boolean openElementByName(String elmName, String entityName)
	{
		List perspectives = controller.getPerspectives();
		for (Iterator iterator = perspectives.iterator(); iterator.hasNext();)
		{
			DesignPerspectiveUI perspective = (DesignPerspectiveUI) iterator.next();
			DesignPerspective.ElementInfo[] elementInfos = perspective.getElementInfos();
			for (int i = 0; i < elementInfos.length; i++)
			{
				DesignPerspective.ElementInfo elementInfo = elementInfos[i];
				DesignPerspective.Entity entity = elementInfo.getEntity();
				// Matches on entity name alone, without checking canOpen; the first match in
				// perspective order wins.
				if (entityName.equals(entity.getName()))
				{
					onOpen(perspective, entity, elmName);
					return true;
				}
			}
		}
		return false;
	}

	public void addBackgroundTask(final Task task)
	{
		// The task is listed and the display refreshed before the worker starts, so the task is
		// visible while it runs.
		backgroundTasks.add(task);
		updateBackgroundTask();
		UIWorker worker = new UIWorker(new UIWork()
		{
			@Override
			public Object construct()
			{
				try
				{
					Object result = task.run(new NoOpTaskDisplayer());
					return result;
				}
				catch (Exception e)
				{
					log.debug("Task " + task.toString() + " failed", e);
					// The failure dialog is shown on the event thread because construct runs on
					// the worker thread. The task then yields null.
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							DetailMessagePane.showDetailErrorMessage(DesignerPanel.this, e.getMessage(), "Error", e);
						}
					});
				}
				finally
				{
					// If it fails, we still need to remove the task
					backgroundTasks.remove(task);
					// This runs on the worker thread, so backgroundTasks is a synchronized list.
					updateBackgroundTask();
				}
				return null;
			}

			@Override
			public void finished()
			{
				// nothing to do
			}
		});
		if (task instanceof AbstractTask)
		{
			worker.setName(((AbstractTask) task).getTaskGroup());
		}
		if (task instanceof AbstractTask)
		{
			globalTaskDisplayer.handleTask(task);
		}
		worker.start();
	}
	
	private void updateBackgroundTask()
	{
		globalTaskDisplayer.updateBackgroundTask();
	}

	/**
	 * Opens the element through the first perspective that accepts the name. It always returns
	 * null, and shows an error dialog when no perspective accepts the name.
	 */
	public IDesignElement openElementByName(String elmName)
	{
		List perspectives = controller.getPerspectives();
		for (Iterator iterator = perspectives.iterator(); iterator.hasNext();)
		{
			DesignPerspectiveUI perspective = (DesignPerspectiveUI) iterator.next();
			DesignPerspective.Entity type = perspective.getOpenableElement(elmName);
			if (type != null)
			{
				onOpen(perspective, type, elmName);
				return null;
			}
		}
		DetailMessagePane.showDetailErrorMessage(getFrameWindow(), "Unable to open " + elmName, "Open Error");
		return null;
	}	
	
	public IApplication openNewFrame()
	{
		DesignerPanel newPanel = designerHost.openNewFrame();
		showFrame(newPanel);
		return newPanel.getApplication();
	}
	
	public IDesignElement openFileElement(FileElement fileElement, boolean showEditor)
	{
		DesignPerspective perspective = getPerspective(fileElement);
		return perspective.openFileElement(fileElement, showEditor);
	}

	public boolean canOpenElementByName(String elmName)
	{
		List perspectives = controller.getPerspectives();
		for (Iterator iterator = perspectives.iterator(); iterator.hasNext();)
		{
			DesignPerspective perspective = (DesignPerspective) iterator.next();
			DesignPerspective.Entity type = perspective.getOpenableElement(elmName);
			if (type != null)
			{
				return true;
			}
		}
		return false;
	}

	private DropTarget dropTarget = null;
	private DropTarget dropTarget2 = null;
	DropListener dropTargetListener;

	void exitDragDrop()
	{
		// Both targets are created together in initDragDrop, so checking dropTarget also covers
		// dropTarget2.
		if (dropTargetListener != null && dropTarget != null)
		{
			dropTarget.removeDropTargetListener(dropTargetListener);
			dropTarget2.removeDropTargetListener(dropTargetListener);
		}
		dropTarget = null;
		dropTarget2 = null;
		dropTargetListener = null;
	}

	private void initDragDrop()
	{
		dropTargetListener = new DropListener();
		// rootFrame must be a JFrame when set. With no frame, the listener exists but nothing is
		// registered.
		if(rootFrame != null)
		{
			dropTarget = new DropTarget(rootFrame, dropTargetListener);
			// Root pane should support drop also.
			dropTarget2 = new DropTarget(((JFrame) rootFrame).getRootPane(), dropTargetListener);
		}
	}

	class DropListener implements DropTargetListener
	{

		boolean isAcceptableFlavorSupported(DropTargetDragEvent e)
		{
			return e.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
		}

		/**
		 * Called while a drag operation is ongoing, when the mouse
		 * pointer enters the operable part of the drop site for the
		 * <code>DropTarget</code> registered with this
		 * listener.
		 */
		public void dragEnter(DropTargetDragEvent dtde)
		{
			if (isAcceptableFlavorSupported(dtde))
			{
				dtde.acceptDrag(dtde.getDropAction());
			}
			else
			{
				dtde.rejectDrag();
			}
		}

		/**
		 * Called when a drag operation is ongoing, while the pointer is within
		 * the operable part of the drop site for the <code>DropTarget</code>
		 * registered with this listener.
		 */
		public void dragOver(DropTargetDragEvent dtde)
		{
			if (isAcceptableFlavorSupported(dtde))
			{
				dtde.acceptDrag(dtde.getDropAction());
			}
			else
			{
				dtde.rejectDrag();
			}
		}

		/**
		 * Called if the user has modified
		 * the current drop gesture.
		 */
		public void dropActionChanged(DropTargetDragEvent dtde)
		{
		}

		/**
		 * Called while a drag operation is ongoing, when the mouse pointer has
		 * exited the operable part of the drop site for the
		 * <code>DropTarget</code> registered with this listener.
		 */
		public void dragExit(DropTargetEvent dte)
		{
		}

		/**
		 * Called when the drag operation has terminated with a drop on
		 * the operable part of the drop site for the <code>DropTarget</code>
		 * registered with this listener.
		 * <p>
		 * This method is responsible for undertaking
		 * the transfer of the data associated with the
		 * gesture. The <code>DropTargetDropEvent</code>
		 * provides a means to obtain a <code>Transferable</code>
		 * object that represents the data object(s) to
		 * be transferred.<P>
		 * From this method, the <code>DropTargetListener</code>
		 * shall accept or reject the drop via the
		 * acceptDrop(int dropAction) or rejectDrop() methods of the
		 * <code>DropTargetDropEvent</code> parameter.
		 * <P>
		 * Subsequent to acceptDrop(), but not before,
		 * <code>DropTargetDropEvent</code>'s getTransferable()
		 * method may be invoked, and data transfer may be
		 * performed via the returned <code>Transferable</code>'s
		 * getTransferData() method.
		 * <P>
		 * At the completion of a drop, an implementation
		 * of this method is required to signal the success/failure
		 * of the drop by passing an appropriate
		 * <code>boolean</code> to the <code>DropTargetDropEvent</code>'s
		 * dropComplete(boolean success) method.
		 * <P>
		 * Note: The data transfer should be completed before the call to the
		 * <code>DropTargetDropEvent</code>'s dropComplete(boolean success) method.
		 * After that, a call to the getTransferData() method of the
		 * <code>Transferable</code> returned by
		 * <code>DropTargetDropEvent.getTransferable()</code> is guaranteed to
		 * succeed only if the data transfer is local; that is, only if
		 * <code>DropTargetDropEvent.isLocalTransfer()</code> returns
		 * <code>true</code>. Otherwise, the behavior of the call is
		 * implementation-dependent.
		 * <P>
		 * @param dtde the <code>DropTargetDropEvent</code>
		 */
		public void drop(DropTargetDropEvent dtde)
		{
			log.debug("Dropped " + dtde);
			Transferable trans = dtde.getTransferable();
			try
			{
				if (trans.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
				{
					dtde.acceptDrop(dtde.getDropAction());
					// Copy the data so that it is still usable after the drop has completed.
					List list = new ArrayList((List)trans.getTransferData(DataFlavor.javaFileListFlavor));
					// The file list is copied first, because the transferred data is only
					// guaranteed to be readable before dropComplete.
					dtde.dropComplete(true);
					// Opening is deferred to the event thread so the drop call returns before any
					// editor or dialog work starts.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							openFiles(list);
						}
					});
				}
				else
				{
					dtde.rejectDrop();
				}
			}
			catch (Exception exc)
			{
				DesignerPanel.this.getToolkit().beep();
				exc.printStackTrace();
			}
		}
	}

	private void openFiles(List p_list)
	{
		// Only the first openable file is opened and the loop then stops. Each unopenable file
		// before it gets its own error dialog.
		for(ListIterator iterator = p_list.listIterator(); iterator.hasNext();)
		{
			File file = (File) iterator.next();
			String path = file.getAbsolutePath();
			if(canOpenElementByName(path))
			{
				openElementByName(path);
				break;
			}
			DetailMessagePane.showMessageDialog(this, "Cannot open file " + path, "Unsupported File Type", JOptionPane.ERROR_MESSAGE, null);
		}
	}

	public void fireSelectionChanged(IDesignElement newSelection, DesignElementNode designElementNode)
	{
		for (int i = 0; i < selectionListeners.size(); i++)
		{
			Object ol = selectionListeners.get(i);
			DesignElementSelectionListener listener = (DesignElementSelectionListener) ol;
			// Extended listeners also receive the tree node; plain listeners get only the
			// selection.
			if (listener instanceof DesignElementSelectionListenerExt)
			{
				DesignElementSelectionListenerExt designElementSelectionListenerExt = (DesignElementSelectionListenerExt) listener;
				designElementSelectionListenerExt.selectionChanged(newSelection, designElementNode);
			}
			else
			{
				listener.selectionChanged(newSelection);
			}
		}
	}

	public void fireDesignElementModified(IDesignElement designElement)
	{
		// The element is marked modified and the title updated before listeners run, so they
		// observe the modified state.
		designElement.setNodeModified(true);
		updateTitle();
		for (int i = 0; i < selectionListeners.size(); i++)
		{
			Object o = selectionListeners.get(i);
			// Only listeners in the selection list that also implement
			// DesignElementModificationListener are told about modifications.
			if(o instanceof DesignElementModificationListener)
			{
				DesignElementModificationListener listener = (DesignElementModificationListener) o;
				listener.selectionModified(designElement);
			}
		}
		// Explorer Panel
		IExplorerWindow explorer = getExplorer();
		if(explorer != null)
		{
			Component component = explorer.getPrimaryComponent();
			// updateUI makes the explorer tree refresh its nodes so the changed element shows its
			// new state.
			if(component instanceof JTree)
			{
				((JTree) component).updateUI();
			}
		}
	}

	public void addNotification(Notification notification)
	{
		NotificationManager notificationManager = NotificationManager.getInstance();
		notificationManager.add(notification);
		if(notification.isShowAsPopup())
		{
			showNotification(notification);
		}
		// Notifications are saved after every add, whether or not a popup was shown.
		notificationManager.save();
	}

	public NotificationManager getNotificationManager()
	{
		return NotificationManager.getInstance();
	}

	private void showNotification(Notification notification)
	{
		NotificationPanel notificationPanel = new NotificationPanel(application, notification);

		showAnimatedPopup(getFrameWindow(), notificationPanel, 0.90F, 500, true);
	}

	private void showNotifications()
	{
		NotificationManager notificationManager = NotificationManager.getInstance();
		NotificationsPanel notificationsPanel = new NotificationsPanel(application, notificationManager);
		notificationsPanel.setBorder(new LineBorder(Color.darkGray));

		int nSize = notificationManager.getNotificationList().size();
		// The popup animation lasts 300 ms per notification, capped at 800 ms: 2 notifications
		// give 600 ms, 3 or more give 800 ms, and none gives 0.
		int nTime = Math.min(nSize * 300, 800);

		showAnimatedPopup(getFrameWindow(), notificationsPanel, 0.95F, nTime, false);
	}

	private void addDummyNotification(NotificationManager notificationManager)
	{
		Notification notification = new Notification("Dummy Message", "<html><body>Specified the insets for the laid out container. The gaps before/after the first/last column/row overrides these layout<body></html>");
		notification.setIcon(ImageUtils.getImage("/images/volante32.png", this));

		showNotification(notification);
	}

	public void showAnimatedPopup(Frame parentFrame, JComponent component, float opacity, int time, boolean showCloseButton)
	{
		showAnimatedPopup(parentFrame, component, opacity, time, showCloseButton, true);
	}

	public void showAnimatedPopup(Frame parentFrame, JComponent component, float opacity, int time, boolean showCloseButton, boolean showFromBottom)
	{
		// Read before the new dialog is built; when non-null, the bottom layout stacks the new
		// popup above this point.
		Point lastPopupDialogLocation = PopupDialog.getLastPopupDialogLocation();

		PopupDialog popupDialog = new PopupDialog(parentFrame, component);
		popupDialog.setRounded(true);
		SwingUtils.setOpacity(popupDialog, opacity);
		popupDialog.pack();
		Dimension preferredSize = popupDialog.getPreferredSize();
		popupDialog.setSize((int) preferredSize.width, (int) preferredSize.height);
		popupDialog.pack();

		popupDialog.setShowCloseButton(showCloseButton);
		// A popup with a close button closes itself after 15000 ms; one without closes when it
		// loses focus.
		if(showCloseButton)
		{
			popupDialog.setAutoCloseTime(15000);
		}
		popupDialog.setCloseOnLostFocus(showCloseButton == false);

		if(showFromBottom)
		{
			Rectangle rectangle = getBottomPopupLocation(lastPopupDialogLocation, popupDialog);
			SwingUtils.animateSize(popupDialog, rectangle.x, rectangle.y, rectangle.width, rectangle.height, rectangle.x, rectangle.y + rectangle.height, rectangle.width, rectangle.height, 12, time);
		}
		else
		{
			Rectangle rectangle = getTopPopupLocation(popupDialog);
			SwingUtils.animateSize(popupDialog, rectangle.x, rectangle.y, rectangle.width, rectangle.height, rectangle.x, rectangle.y - rectangle.height, rectangle.width, rectangle.height, 12, time);
		}
	}

	private Rectangle getTopPopupLocation(PopupDialog popupDialog)
	{
		Container container = popupDialog.getParent();
		Point containerLocation = container.getLocation();

		Dimension preferredSize = popupDialog.getPreferredSize();

		// The toolbar's position is converted into the dialog parent's coordinates so the popup's
		// top lines up with the toolbar's bottom edge.
		Point convertPoint = SwingUtilities.convertPoint(toolbar.getParent(), toolbar.getLocation(), container);
		int nToolbarBottom = (int) (convertPoint.getY() + toolbar.getHeight());

		int x = containerLocation.x + (int) (container.getWidth() - preferredSize.getWidth()) - 5;
		double  height = preferredSize.getHeight();
		height = Math.min(height, 500);
		int y = containerLocation.y + nToolbarBottom;
		int width = (int) height;
		int height2 = popupDialog.getWidth();

		//Get the screen height
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		if(width > screenSize.getHeight()) width = (int) screenSize.getHeight();

		if(y < 0) y = 0;

		// The rectangle is the dialog's current width by its preferred height, capped at 500 and
		// at the screen height.
		Rectangle rectangle = new Rectangle(x, y, height2, width);

		return rectangle;
	}

	private Rectangle getBottomPopupLocation(Point lastPopupDialogLocation, PopupDialog popupDialog)
	{
		Container container = popupDialog.getParent();
		Point containerLocation = container.getLocation();

		Dimension preferredSize = popupDialog.getPreferredSize();

		int nStatusBarHeight = statusBar.getHeight() + 10;

		if(lastPopupDialogLocation != null)
		{
			// When a popup was shown before, the offset becomes the distance from the container's
			// bottom edge to that popup's top, plus one.
			nStatusBarHeight = containerLocation.y + container.getHeight() - lastPopupDialogLocation.y + 1;
		}

		// The right edge sits 20 pixels in from the container's right side; the top layout uses 5.
		int x = containerLocation.x + (int) (container.getWidth() - preferredSize.getWidth()) - 20;
		double  height = preferredSize.getHeight();
		height = Math.min(height, 500);
		// The offset keeps the popup above the status bar, or just above the last popup. With
		// container y=100, height 800, last popup top 700 and preferred height 150, the offset is
		// 100+800-700+1=201, so y=100+650-201=549 and the new popup ends at 699, one pixel above
		// the last one.
		int y = containerLocation.y + (int) ((container.getHeight() - height) - nStatusBarHeight);
		int width = (int) height;
		int height2 = popupDialog.getWidth();

		//Get the screen height
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		if(width > screenSize.getHeight()) width = (int) screenSize.getHeight();

		// y is clamped at 0 so a tall popup is never placed above the top of the screen.
		if(y < 0) y = 0;

		// The rectangle is the dialog's current width by its preferred height, capped at 500 and
		// at the screen height.
		Rectangle rectangle = new Rectangle(x, y, height2, width);

		return rectangle;
	}

	public void fireSelectionModified(IDesignElement newSelection)
	{
		fireDesignElementModified(newSelection);
	}

	public void addDesignElementSelectionListener(DesignElementSelectionListener listener)
	{
		selectionListeners.add(listener);
	}

	public void removeDesignElementSelectionListener(DesignElementSelectionListener listener)
	{
		selectionListeners.remove(listener);
	}

	public DesignerTaskList getDesignerTaskList()
	{
		return designerTaskList;
	}

	List selectionListeners = new ArrayList();

	public void onOpenFile(String fileName)
	{
		log.info("on Open File");
		openElementByName(fileName);
	}

	public void registerForMacOSXEvents()
	{
		if (ExecUtil.isMAC_OSX())
		{
			try
			{
				// Register the methods of this panel as handlers for the macOS application events
				OSXAdapter.setQuitHandler(this, getClass().getDeclaredMethod("onExit", (Class[]) null));
				OSXAdapter.setAboutHandler(this, getClass().getDeclaredMethod("onAbout", (Class[]) null));
				OSXAdapter.setPreferencesHandler(this, getClass().getDeclaredMethod("onSettings", (Class[]) null));
				// The handlers are looked up by name through reflection, so renaming onExit,
				// onAbout, onSettings or onOpenFile breaks this only at run time. The failure is
				// caught and logged as a warning. getDeclaredMethod sees only methods declared in
				// the runtime class itself, not inherited ones.
				OSXAdapter.setFileHandler(this, getClass().getDeclaredMethod("onOpenFile", new Class[] { String.class }));
			}
			catch (Exception e)
			{
				log.warn("Error while loading the OSXAdapter:", e);
			}
		}
	}
	
}
