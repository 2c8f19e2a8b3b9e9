/*
 * Loads qualifier definitions from a CSV file under the designer configuration directory and keeps
 * them in a sorted map keyed by name. read() must be called before the getters return anything;
 * until then they give empty arrays or null.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.util.CaseInsensitiveComparator;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.csv.CSVParser;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.util.List;
import java.util.TreeMap;

public class QualifierManager
{
	static Log log = LogFactory.getLog("com.ixnodor.transform.design.swift");
	static public final String QUALIFIER_LIST_CSV = "QualifierList.csv";

	private String configDir;

	public QualifierManager(String configDir)
	{
		this.configDir = configDir;
	}

	public QualifierInfo[] getQualifierInfoList()
	{
		// Values come out in the order of the map's keys under its comparator.
		return (QualifierInfo[]) qualifiers.values().toArray(new QualifierInfo[qualifiers.size()]);
	}

	public String[] getQualifiers()
	{
		return (String[]) qualifiers.keySet().toArray(new String[qualifiers.size()]);

	}

	/**
	 * Lookup goes through the map's comparator, so any name equal under it finds the entry;
	 * returns null when absent.
	 */
	public QualifierInfo getQualifier(String name)
	{
		return (QualifierInfo) qualifiers.get(name);
	}

	public void read()
	{
		// The path is the designer config directory, then the subdirectory given at construction,
		// then the fixed CSV file name.
		String designerConfig = HomeUtils.getConfig("designer");
		File swiftConfigDir = new File(designerConfig, this.configDir);

		File file = new File(swiftConfigDir, QUALIFIER_LIST_CSV);

		String fileName = file.getPath();
		read(fileName);
	}

	/**
	 * Each record's first two columns build a QualifierInfo, and a later record with the same name
	 * replaces an earlier one; records stored before a failure, including one from a row with
	 * fewer than two columns, stay in the map.
	 */
	void read(String fileName)
	{
		// Any failure while parsing is logged and the remaining records are skipped.
		try
		{
			List records = CSVParser.parse(fileName);
			for (int i = 0; i < records.size(); i++)
			{
				String[] rec = (String[]) records.get(i);
				QualifierInfo info = new QualifierInfo(rec[0], rec[1]);
				qualifiers.put(info.getName(), info);
			}
		} catch (Exception e)
		{
			log.error("Error reading qualifier info", e);
		}
	}

	/**
	 * Reads only add to this map, so calling read twice merges the files rather than replacing the
	 * earlier entries.
	 */
	TreeMap qualifiers = new TreeMap(CaseInsensitiveComparator.CASE_INSENSITIVE_ORDER);
}
