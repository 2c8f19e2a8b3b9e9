package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.help.HelpManager;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * Popup dialog which is visible as a small panel over an area.  This dialog only disappears when the window loses focus or the dispose method is called.
 */
public class PopupDialog extends JDialog {

    /**
     * The corner arc is a fifth of the height, clamped to this range. Heights of 30, 80 and 200
     * give 10, 16 and 25.
     */
    public static final int MIN_RADIUS = 10, MAX_RADIUS = 25;

    public static final int BUTTON_INSET = 3;
    /**
     * Whether a custom shape and border are painted
     */
    private boolean shapeSupported = true;
    
    JPanel contentPanel = new JPanel() {
        {
            addComponentListener(new ComponentAdapter() {
                /**
                 * Compute the shape from the size of this component and then
                 * set it for the parent frame
                 */
                public void componentResized(ComponentEvent e) {
                    // The window shape is only set when rounded. Turning rounded off later does
                    // not reset a shape that was already applied.
                    if (rounded) {
                        Dimension size = getSize();
                        int arcRadius = (int) Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, size.getHeight() / 5));
                        RoundRectangle2D frameShape = new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), arcRadius, arcRadius);
                        setShapeImpl(frameShape);
                    }
                }
            });
        }

        /**
         * Paint a rounded border around the (rectangular) frame
         */
        public void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            // Without drawBorder the default background is painted. The custom fill happens only
            // together with the border.
            if (shapeSupported && drawBorder) {
                // antialiasing for the border
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // Measured from the dialog rather than this panel, so the fill covers the whole
                // window.
                Dimension preferredSize = PopupDialog.this.getSize();
                int arcRadius = (int) Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, preferredSize.getHeight() / 5));
                Shape fillShape, borderShape;
                if (rounded) {
                    fillShape = new RoundRectangle2D.Double(0, 0, preferredSize.getWidth(), preferredSize.getHeight(), arcRadius,
                            arcRadius);
                    // rect for border
                    borderShape = new RoundRectangle2D.Double(0, 0, preferredSize.getWidth() - 1, preferredSize.getHeight() - 1,
                            arcRadius, arcRadius);
                } else {
                    fillShape = new Rectangle2D.Double(0, 0, preferredSize.getWidth(), preferredSize.getHeight());
                    // The border is one pixel smaller so the right and bottom strokes stay inside
                    // the window bounds.
                    borderShape = new Rectangle2D.Double(0, 0, preferredSize.getWidth() - 1, preferredSize.getHeight() - 1);

                }
                g2.setColor(getBackground());
                g2.fill(fillShape);
                g2.setColor(Color.darkGray);

                g2.draw(borderShape);
            } else {
                super.paintComponent(g);
            }
        }
    };
    /**
     * This list collects opened popup dialogs
     */
    static ArrayList popupDialogs = new ArrayList();
    private JComponent panel;
    private boolean closeOnLostFocus = true;
    private boolean showCloseButton = false;
    boolean drawBorder;
    boolean rounded;

    /**
     * Construct a popup dialog with the given parent frame and component
     *
     * @throws java.awt.HeadlessException
     */
    public PopupDialog(Frame frame, JComponent panel) throws HeadlessException  {
        // init later calls setModal(false), which leaves the dialog modeless.
        super(frame, Dialog.ModalityType.TOOLKIT_MODAL);
        contentPanel.setBackground(Color.white);
        setContentPane(contentPanel);
        // A flow layout with zero gaps keeps the panel flush against the painted background.
        contentPanel.setLayout(new java.awt.FlowLayout(FlowLayout.CENTER, 0, 0));
        init(panel);
        enableHelp();
        // Registered only after init, so every listed dialog already has its listeners in place.
        popupDialogs.add(this);
    }

    /**
     * Construct a popup dialog owned by the root frame of the given component
     */
    public PopupDialog(java.awt.Component parent, JComponent panel) {
        // The owner is the root frame of the given component, not the component itself.
        this(JVDialog.getRootParent(parent), panel);
    }

    /**
     * Return the location of the most recently opened popup dialog, or null if there is none
     */
    public static java.awt.Point getLastPopupDialogLocation() {
        if (popupDialogs.size() > 0) {
            // The last entry is the most recently constructed dialog that has not yet been closed.
            PopupDialog dlg = (PopupDialog) popupDialogs.get(popupDialogs.size() - 1);
            return dlg.getLocation();
        }
        return null;
    }

    /**
     * If the flag is set then the dialog is closed if the dialog looses focus
     */
    public boolean isCloseOnLostFocus() {
        return closeOnLostFocus;
    }

    /**
     * If the flag is set then the dialog is closed if the dialog looses focus
     *
     * @param closeOnLostFocus
     *            boolean
     */
    public void setCloseOnLostFocus(boolean closeOnLostFocus) {
        this.closeOnLostFocus = closeOnLostFocus;
    }

    /**
     * If true then an extra button is shown inside the dialog which closes the
     * dialog
     */
    public boolean isShowCloseButton() {
        return showCloseButton;
    }

    /**
     * If true then an extra button is shown inside the dialog which closes the
     * dialog
     *
     * @param showCloseButton
     *            boolean
     */
    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
        // Rebuilds the dialog content, so the change takes effect immediately.
        preparePanel();
    }

    public boolean isDrawBorder() {
        return drawBorder;
    }

    /**
     * If true then a dark grey border is painted around the dialog.
     */
    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    public boolean isRounded() {
        return rounded;
    }

    /**
     * If true then the corners of the dialog are rounded
     */
    public void setRounded(boolean rounded) {
        this.rounded = rounded;
    }

    /**
     * Set the time after which the dialog is dispose automatically
     *
     * @param time
     *            int
     */
    public void setAutoCloseTime(int time) {
        // A one-shot timer that fires on the event thread after the given milliseconds. Each call
        // starts another timer and does not cancel earlier ones.
        Timer timer = new Timer(time, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }

        });
        timer.setRepeats(false);
        timer.start();
    }
    
    /**
     * Enable the help key listener.
     */
    private void enableHelp() {
        hookHelpListener();
    }

    /**
     * Enable context sensitive help. Use the Help and F1 key to bring 
     * up context sensitive help. 
     */
    private void hookHelpListener() {
        ActionListener helpListener = createHelpListener();
        // Without a help manager, neither Help nor F1 is bound.
        if (helpListener!=null) {
            ((javax.swing.JComponent) getContentPane()).registerKeyboardAction(helpListener, 
                    KeyStroke.getKeyStroke(KeyEvent.VK_HELP, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            ((javax.swing.JComponent) getContentPane()).registerKeyboardAction(helpListener, 
                    KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        }
    }
    
    private ActionListener createHelpListener() {
        HelpManager manager = getHelpManager();
        if (manager!=null) {
            return manager.getDisplayHelpFromFocus();
        }
        return null;

    }
    
    public HelpManager getHelpManager() {
        return HelpManager.getHelpManager();
    }


    /**
     * Initialize this popup dialog named panel
     */
    void init(JComponent panel) {
        // Must run before the dialog becomes displayable, which is why it sits in the constructor
        // path before any pack.
        setUndecorated(true);
        setModal(false);
        this.panel = panel;
        preparePanel();
        addWindowFocusListener(new WindowFocusListener() {
            public void windowGainedFocus(WindowEvent e) {
            }

            // When closeOnLostFocus is set, any focus loss closes the dialog, including focus
            // moving to another window of the application.
            public void windowLostFocus(WindowEvent e) {
                if (closeOnLostFocus) {
                    dispose();
                }
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent e) {
                if (panel instanceof DialogPanel) {
                    ((DialogPanel) panel).onActivate();
                }
            }

            public void windowDeactivated(WindowEvent e) {
                if (panel instanceof DialogPanel) {
                    if (closeOnLostFocus) {
                    }
                }
            }

            public void windowClosing(WindowEvent e) {
            	popupDialogs.remove(PopupDialog.this);
            }

            // dispose fires windowClosed but not windowClosing, so this removal covers the Escape,
            // close button, timer and focus-loss paths.
            public void windowClosed(WindowEvent e) {
                // release the reference to this dialog once it is closed
                popupDialogs.remove(PopupDialog.this);
            }
        });
        // catch escape key
        ((javax.swing.JComponent) getContentPane()).registerKeyboardAction(new ActionListener() {
            // Registered with WHEN_IN_FOCUSED_WINDOW, so Escape closes the dialog whichever child
            // has focus.
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        
    }

    /**
     * Dispose this dialog on cancel
     */
    private void onCancel() {
        dispose();
    }

    /**
     * Set the close listener to be called when the user presses the close button.
     */
    public void setCloseListener(final JToolBar buttonPanel, final ActionListener closeListener) {
        ImageIcon upicon = ImageUtils.getImage("/images/butflat.gif", this);
        ImageUtils.getImage("/images/butdown.gif", this);
        ImageIcon overicon = ImageUtils.getImage("/images/but.gif", this);

        ExtendedAction closeAction = new ExtendedAction("Close", upicon, upicon, overicon) {
            public void actionPerformed(ActionEvent event) {
                // The close action only forwards to the listener; disposing is left to the
                // listener.
                closeListener.actionPerformed(event);
            }
        };
        addAction(buttonPanel, closeAction);
        // Transparent and fixed, so the button floats over the panel without a toolbar look.
        buttonPanel.setOpaque(false);
        buttonPanel.setFloatable(false);

    }

    public AbstractButton addAction(JToolBar buttonPanel, Action action) {
        AbstractButton button = ExtendedAction.createButton(action);
        // Zero margin and a 1 px empty border keep the button as small as its icon.
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorder(new EmptyBorder(1, 1, 1, 1));
        buttonPanel.add(button);
        button.setOpaque(false);
        return button;
    }

    /**
     * Prepare the close button panel if the appropriate flag is set. 
     * Otherwise only the panel is shown inside the dialog.
     */
    private void preparePanel() {
        if (showCloseButton) {
            final JToolBar buttonPanel = new JToolBar();
            setCloseListener(buttonPanel, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
            // now prepare a layered pane
            JLayeredPane outerPanel = new JLayeredPane() {
                public java.awt.Dimension getPreferredSize() {
                    java.awt.Dimension preferredSize = panel.getPreferredSize();
                    panel.setBounds(0, 0, (int) preferredSize.getWidth(), (int) preferredSize.getHeight());
                    java.awt.Dimension buttonSize = buttonPanel.getPreferredSize();
                    // The buttons sit at the top-right, inset 3 px. For example, a 300 px panel
                    // and 20 px buttons give x = 277.
                    buttonPanel.setBounds((int) (preferredSize.getWidth() - buttonSize.getWidth() - BUTTON_INSET), 3, (int) buttonSize
                            .getWidth(), (int) buttonSize.getHeight());
                    return preferredSize;
                }
            };
            // Layer 2 is above layer 1, so the close button paints over the panel.
            outerPanel.add(panel, new Integer(1));

            outerPanel.add(buttonPanel, new Integer(2));
            contentPanel.add(outerPanel);
            panel.setOpaque(true);
            buttonPanel.setOpaque(false);
            outerPanel.setOpaque(true);
        } else {
            contentPanel.add(panel);
            // Transparent so the background painted by contentPanel shows through the panel.
            panel.setOpaque(false);
        }

    }

    /**
     * Used to set a rounded rect shape on this dialog
     */
    public void setShapeImpl(java.awt.Shape shape) {
        com.ixnodor.transform.swing.SwingUtils.setShape(this, shape);
    }

    public void showDialog() {
        java.awt.Container parent = getParent();
        pack();
        java.awt.Dimension preferredSize = getPreferredSize();
        // Centred in the parent, then shifted 50 px up and left. For example, a 1000 px parent at
        // x = 100 and a 400 px dialog give x = 350.
        int x = parent.getX() + (int) (parent.getWidth() - preferredSize.getWidth()) / 2 - 50;
        int y = parent.getY() + (int) (parent.getHeight() - preferredSize.getHeight()) / 2 - 50;
        setLocation(x, y);
        setVisible(true);
    }
}
