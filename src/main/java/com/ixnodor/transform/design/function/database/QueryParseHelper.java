/*
 * Turns SQL text that names parameters as $name into data for a prepared statement. Both public
 * methods scan the text one character at a time, joining Java identifier characters (which include
 * '$') into words and treating any other character as a boundary. getParameters collects the
 * distinct names, while getPrepareStatement rebuilds the text with each name the given DataFormat
 * resolves replaced by '?'. Each scan checks the last word again after its loop, since text ending
 * inside a word has no boundary to trigger the check.
 */
package com.ixnodor.transform.design.function.database;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

public class QueryParseHelper {
	private static Log log = LogFactory.getLog("com.ixnodor.transform.design.function.database");
	
	public static String[] getParameters(String sql) {
		int index = -1;
		char c = ' ';
		List parameters = new ArrayList();
		String word = "";
		for(int j=0;j<sql.length();j++) {
			c = sql.charAt(j);
			if(Character.isJavaIdentifierPart(c)) {
				word+=c;
				continue;
			}
			index = getReplacementIndex(word);
			if(index!=-1) {
			    // Names are stored without the leading '$', and duplicates are dropped, so "$a =
			    // $a" yields one entry and order follows first appearance.
			    if(!parameters.contains(word.substring(1)))
					parameters.add(word.substring(1));
			}
			word = "";
		}
		//this part is to check the last parsed word.
		index = getReplacementIndex(word);
		if(index!=-1) {
		    if(!parameters.contains(word.substring(1)))
				parameters.add(word.substring(1));
		}
		// The array is filled by hand from the list; with no $words it has length zero.
		String[] tempArray = new String[parameters.toArray().length];
		for(int j=0;j<parameters.size();j++) {
			tempArray[j] = (String)parameters.get(j);
		}
		return tempArray;
		
	}
	
	/**
	 * Any word that starts with '$' counts, so the 1 is only a marker and not a field index.
	 */
	private static int getReplacementIndex(String word) {
			if(!word.startsWith("$")) {
				return -1;
			}

			return 1;
		
	}
	public static String getPrepareStatement(String sql, DataFormat parametersDataFormat) {
		int index = -1;
		char c = ' ';
		StringBuffer outputSQL = new StringBuffer();
		String word = "";
		for(int j=0;j<sql.length();j++) {
			c = sql.charAt(j);
			if(Character.isJavaIdentifierPart(c)) {
				word+=c;
				continue;
			}
			index = getReplacementIndex(word,parametersDataFormat);
			if(index==-1) {
				outputSQL.append(word);
			} else {
				outputSQL.append("?");
			}
			word = "";
			// The boundary character itself is copied unchanged, so "id=$id)" becomes "id=?)".
			outputSQL.append(c);
		}
		//this part is to check the last parsed word.
		index = getReplacementIndex(word,parametersDataFormat);
		if(index==-1) {
			outputSQL.append(word);
		} else {
			outputSQL.append("?");
		}
		return outputSQL.toString();
		
	}		
	private static int getReplacementIndex(String word, DataFormat params) {
			if(!word.startsWith("$")) {
				return -1;
			}
			word = word.substring(1);
			// A $word the format does not define is logged and then copied back as written.
			int index = params.findField(word);
			if(index ==-1) {
				log.error("No parameter with name "+word+" defined");
			}
			return index;
		
	}		
}
