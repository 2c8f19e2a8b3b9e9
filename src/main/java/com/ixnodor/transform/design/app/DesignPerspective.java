/*
 * Contract between the designer and a perspective that owns kinds of design elements. A
 * perspective reads its settings from a DOM document, receives the designer and application
 * through setDesigner and init, declares its element types through ElementInfo, and answers open,
 * save, close, delete and serialization callbacks for roots it handles. Entity names an element
 * type; equality and hashing use only the name, so the inPlace flag never affects lookups.
 */
package com.ixnodor.transform.design.app;

import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.util.Map;

import org.w3c.dom.Document;

public interface DesignPerspective extends Configurable {
	
	public void read(Document doc);
	public void setDesigner(Designer designer);
	public void init(IApplication app);
	public static class Entity {
		
		public Entity(String name) {
			this.name = name;
		}
		
		public boolean isInPlace() {
			return inPlace;
		}
		
		public void setInPlace(boolean inPlace) {
			this.inPlace = inPlace;
		}
		
		public String getName() {
			return name;
		}
		
		public String toString() {
			return name;
		}

		public boolean equals(Object obj) {
			if (this == obj) return true;
			// Subclass instances never equal a plain Entity because classes must match exactly; a
			// null name makes equals and hashCode throw NullPointerException.
			if (obj == null || getClass() != obj.getClass()) return false;

			final Entity entity = (Entity) obj;

			if (!name.equals(entity.name)) return false;

			return true;
		}
		
		public int hashCode() {
			return name.hashCode();
		}
		
		String name;
		boolean inPlace;
	}
	
	public static class ElementInfo {
		/**
		 * Holds the element type as an Entity despite the field name.
		 */
		Entity name;
		String openHelpId;
		String newHelpId;
		public ElementInfo(Entity name,boolean canOpen, boolean canCreate) {
			// Without extensions the array is empty rather than null.
			this(name,canOpen,canCreate,new String[]{});
		}
		
		public ElementInfo(Entity name,boolean canOpen, boolean canCreate,String [] fileExtensions) {
			this.name = name;
			this.canOpen = canOpen;
			this.canCreate = canCreate;
			// The caller's array is kept as is and getFileExtensions returns that same array.
			this.fileExtensions = fileExtensions;
		}
		
		public Entity getEntity() {
			return name;
		}

		public boolean canOpen() {
			return canOpen;
		}

		public boolean canCreate() {
			return canCreate;
		}

		public String[] getFileExtensions() {
			return fileExtensions;
		}

		public String getOpenHelpId() {
			return openHelpId;
		}

		public void setOpenHelpId(String helpId) {
			this.openHelpId = helpId;
		}
		
		public String getNewHelpId() {
			return newHelpId;
		}

		public void setNewHelpId(String newHelpId) {
			this.newHelpId = newHelpId;
		}

		boolean canOpen;
		boolean canCreate;
		String [] fileExtensions;		
	}

	public ElementInfo[] getElementInfos();
	public Entity getOpenElement(IDesignElement elm);
	public Entity getOpenableElement(String fileName);
	/**
	 * Get a SerializationContext.
	 * 
	 * @param root The root design element.
	 * @return Returns a SerializationContext for use during serializing or deseralizing
	 * 	a design element. Returns null if this perspective does not support 
	 *  importing or exporting design elements.
	 */
	public SerializationContext createSerializationContext(IDesignElement root); 

	/**
	 * Callback when the designer opens the given element.
	 *
	 * @param root Root node of the element that was opened.
	 */
	public IDesignElement onOpen(IDesignElement root,Entity elementName,String fileName);

	/**
	 * Callback when the designer opens the given element.
	 */
	public void onElementOpened(IDesignElement openedElement);
	
	public boolean canSave(IDesignElement elm);
	
	public boolean onSave(IDesignElement root);
	/**
	 * Variant given a target file name; AbstractDesignPerspective returns false from it.
	 */
	public boolean onSaveAs(IDesignElement root,String fileName) throws SerialException;
	
	boolean canSaveAs(IDesignElement root);
	
	public boolean onSaveAs(IDesignElement root);
	
	public boolean onClose(IDesignElement root);
	public boolean canClose(IDesignElement root);

	public boolean isModified(IDesignElement root);
	public boolean onDelete(IDesignElement elm);
	public boolean canExport(IDesignElement root);
	public boolean canImport(IDesignElement root);
	public String getActiveElementName(IDesignElement root);
	public String getSimpleInfo(IDesignElement elm);
	public Entity getEntity(String elementName); 	
	/**
	 * AbstractDesignPerspective returns the element unchanged.
	 */
	public IDesignElement openFileElement(FileElement fileElement,boolean reload);
	
	/**
	 * AbstractDesignPerspective returns a new empty map.
	 */
	public abstract Map getActiveMacros(IDesignElement root);

	 

}
