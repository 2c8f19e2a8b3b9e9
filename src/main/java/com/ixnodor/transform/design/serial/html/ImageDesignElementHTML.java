/*
 * Renders an image design element by copying its file to a directory and writing an img tag that
 * points at the copy. The "serial.filename" property of the serialization context selects the
 * target. When it is absent, the image goes to the system temporary directory and is linked by
 * absolute path. When it is set, the image goes next to that output file and is linked by bare
 * file name, so the page and the image stay side by side.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.FileDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.IOUtil;
import com.volante.util.html.PageContext;

import java.io.File;

public class ImageDesignElementHTML extends DesignElementHTML {
	protected String getNodeName() {
		return "Image";
	}

	public void writeHTMLFragment(IDesignElement elm, PageContext pw,
			SerializationContext cxt) throws SerialException {
		try {
			// Failures while copying or building the link, including the cast to
			// FileDesignElement, reach the caller as a SerialException.
			writeContent((FileDesignElement) elm, pw, cxt);
		} catch (Exception e) {
			throw new SerialException(e.getMessage(), e);
		}
	}

	private void writeContent(FileDesignElement elm, PageContext pw,
			SerializationContext cxt) throws Exception {

		String fileName = elm.getFileName();
		String file = cxt.getProperty("serial.filename");

		// The extension keeps its dot: "logo.png" gives ".png". A file name with no dot makes
		// lastIndexOf return -1, and substring then throws, which ends up as a SerialException.
		String ext = fileName.substring(fileName.lastIndexOf('.'));
		String content = "";
		if (file == null) {
			
			// The temporary file only serves to find the temporary directory. Its parent is the
			// copy target, and the file itself is deleted once the link is built.
			File imgFile = File.createTempFile(new File(fileName).getName(),ext);
			String outFile = imgFile.getAbsolutePath();
		
			
			IOUtil.copyFileToDir(fileName, new File(outFile).getParent());
			// The link is the temporary directory joined by "//" to the image's own name, for
			// example "/tmp//logo.png".
			String link = new File(outFile).getParent()+"//"+ new File(fileName).getName();

			content = "<html>" + "<p align='center'><img src='" + link
					+ "'\talt=''>" + "</html>";
			
			imgFile.delete();
		} else {
			
			// The copy sits beside the output file, so the relative src of the bare image name
			// resolves from the generated page.
			File imgFile = new File(new File(file).getParent(),
					new File(fileName).getName());
			String outFile = imgFile.getAbsolutePath();
		
			IOUtil.copyFileToDir(fileName, new File(outFile).getParent());
			content = "<html>" + "<p align='center'><img src='" + new File(fileName).getName()
					+ "'\talt=''>" + "</html>";	
		}

		pw.println(content);
	}
}
