/*
 * Transferable that drags FilePaths out as javaFileListFlavor. Local paths map straight to
 * java.io.File. Remote ones are copied recursively into a new temporary directory on each
 * getTransferData call, and each copied file is registered with the optional FileMonitor. The
 * constructor copies the given paths into its own list.
 */
package com.ixnodor.transform.swing.explorer;

import com.ixnodor.transform.io.fs.FilePath;
import com.ixnodor.transform.util.IOUtil;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileListTransferable implements Transferable
{

	private FileMonitor fileMonitor;
	List fileList;

	public FileListTransferable(FilePath[] files)
	{
		this(files, null);
	}

	public FileListTransferable(FilePath[] files, FileMonitor fileMonitor)
	{
		this.fileMonitor = fileMonitor;
		fileList = new ArrayList();
		for (int i = 0; i < files.length; i++)
		{

			fileList.add(files[i]);
		}
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { DataFlavor.javaFileListFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor fl)
	{
		return fl.equals(DataFlavor.javaFileListFlavor);
	}

	/**
	 * An unsupported flavor gives null rather than an exception. Each call makes a new temporary
	 * "drag" directory marked for deletion at exit; on IOException the list returned holds only
	 * the entries added before the failure.
	 */
	public Object getTransferData(DataFlavor fl)
	{
		if (!isDataFlavorSupported(fl))
		{
			return null;
		}
		List toRet = new ArrayList();
		try
		{
			File drag = IOUtil.createTempDir("drag");
			for (int i = 0; i < fileList.size(); i++)
			{
				FilePath filePath = (FilePath) fileList.get(i);
				if (filePath.isLocal())
				{
					toRet.add(new File(filePath.getPath()));
				}
				else
				{
					// remote files are copied into a temporary directory
					File destTemp = new File(drag, filePath.getName());
					copyFiles(filePath, destTemp);
					toRet.add(destTemp);
				}
			}
			IOUtil.deleteOnExit(drag);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return toRet;
	}

	/**
	 * Directories are recreated with mkdir and walked recursively; only plain files are copied and
	 * registered with the monitor against their source path.
	 */
	private void copyFiles(FilePath filePath, File destTemp) throws IOException
	{
		if (filePath.isDirectory())
		{
			destTemp.mkdir();
			FilePath[] filePaths = filePath.listFiles();
			for (int j = 0; j < filePaths.length; j++)
			{
				FilePath path = filePaths[j];
				copyFiles(path, new File(destTemp, path.getName()));

			}
		}
		else
		{
			filePath.copyTo(destTemp);
			addMonitor(destTemp.getAbsolutePath(), filePath);
		}

	}

	private void addMonitor(String absolutePath, FilePath path)
	{
		if (fileMonitor != null)
		{
			fileMonitor.addFileChangeMonitor(absolutePath, path);
		}
	}

}
