/*
 * Exposes a table's contents as a raw Iterator, the type ExcelOutputWriter.nodeAsTable returns.
 */
package com.ixnodor.transform.runtime.excel;

import java.util.Iterator;

public interface ExcelTableIntr 
{
  Iterator getIterator();
}
