/*
 * Command-line tool that exports one format or internal message from a cartridge into a file,
 * using a serializer looked up by type name. main resolves the arguments and the output path and
 * loads the element through FormatLoader. export then picks the serializer and the output stream.
 */
package com.ixnodor.transform.design.utils;

import com.ixnodor.transform.design.DesignerProt;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.composer.CartridgeSerializationContextImpl;
import com.ixnodor.transform.design.composer.FormatLoader;
import com.ixnodor.transform.design.serial.DesignElementSerial;
import com.ixnodor.transform.design.serial.DesignElementSerialManager;
import com.ixnodor.transform.design.ui.ConsoleCartridge;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class NodeExporter extends ConsoleCartridge {

	static void showOptions() {
		System.out.println("Syntax :");
		System.out.println("  export cartridge!format type [filename]");
		System.out.println("Examples :");
		System.out.println(" export MyCar.car!MyFormat xml");
	}

	public int main(String args[]) throws Exception {
		if (args.length < 2) {
			showOptions();
			return -1;
		}
		TestBench.initTestBench();
		String strPath = args[0];
		String format = args[1];
		// The type xml is renamed vmf here so the default file gets a .vmf extension; export maps
		// it back to xml.
		if (format.equals("xml")) {
			format = "vmf";
		}
		String strOutput="";
		if (args.length > 2) {
			strOutput = args[2];
		} else {
			// Without a third argument, the output file is named after the format, with the type
			// as its extension.
			strOutput = FormatLoader.getFormatName(strPath) + "."+format;
		}
		File fOutput = new File(strOutput);
		// Relative names resolve against the working directory.
		strOutput = fOutput.getAbsolutePath();
		System.out.println("format name "+strPath);
		FormatLoader loader = new FormatLoader(getComposer());
		IDesignElement de = loader.loadFormatOrInternalMessage(strPath);

		boolean bsuc;
		DesignElementSerialManager dsm = designer.getDesignElementSerialManager();
		// The exit value stays 0 whether or not the export succeeds; a failure shows only in the
		// printed message.
		bsuc = export(de,strOutput,format);
		if (!bsuc) {
			System.out.println("[error] Unable to export to specified format "+format);
		}
		return 0; 
	}

	/**
	 * Returns false and writes nothing when no serializer exists for the element and format. vmf
	 * selects the xml serializer but writes through DesignerProt.createFileOutputStream, while
	 * other types use a buffered FileOutputStream. The stream is closed even if write throws, and
	 * the exception then propagates to main.
	 */
	private boolean export(IDesignElement element,String strOutput,String format) throws Exception
	{
		DesignElementSerialManager dsm = designer.getDesignElementSerialManager();
		boolean fneo = false;
		boolean bsuc = false;
		if (format.equals("vmf")) {
			format = "xml";
			fneo = true;
		}
		DesignElementSerial ds = dsm.getDesignElementSerializer(element,format);
		if (ds != null) {
			CartridgeSerializationContextImpl ctx = createSerializationContext();
			OutputStream os;
			if (fneo) {
				os=DesignerProt.createFileOutputStream(strOutput);
			}
			else {
				os = new BufferedOutputStream(new FileOutputStream(strOutput));
			}
			try {
				ds.write(element,os,ctx);
			}
			finally {
				os.close();
			}
			bsuc = true;
		}
		return bsuc;
	}
}
