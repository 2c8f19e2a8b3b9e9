/*
 * Read and set access common to plain and sectioned system message fields, so callers can handle
 * both through one type.
 */
package com.ixnodor.transform.design.swift;

/**
 * A field of a SWIFT system message, plain (SystemMessageTaggedField) or with sub-fields
 * (SystemMessageTaggedSection), defined by a SystemFieldDef.
 */
public interface SystemMessageField {

    SystemFieldDef getSystemFieldDef();

    void setSystemFieldDef(SystemFieldDef systemFieldDef);

    String getTag();

    String getName();

    String getDescription();

    boolean isOptional();
}
