/*
 * Shows an About dialog built from a splash image with the version text painted over it, centred
 * in the middle cell of a table layout. The public setters forward status and splash text to the
 * same splash panel after the dialog is built. The dialog disposes itself on Escape, when it loses
 * focus and when it is deactivated.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.DesignerConstants;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JDialogBase;
import com.ixnodor.transform.swing.SplashPanel;
import com.ixnodor.transform.swing.SplashScreenData;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class AboutDesigner extends JDialogBase {
    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");
    JPanel panel1;
    SplashPanel splashPanel;

    /**
     * Any failure in jbInit is only logged at debug level. The dialog is still packed and centred
     * on its parent.
     */
    public AboutDesigner(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        this.panel1 = new JPanel();
        try {
            jbInit();
        } catch (Exception e) {
            log.debug(new StringBuffer("Stack Trace : ").append(e.getMessage()).toString(), e);
        }
        pack();
        setLocationRelativeTo(getParent());
    }

    public AboutDesigner(Frame frame, String title) {
        this(frame, title, true);
    }

    public AboutDesigner(Frame frame) {
        // The title is "About ", then the short application name, then " (Build #" with the build
        // number and ")".
        this(frame, new StringBuffer("About ").append(getAppName()).toString(), true);
    }

    private static String getAppName() {
        return new StringBuffer(String.valueOf(DesignerConstants.APPLICATION_SHORT_NAME)).append(" (Build #").append(DesignerConstants.BUILD_NUMBER).append(")").toString();
    }

    private void jbInit() throws Exception {
        ImageIcon icon = ImageUtils.getImage("/images/designersplash.gif", this);
        this.splashPanel = new SplashPanel(icon);
        // Any exception in this block is ignored, such as a missing bundle or key, or a bad
        // number. The rest of the block is then skipped, so the patch and version text are not
        // drawn, while the image is still shown.
        try {
            ResourceBundle rsrc = ResourceBundle.getBundle("messages.designer", Locale.getDefault());
            String location = rsrc.getString("designer.splash.status.location");
            if (location != null) {
                // The value is an "x,y" pair. For example, "120, 40" gives x=120 and y=40 after
                // trimming.
                String[] strings = location.split(",");
                int x = Integer.parseInt(strings[0].trim());
                int y = Integer.parseInt(strings[1].trim());
                this.splashPanel.setStatusLocation(x, y);
            }
            // The colour patch is filled first, and then the version string is drawn in white bold
            // 18-point text in its own rectangle.
            this.splashPanel.fill(new Rectangle(247, 184, 44, 20), DesignerApp.PATCH_COLOR);
            this.splashPanel.setSplashText(DesignerConstants.VERSION_STR, new Rectangle(252, 202, 100, 20), new Font("SansSerif", Font.BOLD, 18), Color.white);
        } catch (Exception e) {
        }
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    AboutDesigner.this.dispose();
                }
            }
        });
        // 0 is a zero-size border. The splash sits centred in the middle cell "1,1".
        double[][] tableLayoutInfo = {new double[]{0.0d, TableLayout.FILL, 0.0d}, new double[]{0.0d, TableLayout.FILL, 0.0d}};
        this.panel1.setLayout(new TableLayout(tableLayoutInfo));
        this.panel1.add(this.splashPanel, "1,1,c,c");
        getContentPane().add(this.panel1);
        // Disposing on focus loss or deactivation closes the dialog as soon as the user clicks
        // elsewhere.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowLostFocus(WindowEvent e) {
                AboutDesigner.this.dispose();
            }

            @Override
            public void windowDeactivated(WindowEvent e) {
                AboutDesigner.this.dispose();
            }
        });
        this.panel1.requestFocus();
    }

    public void setStatusText(String text) {
        this.splashPanel.setStatusText(text);
    }

    public void setStatusText(String text, Color color, Font font) {
        this.splashPanel.setStatusText(text, color, font);
    }

    public void setSplashText(SplashScreenData data) {
        this.splashPanel.setSplashText(data);
    }
}
