/*
 * Holds a named set of report configurations and reads and writes them as XML: a reports root, an
 * optional name element, report elements and nested item elements. Reading merges into the reports
 * and items already held, matching by name, so reading into an object that already holds defaults
 * overlays the file's choices on them. Saving writes every setting or, with writeChangesOnly, only
 * items whose visibility differs from their default plus the reports and tables containing them.
 * apply and clone give the same merge and deep copy one level above ReportConfiguration.
 */
package com.ixnodor.transform.design.config;

import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.xml.XMLUtils;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ReportConfigurations implements Cloneable {
	public static final String DEFAULT_REPORT_NAME = "Default";

	public ReportConfigurations() {
	}

	/**
	 * Reports in insertion order; getReportConfigurations returns this live list.
	 */
	private List configs = new ArrayList();

	public List getReportConfigurations() {
		return configs;
	}

	String name = DEFAULT_REPORT_NAME;
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns null for a null name without searching, otherwise the first report whose name equals
	 * it.
	 */
	public ReportConfiguration getReportConfiguration(String name) {
		if (name == null) {
			return null;
		}
		for (int i = 0; i < configs.size(); i++) {
			ReportConfiguration reportConfiguration = (ReportConfiguration)configs.get(i);
			if (name.equals(reportConfiguration.getName())) {
				return reportConfiguration;
			}
		}
		return null;
	}

	public void add(ReportConfiguration reportConfiguration) {
		configs.add(reportConfiguration);
	}

	/**
	 * Merges only reports present by name in both sets; reports found only in toApply are ignored.
	 */
	public void apply(ReportConfigurations toApply) {
		for (int i = 0; i < configs.size(); i++) {
			ReportConfiguration reportConfiguration = (ReportConfiguration)configs.get(i);
			ReportConfiguration modifiedReportConfiguration = toApply.getReportConfiguration(reportConfiguration.getName());
			if (modifiedReportConfiguration != null) {
				reportConfiguration.apply(modifiedReportConfiguration);
			}
		}
	}

	public Object clone() {
		try {
			ReportConfigurations cloned = (ReportConfigurations)super.clone();
			cloned.configs = new ArrayList();
			for (int i=0; i < configs.size(); i++) {
				ReportConfiguration reportConfiguration = (ReportConfiguration)configs.get(i);
				cloned.configs.add(reportConfiguration.clone());
			}
			return cloned;
		} catch (CloneNotSupportedException e) {}
		throw new InternalError();
	}

	private static final String REPORT_NAME_TAG = "name";
	private static final String NAME_ATTRIB = "name";
	private static final String VISIBLE_ATTRIB = "visible";
	public static final String REPORT_TAG = "report";
	public static final String ITEM_TAG = "item";
	public static final String REPORTS_TAG = "reports";

	public void read(String fileName) throws IOException, ParserConfigurationException, SAXException {
		Document doc = XMLUtils.createDocument(fileName);
		Element root = doc.getDocumentElement();
		// A present name element replaces the current name; otherwise it stays "Default" or
		// whatever was set.
		String configName = XMLUtils.getSingleChildElementValue(root, REPORT_NAME_TAG);
		if (configName != null) {
			this.setName(configName);
		}
		NodeList reportElements = XMLUtils.getChildElementsByTagName(root, REPORT_TAG);
		for (int i = 0; i < reportElements.getLength(); i++) {
			Element reportElm = (Element)reportElements.item(i);
			String name = reportElm.getAttribute(NAME_ATTRIB);
			String visibleStr = reportElm.getAttribute(VISIBLE_ATTRIB);
			boolean visible = true;
			// A missing visible attribute reads as an empty string, so the report stays visible;
			// any value other than "true", case ignored, hides it.
			if (visibleStr.length() > 0) {
				visible = Boolean.valueOf(visibleStr).booleanValue();
			}
			// An existing report of that name is updated in place, so items it already holds keep
			// their order and new items from the file are appended.
			ReportConfiguration reportConfiguration = this.getReportConfiguration(name);
			if (reportConfiguration == null) {
				reportConfiguration = new ReportConfiguration(name);
				this.add(reportConfiguration);
			}
			reportConfiguration.setVisible(visible);
			readChildItems(reportElm, reportConfiguration);
		}
	}

	/**
	 * Serves both reports and tables, since each is a ReportItemGroup; tables come back here
	 * through readChildItem.
	 */
	private void readChildItems(Element reportElm, ReportItemGroup itemGroup) {
		NodeList reportItemElements = XMLUtils.getChildElementsByTagName(reportElm, ITEM_TAG);
		for (int j = 0; j < reportItemElements.getLength(); j++) {
			Element reportItemElm = (Element)reportItemElements.item(j);
			readChildItem(reportItemElm, itemGroup);
		}
	}

	private void readChildItem(Element reportItemElm, ReportItemGroup itemGroup) {
		String itemType = reportItemElm.getAttribute(TYPE_ATTRIB);
		String itemName = reportItemElm.getAttribute(NAME_ATTRIB);
		String visibleStr = reportItemElm.getAttribute(VISIBLE_ATTRIB);
		// Unlike reports, items get no default: a missing visible attribute makes the item hidden.
		boolean visible = Boolean.valueOf(visibleStr).booleanValue();
		ReportItemConfiguration reportItem = itemGroup.getItem(itemName);
		if (reportItem == null) {
			reportItem = createItem(itemType, itemName);
			// Unknown item types yield no item and are skipped
			if (reportItem != null) {
				itemGroup.addItem(reportItem);
			}
		}
		if (reportItem != null) {
			reportItem.setVisible(visible);
			// Only tables read nested items; nested items under a column are ignored.
			if (reportItem instanceof ReportTableConfiguration) {
				ReportTableConfiguration reportTableConfiguration = (ReportTableConfiguration)reportItem;
				readChildItems(reportItemElm, reportTableConfiguration);
			}
		}
	}

	/**
	 * Maps "table" and "column" to new items; any other type, including the empty string of a
	 * missing attribute, yields null.
	 */
	private ReportItemConfiguration createItem(String itemType, String itemName) {
		if (itemType.equals(ReportTableConfiguration.TABLE_TYPE)) {
			return new ReportTableConfiguration(itemName);
		} else if (itemType.equals(ReportTableColumnConfiguration.COLUMN_TYPE)) {
			return new ReportTableColumnConfiguration(itemName);
		}
		return null;
	}

	public void save(String fileName) throws IOException {
		save(fileName, false);
	}

	/**
	 * The whole document is built in memory and written by one IOUtil.write call at the end; the
	 * name element is always written.
	 */
	public void save(String fileName, boolean writeChangesOnly) throws IOException {
		XMLWriterUtil xmlWriterUtil = new XMLWriterUtil();
		StringBuffer toRet = new StringBuffer();
		toRet.append(xmlWriterUtil.getXMLDecl());
		toRet.append(xmlWriterUtil.startTag(REPORTS_TAG));

		toRet.append(xmlWriterUtil.tagValue(REPORT_NAME_TAG,getName()));

		List reportConfigurations = getReportConfigurations();
		for (int i = 0; i < reportConfigurations.size(); i++) {
			ReportConfiguration reportConfiguration = (ReportConfiguration)reportConfigurations.get(i);
			writeReport(reportConfiguration, xmlWriterUtil, toRet, writeChangesOnly);
		}
		toRet.append(xmlWriterUtil.endTag(REPORTS_TAG));
		IOUtil.write(fileName, toRet.toString());
	}

	/**
	 * Items are rendered into a separate buffer one indent level deeper so the report element is
	 * emitted only when needed: always when writing everything, otherwise only if some item
	 * produced text, so a report whose own visibility changed but has no changed items is left out
	 * in changes-only mode.
	 */
	private void writeReport(ReportConfiguration reportConfiguration, XMLWriterUtil xmlWriterUtil, StringBuffer toRet, boolean writeChangesOnly) {
		List reportItems = reportConfiguration.getItems();
		StringBuffer reportsBuffer = new StringBuffer();
		xmlWriterUtil.incrementIndent();
		for (int j = 0; j < reportItems.size(); j++) {
			ReportItemConfiguration reportItemConfiguration = (ReportItemConfiguration)reportItems.get(j);
			writeItem(reportItemConfiguration, xmlWriterUtil, reportsBuffer, writeChangesOnly);
		}
		xmlWriterUtil.decrementIndent();
		boolean changed = reportsBuffer.length() > 0;
		if (!writeChangesOnly || changed) {
			toRet.append(xmlWriterUtil.startTagWithAttr(REPORT_TAG, NAME_ATTRIB, reportConfiguration.getName(), VISIBLE_ATTRIB, reportConfiguration.isVisible()));
			toRet.append(reportsBuffer);
			toRet.append(xmlWriterUtil.endTag(REPORT_TAG));
		}
	}

	/**
	 * Recursive: a table renders its columns into itemsBuffer first. An item counts as changed
	 * when its visibility differs from its default or any column was written, so an unchanged
	 * table with one hidden column is written with just that column as a child.
	 */
	private void writeItem(ReportItemConfiguration reportItemConfiguration, XMLWriterUtil xmlWriterUtil, StringBuffer toRet, boolean writeChangesOnly) {
		StringBuffer itemsBuffer = new StringBuffer();
		if (reportItemConfiguration instanceof ReportTableConfiguration) {
			xmlWriterUtil.incrementIndent();
			ReportTableConfiguration reportTableConfiguration = (ReportTableConfiguration)reportItemConfiguration;
			List tableColumns = reportTableConfiguration.getTableColumns();
			for (int i = 0; i < tableColumns.size(); i++) {
				ReportTableColumnConfiguration reportTableColumnConfiguration = (ReportTableColumnConfiguration)tableColumns.get(i);
				writeItem(reportTableColumnConfiguration, xmlWriterUtil, itemsBuffer, writeChangesOnly);
			}
			xmlWriterUtil.decrementIndent();
		}
		boolean changed = reportItemConfiguration.isVisible() ^ reportItemConfiguration.isDefaultVisible();
		changed |= itemsBuffer.length() > 0;
		if (!writeChangesOnly || changed) {
			// Items without written children use the single-tag form; tables with children use
			// start tag, children, end tag.
			if (itemsBuffer.length() == 0) {
				toRet.append(xmlWriterUtil.tagWithAttr(ITEM_TAG, NAME_ATTRIB, reportItemConfiguration.getName(), TYPE_ATTRIB, reportItemConfiguration.getType(), VISIBLE_ATTRIB, String.valueOf(reportItemConfiguration.isVisible())));
			} else {
				toRet.append(xmlWriterUtil.startTagWithAttr(ITEM_TAG, NAME_ATTRIB, reportItemConfiguration.getName(), TYPE_ATTRIB, reportItemConfiguration.getType(), VISIBLE_ATTRIB, String.valueOf(reportItemConfiguration.isVisible())));
				toRet.append(itemsBuffer);
				toRet.append(xmlWriterUtil.endTag(ITEM_TAG));
			}
		}
	}

	private static final String TYPE_ATTRIB = "type";

	/**
	 * Round trip of read followed by a full save, rewriting the file's reports in this class's
	 * format.
	 */
	public static void cmtmain(String[] args) throws IOException, ParserConfigurationException, SAXException {
		ReportConfigurations reportConfigurations = new ReportConfigurations();
		reportConfigurations.read("E:\\Designer3.1\\config\\report\\settings\\csvreports.xml");
		reportConfigurations.save("E:\\Designer3.1\\config\\report\\settings\\csvreports2.xml");
	}
}
