/*
 * Renders the header cell of each row in an indexed detail table. For HTML it writes an anchor
 * named after the row, then an optional image, then the escaped numbered title. Any other medium
 * gets the title as plain text only. Subclasses add an image by overriding getImage.
 */
package com.volante.util.html;

/**
 * A detail table whose rows are numbered and carry an anchor, so that summary rows and other
 * pages can link to them. The header shows an optional image, the table's "tablename" property
 * and the row number.
 */
public class IndexedDetailTableDecorator extends TableDecorator {

    public String getRowDetailHeader() {
        String header = getNumberedTitle();
        if (getTable().getMedia() != HTMLTable.MEDIA_HTML) {
            return text(header);
        }
        StringBuilder toRet = new StringBuilder();
        // The anchor name is escaped because it sits inside a quoted attribute.
        toRet.append("<a name='").append(escape(getTargetName(getObject()))).append("'></a>");
        String image = getImage();
        if (image != null) {
            toRet.append("<img src='").append(image).append("' border='0' alt=''/>&nbsp;");
        }
        return toRet.append(escape(header)).toString();
    }

    /**
     * @return the image shown in the header of the current row, or null for none
     */
    protected String getImage() {
        return null;
    }

    /**
     * @return the anchor of the row of the object
     */
    public String getTargetName(Object rowObj) {
        return getDetailTarget(rowObj, getListIndex());
    }
}
