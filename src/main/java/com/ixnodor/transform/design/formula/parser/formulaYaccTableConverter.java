/*
 * Converts a comma-separated text file of integers into a binary file of 4-byte big-endian ints,
 * written in reading order, then prints how many were written.
 */
package com.ixnodor.transform.design.formula.parser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.StringTokenizer;

class formulaYaccTableConverter {

	/**
	 * Each token is trimmed and blank tokens are skipped, so " 3, ,-7" writes 3 then -7. A token
	 * that fails to parse is reported with its line number and dropped, and the count ignores it.
	 */
	static  void saveRowData(String inFile, String outFile) throws Exception {
		int count = 0;
		DataOutputStream dos = new DataOutputStream(new FileOutputStream(outFile));
		BufferedReader reader = new BufferedReader(new FileReader(inFile));
		String line = null;
		int lineNumber = 0;
		while ((line = reader.readLine()) != null) {
			++lineNumber;
			StringTokenizer stk = new StringTokenizer(line, ",");
			while (stk.hasMoreTokens()) {
				try {
					String val = stk.nextToken();
					val = val.trim();
					if (val.length() > 0) {
						int intVal = Integer.parseInt(val);
						dos.writeInt(intVal);
						++count;
					}
				}
				catch(Exception e) {
					System.err.println("Error at line "+lineNumber);
				}
			}
		}
		dos.close();
		reader.close();
		System.out.println("Count = "+count);
	}

	public static void main(String[] arg) throws Exception
	{
		// Both paths are resolved against the working directory.
		saveRowData("com/ixnodor/transform/design/formula/parser/formulaYaccTable.csv", "com/ixnodor/transform/design/formula/parser/formula.jlr");
	}

}
