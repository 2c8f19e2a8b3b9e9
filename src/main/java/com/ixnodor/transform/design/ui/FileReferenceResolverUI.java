/*
 * Lets the user repair cartridge references through Swing dialogs, built on the resolver's hooks.
 * onNewReference lets the user pick a cartridge file and passes its path to the inherited
 * addNewReference, then resynchronizes the cartridge. resolveReferenceInfo and resolveMessage ask
 * for a replacement when a referenced cartridge file or message definition cannot be found.
 * onError shows failures in a detail error pane. Both resolve methods set the transient
 * "manual-resolve" property on the cartridge only when the user actually supplies a replacement,
 * and every dialog is parented on the frame of the perspective UI given to the constructor.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.FileReferenceResolver;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.Reference;
import com.ixnodor.transform.design.ReferenceInfo;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.ObjectHolder;

import java.awt.Frame;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class FileReferenceResolverUI extends FileReferenceResolver {
	private CartridgePerspectiveUIImpl cartridgePerspectiveUI;
	
	FileReferenceResolverUI(CartridgePerspectiveUIImpl cartridgePerspectiveUI) {
		this.cartridgePerspectiveUI = cartridgePerspectiveUI;
	}

	/**
	 * Returns null without adding anything in four cases: the element is null, the cartridge has
	 * never been saved and so has no directory, the file dialog is cancelled, or addNewReference
	 * yields null. Only a non-null reference triggers a resync of the cartridge.
	 */
	public Reference onNewReference(IDesignElement elm) {
		Cartridge cat = (Cartridge)elm;
		Frame frame = cartridgePerspectiveUI.getFrame();
		FileSelector refDialog;
		Reference reference;
		if (cat == null) {
			return null;
		}
		String cartridgeDirectory = cat.getCartridgeDirectory();
		if (cartridgeDirectory == null) {
			DetailMessagePane.showDetailErrorMessage(
					frame,
					"The cartridge is not saved. You need to save the cartridge before adding a reference.",
					"Cartridge Open Error");
			return null;
		}
		refDialog = FileChooserUtils.getFileChooser(cat,
												JFileChooser.OPEN_DIALOG,
												"Add Reference", 
												CartridgePerspectiveUIImpl.CARTRIDGE_FILENAME_FILTER);
		refDialog.setHelpId("Adding Cartridge Reference");
		if (refDialog.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		String path = refDialog.getSelectedFile().getAbsolutePath();
		SerializationContext context = cartridgePerspectiveUI.cartridgePerspective.createSerializationContext(cat);
		reference = addNewReference(cat, path, context);
		if (reference != null) {
			cartridgePerspectiveUI.cartridgePerspective.synchronizeCartridge((Cartridge)elm);
			return reference;
		}
		return null;
	}

	protected void onError(String message, Exception e) {
		DetailMessagePane.showDetailErrorMessage(cartridgePerspectiveUI.getFrame(), message, e);
	}

	protected ReferenceInfo resolveReferenceInfo(final CartridgeSerializationContext cxt, final ReferenceInfo referenceInfo) {
		// The holder starts with the original info, so the same object is returned if the user
		// declines or cancels. It also carries the result out of the anonymous Runnable, which can
		// only capture final locals.
		final ObjectHolder objectHolder = new ObjectHolder(referenceInfo);
		SwingUtils.invokeAndWait(new Runnable() {
			public void run(){
				String cartridgeFileName = cxt.getCartridgeFileName();
				String referenceFile = referenceInfo.getAbsolutePath();
				Frame frame = cartridgePerspectiveUI.getFrame();
				// The Yes button returns 0, the same value as OK_OPTION, so this branch runs when
				// the user answers Yes.
				if (JOptionPane.showConfirmDialog(frame, 
						"Unable to locate reference cartridge at " + referenceFile
						+ "\nwhile resolving " + IOUtil.getFileName(cartridgeFileName)
						+ ".\n\nWould you like to provide an alternate location?",
						"Cartridge Reference Error", JOptionPane.YES_NO_OPTION) 
						== JOptionPane.OK_OPTION) {
					FileSelector refDialog = FileChooserUtils.getFileChooser(
							cartridgePerspectiveUI.getCurrentCartridge(),
							JFileChooser.OPEN_DIALOG,
							"Resolve Cartridge Reference",
							CartridgePerspectiveUIImpl.CARTRIDGE_FILENAME_FILTER);
					// Opens the chooser in the folder where the reference used to be, falling back
					// to the folder of the cartridge being loaded when that folder no longer
					// exists.
					File parentFile = new File(referenceFile).getParentFile();
					if (!parentFile.exists()) {
						parentFile = new File(cxt.getCartridgeFileName()).getParentFile();
					}
					refDialog.setCurrentDirectory(parentFile);
					refDialog.setHelpId("Adding Cartridge Reference");
					if (refDialog.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
						String path = refDialog.getSelectedFile().getAbsolutePath();
						// The new absolute path and a path relative to the cartridge directory are
						// set on a clone of the info, and that clone becomes the result.
						ReferenceInfo newInfo = (ReferenceInfo)referenceInfo.clone();
						newInfo.setAbsolutePath(path);
						String cartridgeDir = getCartridgeDir(cxt);
						Cartridge cartridge = cxt.getCartridge();
						cartridge.setTransientProperty("manual-resolve", "true");
						newInfo.setRelativePath(computeRelativePath(cartridgeDir, path));
						objectHolder.setObject(newInfo);
					}
				}
			}
		});
		return (ReferenceInfo)objectHolder.getObject();
	}

	/**
	 * Offers every message of the cartridge being loaded and returns the chosen message's name.
	 * Returns null when the user answers No, closes the question dialog or cancels the selection
	 * list.
	 */
	public String resolveMessage(CartridgeSerializationContext cxt, String srcName, String referer) {
		Cartridge cartridge = cxt.getCartridge();
		Frame frame = cartridgePerspectiveUI.getFrame();

		if (JOptionPane.showConfirmDialog(frame, 
				"Unable to locate definition for message '" + srcName
				+ "' used in '" + referer
				+ "'.\nWould you like to provide an alternate name?",
				"Message Reference Error", JOptionPane.YES_NO_OPTION) 
				== JOptionPane.OK_OPTION) {
			List messages = cartridge.getMessages();
			Object[] objects = messages.toArray();
			Object ret = JOptionPane.showInputDialog(
				frame,
				"Select message for '" + srcName +"'",
				"Change message reference",
				JOptionPane.WARNING_MESSAGE,
				null,
				objects,
				null);

			if (ret != null) {
				cartridge.setTransientProperty("manual-resolve", "true");
				IMessage message = (IMessage)ret;
				return message.getMessageName();
			}
		}
		return null;
	}
}
