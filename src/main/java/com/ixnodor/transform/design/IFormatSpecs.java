package com.ixnodor.transform.design;

/**
 * The Format capabilities supported by the DataFormat implementation.
 */
public interface IFormatSpecs {
    /**
     * return true if the Field can be a parent field of the given child field.
     *
     * @param fld   parent field.
     * @param child field whose parent has to checked.
     * @return true if the field can be have the given parent.
     */
    public boolean canParent(DataField fld, DataField child);

    /**
     * return true if the Field can be a top level field, i.e. a field
     * under DataFormat.
     *
     * @param fld   field to be checked
     * @return true if the field can be a top level field.
     */
    public boolean isTopLevelField(DataField fld);

    /**
     * return true if the Field can be modified.
     *
     * @param fld   field to be checked
     * @return true if the field can be modified.
     */
    public boolean canModify(DataField fld);

    /**
     * return true if the Field can be deleted.
     *
     * @param fld   field to be checked
     * @return true if the field can be deleted.
     */
    public boolean canDelete(DataField fld);

}
