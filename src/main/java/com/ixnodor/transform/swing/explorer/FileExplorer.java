/*
 * Panel that assembles the file explorer: a FileTree in a scroll pane at the center, an
 * ExplorerToolBar to the north, drop targets, a drag source, a context menu and a search handler
 * all bound to the same tree. Opening a file goes through openFile to the current
 * ExplorerActionHandler. The default handler opens local paths with the desktop and opens remote
 * files from a temporary copy, registering that copy with the FileMonitor once enableFileMonitor
 * has run. setFileSystem passes a new file system to both the toolbar and the tree. If setup
 * throws IOException, only the trace is printed, and methods that delegate to ftree rely on setup
 * having succeeded.
 */
package com.ixnodor.transform.swing.explorer;

import com.ixnodor.transform.io.fs.FilePath;
import com.ixnodor.transform.io.fs.FileSystem;
import com.ixnodor.transform.io.fs.LocalFileSystem;
import com.ixnodor.transform.swing.DesktopUtil;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FileExplorer extends JPanel
{
	protected FileTree ftree;

	FileTreeMenu fTreeMenu;

	FileSystem fs = new LocalFileSystem();

	ExplorerToolBar explorerToolBar;

	FileTreeDropTarget target1;

	FileTreeDropTarget target2;

	ExplorerActionHandler explorerActionHandler;

	public FileExplorer()
	{
		this(new LocalFileSystem());
	}

	public FileExplorer(FileSystem fs)
	{
		this.fs = fs;
		this.setLayout(new BorderLayout());
		try
		{
			fs.getHomeDirectory();
			FilePath[] filePaths = fs.listRoots();

			// The tree is rooted at the path that getMainRootPath picks from the file system's
			// roots.
			ftree = new FileTree(this, fs, getMainRootPath(filePaths));

			ftree.setEditable(true);
			this.add(new JScrollPane(ftree), BorderLayout.CENTER);

			explorerToolBar = new ExplorerToolBar(ftree, fs);
			add(explorerToolBar, BorderLayout.NORTH);

			// One drop target on the tree component and one on the panel itself, both acting on
			// the same tree.
			target1 = new FileTreeDropTarget(ftree, ftree);

			target2 = new FileTreeDropTarget(this, ftree);

			new FileTreeDragSource(ftree);

			fTreeMenu = new FileTreeMenu(ftree);
			new TreeSearchHandler(ftree);
			// Installed last; callers can replace it through setExplorerActionHandler.
			setExplorerActionHandler(DEFAULT_explorerActionHandler);
		}
		catch (IOException e)
		{
			e.printStackTrace(System.out);
		}
	}

	/**
	 * A single root is returned without checking that it exists; otherwise the first root whose
	 * exists() is true wins, and an IOException counts as not existing. e.g. with [A:\ missing,
	 * C:\] the result is C:\, and with none existing it is A:\. An empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static String getMainRootPath(FilePath[] filePath) {
		if (filePath.length == 1) {
			return filePath[0].getAbsolutePath();
		}
		// first existing root, falling back to the first one
		for (int i = 0; i < filePath.length; i++) {
			FilePath path = filePath[i];
			try {
				if (!path.exists()) {
					continue;
				}
				return path.getAbsolutePath();
			} catch (IOException e) {
			}
		}
		return filePath[0].getAbsolutePath();
	}


	/**
	 * Compares by identity, so passing the current instance does nothing; the toolbar is updated
	 * before the tree.
	 */
	public void setFileSystem(FileSystem fs) throws IOException
	{
		if (this.fs != fs)
		{
			this.fs = fs;
			this.explorerToolBar.setFileSystem(fs);
			ftree.setFileSystem(fs);
		}
	}

	public boolean selectPath(String pathName)
	{
		return ftree.selectPath(pathName);
	}

	/**
	 * Selects the given path in the tree.
	 * 
	 * @param pathName
	 * @param expand
	 * @return the result of the tree's selection
	 */
	public boolean selectPath(String pathName, boolean expand)
	{
		return ftree.selectPath(pathName, expand);
	}

	public boolean navigateTo(String path)
	{
		return ftree.navigateTo(path);
	}

	public static void cmtmain(String args[])
	{
		JFrame frame = new JFrame();
		FileExplorer explorer = new FileExplorer();
		frame.getContentPane().add(explorer);
		frame.setSize(500, 500);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}

	/**
	 * With no handler nothing happens; the handler's boolean result is not used here.
	 */
	void openFile(FilePath path)
	{
		if (explorerActionHandler != null)
		{
			explorerActionHandler.onFileOpen(path);
		}
	}

	public void setExplorerActionHandler(ExplorerActionHandler explorerActionHandler)
	{
		this.explorerActionHandler = explorerActionHandler;
	}

	public FilePath[] getSelectedFiles()
	{
		return ftree.getSelectedFiles();
	}

	/**
	 * Local directories go to DesktopUtil.openFolder and local files to openDocument; remote
	 * directories return false, and any IOException is printed and gives false.
	 */
	public ExplorerActionHandler DEFAULT_explorerActionHandler = new ExplorerActionHandler()
	{

		public boolean onFileOpen(FilePath filePath)
		{
			try
			{
				if (filePath.isLocal())
				{
					if (filePath.isDirectory())
					{
						return DesktopUtil.openFolder(filePath.getAbsolutePath());
					}
					else
					{
						return DesktopUtil.openDocument(filePath.getAbsolutePath());
					}
				}
				else
				{
					// remote files are opened from a local temporary copy
					if (filePath.isFile())
					{
						String name = filePath.getName();
						// The name is passed as the suffix, so the temporary file ends with the
						// original name and keeps its extension, e.g. report.txt becomes
						// temp<random>report.txt.
						File tempFile = File.createTempFile("temp", name);
						filePath.copyTo(tempFile);
						addMonitor(tempFile.getAbsolutePath(), filePath);
						return DesktopUtil.openDocument(tempFile.getAbsolutePath());
					}
					return false;
				}

			}
			catch (IOException e)
			{

				e.printStackTrace();
			}
			return false;
		}
	};

	/**
	 * Null until enableFileMonitor runs; addMonitor then registers nothing.
	 */
	FileMonitor fileMonitor;

	private void addMonitor(String absolutePath, FilePath path)
	{
		if (fileMonitor != null)
		{
			fileMonitor.addFileChangeMonitor(absolutePath, path);
		}
	}

	/**
	 * Each call creates a new monitor that replaces the earlier one.
	 */
	public void enableFileMonitor()
	{
		fileMonitor = new FileMonitor();
		fileMonitor.enableMonitor(this);
	}

	public FileMonitor getFileMonitor()
	{
		return fileMonitor;
	}
}
