/*
 * Hosts any DataGenSpecUI above a row of Validate, Close and Help buttons. Validate saves pending
 * edits and then runs validation. It shows a success message only when validation passes, leaving
 * failures for the UI to report, as DataFormatDataGenSpecUI does with its error dialog. Close
 * saves, resets the editors and disposes the dialog, while Escape disposes it without saving. The
 * valid flag holds the outcome of the latest validation.
 */
package com.ixnodor.transform.design.datagen.ui;

import com.ixnodor.transform.swing.EqualsLayout;
import com.ixnodor.transform.swing.JDialogBase;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.help.HelpManager;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DataGenSpecDialog extends JDialogBase {

    DataGenSpecUI dataGenSpecUI;
    JButton jValidateButton = new JButton("Validate");
    JButton jCloseButton = new JButton("Close");
    boolean valid = false;
    private JButton jHelpButton = new JButton("Help");

    private static final String DEFINING_HELP_ID = 
        "Defining Data Generation Specification";

    public DataGenSpecDialog(Frame frame, String title, boolean modal, DataGenSpecUI dataGenSpecUI) {
        super(frame, title, modal);
        this.dataGenSpecUI = dataGenSpecUI;
        // The fixed size is applied before the layout is built.
        setSize(700,600);
        init();
        HelpManager.setHelpIdString(this, DEFINING_HELP_ID);   
    }
    
    
    void init() {
    
        // One column fills the width between 12 margins. The rows give the spec editor all spare
        // height, then a 10 gap and the buttons at their preferred height.
        double f[][] = {{12,TableLayout.FILL,12},{12,TableLayout.FILL,10,TableLayout.PREFERRED,12}};
        getContentPane().setLayout(new TableLayout(f));
        getContentPane().add(dataGenSpecUI, "1,1");
        JPanel buttonPanel = new JPanel(new EqualsLayout());
        buttonPanel.add(jValidateButton);
        buttonPanel.add(jCloseButton);
        buttonPanel.add(jHelpButton);       
        initHooks();
        getContentPane().add(buttonPanel, "1,3");
    }

    private void initHooks() {
        jValidateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jValidateButton_actionPerformed(e);
            }
        });
        jCloseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jCloseButton_actionPerformed(e);
            }
        });
        
        jHelpButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        HelpManager.getHelpManager().showHelp(DEFINING_HELP_ID);
                }
        });        
        // Escape closes without the save and reset that Close performs.
        addKeyListener(new KeyAdapter(){
            public void keyReleased(KeyEvent e) {
                if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
                    dispose();
            }
        });
    
    }

    private void jValidateButton_actionPerformed(ActionEvent e) {
        onValidate();
    }
    
    private void jCloseButton_actionPerformed(ActionEvent e) {
        // Edits are stored before disposal, so closing keeps what was typed in the visible editor.
        dataGenSpecUI.saveElementPatternAndReset();
        dispose();        
    }

    private void onValidate() {
        // Saving first makes validation see the text still sitting in the visible editor.
        dataGenSpecUI.saveElementPattern();
        valid = dataGenSpecUI.validateDataPatterns();
        if(valid) {
            JOptionPane.showMessageDialog(this, "Validation of data generation specification successfully completed."
            ,"Validation Completed", JOptionPane.INFORMATION_MESSAGE);        
        }
    }
    
    /**
     * Validates without saving first, so unsaved editor text is not checked; also refreshes the
     * valid flag.
     */
    public boolean isValidPatterns() {
        valid = dataGenSpecUI.validateDataPatterns();
        return valid;
    }

}
