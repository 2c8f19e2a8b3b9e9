package com.ixnodor.transform.design;

import java.security.BasicPermission;
import java.security.Permission;

/**
 * Permission to control the ability to Import or Export objects of a type.
 */
public class DesignElementImportExportPermission extends BasicPermission {

	boolean canImport;
	boolean canExport;
	String type;
	
	/**
	 * The target name column contains the type that is allowed to import/export.
	 * For example, 
	 * stylesheet, mapassembly, etc. Using * to refer to all.
	 */
	public DesignElementImportExportPermission(String type, boolean canImport, boolean canExport) {
		super(type);
		this.type = type;
		this.canImport = canImport;
		this.canExport = canExport;
	}
	public DesignElementImportExportPermission(IDesignElement elm, String type, boolean canImport, boolean canExport) {
		this(type, canImport, canExport);
	}
	/**
	 * The name is matched by BasicPermission, including "*" wildcards. Each flag that p requests
	 * must also be granted here; flags that p does not request are not checked.
	 */
	public boolean implies(Permission p)
	{
		if (!(p instanceof DesignElementImportExportPermission))
		return false;
		
		if (super.implies(p))
		{
			DesignElementImportExportPermission impExpPermission = (DesignElementImportExportPermission)p;
			
			boolean toRet = true;
			
			if (impExpPermission.canImport == true && impExpPermission.canImport != this.canImport)
				toRet = false;
				
			if (impExpPermission.canExport == true && impExpPermission.canExport != this.canExport)
				toRet = false;
			
			return toRet;
		}
		
		return false;
	}
	
	/**
	 * Equality comes from BasicPermission and ignores both flags, so two permissions for the same
	 * type with different flags are equal.
	 */
	public boolean equals(Object obj)
	{
		if (super.equals(obj))
		return true;
		
		return false;
	}

}
