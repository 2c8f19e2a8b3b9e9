/*
 * Plain row object whose two string fields back the demo list panel's Name and Value columns.
 */
package com.ixnodor.transform.swing.table;

class Employee {
	String name;
	String value;
}
