/*
 * Builds one dark notification row. A scaled icon sits on the left, a bold title over an HTML
 * description in the centre, and a time or date stamp with an optional Clear button on the right,
 * with a light line below. The constructor calls init first because init creates the labels it
 * then fills. Direct children re-dispatch clicks to the row, where NotificationLinkHandler acts on
 * the notification's link. A static helper shows any component in a translucent popup near the
 * lower-right corner of a frame.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.Notification;
import com.ixnodor.transform.design.app.NotificationManager;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.PopupDialog;
import com.ixnodor.transform.swing.SimpleLine;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.icon.ResizedIcon;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.View;

public class NotificationPanel extends JPanel {
    /**
     * Shared by the centre and right sub-panels so the whole row has one background.
     */
    public static final Color BACKGROUND = Color.black;
    /**
     * SmartLabel uses this both as the height given to the HTML view when rewrapping and as the
     * cap on the description's preferred height.
     */
    static int maxHeight = 450;

    static int maxWidth = 450;

    private Notification notification;
    private ActionListener closeListener;
    /**
     * These labels stay null until init runs, which happens inside createTitlePanel and
     * createInfoPanel.
     */
    JLabel titleLabel;
    JLabel iconLabel;
    JLabel infoLabel;
    JLabel descLabel1;
    
    /**
     * Passed to the subsystem when a linked row is clicked; main builds rows with null here.
     */
    IApplication application;

    public NotificationPanel(IApplication application, Notification notification) {

    	this.application = application;
    	
        this.notification = notification;
        // Gives the row a width before any layout, because SmartLabel wraps at the owner's width;
        // with 325 the description wraps at max(325, 200) = 325 pixels.
        setSize(325, 100);
        init();

        // Each direct child (centre panel, icon label, right panel, line) gets a forwarder. The
        // forwarder converts click coordinates into this panel's space and re-dispatches the
        // event, so the link handler added below sees the click.
        for (int i = 0; i < getComponentCount(); i++) {
            Component component = getComponent(i);
            component.addMouseListener(new ChildClickForwarder(this, component));
        }

        Icon icon = notification.getIcon();
        String title = notification.getTitle();
        String description = notification.getMessage();
        titleLabel.setText(title);
        iconLabel.setIcon(new ResizedIcon(icon, 32, 32));

        String timeText;
        Date now = new Date();
        Date date = new Date(notification.getTime());
        // Today means the same day of month and month; the year is not compared. A stamp at 9:05
        // today shows "9:05 AM", one from another day shows something like "03 Mar", and one
        // exactly at 00:00 shows the date even when it is today.
        if ((date.getDate() == now.getDate()) && (date.getMonth() == now.getMonth()) && (date.getHours() > 0 || date.getMinutes() > 0)) {
            SimpleDateFormat timeFmt = new SimpleDateFormat("h:mm a");
            timeText = timeFmt.format(date);
        } else {
            SimpleDateFormat timeFmt = new SimpleDateFormat("dd MMM");
            timeText = timeFmt.format(date);
        }
        infoLabel.setText(timeText);

        // Plain text is passed through XMLWriterUtil.fixXMLCharData, has its newlines turned into
        // <br>, and is wrapped in html and body tags so the label renders and wraps it as HTML. A
        // null message throws NullPointerException here.
        if (!description.startsWith("<html>")) {
            String s = XMLWriterUtil.fixXMLCharData(description);
            s = s.replace("\n", "<br>");
            description = new StringBuffer("<html><body>").append(s).append("</body></html>").toString();
        }

        descLabel1.setText(description);

        // The description is already set, so the layout height includes its wrapped text. The
        // height is at least the original icon height plus 24: a 48-pixel icon with a layout
        // height of 60 gives 72. The width is fixed at 450.
        Dimension pref = getPreferredSize();
        double prefHt = Math.max(icon == null ? 0 : 24 + icon.getIconHeight(), (int) pref.getHeight());
        prefHt = Math.max(pref.getHeight(), prefHt);
        setPreferredSize(new Dimension(450, (int) prefHt));

        addNotificationHandler(notification);

        // The hand cursor appears only for a non-empty link.
        if (StringUtils.isNotEmpty(notification.getLink())) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    private void addNotificationHandler(Notification notification) {
        addMouseListener(new NotificationLinkHandler(this, notification));
    }

    /**
     * Getter for property notification.
     *
     * @return Value of property notification.
     */
    public Notification getNotification() {
        return notification;
    }

    /**
     * Description label whose preferred size adapts to the owning row's current width instead of
     * growing into one long line.
     */
    static class SmartLabel extends JLabel {
        final NotificationPanel owner;
        public SmartLabel(NotificationPanel owner, String title) {
            super(title);
            this.owner = owner;
        }

        public SmartLabel(NotificationPanel owner) {
            this.owner = owner;
        }

        // Wraps HTML text to the owner's width and caps the height at maxHeight
        public Dimension getPreferredSize() {
            // Before layout the owner width can be 0, so wrapping never goes below 200 pixels.
            int maxw = Math.max(owner.getWidth(), 200);
            Dimension dim = super.getPreferredSize();
            if (dim.getWidth() > maxw) {
                // Swing keeps the root view of a label's HTML text under the "html" client
                // property. Sizing that view to the wrap width reflows the text, so the second
                // getPreferredSize reports the wrapped size.
                View v = (View) getClientProperty("html");
                if (v != null) {
                    v.setSize(maxw, maxHeight);
                    dim = super.getPreferredSize();
                }
                // This covers text still over 25 pixels too wide, such as text without an HTML
                // view. The height is scaled by 1.2 times the width ratio: 20 high and 800 wide at
                // maxw 325 gives ceil(20 * 1.2 * 800 / 325) = 60, capped at 450, with the width
                // forced to maxw.
                if (dim.getWidth() > maxw+25) {
                    int height = (int)Math.ceil(dim.getHeight()*(1.2*dim.getWidth()/maxw));
                    height = Math.min(height, maxHeight);
                    dim = new Dimension(maxw, height);
                }
            } else if (dim.getHeight() > maxHeight) {
                dim = new Dimension((int)dim.getWidth(), maxHeight);
            }
            return dim;
        }

    }

    /**
     * createInfoPanel must run before iconLabel is added to the west, because that method creates
     * the label.
     */
    public void init() {
        setLayout(new BorderLayout(0, 0));
        JPanel centerPanel = createTitlePanel();
        JPanel rightPanel = createInfoPanel();

        add(BorderLayout.CENTER, centerPanel);
        add(BorderLayout.WEST, iconLabel);
        add(BorderLayout.EAST, rightPanel);
        SimpleLine line = new SimpleLine(Color.lightGray);
        add(BorderLayout.SOUTH, line);
        setBackground(Color.black);

        // The icon column is opaque, so it shows as a slightly lighter strip than the black row.
        iconLabel.setOpaque(true);
        iconLabel.setForeground(Color.white);
        iconLabel.setBackground(new Color(25, 25, 25));

    }

    private JPanel createTitlePanel() {
        JPanel centerPanel = new JPanel(new BorderLayout(0, 0));

        centerPanel.setOpaque(true);
        centerPanel.setBackground(BACKGROUND);
        centerPanel.setBorder(new EmptyBorder(8, 0, 8, 0));

        titleLabel = new JLabel();
        Font boldFont;
        Font normalFont;
        Font font = titleLabel.getFont();
        boldFont = new Font(font.getFontName(), Font.BOLD, font.getSize());
        // The title's font is read here before the bold font replaces it, so the description gets
        // the plain form of the default label font.
        normalFont = titleLabel.getFont().deriveFont(Font.PLAIN);
        titleLabel.setFont(boldFont);
        titleLabel.setOpaque(false);
        titleLabel.setBorder(new EmptyBorder(0, 12, 0, 0));
        centerPanel.add(titleLabel, BorderLayout.NORTH);
        centerPanel.setBackground(BACKGROUND);

        descLabel1 = new SmartLabel(this);
        descLabel1.setBorder(new EmptyBorder(0, 24, 0, 0));
        descLabel1.setFont(normalFont);
        descLabel1.setForeground(titleLabel.getForeground());
        descLabel1.setOpaque(false);
        centerPanel.add(descLabel1, BorderLayout.CENTER);

        titleLabel.setForeground(Color.white);
        descLabel1.setForeground(new Color(222, 222, 222));
        return centerPanel;
    }

    /**
     * This initializer runs before the constructor body, so the panel already exists when
     * createInfoPanel places it. It uses BorderLayout and addAction adds without a constraint, so
     * each button goes to CENTER and only the latest one is laid out.
     */
    JComponent buttonPanel = new JPanel();

    /**
     * A lazily filled cache shared with NotificationLinkHandler.
     */
    static Class windowClass;

    private JPanel createInfoPanel() {
        JPanel rightPanel = new JPanel(new BorderLayout());

        rightPanel.setBackground(BACKGROUND);
        rightPanel.setOpaque(true);
        iconLabel = new JLabel();
        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        iconLabel.setVerticalAlignment(SwingConstants.CENTER);
        iconLabel.setBorder(new EmptyBorder(0, 8, 0, 8));
        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        iconLabel.setVerticalAlignment(SwingConstants.CENTER);

        infoLabel = new JLabel();
        infoLabel.setOpaque(false);
        infoLabel.setBorder(new EmptyBorder(0, 8, 0, 8));

        infoLabel.setForeground(Color.white);
        // Added without a constraint, so the time stamp fills the centre of the right panel below
        // the button strip.
        rightPanel.add(infoLabel);
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(buttonPanel, BorderLayout.EAST);
        topPanel.setOpaque(false);
        rightPanel.add(topPanel, BorderLayout.NORTH);
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        buttonPanel.setOpaque(true);
        buttonPanel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        buttonPanel.setBorder(new EmptyBorder(6, 0, 0, 2));

        return rightPanel;
    }

    /**
     * Each call builds another ClearAction and adds a button; clicking it calls closeListener with
     * the button's event.
     */
    public void setCloseListener(ActionListener closeListener) {
        ImageIcon upicon = ImageUtils.getImage("/images/butflat.gif", this);
        ImageIcon downicon = ImageUtils.getImage("/images/butdown.gif", this);
        ImageIcon overicon = ImageUtils.getImage("/images/but.gif", this);
        ExtendedAction clearAction = new ClearAction(this, "Clear", upicon, upicon, overicon, closeListener);
        this.closeListener = closeListener;
        addAction(clearAction);
    }

    /**
     * The button strip becomes transparent once it holds a button. The created button is returned
     * so callers can adjust it further.
     */
    public AbstractButton addAction(Action action) {
        buttonPanel.setOpaque(false);
        AbstractButton button = ExtendedAction.createButton(action);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorder(new EmptyBorder(1, 1, 1, 1));
        buttonPanel.add(button);
        button.setOpaque(false);
        return button;
    }

    /**
     * The dialog is packed and shown at 80% opacity. It starts 40 pixels in from the parent's
     * right and bottom edges: in a 1280x800 frame a 450x300 dialog starts at (790, 460). The start
     * and end arguments to animateSize differ only in y, by the dialog's height, with 12 and 800
     * as the last two arguments.
     */
    public static void showAnimatedPopup(Frame f, JComponent comp) {
        PopupDialog dialog = new PopupDialog(f, comp);
        SwingUtils.setOpacity(dialog, 0.8f);
        dialog.pack();
        Container content = dialog.getParent();
        Dimension prefSize = dialog.getPreferredSize();
        int startx = (int) (content.getWidth() - prefSize.getWidth())-40;
        int starty = (int) (content.getHeight() - prefSize.getHeight()-40);
        int fromHeight = dialog.getHeight();
        int fromWidth = dialog.getWidth();
        SwingUtils.animateSize(dialog, startx, starty, fromWidth, fromHeight, startx, starty+fromHeight, fromWidth, fromHeight, 12, 800);
    }

    /**
     * Demo: shows one row as a popup, waits five seconds, then adds the same notification to the
     * shared manager and shows the full list popup.
     */
    public static void main(String[] args) throws InterruptedException {
        JFrame f = new JFrame();
        SwingUtils.maximizeWindow(f);
        f.setVisible(true);
        Notification task = new Notification("Product Update", "New updtes are availbale");
        NotificationPanel comp = new NotificationPanel(null, task);
        NotificationPanel.showAnimatedPopup(f, comp);
        Thread.sleep(5000);
        NotificationManager manager = NotificationManager.getInstance();
        manager.add(task);
        NotificationsPanel comp2 = new NotificationsPanel(null, manager);
        NotificationPanel.showAnimatedPopup(f, comp2);
    }
}
