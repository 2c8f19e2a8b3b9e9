/*
 * Sends dialog-modality and script calls to a single IUIUtils implementation that is picked once,
 * when the class loads. On runtimes newer than the 1.6 version it loads the jre16 implementation
 * by name. Otherwise it uses DefaultUIUtils. Every public static method just forwards to that
 * shared instance.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.Version;

import java.awt.Dialog;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class UIUtils {
    
    /**
     * Assigned only by the static block below, and every path there assigns a non-null instance.
     */
    static IUIUtils utils = null;
    
    static {
        // The class is loaded by name, so this class still loads when the jre16 implementation
        // cannot be found. Any failure, including a ClassCastException, falls back to
        // DefaultUIUtils.
        try {
            if (ExecUtil.isJREGreaterThan(new Version("1.6"))) {
                utils = (IUIUtils) Class.forName("com.ixnodor.transform.swing.jre16.UIUtilsJRE16").newInstance();
            } else {
                utils = new DefaultUIUtils();
            }
        } catch (Exception e) {
            utils = new DefaultUIUtils();
       }
    }
       
    /**
     * The pane may not be inside a JDialog yet, so the attempt is made once now and again each
     * time the pane gets a new ancestor.
     */
    private static void enableDocumentModal( final JComponent pane ) {
        pane.addAncestorListener( new AncestorListener() {

            // This field is declared before the initializer block, so it is already false when
            // that block calls enableModal, and a success there is not reset afterwards.
            boolean enabled = false;
            {
                enableModal( pane );
            }

            public void ancestorAdded(AncestorEvent event) {
                enableModal( pane );
            }

            public void ancestorRemoved(AncestorEvent event) {
            }

            public void ancestorMoved(AncestorEvent event) {
            }
            
            // Applies document modality to the nearest enclosing JDialog once. While no dialog
            // ancestor exists, the flag stays false so a later ancestorAdded can retry.
            private void enableModal( JComponent pane ) {
                if( ! enabled ) {
                    JDialog dialog = (JDialog) SwingUtilities.getAncestorOfClass(
                        JDialog.class, pane);
                    if( dialog != null ) {
                        setDocumentModel( dialog );
                        enabled = true;
                    }
                }
            }
            
        }); 
    }
    
    
    public static void setDocumentModel( Dialog dialog ) {
        utils.setDocumentModel( dialog );
    }

    public static void invokeScript( 
        ClassLoader cl, 
        String scriptType, 
        String script, 
        String methodName, 
        Object[] objs ) 
        throws Exception {
        
        utils.invokeScript( cl, scriptType, script, methodName, objs );
    }
    
    public static void invokeScript( 
        ClassLoader cl, 
        String script, 
        String methodName, 
        Object[] objs ) 
        throws Exception {
        
        utils.invokeScript( cl, script, methodName, objs );
    }
            
    public static void cmtmain(String[] args) {
    }
    
}
