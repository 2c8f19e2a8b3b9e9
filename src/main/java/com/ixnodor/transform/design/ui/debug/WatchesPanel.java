/*
 * Shows a user-edited list of watch expressions as top-level nodes of a VariablesTree, each
 * evaluated against the debugger's paused stack frame. The `watches` list is the model, and
 * showWatches rebuilds the whole tree from it after debug events, filter changes and resets,
 * saving tree paths before the rebuild and restoring them after. Context-menu actions add, remove
 * or clear watches and then report the change to the main window for the design element held in
 * `root`. That element is held through a WeakReference, so the panel alone does not keep it
 * reachable.
 */
package com.ixnodor.transform.design.ui.debug;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.debug.WatchItem;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldId;
import com.ixnodor.transform.runtime.vm.StackFrame;
import com.ixnodor.transform.runtime.vm.debugger.Debugger;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JOptionPaneExt;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.help.HelpManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class WatchesPanel extends JPanel{
    private DebugWindow debugWindow;
    VariablesTree variablesTree = new VariablesTree();
    /**
     * Weakly held. getRoot returns null if it was never set or has been collected, and
     * fireModified then does nothing.
     */
    private WeakReference root;
    /**
     * Raw list of WatchItem. setWatches assigns the caller's list itself, so later adds, removes
     * and clears change that caller's list directly.
     */
    List watches = new ArrayList();

    public WatchesPanel(DebugWindow debugWindow) {
        setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(variablesTree);
        scrollPane.setBorder(SwingUtils.EMPTY_BORDER);
        add(scrollPane, BorderLayout.CENTER);
        this.debugWindow = debugWindow;
        // The list is still empty here, so this only installs an empty root node.
        showWatches();

        ExtendedAction newWatchAction = new ExtendedAction("New Watch", null){
            {
                setHelpId("Adding Watches");
            }
            public void actionPerformed(ActionEvent e) {
                String name = JOptionPaneExt.showInputDialog(WatchesPanel.this, "Enter Watch Expression", "New Watch", "Creating watch", JOptionPane.QUESTION_MESSAGE);
                // A null result leaves everything unchanged. Otherwise the new watch is evaluated
                // and appended to the existing tree without a full rebuild.
                if( name != null){
                    WatchItem item = new WatchItem(name);
                    watches.add(item);
                    addWatchValueNode(item);
                    fireModified();
                }
            }
        };
        ExtendedAction removeWatchAction = new ExtendedAction("Remove Watch", null){
            {
                setHelpId("Deleting Watches");
            }
            public void actionPerformed(ActionEvent e) {
                TreePath selectionPath = variablesTree.getSelectionPath();
                if( selectionPath != null){
                    TreeNode treeNode = (TreeNode)selectionPath.getLastPathComponent();
                    // The tree removes the node and returns its watch name. A null name leaves the
                    // watch list untouched and sends no modification event.
                    String name = variablesTree.removeTopLevelNode(treeNode);
                    if( name != null){
                        // Removal builds a fresh WatchItem from the name, so it finds the stored
                        // item only if WatchItem equality compares names.
                        watches.remove( new WatchItem(name) );
                        fireModified();
                    }
                }
            }
        };
        ExtendedAction removeAllWatchesAction = new ExtendedAction("Remove All Watches", null){
            {
                setHelpId("Deleting Watches");
            }
            public void actionPerformed(ActionEvent e) {
                watches.clear();
                showWatches();
                fireModified();
            }
        };
        variablesTree.addContextAction(newWatchAction);
        variablesTree.addContextAction(removeWatchAction);
        variablesTree.addContextAction(removeAllWatchesAction);

        HelpManager.setHelpIdString(this, "Watches");
    }

    private void fireModified() {
        // Without a live root element there is nothing to mark as modified, so the event is
        // skipped.
        if( getRoot() != null){
            IDesignElement element = getRoot();
            debugWindow.getApplication().getMainWindow().fireDesignElementModified( element);
        }
    }

    public boolean isShowNullFields() {
        return variablesTree.isShowNullFields();
    }

    public void setShowNullFields(boolean showNullFields) {
        variablesTree.setShowNullFields(showNullFields);
        showWatches();
    }

    private void showWatches() {
        // The path saver must be created before createRoot discards the old nodes, or the
        // expansion state could not be restored onto the new ones.
        VariablesTree.SaveRestorePaths saveRestorePaths = variablesTree.createPathSaver();
        variablesTree.createRoot();
        for (int i = 0; i < watches.size(); i++) {
            WatchItem watch = (WatchItem)watches.get(i);
            addWatchValueNode( watch);
        }
        saveRestorePaths.restore();
    }

    private void addWatchValueNode(WatchItem watch) {
        Debugger debugger = debugWindow.getDebugger();

        Object value = evaluateValue(watch.getName(), debugger);
        variablesTree.addVariable( watch.getName(), value);
    }

    private Object evaluateValue(String watch, Debugger debugger) {
        // With no debugger, every watch is shown with an empty string as its value.
        Object value = "";
        if( debugger != null){
            try{
                value = evaluateWatchExpression( watch, debugger);
            } catch(RemoteException e){
                // A remote failure does not propagate; it becomes the displayed value "<error>"
                // followed by the exception message.
                value = "<error>" + e.getMessage();
            }
        }
        return value;
    }

    /**
     * Sentinel value shown when a path segment names a field that the current DataObject does not
     * have.
     */
    static Object FIELD_NOT_FOUND = "Field not Found";
    /**
     * The watch text is split by FieldId into segments. Segment 0 is read as a variable of the
     * paused frame, and each later segment as a field of the previous DataObject. After any
     * segment, a DataObjectSection value is replaced by its element at that segment's index. For
     * three segments, this reads variable, then field, then field, applying an index after each
     * step. A non-DataObject in the middle ends the walk with null.
     */
    private Object evaluateWatchExpression(String watch, Debugger debugger) throws RemoteException {
        StackFrame frame = debugger.getPausedFrame();
        FieldId fieldId = new FieldId(watch);
        Object prevValue = null;
        for( int i = 0; i < fieldId.length(); i++){
            String fieldName = fieldId.getFieldNameAt( i );
            if( i == 0){
                prevValue = debugger.getVariableValue( frame, fieldName);
            } else{
                if( prevValue instanceof DataObject){
                    DataObject obj = (DataObject)prevValue;
                    if( obj.getFieldIndex( fieldName ) == -1){
                        prevValue = FIELD_NOT_FOUND;
                        break;
                    } else{
                        prevValue = obj.getField( fieldName );
                    }
                } else{
                    prevValue = null;
                    break;
                }
            }
            int index = fieldId.getFieldIndexAt(i);
            if( prevValue instanceof DataObjectSection){
                DataObjectSection sec = (DataObjectSection)prevValue;
                // An index at or past the element count keeps the section itself as the value
                // instead of an element.
                if( sec.getElementCount() > index){
                    prevValue = sec.getElement(index);
                }
            }
        }
        return prevValue;
    }

    void onDebug() {
        showWatches();
    }

    void onReleaseDebug() {
    }


    public void onDebugCompleted() {
        showWatches();
    }

    public void cleanState() {
        // Replaces rather than clears the list, so a list earlier passed to setWatches is left
        // intact.
        watches = new ArrayList();
        showWatches();
    }

    public IDesignElement getRoot() {
        if( root != null){
            return (IDesignElement)root.get();
        }
        return null;
    }

    public void setRoot(IDesignElement root) {
        this.root = new WeakReference(root);
    }

    /**
     * The root is set before the rebuild so later edits report against this element.
     */
    public void setWatches(IDesignElement root, List watches) {
        setRoot( root);
        this.watches = watches;
        showWatches();
    }
}
