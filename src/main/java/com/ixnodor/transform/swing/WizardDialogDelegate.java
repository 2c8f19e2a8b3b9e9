/*
 * Runs a multi-panel wizard inside a JDialog or JFrame that also implements Wizard, and builds the
 * Back, Next or Finish, Cancel and Help buttons. Callers add panels, then call initDialog, which
 * shows the first panel. Next validates and saves the current panel, asks the Wizard for the
 * following panel and pushes the old one onto panelStack. Back asks the Wizard for the previous
 * panel and pops the stack down to it. Finish validates and saves, calls Wizard.onOK, sets ok and
 * disposes the window. Help is looked up through an explicit HelpManager or the current panel's.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.help.HelpManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

class WizardDialogDelegate {

    /**
     * Expected to be a JDialog or JFrame. For any other window, getRootPane and getContentPane
     * return null, and the constructor and initDialog use their results directly.
     */
    private Window window;
    JPanel basePanel = new JPanel();
    private JButton backButton = new JButton("Back");
    private JButton nextButton = new JButton("Next");
    private JButton finishButton = new JButton("Finish");
    private JButton cancelButton = new JButton("Cancel");
    private JButton helpButton = new JButton("Help");
    private ButtonPanel buttonPanel = new ButtonPanel();
    /**
     * Becomes true only after Finish has validated and saved the last panel and onOK returned.
     * Cancel sets it back to false.
     */
    boolean ok = false;
    private java.util.List allPanels = new ArrayList();
    private DialogPanel currentPanel = null;
    private String dialogTitle = "";
    /**
     * History of panels left through Next, with the most recent on top. Back navigation and
     * canMoveBackImpl depend on it.
     */
    java.util.Stack panelStack = new java.util.Stack();
    /**
     * Set only through setHelpId. When it is null, getHelpManager falls back to the current
     * panel's manager.
     */
    private HelpManager helpManager;
    
    private Wizard wizard;

    /**
     * The window is cast to Wizard, so it must implement that interface. The Help button stays
     * hidden until setHelpId calls enableHelp.
     */
    WizardDialogDelegate( Window window, String s ) {
        this.window = window;
        wizard = (Wizard) window;
        helpButton.setVisible(false);
        backButton.setIcon(ImageUtils.getImage("/images/back.png", this));
        nextButton.setIcon(ImageUtils.getImage("/images/forward.png", this));
        finishButton.setIcon(ImageUtils.getImage("/images/finish.png", this));
        helpButton.setIcon(ImageUtils.getImage("/images/help.png", this));
        cancelButton.setIcon(ImageUtils.getImage("/images/cancel.png", this));
        nextButton.setHorizontalTextPosition(SwingConstants.LEFT);
        dialogTitle = s;
        handleKeys();
        
        getRootPane().setDefaultButton(nextButton);
    }

    void handleKeys() {
        // Escape cancels whenever focus is anywhere inside basePanel.
        basePanel.registerKeyboardAction(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onCancelButtonClicked();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    public void addPanel(DialogPanel dialogPanel) {
        allPanels.add(dialogPanel);
    }

    /**
     * Inserts after the first occurrence of afterPanel. If afterPanel is not in the list, the new
     * panel is appended instead.
     */
    public void addPanelAfter(DialogPanel afterPanel,
        DialogPanel dialogPanel) {
        int afterPanelIndex = allPanels.indexOf(afterPanel);
        if (afterPanelIndex != -1) {
            allPanels.add(afterPanelIndex + 1, dialogPanel);
        } else {
            allPanels.add(dialogPanel);
        }
    }

    /**
     * The new panel takes beforePanel's slot and pushes it right. For example, [A, B, C] with
     * beforePanel B gives [A, X, B, C]. An unknown beforePanel means the new panel is appended.
     */
    public void addPanelBefore(DialogPanel beforePanel,
        DialogPanel dialogPanel) {
        int afterPanelIndex = allPanels.indexOf(beforePanel);
        if (afterPanelIndex != -1) {
            allPanels.add(afterPanelIndex, dialogPanel);
        } else {
            allPanels.add(dialogPanel);
        }
    }
       
    /**
     * Binds the same focus-based help listener to both the Help key and F1. Nothing is bound when
     * no HelpManager can be found, which includes calls made before initDialog sets a current
     * panel and before any explicit manager exists.
     */
    private void hookHelpListener() {
        ActionListener helpListener = createHelpListener();
        if( helpListener != null ) {
            ((JComponent) getContentPane()).
                registerKeyboardAction(
                    helpListener,
                    KeyStroke.getKeyStroke( KeyEvent.VK_HELP, 0 ),
                    JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
            
            ((JComponent) getContentPane()).
                registerKeyboardAction(
                    helpListener,
                    KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0 ),
                    JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        }
    }

    private void setTitle(String title) {
        if( window instanceof JDialog ) {
            ((JDialog) window).setTitle(title);
        }
        
        if( window instanceof JFrame ) {
            ((JFrame) window).setTitle(title);
        }
    }
    
    private Container getContentPane() {
        if( window instanceof JDialog ) {
            return ((JDialog) window).getContentPane();
        }
        
        if( window instanceof JFrame ) {
            return ((JFrame) window).getContentPane();
        }
        
        return null;
    }
    
    private JRootPane getRootPane() {
        if( window instanceof JDialog ) {
            return ((JDialog) window).getRootPane();
        }
        
        if( window instanceof JFrame ) {
            return ((JFrame) window).getRootPane();
        }
        
        return null;
    }
    
    private void setDefaultCloseOperation( int disposeOnClose ) {
        if( window instanceof JDialog ) {
            ((JDialog) window).setDefaultCloseOperation( disposeOnClose );
        }

        if( window instanceof JFrame ) {
            ((JFrame) window).setDefaultCloseOperation( disposeOnClose );
        }
    }
    
    private ActionListener createHelpListener() {
        
        HelpManager manager = getHelpManager();
        if( manager != null ) {
            return manager.getDisplayHelpFromFocus();
        }
        return null;
    }
    
    /**
     * Prefers the current panel's help ID and falls back to the ID registered for the whole
     * window.
     */
    public void showHelp() {
        HelpManager manager = getHelpManager();

        if( manager != null ) {
            String helpId = getCurrentHelpId();
            if( helpId == null ) {
                helpId = manager.getHelpId( window );
            }
            manager.showHelp( helpId );
        }
    }

    public String getCurrentHelpId() {
        return JVDialog.getHelpId(currentPanel, helpManager);
    }

    public void setHelpId(String helpId) {
        setHelpId(helpId, null);
    }
    
    public void setHelpId(String helpId, HelpManager helpManager) {
        // Keeps whatever manager JVDialog.setHelpId returns, then binds the keys and shows the
        // Help button.
        this.helpManager = JVDialog.setHelpId(window, helpId, helpManager);
        enableHelp();
    }
    
    private void enableHelp() {
        hookHelpListener();
        buttonPanel.showHelpButton( true );
    }
    
    /**
     * The explicit manager wins. Otherwise the current panel's manager is used, which is null
     * before initDialog.
     */
    public HelpManager getHelpManager() {
        HelpManager toRet = helpManager;
        
        if( toRet == null && currentPanel != null ) {
            toRet = currentPanel.getHelpManager();
        }
        return toRet;
    }
    
    /**
     * Call after all panels are added. Only the first panel is shown, and its display name becomes
     * the title, or the dialog title when the name is empty. With no panels, currentPanel stays
     * null and the Wizard receives null when the buttons are built.
     */
    public void initDialog() {
        setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
        getContentPane().setLayout(new BorderLayout(0,0));
        getContentPane().add(basePanel, BorderLayout.CENTER);
        basePanel.setLayout(new BorderLayout());
        if (allPanels.size() > 0) {
            currentPanel = (DialogPanel) allPanels.get(0);
            basePanel.add(currentPanel, BorderLayout.NORTH);
            String title = currentPanel.getDisplayName();
            if( title == null || title.equals("") ) {
                title = dialogTitle; 
            }
            setTitle(title);
        }
        
        initHooks();
        constructButtonPanel();
        // Adds a top line plus vertical padding to separate the buttons from the panel content.
        buttonPanel.setBorder(
            new CompoundBorder( 
                new SimpleLineBorder( SimpleLineBorder.TOP,UIManager.getColor("Line.color")),
                new EmptyBorder( 10,0,10,0 ) ) );
        basePanel.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Asks the Wizard where Back goes, then trims the history to match. For example, with stack
     * [A, B, C], current D and answer B, both C and B are popped, leaving [A]. An answer that is
     * not on the stack leaves it unchanged.
     */
    private DialogPanel getPreviousPanelLocal(DialogPanel currentPanel, java.util.List allPanels) {
        DialogPanel prevPanel = wizard.getPreviousPanel(currentPanel, allPanels);
        if (prevPanel != null && prevPanel != currentPanel) {
            popTill(prevPanel);
        }
        return prevPanel;
    }

    private void popTill(DialogPanel nextPanel) {
        int lastIndex = panelStack.lastIndexOf(nextPanel);
        if (lastIndex != -1) {
            // Pops size minus lastIndex entries, so the target panel itself is removed from the
            // stack as well.
            for (int i = (panelStack.size() - 1); i >= lastIndex; i--) {
                panelStack.pop();
            }
        }
    }

    /**
     * A default Back target: the most recently left panel, or the current panel when there is no
     * history.
     */
    protected DialogPanel getPreviousPanelImpl(DialogPanel currentPanel,
        java.util.List allPanels) {
        if (panelStack.size() > 0) {
            return (DialogPanel) panelStack.pop();
        }
        return currentPanel;
    }

    /**
     * Records the current panel only when the Wizard moves to a different, non-null panel, so Back
     * can return to it.
     */
    private DialogPanel getNextPanelLocal(DialogPanel currentPanel, java.util.List allPanels) {
        DialogPanel nextPanel = wizard.getNextPanel(currentPanel, allPanels);
        if (nextPanel != null && nextPanel != currentPanel) {
            panelStack.push(currentPanel);
        }
        return nextPanel;
    }

    /**
     * A default Next target: the next panel in list order. When the current panel is last, index +
     * 1 is out of range and get throws, so check canMoveNextImpl first. A panel that is not in the
     * list is returned unchanged.
     */
    protected DialogPanel getNextPanelImpl(DialogPanel currentPanel, java.util.List allPanels) {
        int index = allPanels.indexOf(currentPanel);
        if (index != -1) {
            currentPanel = (DialogPanel) allPanels.get(index + 1);
        }
        return currentPanel;
    }

    protected boolean canMoveNextImpl(DialogPanel currentPanel, java.util.List allPanels) {
        // For example, with three panels, index 1 gives 1 < 2, so true, and index 2 gives false. A
        // panel not in the list has index -1, which gives true for any non-empty list.
        return allPanels.indexOf(currentPanel) < (allPanels.size() - 1);
    }

    /**
     * Depends only on the Next history, not on list position.
     */
    protected boolean canMoveBackImpl(DialogPanel currentPanel, java.util.List allPanels) {
        return panelStack.size() > 0;
    }

    public boolean isOK() {
        return ok;
    }

    private void initHooks() {
        //Add Action listeners;
        nextButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                onNextButtonClicked();
            }
        });
        backButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                onBackButtonClicked();
            }
        });
        finishButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                onFinishButtonClicked();
            }
        });
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                onCancelButtonClicked();
            }
        });
        helpButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                onHelpButtonClicked();
            }
        });
    }

    /**
     * The tag constraints hand button order to MigLayout's button-bar handling. Back starts
     * disabled because nothing has been visited yet.
     */
    private void constructButtonPanel() {
        buttonPanel.setLayout( new MigLayout("", "[grow]", "[nogrid]") );
        buttonPanel.add( backButton, "tag back" );
        addNextOrFinishButton();//This will usually be the next button.
        buttonPanel.add( cancelButton, "tag cancel" );
        buttonPanel.add( helpButton, "tag help" );
        backButton.setEnabled(false);
    }

    /**
     * Only one of Next and Finish is in the panel at a time. Both use the same tag and component
     * index 1, right after Back. Removing a button that is not a child has no effect, and the
     * default button follows the swap so Enter always triggers the visible one.
     */
    private void addNextOrFinishButton() {
        if (wizard.canMoveNext(currentPanel, allPanels)) {
            buttonPanel.remove(finishButton);
            buttonPanel.add(nextButton, "tag next", 1);
            getRootPane().setDefaultButton(nextButton);
        } else {
            buttonPanel.remove(nextButton);
            buttonPanel.add(finishButton, "tag next", 1);
            getRootPane().setDefaultButton(finishButton);
        }
        buttonPanel.invalidate();
    }

    /**
     * Re-evaluates the Wizard's answers after outside changes. It also re-adds the current panel
     * and calls its onActivate again.
     */
    public void updateButtonPanel() {
        addNextOrFinishButton();
        updateWizardUI();
    }

    /**
     * The panel is saved only if it is valid, and onOK runs only if the save succeeds. An
     * IllegalStateException from checkValid, save or onOK is shown as a validation error, and the
     * window stays open with ok unchanged.
     */
    private void onFinishButtonClicked() {
        try {
            if( currentPanel.checkValid() ) {
                boolean save = currentPanel.save();
                if( save ) {
                    onOK();
                    ok = true;
                    window.dispose();
                }
            }
        } catch( IllegalStateException e ) {
            showValidationMessage(e.getMessage());
        }
    }

    protected void onOK() {
        wizard.onOK();
    }

    protected void showValidationMessage( String message ) {
        DetailMessagePane.showMessageDialog(
            window, message, "Validation Error", 
                    JOptionPane.ERROR_MESSAGE );
    }

    private void onCancelButtonClicked() {
        // The window is disposed without validating or saving the current panel.
        ok = false;
        window.dispose();
    }

    private void onNextButtonClicked() {
        try {
            // The && short-circuit means save runs only for a valid panel. canMoveNext is asked
            // after the save, so it sees the saved state.
            if (currentPanel.checkValid() && currentPanel.save()) {
                if (wizard.canMoveNext(currentPanel, allPanels)) {
                    // The old panel must be removed first. A second add to a BorderLayout region
                    // replaces the layout's reference but leaves the old component as a child.
                    basePanel.remove(currentPanel);
                    currentPanel = getNextPanelLocal(currentPanel, allPanels);
                    updateWizardUI();
                }
            }
        } catch( IllegalStateException e ) {
            showValidationMessage(e.getMessage());
        }
    }

    /**
     * Shows the current panel and refreshes Back, the Next/Finish slot and the title before
     * onActivate. The window is then revalidated and repainted so the swapped components are laid
     * out.
     */
    private void updateWizardUI() {
        basePanel.add(currentPanel, BorderLayout.CENTER);
        enableDisableBackButton();
        addNextOrFinishButton();
        String title = currentPanel.getDisplayName();
        if( title == null || title.equals("") ) {
            title = dialogTitle; 
        }
        setTitle( title );
        currentPanel.onActivate();
        window.validate();
        window.repaint();
        
        // Focus is moved when it sits on Back, which may now be disabled, or when the new panel
        // cannot take focus. Next and Finish are both asked because only the one currently in the
        // button panel can accept focus.
        if( window.getFocusOwner() == backButton ) {
            nextButton.requestFocus();
            finishButton.requestFocus();
        }
        if( ! SwingUtils.hasFocusableComponent(currentPanel) ) {
            nextButton.requestFocus();
            finishButton.requestFocus();
        }
    }

    /**
     * The history is changed only after canMoveBack allows the move.
     */
    private void onBackButtonClicked() {
        if (wizard.canMoveBack(currentPanel, allPanels)) {
            basePanel.remove(currentPanel);
            DialogPanel prevPanel = getPreviousPanelLocal(currentPanel, allPanels);
            if (prevPanel != null) {
                currentPanel = prevPanel;
                updateWizardUI();
            }
        }
    }

    private void onHelpButtonClicked() {
        showHelp();
    }

    private void enableDisableBackButton() {
        if (!wizard.canMoveBack(currentPanel, allPanels)) {
            backButton.setEnabled(false);
        } else {
            backButton.setEnabled(true);
        }
    }

    /**
     * The width and height maxima may come from different panels. The button panel height and 30
     * pixels are then added. For example, panels of 400x300 and 350x320 with a 380x40 button panel
     * give 400 by 320 + 40 + 30 = 390.
     */
    Dimension getMaximumPreferredSize() {
        int width = 0;
        int height = 0;
        DialogPanel tempPanel;
        for (int i = 0; i < allPanels.size(); i++) {
            tempPanel = (DialogPanel) allPanels.get(i);
            Dimension preferredSize = tempPanel.getPreferredSize();
            int panelWidth = (int) preferredSize.getWidth();
            int panelHeight = (int) preferredSize.getHeight();
            width = Math.max(panelWidth, width);
            height = Math.max(panelHeight, height);
        }
        Dimension buttonPanelSize = buttonPanel.getPreferredSize();
        width = Math.max((int) buttonPanelSize.getWidth(), width);
        height += (int) buttonPanelSize.getHeight();
        return new Dimension(width, height + 30);
    }
    
    /**
     * An inner class, so it can reach the enclosing delegate's helpButton.
     */
    class ButtonPanel extends JPanel {
        public void showHelpButton( boolean b ) {
            helpButton.setVisible( b );
        }
    }
}
