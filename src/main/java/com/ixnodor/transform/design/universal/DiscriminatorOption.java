package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

/**
 *
 * Captures the discriminator information for nested fields in a choice sub section. The 'field' member of this class
 * tells whether this is for which field it is meant for. If it is null, that means this is a section discriminator.
 * In such case parent is the section it belongs to.
 *
 */
public class DiscriminatorOption implements Cloneable {

    public static String DISCRIMINATOR = "Discriminator";

    private String parseConstraint;

    private String writeConstraint;

    private DataField field;

    public DiscriminatorOption(DataField field) {
        this.field = field;
    }

    public DiscriminatorOption(DataField field, String parseConstraint, String writeConstraint) {
        this.field = field;
        this.writeConstraint = writeConstraint;
        this.parseConstraint = parseConstraint;
    }

    public String getParseConstraint() {
        return parseConstraint;
    }

    public void setParseConstraint(String parseConstraint) {
        this.parseConstraint = parseConstraint;
    }

    public String getWriteConstraint() {
        return this.writeConstraint;
    }

    public void setWriteConstraint(String writeConstraint) {
        this.writeConstraint = writeConstraint;
    }

    public DataField getField() {
        return this.field;
    }

    public void setField(DataField field) {
        this.field = field;
    }


    /**
     * Null and empty are treated the same: no parse constraint.
     */
    public boolean hasParseConstraint() {
        if (parseConstraint != null && parseConstraint.length() > 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Shallow copy: the clone refers to the same DataField until setField() rebinds it.
     */
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /**
     * Only parse constraints are compared; write constraints are never diffed. Nothing is reported
     * when both are empty. A section discriminator (null field) gets no field-name prefix.
     */
    public void diff(DiscriminatorOption other, Object location1, Object location2, DiffMessageListener listener) {

        if (this.hasParseConstraint() || other.hasParseConstraint()) {
            String propertyPrefix  = (field == null) ? "" : field.getName() + " - ";
            DiffHelper.diffString(this.getParseConstraint(), other.getParseConstraint(), location1, location2,
                                  propertyPrefix + DiscriminatorOption.DISCRIMINATOR , listener, false);
        }
    }
}
