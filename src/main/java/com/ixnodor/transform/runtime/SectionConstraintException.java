/*
 * A transform exception for broken occurrence counts, carrying the offending section so handlers
 * can report or inspect it.
 */
package com.ixnodor.transform.runtime;

/**
 * Raised when a section would break its min or max occurrence count.
 */
public class SectionConstraintException extends TransformException {

    private static final long serialVersionUID = 1L;

    public SectionConstraintException(String message) {
        super(message);
    }

    public static SectionConstraintException createSectionConstraintExceptionFormatted(String messageId, Object[] args) {
        // Builds the exception from a message id and its arguments through the shared
        // createFormatted factory.
        return (SectionConstraintException) createFormatted(SectionConstraintException.class, messageId, args);
    }

    /**
     * Transient, so the section is not serialized and reads back as null after deserialization.
     */
    private transient AbstractDataObjectSection section;

    /** The section whose constraint was broken. */
    public void setSection(AbstractDataObjectSection section) {
        this.section = section;
    }

    public AbstractDataObjectSection getSection() {
        return section;
    }
}
