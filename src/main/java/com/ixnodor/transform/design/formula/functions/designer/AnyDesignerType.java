/*
 * A designer type meaning "any", either as the generic ANY singleton or bound to a concrete
 * formula type. The generic form is named "Any" and equals every AnyDesignerType. A bound instance
 * takes its name from the concrete type. Equality then compares concrete types after resolving
 * reference data formats, so formats that resolve to the same underlying format compare equal.
 * hashCode resolves in the same way. The type accepts no values, accepts every format string, and
 * is assignable only from types equal to it.
 */
package com.ixnodor.transform.design.formula.functions.designer;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DesignerTypeCategory;
import com.ixnodor.transform.design.ReferenceDataFormat;

public class AnyDesignerType implements DesignerType {
    private String name = "Any";

    /**
     * Null marks the generic instance; otherwise this may be a DataFormat, a DataFieldSection or
     * any other object that serves as the concrete type.
     */
    Object concreteFormulaType;
    
    /**
     * All modules should use the singleton {@link #ANY} instance.
     */
    protected AnyDesignerType() {
    }
    
    public AnyDesignerType(Object concreteFormulaType) {
        this.concreteFormulaType = concreteFormulaType;
    }
    
    public Object getConcreteType() {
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
        
        // A generic instance treats every AnyDesignerType as equal, whatever that instance's
        // concrete type is.
        if (getConcreteType() == null) {
            return obj instanceof AnyDesignerType;
        } else if (obj instanceof AnyDesignerType) {
            AnyDesignerType other = (AnyDesignerType) obj;
            return compareConcreteTypes(getConcreteType(), other.getConcreteType());
        } else if (obj instanceof DesignerType) {
            DesignerType other = (DesignerType) obj;
            // A bound instance compares its concrete type with the other designer type itself, so
            // an Any wrapping type T equals T.
            return compareConcreteTypes(getConcreteType(), other);
        } else {
            return false;
        }
    }

    private boolean compareConcreteTypes(Object concreteType1, Object concreteType2) {
        // Formats are compared after resolving references, and sections are compared by their
        // section formats. Any other pair falls through to plain equals, and concreteType1 is
        // never null here because equals only calls this when a concrete type is set.
        if (concreteType1 instanceof DataFormat && concreteType2 instanceof DataFormat) {
            DataFormat format1 = (DataFormat) concreteType1;
            DataFormat format2 = (DataFormat) concreteType2;
            return formatEquals(format1, format2);
        } else if (concreteType1 instanceof DataFieldSection && concreteType2 instanceof DataFieldSection) {
            DataFieldSection sec1 = (DataFieldSection) concreteType1;
            DataFieldSection sec2 = (DataFieldSection) concreteType2;
            return formatEquals(sec1.getSectionFormat(), sec2.getSectionFormat());
        }
        return concreteType1.equals(concreteType2);
    }

    private boolean formatEquals(DataFormat format1, DataFormat format2) {
        // Both sides are normalized the same way, so a reference format and the format it points
        // to can compare equal.
        format1 = resolveAllReferencesFormats(format1);
        format2 = resolveAllReferencesFormats(format2);
        return format1.equals(format2);
    }

    /**
     * Uses the same resolution as compareConcreteTypes, so a section hashes like its section
     * format and a reference format hashes like its target, keeping hashCode consistent with
     * equals.
     */
    private Object resolveConcreteFormulaType(Object concreteFormulaType) {
        if (concreteFormulaType instanceof DataFormat) {
            DataFormat format1 = (DataFormat) concreteFormulaType;
            return resolveAllReferencesFormats(format1);
        } else if (concreteFormulaType instanceof DataFieldSection) {
            DataFieldSection sec1 = (DataFieldSection) concreteFormulaType;
            return resolveConcreteFormulaType(sec1.getSectionFormat());
        }
        return concreteFormulaType;
    }
    
    /**
     * A ReferenceDataFormat is unwrapped to its original format first, and the result then goes
     * through DataFormat.getReferenceFormat.
     */
    private DataFormat resolveAllReferencesFormats(DataFormat format1) {
        if (format1 instanceof ReferenceDataFormat) {
            ReferenceDataFormat referenceDataFormat = (ReferenceDataFormat) format1;
            format1 = referenceDataFormat.getOriginalFormat();
        }
        return DataFormat.getReferenceFormat(format1);
    }
    
    public int hashCode() {
        if (concreteFormulaType != null) {
            Object resolvedConcreteFormulaType = resolveConcreteFormulaType(concreteFormulaType);
            return resolvedConcreteFormulaType.hashCode();
        }
        // The generic instance falls back to identity hashing.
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
     * "Any" has no default or canonical format, so both getters throw IllegalArgumentException.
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
    public static final DesignerType ANY = new AnyDesignerType();

}
