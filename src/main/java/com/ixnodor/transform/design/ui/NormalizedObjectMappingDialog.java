/*
 * Shows a small dialog where the user picks a destination internal format and a source internal
 * format from the same list of names, with OK and Cancel buttons. The constructor fills both combo
 * boxes from normArray, preselects srcName in the destination box and then makes the dialog
 * visible, so a modal dialog returns from the constructor only after OK or Cancel disposes it. The
 * caller then reads isOK and the selection getters, which still read the disposed dialog's combo
 * boxes. Any exception during setup is logged at debug level and not rethrown.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.JDialogBase;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class NormalizedObjectMappingDialog extends JDialogBase {
    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");

    JPanel panel1 = new JPanel();
    JLabel jLabel1 = new JLabel();
    JComboBox jDestNormComboBox = new JComboBox();
    JLabel jLabel2 = new JLabel();
    JComboBox jSrcNormComboBox = new JComboBox();
    JButton jOkButton = new JButton();
    JButton jCancelButton = new JButton();

    boolean ok = false;

    /**
     * srcName is preselected only in the destination box; the source box keeps the model's default
     * selection, which is the first array entry when the array is non-empty.
     */
    public NormalizedObjectMappingDialog(Frame frame, String title, boolean modal, String[] normArray, String srcName) {
        super(frame, title, modal);
        try {
            jbInit();
            handleKeys();
            jDestNormComboBox.setModel(new DefaultComboBoxModel<>(normArray));
            jSrcNormComboBox.setModel(new DefaultComboBoxModel<>(normArray));
            jDestNormComboBox.setSelectedItem(srcName);
            setSize(250, 200);
            setLocationRelativeTo(getParent());
            // Kept last: when modal is true, setVisible blocks here until the OK or Cancel handler
            // calls dispose.
            setVisible(true);
        }
        catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    public NormalizedObjectMappingDialog() {
        this(null, "", false, null, "");
    }

    /**
     * Escape triggers Cancel and Enter triggers OK. The bindings use
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT on panel1, which holds only the two buttons, so the keys
     * act only while one of those buttons has focus, not while a combo box has it.
     */
    void handleKeys() {
        panel1.registerKeyboardAction(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jCancelButton_actionPerformed(e);
                }
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        panel1.registerKeyboardAction(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jOkButton_actionPerformed(e);
                }
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    }

    //Component initialization

    void jbInit() throws Exception {
        // Rows alternate labels and combos, with 2-pixel gaps inside each pair, 20 pixels between
        // the pairs and 10 before the buttons, all inside 12-pixel margins; the single filling
        // column is index 1, so components go to rows 1, 3, 5, 7 and 9 of column 1.
        double[][] tableLayoutInfo =
            {
                {12, TableLayout.FILL, 12},
                {12, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12},

            };
        getContentPane().setLayout(new TableLayout(tableLayoutInfo));

        jLabel1.setText("Destination Internal Format");
        jLabel2.setText("Source Internal Format");
        jSrcNormComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jSrcNormComboBox_actionPerformed(e);
            }
        });
        jOkButton.setText("OK");
        jOkButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jOkButton_actionPerformed(e);
            }
        });
        jCancelButton.setText("Cancel");
        jCancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jCancelButton_actionPerformed(e);
            }
        });
        getContentPane().add(jLabel1, "1,1");
        getContentPane().add(jDestNormComboBox, "1,3");
        getContentPane().add(jLabel2, "1,5");
        getContentPane().add(jSrcNormComboBox, "1,7");
        panel1.setLayout(new FlowLayout(FlowLayout.CENTER));
        panel1.add(jOkButton);
        panel1.add(jCancelButton);
        getContentPane().add(panel1, "1,9");
    }

    void jOkButton_actionPerformed(ActionEvent e) {
        // Cancel resets ok to false, so isOK tells whether the last close came through OK.
        ok = true;
        dispose();
    }

    void jCancelButton_actionPerformed(ActionEvent e) {
        ok = false;
        dispose();

    }

    boolean isOK() {
        return ok;
    }

    void jSrcNormComboBox_actionPerformed(ActionEvent e) {

    }

    String getSelectedSourceNormalizedFormat() {
        return (String)jSrcNormComboBox.getSelectedItem();
    }

    /**
     * Returns -1 when nothing is selected.
     */
    int getSelectedSourceNormalizedIndex() {
        return jSrcNormComboBox.getSelectedIndex();
    }

    String getSelectedDestinationNormalizedFormat() {
        return (String)jDestNormComboBox.getSelectedItem();
    }

}
