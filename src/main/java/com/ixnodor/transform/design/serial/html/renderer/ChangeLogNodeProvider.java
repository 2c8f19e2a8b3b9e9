/*
 * Supplies a table cell value for a designer change row: the name of the node it touches, or null
 * when no row object is given.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.change.DesignerChange;
import com.volante.util.html.ValueProvider;

import java.lang.reflect.InvocationTargetException;

public class ChangeLogNodeProvider implements ValueProvider{

	public Object getValue(Object bean, String propertyName) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException{
		if(bean!=null){
			DesignerChange designerChange = (DesignerChange)bean;
			return designerChange.getNodeName();
		}
		return null;
	}

}
