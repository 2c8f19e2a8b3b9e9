/*
 * A text field with an attached "..." button for entering a file or directory path. Pressing the
 * button opens a file chooser configured by the directory flag and the extension list, starting
 * from the path already typed. An approved choice replaces the field text and fires an ActionEvent
 * to registered listeners, while a cancelled dialog changes nothing. Pressing Enter in the field
 * fires the same event, so listeners see both typed and browsed paths.
 */
package com.ixnodor.transform.design.ui.diff;

import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class JBrowseTextFieldDeprectated extends JPanel
{

    JTextField textField = new JTextField();
    JButton browseButton = new JButton("...");
    /**
     * Passed to the chooser as a filter; null or an empty array means no filter is set.
     */
    String[] extensions;
    /**
     * When true, the chooser selects only directories and the current text becomes its starting
     * directory instead of a pre-selected file.
     */
    boolean directory;

    public JBrowseTextFieldDeprectated()
    {
        this(0);
    }

    /**
     * A columns value of 0 keeps the text field's default width.
     */
    public JBrowseTextFieldDeprectated(int columns)
    {
        if (columns != 0)
        {
            textField.setColumns(columns);
        }

        setBackground(textField.getBackground());
        // The field's own border moves to the outside of the panel and the field gets a plain
        // 1-pixel inset, so field and button sit inside one shared outline; the matching
        // background hides the seam between them.
        setBorder(new CompoundBorder(textField.getBorder(), new EmptyBorder(0, 1, 0, 2)));
        textField.setBorder(new EmptyBorder(1, 1, 1, 1));

        setLayout(new BorderLayout());

        // Reduce border on browse button to look like combo.
        Dimension preferredSize = browseButton.getPreferredSize();
        // For example, a 40x26 button beside a field 20 pixels high becomes 23x18: 17 pixels
        // narrower and never taller than the field minus 2.
        browseButton.setPreferredSize(new Dimension(preferredSize.width - 17, Math.min(preferredSize.height,
            textField.getPreferredSize().height - 2)));
        add(textField, BorderLayout.CENTER);
        add(browseButton, BorderLayout.EAST);

        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                onBrowse();
            }
        });
        textField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                fireActionPerformed();
            }
        });
    }

    public String[] getExtensions()
    {
        return extensions;
    }

    public void setExtensions(String[] extensions)
    {
        this.extensions = extensions;
    }

    public boolean isDirectory()
    {
        return directory;
    }

    public void setDirectory(boolean directory)
    {
        this.directory = directory;
    }

    public String getText()
    {
        return textField.getText();
    }

    public void setText(String fileName)
    {
        textField.setText(fileName);
    }

    public void onBrowse()
    {
        // A null result means the dialog was cancelled, so neither the text nor the listeners are
        // touched.
        String fileOrDirectoryName = browsePath();
        if (fileOrDirectoryName != null)
        {
            textField.setText(fileOrDirectoryName);
            fireActionPerformed();
        }
    }

    private String browsePath()
    {
        return getFileOrDirectoryPath(this, getCurrentFile(), isDirectory(), getExtensions());
    }

    protected String getCurrentFile()
    {
        return textField.getText();
    }

    String getFileOrDirectoryPath(JComponent parent, String current, boolean directory, String[] extensions)
    {
        FileSelector chooser = FileSelector.getFileSelector();

        // An empty current path leaves the chooser's starting location as it is.
        if (StringUtils.isNotEmpty(current))
        {
            if (directory)
            {
                chooser.setCurrentDirectory(new File(current));
            }
            else
            {
                chooser.setSelectedFile(new File(current));
            }
        }
        // The filter is applied only when at least one extension is given.
        if (extensions != null && extensions.length > 0)
        {
            chooser.setFileFilter(new ExtensionFileFilter(extensions));
        }

        chooser.setDialogTitle("Open");
        if (directory)
        {
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        else
        {
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }

        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
        {
            // The chosen directory is stored through TextDiffPanel.setCurrentDirectory before the
            // absolute path of the selected file or directory is returned.
            TextDiffPanel.setCurrentDirectory(chooser.getCurrentDirectory());

            String pathName = chooser.getSelectedFile().getAbsolutePath();

            return pathName;
        }

        return null;
    }

    // Event collaboration

    public void addActionListener(ActionListener l)
    {
        // Listeners are kept in JComponent's inherited listenerList under the ActionListener key.
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l)
    {
        listenerList.remove(ActionListener.class, l);
    }

    public ActionListener[] getActionListeners()
    {
        return listenerList.getListeners(
            ActionListener.class);
    }

    void fireActionPerformed()
    {
        // One event, with this panel as its source and an empty command string, is delivered to
        // each listener in turn.
        ActionEvent e = new ActionEvent(this, 100, "");
        ActionListener[] actionListeners = getActionListeners();
        for (int i = 0; i < actionListeners.length; i++)
        {
            ActionListener actionListener = actionListeners[i];
            actionListener.actionPerformed(e);
        }
    }

    public void setEditable(boolean editable)
    {
        // Disabling the button together with the field keeps browsing from changing a read-only
        // path.
        textField.setEditable(editable);
        browseButton.setEnabled(editable);
    }

}
