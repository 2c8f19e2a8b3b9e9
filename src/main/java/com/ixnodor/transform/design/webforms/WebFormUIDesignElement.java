/*
 * Holds a web form design's UI field layout (a UIDataFormat) and its web form options, and answers
 * layout questions page by page. Pages are split by UIPageBreak fields, found by a depth-first
 * walk of the format that also descends into UIDataSection section formats. Page 1 takes its
 * settings from the options and page n takes them from the (n-1)th break. A field's styles come
 * from the field itself, or from the option defaults when the field has none. Validate, find and
 * diff pass the work to the format and the options.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListener;

import java.util.ArrayList;
import java.util.List;

public class WebFormUIDesignElement extends DesignElement {

    /**
     * Created in the constructor with this element as its parent, and used as the root of every
     * page-break walk.
     */
    UIDataFormat uiDataFormat;
    /**
     * Replaced as a whole by setWebFormOptions; supplies the page-1 table info, title and name,
     * and the default styles.
     */
    WebFormOptions webFormOptions;
    
	private static final long serialVersionUID = 1933947074982559657L;

	public WebFormUIDesignElement(String name) {
        super(name);
        uiDataFormat = new UIDataFormat("UI");
        webFormOptions = new WebFormOptions();
        // Links the format back to this element so it sits under this element in the design tree.
        uiDataFormat.setParent(this);
    }
    
    public UIDataFormat getUIDataFormat() {
        return uiDataFormat;
    }
    
    public void validate(ValidationMessageListener listener) {
        uiDataFormat.validate(listener);
    }
    
    public void setWebFormOptions(WebFormOptions webFormOptions) {
        this.webFormOptions = webFormOptions;
    }
    
    public WebFormOptions getWebFormOptions() {
        return webFormOptions;
    }
    
    /**
     * Returns null for a null field; otherwise returns the field's own label style, or the options
     * default when the field has none. A non-null field must be a UIDataField or the cast throws
     * ClassCastException.
     */
    public String getLabelStyle(DataField fld) {
        String labelStyle = null;
        if(fld != null) {
            labelStyle = ((UIDataField)fld).getSpecifiedLabelStyle();
            if(labelStyle == null) {
                labelStyle = getWebFormOptions().getDefaultLabelStyle();
            }
        }
        return labelStyle;
    }
    
    /**
     * Same fallback as getLabelStyle, but for the renderer style.
     */
    public String getRendererStyle(DataField fld) {
        String rendererStyle = null;
        if(fld != null) {
            rendererStyle = ((UIDataField)fld).getSpecifiedRendererStyle();
            if(rendererStyle == null) {
                rendererStyle = getWebFormOptions().getDefaultRendererStyle();
            }
        }
        return rendererStyle;
    }

    /**
     * There is one page more than there are breaks, so two breaks anywhere in nested sections give
     * three pages. The break list is rebuilt on each call.
     */
    public int getPageCount() {
        int pageCount = getPageBreaks().size() + 1;
        return pageCount;
    }
    
    /**
     * Page numbers are 1-based. After the decrement, 0 means page 1 and uses the table info, and k
     * uses break k-1; for example page 3 reads the second break. Pages past the last break fall
     * back to the table info.
     */
    public int getNOOfColumnsInPage(int page) {
        page--;
        if(page==0) {
            return webFormOptions.getTableInfo().getNoOfColumns();
        } else {
            List breaks = getPageBreaks();
            if(page-1 < breaks.size()) {
                UIPageBreak pageBreak = (UIPageBreak) breaks.get(page-1);
                return pageBreak.getNoOfColumns();
            } else {
                return webFormOptions.getTableInfo().getNoOfColumns();
            }
        }
    }
    
    /**
     * Uses the same page-to-break mapping and fallback as getNOOfColumnsInPage, but returns the
     * column widths.
     */
    public String[] getColumnWidthsInPage(int page) {
        page--;
        if(page==0) {
            return webFormOptions.getTableInfo().getColumnWidths();
        } else {
            List breaks = getPageBreaks();
            if(page-1 < breaks.size()) {
                UIPageBreak pageBreak = (UIPageBreak) breaks.get(page-1);
                return pageBreak.getColumnWidths();
            } else { 
                return webFormOptions.getTableInfo().getColumnWidths();
            }
        }
    }
    
    /**
     * Page 1 takes its title from the options, and page n takes it from break n-1 in walk order.
     */
    public String getPageTitle(int page) {
        page--;
        if(page==0) {
            return webFormOptions.getPageTitle();
        } else {
            List pageBreaks = getPageBreaks();
            UIPageBreak pageBreak = (UIPageBreak) pageBreaks.get(page-1);
            return pageBreak.getPageTitle();
        }
    }
    
    /**
     * Index i holds the name of page i+1. A null or empty name becomes "Page <n>", so an unnamed
     * second break gives "Page 3".
     */
    public String[] getPageNames() {
        List pageBreaks = getPageBreaks();
        String[] pageNames = new String[pageBreaks.size() + 1];
        pageNames[0] = getTrimmedPageName(webFormOptions.getPageName(), 1);
        for(int i=0; i < pageBreaks.size(); i++) {
            UIPageBreak pageBreak = (UIPageBreak) pageBreaks.get(i);
            pageNames[i+1] = getTrimmedPageName(pageBreak.getPageName(), i+2);
        }
        return pageNames;
    }

    private String getTrimmedPageName(String pageName, int pageNumber) {
        if(pageName!=null && pageName.length() > 0) {
            return pageName;
        } else {
            return "Page " + pageNumber;
        }
    }

    /**
     * Takes a 1-based page number; a number beyond the page count gives "Unknown Page".
     */
    public String getPageName(int page) {
        page--;
        String[] pages = getPageNames();
        if(page < pages.length)
            return pages[page]; 
        else 
            return "Unknown Page";
    }
    
    /**
     * Builds a fresh list each time, so edits to the format show up at once.
     */
    private List getPageBreaks() {
        List pageBreaks = new ArrayList();
        getPageBreaks(uiDataFormat, pageBreaks);
        return pageBreaks;
    }
    
    /**
     * The walk is depth-first, so breaks inside a section are collected before any break after
     * that section in the parent, and the list order matches the page order. No search is made
     * inside the breaks themselves.
     */
    private void getPageBreaks(UIDataFormat uiDataFormat, List pageBreaks) {
        for (int i = 0; i < uiDataFormat.getFieldCount(); i++) {
            DataField field = uiDataFormat.getField(i);
            if (field instanceof UIPageBreak) {
                pageBreaks.add(field);
            } else if (field instanceof UIDataSection) {
                UIDataFormat format = (UIDataFormat)((UIDataSection)field).getSectionFormat();
                getPageBreaks(format, pageBreaks);
            }
        }
    }

    public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
        uiDataFormat.find(findProperties, listener);
    }
    
    /**
     * Appends "WebForm" to the parent designer's content name, so a content name "Order" gives
     * "OrderWebForm". Without a WebFormDesigner parent it returns just "WebForm".
     */
    public String getContentName() {
        IDesignElement formatElm = getParent();
        if(formatElm instanceof WebFormDesigner) {
            return ((WebFormDesigner)formatElm).getContentName() + "WebForm";
        } else {
            return "WebForm";
        }
    }

    /**
     * The argument must be a WebFormUIDesignElement or the cast throws. The format is compared
     * first and then the options, with both reporting to the same listener.
     */
    public void diff(IDesignElement with, DiffMessageListener listener) {
        WebFormUIDesignElement other = (WebFormUIDesignElement)with;
        getUIDataFormat().diff(other.getUIDataFormat(), listener);
        getWebFormOptions().diff(other.getWebFormOptions(), listener);
    }
}
