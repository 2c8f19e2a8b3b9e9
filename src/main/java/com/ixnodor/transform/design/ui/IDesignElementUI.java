/*
 * Declares the contract for the UI of a design element. It covers binding to an element and its UI
 * context, saving changes back, context menus, search through find properties, selecting and
 * highlighting locations, and reporting the editing state.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.ui.find.FindProp;
import com.ixnodor.transform.design.ui.find.FindProperties;

import java.awt.Color;
import java.awt.Frame;
import java.io.InputStream;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

public interface IDesignElementUI extends DesignUIContextProvider {
   /**
    * Interface fields are implicitly public static final. These three distinct codes 1 to 3 are
    * plain ints that sit beside the int result of getEditingState.
    */
   static final int EDITING = 1;
   static final int NOT_EDITING = 2;
   static final int DONT_KNOW = 3;
   
   /**
    * Binds this UI to an element together with the context it is shown in.
    */
   public void setDesignElement(IDesignElement designElement, DesignUIContext designUIContext);
   public IDesignElement getParentElement();
   public IDesignElement getDesignElement();
   public boolean updateDesignElement();
   public boolean canRecycle();
   public boolean initialize(IDesignElement parent, SerializationContext serializationContext);
   public String getDescriptiveTitle();

   public void addContextMenu(JPopupMenu menu, Designer designer);
   public Action[] getContextMenuActions();
   void setRootFrame(Frame rootFrame);
   public InputStream getFindXML();
   public boolean canDelete();
   public boolean find(FindProperties findProp);
   public FindProp[] getPropertiesUsed();
   public void initProperties(FindProperties findProp);
   public boolean onFind(FindProperties findProp);
   public void focusComponent();
   public void expandDesignElement(IDesignElement designelement, DesignUIContext uiContext);

   public Icon getIcon(IDesignElement designElement);

   /**
    * Both this method and highlightLocation take a location as a plain Object together with a
    * design number string, and each returns a boolean.
    */
   public boolean selectLocation(Object location, String sourceDesignNo);

   public boolean highlightLocation(Object location, String sourceDesignNo, Color color);

   public Object getCurrentLocation();

   public int getEditingState();

   public void onElementDoubleClicked();
}
