/*
 * Reports a normalized (internal) format as a single data-format table without a section title.
 * The table's detail columns are the inherited ones plus a hidden-field column and a
 * platform-specific attributes column, with the inherited "Format" column removed. The report
 * appears under the name "Internal Format".
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableColumnCreator;

import java.io.IOException;
import java.util.List;

public class NormalizedFormatHTML extends DataFormatHTML {
	/**
	 * Shared by all instances, with the package name as its log name.
	 */
	protected static Log log = LogFactory
			.getLog("com.ixnodor.transform.design.serial.html");

	public void writeHTMLFragment(IDesignElement elm, PageContext pw,
			SerializationContext cxt) throws SerialException, IOException {
		NormalizedFormat nf = (NormalizedFormat) elm;
		// A null title is passed because a normalized format is a single table, unlike the titled
		// Header, Data and Trailer tables of a fields format.
		writeDataFormatTableDetails(nf, pw, null, cxt);

	}

	public String getReportName() {
		return "Internal Format";
	}
	
    protected void getDetailColumns(List columns)
    {
        // The inherited columns come first, and the two added columns appear after them.
        super.getDetailColumns(columns);
        columns.add(TableColumnCreator
				.createColumn("<display:column property='hidden' title='Hidden Field' ignoreIfNoExist='true'/>"));
        // Platform-specific attributes are drawn by their own decorator, and the column is dropped
        // for formats that have no such property.
        columns.add(TableColumnCreator
                .createColumn("<display:column property='platformSpecificInfos' title='Platform Specific Attributes' ignoreIfNoExist='true' decorator='com.ixnodor.transform.design.serial.html.renderer.PlatformSpecificInfoDecorator'/>"));
        // The "Format" column is removed by its title after all columns are added. Removing it
        // earlier would be undone if the parent call added it again.
        removeColumn("Format",columns);
    }
}
