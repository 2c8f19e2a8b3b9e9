/*
 * Builds a scrollable task-pane panel that shows the licensed user's details and license actions.
 * The User Info group shows the client id in a larger bold font, followed by the product key, the
 * license id and the validity message, all read from DesignerApp. The Actions group holds
 * hyperlink labels for the register and revoke actions taken from the designer panel. It also
 * shows a check-for-updates link when the main window provides that action.
 */
package com.ixnodor.transform.design.ui;

import com.l2fprod.common.swing.JTaskPane;
import com.l2fprod.common.swing.JTaskPaneGroup;
import com.ixnodor.transform.swing.HyperLinkLabel;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class UserLicensePanel extends JPanel {
    private JTaskPaneGroup openGroup;
    private JTaskPaneGroup actionsGroup;

    public UserLicensePanel(DesignerPanel designerPanel) {

        SwingUtils.setViewPanelProperties(this);
        JTaskPane taskPane = new JTaskPane() {
            @Override
            public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
                // Fixed block scroll step of 25 pixels, whatever the visible area, orientation or
                // direction.
                return 25;
            }

        };

        openGroup = new JTaskPaneGroup();
        openGroup.setText("User Info");
        openGroup.setExpanded(true);
        JLabel nameLabel=new JLabel(DesignerApp.getClientId());
        Font font = nameLabel.getFont();
        // Keeps the font name, makes it bold and two points larger, so a 12-point font becomes 14.
        nameLabel.setFont(new Font(font.getFontName(),Font.BOLD,font.getSize()+2));
        openGroup.add(nameLabel);
        openGroup.add(new JLabel("Product Key : "+DesignerApp.getProductKey()));
        openGroup.add(new JLabel("License Id : "+DesignerApp.getLicenseId()));
        openGroup.add(new JLabel(DesignerApp.getLicenseValidTillMessage()));

        taskPane.add(openGroup);
        actionsGroup = new JTaskPaneGroup();
        actionsGroup.setText("Actions");
        actionsGroup.setExpanded(true);
        actionsGroup.add(createHyperLink(designerPanel.getAction("HELP_REGISTER"), null));
        actionsGroup.add(createHyperLink(designerPanel.getAction("HELP_REVOKE"), null));
        // Looked up on the main window by its action name; a null result means the action is
        // absent and no link is added.
        Action check_for_updates=designerPanel.getApplication().getMainWindow().getAction("Check for Updates ...");
        if(check_for_updates!=null)
            actionsGroup.add(createHyperLink(check_for_updates, null));

        taskPane.add(openGroup);
        taskPane.add(actionsGroup);

        setLayout(new BorderLayout());
        add(new JScrollPane(taskPane));
    }

    /**
     * Wraps an action in a hyperlink label with a fixed blue link colour; passing a null tooltip
     * leaves the label without tooltip text.
     */
    private static HyperLinkLabel createHyperLink(Action action, String tooltip) {
        HyperLinkLabel label = new HyperLinkLabel(action);
        label.setHyperLinkColor(new Color(33, 93, 198));
        label.setHyperLinkMouseOverColor(HyperLinkLabel.MOUSE_OVER_COLOR);
        label.setToolTipText(tooltip);
        return label;
    }

}
