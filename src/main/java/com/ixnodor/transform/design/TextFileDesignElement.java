/*
 * Lets a plain text file take part in design-wide find and diff. find reads the file only if it
 * exists and is under the size bound, asks a DesignElementFindHelper for a match, and reports at
 * most one hit: the matched line's text and its line number. diff first runs the inherited
 * comparison, then reads both files and runs a line-by-line DiffEngine pass. If any line differs,
 * it reports a single MODIFIED entry carrying both whole texts.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.Location;
import com.ixnodor.transform.util.Text;
import com.ixnodor.transform.util.diff.DiffEngine;
import com.ixnodor.transform.util.diff.TextFile;
import com.ixnodor.transform.util.diff.TextLineElementComparator;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.IOException;

public class TextFileDesignElement extends FileDesignElement {

	/** Used for all logging. */
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design");

	public TextFileDesignElement(String fullName) {
     super(fullName);
	}

	public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
		DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
		findInCode(designElementFindHelper, listener);
	}

	private void findInCode(DesignElementFindHelper designElementFindHelper, FindMessageListener listener) {
		try {
			String fileName = getFileName();
			File file = new File(fileName);
			// find only in files that are less then 1MB file size.
			if(file.exists() && file.length() < 1000000) {
				String code = IOUtil.readFileAsString(fileName);
				Location match = designElementFindHelper.getMatch(code);
				if(match != null) {
					// The match's line number serves twice: to pull that line's text out of the
					// code and, as a string, as the reported location.
					listener.matchFound(Text.getLine(code, match.getLine()), Wrapper.toString(match.getLine()), "Text");
				}
			}
		} catch (IOException e) {
		}	
	}

	public void diff(IDesignElement with, DiffMessageListener listener) 
	{
		super.diff(with, listener);
		// The cast means the element compared against must also be a TextFileDesignElement; any
		// other type throws ClassCastException before any file is read.
		TextFileDesignElement other = (TextFileDesignElement) with;
		try 
		{
			String text1 = IOUtil.readFileAsString(getFileName());
			String text2 = IOUtil.readFileAsString(other.getFileName());
			diff(text1, text2, listener);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The engine only decides whether anything differs. Per-line changes are not forwarded; the
	 * listener receives the two full texts with null objects and location.
	 */
	private DiffEngine diff(String text1, String text2, DiffMessageListener listener) {
		TextFile textFile1 = new TextFile(text1, true);
		TextFile textFile2 = new TextFile(text2, true);
		DiffEngine diffEngine = new DiffEngine();
		diffEngine.processDiff(textFile1, textFile2, new TextLineElementComparator());
		diffEngine.DiffReport();
		
		if(diffEngine.hasDiffs()) {
			listener.diffFound(DiffType.MODIFIED, text1, text2, null, null, "Text");
		}
		return diffEngine;
	}

	
	
	
	private static final long serialVersionUID = -7754924792342204213L;
}
