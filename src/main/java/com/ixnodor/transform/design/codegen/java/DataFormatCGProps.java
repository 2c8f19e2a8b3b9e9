/*
 * Holds Java naming data for a data format: the class's QualifiedName, its package and, for
 * generic classes, a meta-info class name.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.codegen.IDataFormatCGProps;

class DataFormatCGProps extends DesignElementCGProps implements IDataFormatCGProps
{
    String packageName;
	QualifiedName qName;
    boolean genericClass;
    String metaInfoClassName;
    
    private static final long serialVersionUID = -6906434184150081939L;

	void setClassName(QualifiedName qName, String packageName)
	{
        this.qName = qName;      
        this.packageName = packageName;
	}
    
    void setGenericClassName(String className, String metaInfoClassName, String packageName)
    {
	    // A generic class name is wrapped in a QualifiedName whose first argument is null.
	    qName = new QualifiedName(null, className);
        this.metaInfoClassName = metaInfoClassName;
        this.packageName = packageName;
        this.genericClass = true;
    }

    public String getClassName()
    {
        return qName.getName();
    }
    
    /**
     * Renames in place, so the object returned by getQualifiedName reflects the new name.
     */
    public void setClassName(String newName)
    {
        qName.setName(newName);
    }
    
    public String getQualifiedClassName()
	{
        return qName.getQualifiedName();
    }

    public QualifiedName getQualifiedName()
    {
        return qName;
    }
    
    public boolean isGenericClass()
    {
        return genericClass;
    }
    
    public String getMetaInfoClassName()
    {
        return metaInfoClassName;
    }

    public String getPackageName()
    {
        return packageName;
    }
}
