/*
 * Stand-in for com.aspose.cells.CommentCollection of Aspose.Cells, a commercial library that no package registry
 * serves. Only the members that runtime.excel calls; the workbook is read and written through Apache POI.
 */
package com.aspose.cells;

import java.util.ArrayList;

/** The comments of one worksheet. */
public class CommentCollection extends ArrayList<Comment> {
}
