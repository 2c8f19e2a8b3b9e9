/*
 * Toolbar above the file tree, holding an editable combo of file-system roots and a settings
 * button. Choosing a combo entry asks the tree to navigate there; on failure it shows an error
 * dialog and resets the editor to the tree's current root. Root changes made elsewhere flow back
 * through a FileTreeListener, so the editor text follows the tree. The settings button edits the
 * tree's filter through ExplorerSettingsPanel, and setFileSystem rebuilds the root list.
 */
package com.ixnodor.transform.swing.explorer;

import com.ixnodor.transform.io.fs.FilePath;
import com.ixnodor.transform.io.fs.FileSystem;
import com.ixnodor.transform.swing.ImageUtils;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

public class ExplorerToolBar extends JToolBar
{
	JComboBox	jRootComboBox;

	JButton		settingsBtn;

	FileTree	ftree;

	private FileSystem fs;

	/**
	 * fs and ftree must be assigned before createCombo, which reads both.
	 */
	public ExplorerToolBar(FileTree ftree, FileSystem fs)
	{
		this.fs = fs;
		setBorder(new EmptyBorder(2, 2,2,2));
		this.ftree = ftree;
		createCombo();
		ExplorerToolBar.class.getResource("settings.gif");
		settingsBtn = new JButton(ImageUtils.getImage("settings.gif",ExplorerToolBar.class));
		settingsBtn.setAlignmentY(Component.CENTER_ALIGNMENT);
		settingsBtn.setRequestFocusEnabled(false);
		settingsBtn.setMargin(new Insets(1, 1, 1, 1));
		settingsBtn.setAlignmentY(Component.CENTER_ALIGNMENT);
		settingsBtn.setToolTipText("Explorer Settings");
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(jRootComboBox);
		add(settingsBtn);
		settingsBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showSettings();
			}
		});
	}

	/**
	 * If listing roots fails, the error is shown through the tree and the combo starts empty.
	 */
	void createCombo()
	{
		try
		{
			String[] m_DriveList = prepareModel();
				jRootComboBox = new JComboBox(m_DriveList);
		}
		catch (IOException e)
		{
			ftree.showError(e);
			jRootComboBox = new JComboBox();

		}
		jRootComboBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Only SELECTED is handled, because a selection change also fires DESELECTED for
				// the old item.
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					String root = (String) jRootComboBox.getSelectedItem();

					boolean navigateTo = ftree.navigateTo(root);
					if (!navigateTo)
					{
						JOptionPane.showMessageDialog(null, "Unable to explore '" + root + "'", "Explorer Error", JOptionPane.ERROR_MESSAGE);
						updateEditor();
					}
				}

			}
		});
		this.setToolTipText("Select root directory");

		// Editable so a typed path, once committed, becomes the selected item and is navigated
		// like a listed root.
		jRootComboBox.setEditable(true);
		String root = ftree.getRootPath();
		// The editor shows the tree's current root, not the first entry in the list.
		jRootComboBox.getEditor().setItem(root);
		// Keeps the editor text matching the root when the tree changes it; filter changes need no
		// toolbar update.
		ftree.addFileTreeListener(new FileTreeListener()
		{

			public void rootChanged(FileTreeEvent event)
			{
				updateEditor();
			}

			public void filterChanged(FileTreeEvent event)
			{

			}

		});

	}

	/**
	 * One string per root, using toString, in listRoots order; no roots gives an empty array.
	 */
	private String[] prepareModel() throws IOException
	{
		FilePath[] fileDriveList = fs.listRoots();
		String[] m_DriveList = new String[fileDriveList.length];
		for (int idx = 0; idx < m_DriveList.length; idx++)
		{
			m_DriveList[idx] = fileDriveList[idx].toString();
		}
		return m_DriveList;
	}

	/**
	 * Sets only the editor text, not the selected item, so no ItemEvent fires and no navigation is
	 * triggered.
	 */
	void updateEditor()
	{
		String root = ftree.getRootPath();
		jRootComboBox.getEditor().setItem(root);
	}

	/**
	 * The dialog is seeded from the current filter; only when showDialog returns true are the
	 * values written back and the tree refreshed.
	 */
	void showSettings()
	{
		ExplorerSettingsPanel dlg = new ExplorerSettingsPanel();
		ExplorerFileFilter filter = ftree.getFilter();
		dlg.setData( filter.getAcceptedExtensions(),filter.getIgnoredExtensions(),filter.isAcceptListEnabled());
		if (dlg.showDialog(this, "Filters"))
		{
			filter.setAcceptedExtensions(dlg.getAcceptedExtensions());
			filter.setIgnoredExtensions( dlg.getIgnoredExtensions());
			filter.enableAcceptList(dlg.isAcceptListEnabled());
			ftree.refresh();
		}
	}

	/**
	 * On IOException the trace is printed and the combo keeps its previous entries.
	 */
	public void setFileSystem(FileSystem fs)
	{
		this.fs = fs;
		String[] m_DriveList;
		try
		{
			m_DriveList = prepareModel();
			jRootComboBox.setModel(new DefaultComboBoxModel(m_DriveList));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
