/*
 * Renders the single cell of each explorer row: an indented paragraph holding an expand, collapse
 * or blank tree image, the element's icon and a link to its detail page. The indent comes from
 * walking the row's DesignElementNode parent chain, and the open or closed image comes from the
 * collapse state kept by ExplorerTableDecorator. Icons come from a static class-to-image map that
 * walks superclasses and caches hits.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.IDesignElement;
import com.volante.util.html.ColumnDecorator;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableDecorator;

import java.util.HashMap;
import java.util.Map;

public class ExplorerIndentCellDecorator extends ColumnDecorator 
{
	/**
	 * Left margin per tree level: the margin is the indent times this value, so a grandchild of
	 * the root gets 28.
	 */
	static int indent_width = 14;

    protected DesignElementNode root;

    public void init(HTMLTable table, PageContext ctx, Object list)
    {
        // Reset on each init, so the first row decorated for a new table becomes the root again.
        root = null;
        super.init(table, ctx, list);

        initImages();
    }

    private void initImages()
    {
        try {
            // Class.forName runs the named class's static initializers before any row is drawn. If
            // the class is absent, the explorer still renders.
            Class.forName("com.ixnodor.transform.design.serial.html.CartridgeHTML");
        }
        catch (ClassNotFoundException e) {
            // Optional. Ignore if not found.
        }
    }

    public String decorate(Object columnValue)
    {
        DesignElementNode elm = (DesignElementNode)getObject();
        
        if (root == null)
        {
            root = elm;    
        }
        boolean folder = ExplorerTableDecorator.hasChild(elm);
        String imagesRef = getItemIconName(elm.getDesignElement());
	    
        // Depth is counted up to the root's parent, so the root gives 1 and indent 0, its child
        // gets indent 1, and its grandchild gets indent 2.
        int indent = ExplorerTableDecorator.getDepth(elm, root.getParentNode()) - 1;
		
        StringBuffer toDisplay = new StringBuffer();
        
		toDisplay.append("<p class='exploreritem' style='margin-left: ").append(indent * indent_width).append("'>");
	    
        drawTreeNodes(elm, toDisplay, indent, folder);
	    
        if (imagesRef != null)
        {

            if (folder)
            {
                String rowId = getRowId();
                toDisplay.append("<A href=\"").append(getExpandLink(elm.getDesignElement())).append("\"");    
                toDisplay.append(" onclick='return ShowHide(\"" + rowId + "\");' >");
            }
	        
            toDisplay.append("<img src='").append(imagesRef).append("' alt='' border='0' ");
            
            toDisplay.append("/>");
	        
            if (folder)
            {
                toDisplay.append("</A>");
            }

            toDisplay.append("&nbsp;");
        }
	    
        toDisplay.append("<a href=\"" + getHyperLink(elm.getDesignElement()) + "\" ");

        // In single-file output the link is an in-page anchor, so only frame output targets the
        // detail frame.
        if (!isSingleFile())
        {
            toDisplay.append("TARGET=\"detailFrame\"");
        }

        toDisplay.append(">");

        if (folder)
            toDisplay.append("<b>");
		
        toDisplay.append(elm.getDesignElement().getDisplayName());
        if (folder)
            toDisplay.append("</b>");
        toDisplay.append("</a>");
        toDisplay.append("</p>");

        return toDisplay.toString();
    }

	private void drawTreeNodes(DesignElementNode elm, StringBuffer toDisplay, int indent, boolean folder)
	{


		String imageName = "";
		boolean last = false;
	    
		if (folder)
		{
			boolean expanded = false;
			
			HTMLTable table = getTable();
			TableDecorator tdec = table.getTableDecorator();
			if (tdec instanceof ExplorerTableDecorator)
			{
				ExplorerTableDecorator etd = (ExplorerTableDecorator) tdec;
				expanded = !etd.isFolderCollapsed(elm);	
			}
			// Open folders show the collapse image and closed ones the expand image. Without an
			// ExplorerTableDecorator, every folder is drawn as closed.
			imageName = expanded ? "collapse" : "expand"; 
		}
		else
		{
			imageName = 	"blank";
		}
	    
	    imageName = "images/tree/" + imageName + "node.gif";

        String rowId = getRowId();
	    
	    if (folder)
	    {
	        toDisplay.append("<A href=\"").append(getExpandLink(elm.getDesignElement())).append("\"");    
	        // An onclick that returns false stops the browser from following the href, so
	        // explorer.jsp is requested only when ShowHide does not cancel the click.
	        toDisplay.append(" onclick='return ShowHide(\"" + rowId + "\");' >");
	    }

        // The image id is img plus the same row id passed to ShowHide, which ties the script call
        // to this image.
        toDisplay.append("<img id='").append("img" + rowId).append("' src='")
            .append(imageName)
            .append("' border='0' alt=''/>");
        
        if (folder)
	    {
	      toDisplay.append("</A>");    
	}
	}

    /**
     * Return the URL for the expand page.
     */
    protected String getExpandLink(IDesignElement elm)
    {
        String rowId = getRowId();
        return "explorer.jsp?expand=" + rowId;
    }

    /**
     * Return the URL for the detail page.
     */
    protected String getHyperLink(IDesignElement elm)
    {
        // For content name Orders this gives #Orders in single-file output and Orders.html
        // otherwise, the same file name DesignerLinkGenerator produces.
        String contentName = elm.getContentName();

        if (isSingleFile())
        {
            return "#" + contentName;
        }
        else
        {
            return contentName + ".html";            
        }
    }

    /**
     * Is a single file being generated?
     */
    protected boolean isSingleFile()
    {
        if (getPageContext().getAttribute("serial.single.filename") != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
	
    public String getItemIconName(IDesignElement elm)
    {
        String defImage = getImageForClass(elm.getClass());
        if (defImage == null)
        {
            defImage = getDefaultImage(elm);
        }
        
        return defImage;
    }
	
    protected String getDefaultImage(IDesignElement elm)    
    {
        String defImage;
        // Applies the same test as ExplorerTableDecorator.hasChild to the design element, so
        // folders get the section icon and leaves get the field icon.
        if (elm.getChildCount() > 0 || elm.shouldExpandOnDemand())
        {
            defImage = "images/section.gif";
        }
        else
        {
            defImage = "images/field.gif";
        }
        return defImage;
    }


    protected String getImageForClass(Class cls)
    {
        String image = getImageForClassOrParent(cls);
        if (image != null)
        {
            // Caches the result under the exact class, so a subclass that inherited its image from
            // a parent is found directly next time.
            imageMap.put(cls, image);    
        }
        return image;
    }
    
    String getImageForClassOrParent(Class cls)
    {
        if (cls == null) return null;
        
        // Tries the Class key, then the fully qualified name as a String key, then recurses to the
        // superclass; reaching the top of the hierarchy gives null. If B extends registered class
        // A, B misses both keys and A's entry is returned.
        String imageName = (String) imageMap.get(cls);
        if (imageName == null)
        {
            imageName = (String) imageMap.get(cls.getName());            
            if (imageName == null)
            {
                imageName = getImageForClassOrParent(cls.getSuperclass());
            }
        }
       
        return imageName;
    }

    public static void addImage(Class cls, String imageName)
    {
        imageMap.put(cls, imageName);    
    }

    /**
     * Static and shared by every decorator instance. addImage and cached lookups replace any
     * earlier entry for the same class.
     */
    static Map imageMap = new HashMap();
    
}
