/*
 * Puts the content of an HTML design element straight into the page. The element's file is read
 * into a string and printed as it is, without escaping or wrapping.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.FileDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.IOUtil;
import com.volante.util.html.PageContext;

import java.io.FileInputStream;

public class HTMLDesignElementHTML extends DesignElementHTML {

	protected String getNodeName() {
		return "HTML";
	}

	public void writeHTMLFragment(IDesignElement elm, PageContext pw,
			SerializationContext cxt) throws SerialException {
		// Any failure, such as a missing file or a wrong element type, is rethrown as a
		// SerialException with the same message and the original cause.
		try {
			writeContent((FileDesignElement) elm, pw, cxt);
		} catch (Exception e) {
			throw new SerialException(e.getMessage(), e);
		}
	}

	private void writeContent(FileDesignElement elm, PageContext pw,
			SerializationContext cxt) throws Exception {
		// The element's file name is opened as a path on the local file system and read whole into
		// memory before printing.
		String fileContent = IOUtil.readStreamAsString(new FileInputStream(elm
				.getFileName()));
		pw.println(fileContent);
	}
}
