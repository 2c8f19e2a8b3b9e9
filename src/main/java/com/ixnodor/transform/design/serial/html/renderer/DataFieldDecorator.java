/*
 * Renders a data field column cell. For CSV or PDF export it writes the field's qualified name
 * unchanged; for HTML it wraps that name in a link built by a link generator stored in the page
 * context. Other decorators share the static helpers to pick the output kind and build field
 * links.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.IDesignElement;
import com.volante.util.html.ColumnDecorator;
import com.volante.util.html.LinkGenerator;
import com.volante.util.html.PageContext;

public class DataFieldDecorator extends ColumnDecorator {
    public final static String LINKGENERATOR = "linkgenerator";
    
    /**
     * Static, so the missing-link-generator stack trace prints at most once for the class, not
     * once per cell or instance.
     */
    private static boolean warned =false;


    public String decorate(Object columnValue) {
    	DataField fld = (DataField)columnValue;
  
    	if(isNonHTML(getPageContext()) && fld != null){
    		//for exporting always return un-modified
    		return fld.getQualifiedName();
    	}else if(fld != null){
    		return getFieldLink(fld,fld.getQualifiedName(),getPageContext());
    	}
    	
        return null;
    }
    
    /**
     * returns true if being output as non-html
     */
    public static boolean isNonHTML(PageContext pageCxt){
        Object attribute = pageCxt.getAttribute("exportType");
        if("csv".equals(attribute) || "pdf".equals(attribute)){
            return true;
        }else{
            return false;
        }
    }
    
    public static boolean isPDF(PageContext pageCxt){
        Object attribute = pageCxt.getAttribute("exportType");
        return "pdf".equals(attribute);
    }


	public static String getFieldLink(DataField fld,String text,PageContext cxt){
		// The generator is read from page context scope 2, while the current element comes from
		// the default scope; the generator gets both to build the href.
		LinkGenerator linkGen = (LinkGenerator)cxt.getAttribute(LINKGENERATOR,2);
		IDesignElement elm = (IDesignElement)cxt.getAttribute("currentElement");
		if(linkGen != null){
			String link = linkGen.getLink(elm, fld);
			if(link == null && !warned){
				warned = true;
				new Exception("Missing Link Generator").printStackTrace();
			}
			return new StringBuilder("<A class='formulalink' href='").append(link).append("'>").append(text).append("</A>").toString();
		}else{
			// With no generator the plain text is returned, so the cell still shows the name
			// without a link.
			if(!warned){
				warned = true;
				new Exception("Missing Link Generator").printStackTrace();
			}
			return text;
		}
	}


}
