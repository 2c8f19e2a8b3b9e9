/*
 * Base decorator for tables that list data fields one row each. It builds row ids from the field's
 * format name and index path, and records a state for each section row as rows are initialized.
 * Those states decide which rows are hidden or marked collapsed. States live in a map cleared on
 * init, so getRowStyles sees only sections whose initRow has already run. The detail header has
 * separate PDF, plain export and HTML forms.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.NormalizedFormat;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableDecorator;

import java.util.HashMap;
import java.util.Map;

public class DataFormatTableDecorator extends TableDecorator {
	/**
	 * Maps section fields to a state. Lookups compare the value against COLLAPSED by identity, so
	 * states must be these exact constant objects.
	 */
	Map elmState = new HashMap();
	public final static Object COLLAPSED = "Collapsed";
	public final static Object HIDDEN = "Hidden";
	public final static Object NORMAL = "Normal";

	public DataFormatTableDecorator() {
		super();
	}

	/**
	 * gets the row id for a given object.  returns field's class name and index path
	 */
	public String getRowId(Object rowObject) {
		DataField fld = (DataField) rowObject;
		String path = getFieldIndexPath(fld);
		String cls = getFieldClass(fld);
		// For example, a field at index path 2.3 in a format named Pay gives "tdPay2.3"; a
		// normalized format adds no name, giving "td2.3".
		return new StringBuilder("td").append(cls).append(path).toString();
	}
	
	private String getFieldClass(DataField fld) {
		if(fld != null){
			DataFormat rootFormat = fld.getRootFormat();
			if(!(rootFormat instanceof NormalizedFormat)){
					return rootFormat.getName();
			}
		}
		return "";
	}
	/**
	 * @see com.volante.util.html.TableDecorator#init(HTMLTable, PageContext, Object)
	 */
	public void init(HTMLTable table, PageContext ctx, Object list) {
		elmState.clear();
		super.init(table, ctx, list);
	}

	/**
	 * @see com.volante.util.html.TableDecorator#initRow(Object, int, int, String)
	 */
	public String initRow(Object rowObject, int viewIndex, int listIndex, String rowId) {
		DataField elm = (DataField) rowObject;
		if (elm.isSection()) {
			// Only section rows get a state, and the lookup happens per row as the table
			// initializes it.
			elmState.put(elm, getElementState(elm));
		}

		return super.initRow(rowObject, viewIndex, listIndex, rowId);
	}

	/**
	 * Overide to determine element state.  defaults to NORMAL.
	 */
	protected Object getElementState(DataField dataField) {
		return NORMAL;
	}
	/**
	 * hide/ collapse rows
	 */
	public String getRowStyles(Object rowObject) {
		DataField elm = (DataField) rowObject;

		// Hiding looks only at the direct parent section. A collapsed section also gets a
		// nodestate marker ahead of any hide rule, e.g. " nodestate: collapsed;display: none;".
		// With the default NORMAL state, null is returned.
		String style = null;

		//first check if hidden
		if (isFolderCollapsed(elm.getParentSection())) {
			style = "display: none;";
		}

		//what state was this row folder in
		if (elm.isSection() && isFolderCollapsed(elm)) {
			style = new StringBuilder(" nodestate: collapsed;").append(style == null ? "" : style).toString();
		}

		return style;
	}
	boolean isFolderCollapsed(DataField elm) {
		if(elmState.get(elm) == COLLAPSED){
			return true;
		}
		return false;
	}

	static String getFieldIndexPath(DataField fld) {
		StringBuffer toRet = new StringBuffer();
		while (fld != null) {
			DataFormat df = fld.getParentFormat();
			// Indices are one-based and each level is prepended while walking up through enclosing
			// sections. For example, the third field inside the second top-level section gives
			// "2.3".
			int index = df.getFieldIndex(fld) + 1;

			if (toRet.length() > 0) {
				toRet.insert(0, '.');
			}

			toRet.insert(0, index);

			fld = df.getParentSection();
		}

		return toRet.toString();
	}

	/**
	 * @see com.volante.util.html.TableDecorator#getRowDetailHeader()
	 */
	public String getRowDetailHeader() {
		DataField fld = (DataField) getObject();
		String name = fld.getName();
		if (DataFieldDecorator.isPDF(getPageContext())) {
			String target = fld.getQualifiedName();
			return new StringBuilder("<fo:block id='").append(target).append("'>").append(fld.getNestedRowIndex()).append("    ")
					.append(name).append("</fo:block>").toString();
		}else if(DataFieldDecorator.isNonHTML(getPageContext())){
			return new StringBuilder("" + fld.getNestedRowIndex()).append("    ").append(name).toString();
		}else{
			// HTML headers number rows by list position, whereas the export forms use the field's
			// nested row index.
			int rowIndex = getListIndex()+1;
			StringBuffer toDisplay = new StringBuffer();
			String target = fld.getQualifiedName();
			//output the a tag with target name for linking format node name etc.
			toDisplay.append("<a name=\"").append(target).append("\"></a>");
			toDisplay.append(rowIndex).append(".");
	        toDisplay.append("&nbsp;");
	        toDisplay.append("&nbsp;");
			toDisplay.append(fld.getGenericName());
			toDisplay.append("&nbsp;");
			toDisplay.append(":");
			toDisplay.append("&nbsp;");
			toDisplay.append(name);
			return toDisplay.toString();
		}
	}

}
