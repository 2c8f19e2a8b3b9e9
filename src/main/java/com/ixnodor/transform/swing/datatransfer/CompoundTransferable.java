/*
 * Merges several Transferables into one. Flavors are concatenated in array order, and the data for
 * a flavor comes from the first member that supports it. The constructor stores a compacted copy
 * without null entries, so the later loops need no null checks.
 */
package com.ixnodor.transform.swing.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompoundTransferable implements Transferable
{

	Transferable[]	transferables;

	/**
	 * A null array throws NullPointerException; e.g. [a, null, b] is stored as [a, b].
	 */
	public CompoundTransferable(Transferable[] transferables)
	{
		List toRet = new ArrayList();
		for (int i = 0; i < transferables.length; i++)
		{
			Transferable transferable = transferables[i];
			if (transferable != null)
			{
				toRet.add(transferable);

			}

		}
		this.transferables = (Transferable[]) toRet.toArray(new Transferable[toRet.size()]);
	}

	/**
	 * Duplicates are kept: if two members both offer stringFlavor, it appears twice.
	 */
	public DataFlavor[] getTransferDataFlavors()
	{
		List toRet = new ArrayList();
		for (int i = 0; i < transferables.length; i++)
		{
			Transferable transferable = transferables[i];
			DataFlavor[] transferDataFlavors = transferable.getTransferDataFlavors();
			toRet.addAll(Arrays.asList(transferDataFlavors));
		}

		return (DataFlavor[]) toRet.toArray(new DataFlavor[toRet.size()]);
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		for (int i = 0; i < transferables.length; i++)
		{
			Transferable transferable = transferables[i];
			if (transferable.isDataFlavorSupported(flavor))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The first supporting member wins even if a later one also supports the flavor; with no
	 * match, including an empty array, UnsupportedFlavorException is thrown.
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		for (int i = 0; i < transferables.length; i++)
		{
			Transferable transferable = transferables[i];
			if (transferable.isDataFlavorSupported(flavor))
			{
				return transferable.getTransferData(flavor);
			}
		}

		throw new UnsupportedFlavorException(flavor);

	}

}
