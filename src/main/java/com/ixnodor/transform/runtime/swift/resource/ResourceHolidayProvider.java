/*
 * Loads holiday rows from a tab-separated classpath resource and indexes them by country code and
 * date for lookup. The constructor loads the rows first, then populateMaps reads the code and date
 * fields of each row and stores it under a key made by joining the code with the Date's string
 * form. Lookups build the same key from their arguments, so a match needs a Date that prints the
 * same text as the loaded one. A failed load leaves the provider unavailable, and create returns
 * null in that case.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.HolidayInfo;
import com.ixnodor.transform.runtime.swift.HolidayProvider;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ResourceHolidayProvider extends ResourceProvider implements HolidayProvider
{
    protected static Log log = LogFactory.getRuntimeLog("swift");
    private static final String DEFAULT_RESOURCE_NAME_TXT = "/Holiday.txt";

    
    public ResourceHolidayProvider() {
        this(DEFAULT_RESOURCE_NAME_TXT);
    }
    
   
    /**
     * Checks only the fixed default resource name, not one passed to the constructor.
     */
    public static boolean isResourceAvailable() {
		boolean resourceExists = false;
		URL res = ResourceProvider.class.getResource(DEFAULT_RESOURCE_NAME_TXT);
		if (res != null) {
			resourceExists = true;
		}
		return resourceExists;
	}
    
    public ResourceHolidayProvider(String resourceName){
        loadInfo(resourceName);
        populateMaps();
    }

    void populateMaps() {
        
		int countryCodeIndex = -1;
		int holidayDateIndex = -1;
        for(int i=0; i < holidaysList.size(); i++) {
        	String country_code;
        	Date holiday_date;
            DataObject holidaysObject = (DataObject) holidaysList.get(i);
            // Field positions come from the first row's metadata; while the country index is still
            // -1 the metadata is read again on each row.
            if (countryCodeIndex == -1) {
                DataObjectMetaInfo dataObjectMetaInfo = holidaysObject.getMetaInfo();
                countryCodeIndex = dataObjectMetaInfo.getFieldIndexIfExists("COUNTRY CODE");
                holidayDateIndex = dataObjectMetaInfo.getFieldIndexIfExists("DATE");
            }
            country_code = getFieldAtIndexOrNull(holidaysObject, countryCodeIndex);
            holiday_date = getDateFieldAtIndexOrNull(holidaysObject, holidayDateIndex);
            // Rows lacking a country code or a date, including when either column does not exist,
            // are left out of the map.
            if (country_code != null && holiday_date != null){
            	// For code "FR" and a Date whose toString text is T, the key is "FR" followed by
            	// T; a second row with the same key replaces the first.
            	holidaysMap.put(country_code+holiday_date, holidaysObject);
            }
    	}
     }
    
    private Date getDateFieldAtIndexOrNull(DataObject holidaysObject, int Index) {
        return (Date) (Index != -1 ? holidaysObject.getField(Index) : null);
    }
    
    private String getFieldAtIndexOrNull(DataObject holidaysObject, int Index) {
        return (String) (Index != -1 ? holidaysObject.getField(Index) : null);
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.swift.HolidayProvider#getHolidayInfo(java.lang.String, java.util.Date)
     */
    public DataObject getHolidayInfo(String countryCode, Date dt){
        // Gives null when no row matches; a Date with a different time of day prints differently
        // and so does not match.
        DataObject holidayObj = (DataObject)holidaysMap.get(countryCode + dt);
        return holidayObj;
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.swift.HolidayProvider#isCountryHoliday(java.lang.String, java.util.Date)
     */
    public int isCountryHoliday(String countryCode, Date dt) {
        // Gives 1 for a holiday and 0 otherwise, using the same key as getHolidayInfo.
        int retVal = 0;
        DataObject holidayObj = (DataObject)holidaysMap.get(countryCode + dt);
        if (holidayObj != null) {
            retVal = 1;
        }
        return retVal;
    }
    
    
    public static ResourceHolidayProvider create(){
    	ResourceHolidayProvider daysProvider = new ResourceHolidayProvider();
        if (!daysProvider.isCodesAvailable()) {
            return null;
        }
        return daysProvider;
    }
  
    
    private void loadInfo(String resourceName){
        try{
        	holidaysList = loadTabSeparatedResource(resourceName, "Holiday", HolidayInfo.class, null);
        	codesAvailable = true;
        }
        catch (Exception e){
            codesAvailable = false;
        }
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.swift.HolidayProvider#isAvailable()
     */
    public boolean isAvailable(){
    	return codesAvailable;
    }
    
    protected boolean isCodesAvailable(){
        return codesAvailable;
    }
    
    List holidaysList = new ArrayList();
    private boolean codesAvailable;
	Map holidaysMap = new SequencedHashMap();
    
    /**
     * Get the field by name.
     */
    String getFieldByName(DataObject info, String fieldName){
        // A null row skips the lookup, and the null value is passed to StringUtils.fixNull like a
        // missing field.
        String value = null;
        if (info != null) {
            value = (String) info.getField(fieldName);
        }
        return StringUtils.fixNull(value);
    }
	
}
