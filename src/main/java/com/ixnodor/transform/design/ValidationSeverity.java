package com.ixnodor.transform.design;

import com.ixnodor.transform.util.EnumObject;

/**
 * The severity of warning, error, fatal levels.
 * When a rule is violated, the rule has a severity which indicates how serious
 * the violation is.
 */
public class ValidationSeverity extends EnumObject {
    /**
     * Private constructors mean the only instances are the constants below.
     */
    private ValidationSeverity(String displayName, int id){ super(displayName, id); }
    private ValidationSeverity(String simpleName) { super (simpleName); }
    
    public static ValidationSeverity[] values() { return (ValidationSeverity[])objInfo.values(); }
    public static String[] names() { return objInfo.names(); }
    public static ValidationSeverity valueOf(String simpleName) { return (ValidationSeverity)objInfo.valueOf(simpleName); }
    public static ValidationSeverity valueOf(int ordinal) { return (ValidationSeverity)objInfo.valueOf(ordinal); }
    
    @Override
    protected EnumClassObjectInfo getEnumClassObjectInfo() { return objInfo;}
    

    /** Class specific Enumerated Object Information. */
    private static final EnumClassObjectInfo objInfo = 
    			new EnumClassObjectInfo(ValidationSeverity.class);

    

	/**
	 * Static fields initialize in text order, so objInfo already exists when these constants are
	 * built; keep new constants below it.
	 */
	public static final ValidationSeverity FATAL = new ValidationSeverity("fatal");
	public static final ValidationSeverity ERROR = new ValidationSeverity("error");
	public static final ValidationSeverity WARN = new ValidationSeverity("warn");
}
