/*
 * Writes FIX-style tag=value text for header, data and trailer records to a PrintStream. writeData
 * works out which of the three formats it was given, and each branch ends up in writeFIXData,
 * which builds the whole record as one string with toFIXString and then prints and flushes it.
 * toFIXString walks the record map. A List value is a repeating section: it is written as its tag
 * with the record count, followed by each record in turn, through mutual recursion between the two
 * toFIXString overloads. Any other non-null value is written as one tag=value pair, with Dates
 * formatted by FIX type and Booleans written as Y or N.
 */
package com.ixnodor.transform.design.datagen.fix;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.datagen.DataGenException;
import com.ixnodor.transform.design.datagen.FieldsFormatDataGen;
import com.ixnodor.transform.design.fix.FIXDataField;
import com.ixnodor.transform.design.fix.FIXDataFieldSection;
import com.ixnodor.transform.design.fix.FIXFieldsFormat;
import com.ixnodor.transform.design.fix.FIXType;

import java.io.PrintStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FIXFieldsFormatDataGen extends FieldsFormatDataGen {

    FIXFieldsFormat fixFieldsFormat;
    /**
     * Delimiter appended after every tag=value pair, including count tags. It is the control
     * character with code 1.
     */
    private static final String SOH = "\001";
    private static final String TZTimestamp_FORMAT = "%Y-%M-%D-%h:%m:%s%z";
    private static final String TZTimeOnly_FORMAT = "%h:%m:%s%z";
    private static final String UTCTimestamp_FORMAT1 = "yyyyMMdd-HH:mm:ss.SSS";
    private static final String UTCTimestamp_FORMAT2 = "yyyyMMdd-HH:mm:ss";
    private static final String UTCTimeOnly_FORMAT1 = "HH:mm:ss.SSS";
    private static final String UTCTimeOnly_FORMAT2 = "HH:mm:ss";
    private static final String UTCDate_FORMAT = "yyyyMMdd";
    private static final String MONTH_YEAR_FORMAT = "yyyyMM";

	@Override
	public void writeData(DataFormat dataFormat, Map data, PrintStream ps) throws DataGenException {
		// fieldsFormat is inherited, and this cast throws ClassCastException if it is not a
		// FIXFieldsFormat. The checks below compare by reference, so dataFormat must be the exact
		// instance returned by a getter. A format matching none of them writes nothing, and one
		// that matches several getters is written once per match.
		fixFieldsFormat = (FIXFieldsFormat)fieldsFormat;
        if(dataFormat == fixFieldsFormat.getHeaderFormat()) {
        	generateHeaderContent(dataFormat, data, ps);
        } 
        if(dataFormat == fieldsFormat.getDataFormat()) {
        	generateDataContent(dataFormat, data, ps);
        } 
        if(dataFormat == fieldsFormat.getTrailerFormat()) {
        	generateTrailerContent(dataFormat, data, ps);
        }
	}
	
    /**
     * The three generate methods do the same thing. Flushing after each record makes the output
     * reach the stream before the next call.
     */
    public void generateHeaderContent(DataFormat dataFormat, Map data, PrintStream ps) throws DataGenException {
        writeFIXData(dataFormat, data, ps);
        ps.flush();
    }

    public void generateDataContent(DataFormat dataFormat, Map data, PrintStream ps) throws DataGenException {
        writeFIXData(dataFormat, data, ps);
        ps.flush();
    }

    public void generateTrailerContent(DataFormat dataFormat, Map data, PrintStream ps) throws DataGenException {
        writeFIXData(dataFormat, data, ps);
        ps.flush();
    }
    
	public void writeFIXData(DataFormat df, Map data, PrintStream ps) {
        String text = toFIXString(df, data, null);
        ps.print(text);
	}
	
    /**
     * Pairs come out in the map's own iteration order, so a LinkedHashMap keeps insertion order.
     * Null values are skipped. A List whose name has no section is logged and dropped. A plain
     * value whose field is unknown or not a FIXDataField adds nothing, because writeFieldValue
     * only writes FIXDataField instances.
     */
    public static String toFIXString(DataFormat df, Map data, String sectionName) {
        StringBuffer toRet = new StringBuffer();
        Iterator it = data.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String fieldName = (String)entry.getKey();
            Object obj = entry.getValue();
            if (obj instanceof List) {
                // Assumes any name with a List value resolves to a DataFieldSection; another field
                // type here throws ClassCastException.
                DataFieldSection sec = (DataFieldSection)df.getField(fieldName);
                if (sec == null) {
                    log.error("Missing section for name " + fieldName);
                    continue;
                }
                writeSectionValue(sec, (List)obj, toRet);
            } else if (obj != null) {
                DataField fld = df.getField(fieldName);
                writeFieldValue(fld, obj, toRet);
            }
        }
        return toRet.toString();
    }

    /**
     * True for an empty list, and also when every record map has no entries. Each element must be
     * a Map.
     */
    static boolean isEmpty(List list) {
        for (int i=0; i < list.size(); i++) {
            Map map = (Map)list.get(i);
            if (map.size() != 0) {
                return false;
            }
        }
        return true;
    }
    
    private static void writeSectionValue(DataFieldSection sec, List records, StringBuffer toRet) {
        // For example, [{}, {}] produces no count tag at all rather than a count of 2 with no
        // fields.
        if (isEmpty(records)) {
            return; // Do not output for empty sections
        }
        
        FIXDataFieldSection fixDataFieldSection = (FIXDataFieldSection)sec;
        String tag = fixDataFieldSection.getTag();
        // With tag T and two records, this appends "T=2" then the delimiter, and the records' own
        // pairs follow directly.
        toRet.append(tag).append("=").append(records.size()).append(SOH);
        // Each record is written against the section's own format, so sections nested inside
        // sections recurse to any depth.
        toRet.append(toFIXString(sec.getSectionFormat(), sec.getName(), records));
    }
    
    private static void writeFieldValue(DataField fld, Object obj, StringBuffer toRet) {
        Object value = obj;
        //check if it is  fix data field
        if (fld instanceof FIXDataField) {
            FIXDataField fixDataField = (FIXDataField)fld;
            // Fields typed as data or data length are not written. All other values go through
            // StringBuffer.append(Object), which uses their string form.
            if (fixDataField.isTypeData() == false && fixDataField.isTypeDataLength() == false) {
                String tag = fixDataField.getTag();
                if (obj instanceof Date) {
                    FIXType fixType = fixDataField.getFIXType();
                    value = DataTypeConstants.formatDate((Date)obj, getFixDateFormat(fixType));
                } else if (obj instanceof Boolean) {
                    Boolean aBoolean = (Boolean)obj;
                    boolean booleanValue = aBoolean.booleanValue();
                    // Boolean.TRUE becomes "Y" and Boolean.FALSE becomes "N".
                    value = booleanValue ? "Y" : "N"; 
                }
                toRet.append(tag).append("=").append(value).append(SOH);
            }
        }
    }
    
    /**
     * Compares by reference. UTCTimestamp gets the pattern without milliseconds and UTCTimeOnly
     * gets the one with milliseconds. Any other type, null included, falls back to the plain date
     * pattern.
     */
    static String getFixDateFormat(FIXType fixType) {
        if (fixType == FIXType.FIX_TZTimestamp) {
            return TZTimestamp_FORMAT;
        } else if (fixType == FIXType.FIX_TZTimeOnly) {
            return TZTimeOnly_FORMAT;
        } else if (fixType == FIXType.FIX_UTCTimestamp) {
            return UTCTimestamp_FORMAT2;
        } else if (fixType == FIXType.FIX_UTCTimeOnly) {
            return UTCTimeOnly_FORMAT1;
        } else if (fixType == FIXType.FIX_UTCDate) {
            return UTCDate_FORMAT;
        } else if (fixType == FIXType.FIX_month_year) {
            return MONTH_YEAR_FORMAT;
        } 
        return UTCDate_FORMAT;          
    }
    
    /**
     * Concatenates the records in list order with no separator of their own, so each record's last
     * delimiter is the only boundary between records.
     */
    public static String toFIXString(DataFormat df, String name, List records) {
        StringBuffer toRet = new StringBuffer();
        int count = records.size();
        for (int i=0; i < count; i++) {
            Map record = (Map)records.get(i);
            toRet.append(toFIXString(df, record, name));
        }
        return toRet.toString();
    }


	@Override
	protected Object generateDefaultObject(DataField fld) throws DataGenException {
        // Both branches end in the superclass default, since generateDataValue also just delegates
        // to it.
        if(fld instanceof FIXDataField) {
            FIXDataField fix = (FIXDataField)fld;
            return generateDataValue(fix);            
        }
        return super.generateDefaultObject(fld);
	}
	
    private Object generateDataValue(FIXDataField fix) throws DataGenException {
    	return super.generateDefaultObject(fix);
	}

	
}
