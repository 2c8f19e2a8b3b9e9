/*
 * A designer type for closures, either as the generic CLOSURE singleton named "Closure" or bound
 * to a concrete formula type whose toString becomes its name. It follows the same pattern as
 * AnyDesignerType, except that concrete types are compared and hashed with their own equals and
 * hashCode, with no resolution of reference formats. Its category is reported as ANY.
 */
package com.ixnodor.transform.design.formula.functions.designer;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DesignerTypeCategory;

public class ClosureDesignerType implements DesignerType {
    private String name = "Closure";
    
    Object concreteFormulaType;
    
    protected ClosureDesignerType() {
    }
    
    /**
     * The constructor is protected, so bound instances can only be created from this package or by
     * subclasses.
     */
    protected ClosureDesignerType(Object concreteFormulaType) {
        this.concreteFormulaType = concreteFormulaType;
    }
    
    public Object getConcreteType () {
        return concreteFormulaType;
    }
    
    public boolean isSectionType() {
        return false;
    }

    public boolean isMessageType() {
        return false;
    }

    public boolean isListType() {
        return false;
    }

    public String getName() {
        if (concreteFormulaType != null) {
            return concreteFormulaType.toString();
        }
        return name;
    }
    
    public String toString() {
        return getName();
    }
    
    public boolean equals(Object obj) {
        
        // With no concrete type, every ClosureDesignerType counts as equal.
        if (getConcreteType() == null) {
            return obj instanceof ClosureDesignerType;
        } else if (obj instanceof ClosureDesignerType) {
            ClosureDesignerType other = (ClosureDesignerType) obj;
            return getConcreteType().equals(other.getConcreteType());
        } else if (obj instanceof DesignerType) {
            DesignerType other = (DesignerType) obj;
            // A bound closure type equals another designer type when its concrete type's equals
            // accepts that designer type.
            return getConcreteType().equals(other);
        } else {
            return false;
        }
    }
    
    public int hashCode() {
        if (concreteFormulaType != null) {
            // Hashes by the concrete type so that bound instances with equal concrete types hash
            // alike; the generic instance uses identity.
            return concreteFormulaType.hashCode();
        }
        return super.hashCode();
    }
    
    public boolean isValidValue(String value, String format) {
        return false;
    }

    public boolean isAssignableFrom(DesignerType srcType) {
        if (this.equals(srcType)) return true;
        return false;
    }

    public boolean isValidFormat(String parsingFormat) throws IllegalArgumentException {
        return true;
    }

    /**
     * Closures have no default or canonical format, so both getters throw
     * IllegalArgumentException.
     */
    public String getDefaultFormat() {
        throw new IllegalArgumentException("Not a date type "+this);
    }

    public boolean isNumeric() {
        return false;
    }
    
    public DesignerTypeCategory getTypeCategory() {
        return DesignerTypeCategory.ANY;
    }

    public String getCanonicalFormat() {
        throw new IllegalArgumentException("Not a date type "+this);
    }
    
    /**
     * Shared generic instance with no concrete type.
     */
    public static final DesignerType CLOSURE = new ClosureDesignerType();

}
