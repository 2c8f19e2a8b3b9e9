/*
 * Pairs a format-side Type with a DesignerType, optionally carrying a format string, a constraint
 * string and a preferred flag; the shorter constructors all delegate to the full one.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.Type;

public class TypeMapping
{
    public TypeMapping(Type formatType, DesignerType designerType)
    {
        this( formatType, designerType, null, false, null );
    }

    public TypeMapping(Type formatType, DesignerType designerType, boolean preferred)
    {
        this( formatType, designerType, null, preferred, null );
    }

    public TypeMapping(Type formatType, DesignerType designerType, String format)
    {
        this( formatType, designerType, format, false, null );
    }

    /**
     * The other constructors supply null format, null constraint and preferred false, except the
     * boolean form, which passes its own preferred value.
     */
    public TypeMapping(Type formatType, DesignerType designerType, String format, boolean preferred, String constraint)
    {
        this.type = formatType;
        this.designerType = designerType;
        this.preferred = preferred;
        this.format = format;
        this.constraint = constraint;
    }

    public DesignerType getDesignerType()
    {
        return designerType;
    }

    public Type getType()
    {
        return type;
    }

    public String getFormat()
    {
        return format;
    }

    public boolean isPreferred()
    {
        return preferred;
    }

    public String getConstraint()
    {
        return constraint;
    }

    /**
     * Package-private, unlike the other fields, so classes in this package can read and set them
     * directly.
     */
    Type type;
    DesignerType designerType;
    private boolean preferred;
    private String format;
    private String constraint;
}
