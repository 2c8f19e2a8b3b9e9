package com.ixnodor.transform.swing.table;

/**
 * Interface providing the ability to associate comments with a row (in a table).
 * 
 */
public interface TableAnnotationModel { 
    /**
     * Comments are addressed by row index; getRowCount bounds the valid rows.
     */
    public Object getCommentAt(int row);
    public void setCommentAt(Object comment, int row);
    public int getRowCount();

}
