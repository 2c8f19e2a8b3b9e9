/*
 * Loads service holiday rows from a tab-separated classpath resource and indexes them by service
 * code and date for lookup. The constructor loads the rows first, then populateMaps reads the
 * service code and date of each row and stores the row under a key made by joining the code with
 * the Date's string form. Lookups rebuild that key from their arguments, so a match needs a Date
 * that prints the same text as the loaded one. A failed load leaves the provider unavailable, and
 * create returns null in that case.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.HolidayServiceInfo;
import com.ixnodor.transform.runtime.swift.HolidayServiceProvider;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ResourceHolidayServiceProvider extends ResourceProvider implements HolidayServiceProvider
{
    protected static Log log = LogFactory.getRuntimeLog("swift");
    private static final String DEFAULT_RESOURCE_NAME_TXT = "/HolidayService.txt";

    
    public ResourceHolidayServiceProvider() {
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
    
    public ResourceHolidayServiceProvider(String resourceName){
        loadInfo(resourceName);
        populateMaps();
    }

    void populateMaps() {
        
		int serviceCodeIndex = -1;
		int holidayDateIndex = -1;
        for(int i=0; i < holidaysList.size(); i++) {
        	String service_code;
        	Date holiday_date;
            DataObject holidaysObject = (DataObject) holidaysList.get(i);
            // Field positions come from the first row's metadata and are reused; while the service
            // index is still -1 the metadata is read again on each row.
            if (serviceCodeIndex == -1) {
                DataObjectMetaInfo dataObjectMetaInfo = holidaysObject.getMetaInfo();
                serviceCodeIndex = dataObjectMetaInfo.getFieldIndexIfExists("SERVICE CODE");
                holidayDateIndex = dataObjectMetaInfo.getFieldIndexIfExists("DATE");
            }
            service_code = getFieldAtIndexOrNull(holidaysObject, serviceCodeIndex);
            holiday_date = getDateFieldAtIndexOrNull(holidaysObject, holidayDateIndex);
            // Rows missing either value, including when either column does not exist, are not
            // indexed.
            if (service_code != null && holiday_date != null){
            	// For service code "TGT" and a Date whose toString text is T, the key is "TGT"
            	// followed by T; a later row with the same key replaces the earlier one.
            	holidayServiceMap.put(service_code+holiday_date, holidaysObject);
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
     * @see com.ixnodor.transform.runtime.swift.HolidayServiceProvider#getHolidayServicesInfo(java.lang.String, java.util.Date)
     */
    public DataObject getHolidayServicesInfo(String serviceCode, Date dt){
        // Gives null when nothing matches; a Date differing only in time of day prints different
        // text and misses.
        DataObject holidayServiceObj = (DataObject)holidayServiceMap.get(serviceCode + dt);
        return holidayServiceObj;
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.swift.HolidayServiceProvider#isServiceHoliday(java.lang.String, java.util.Date)
     */
    public int isServiceHoliday(String serviceCode, Date dt) {
        // Gives 1 when a row exists for this service and date and 0 otherwise, using the same key
        // as getHolidayServicesInfo.
        int retVal = 0;
        DataObject holidayServiceObj = (DataObject)holidayServiceMap.get(serviceCode + dt);
        if (holidayServiceObj != null) {
            retVal = 1;
        }
        return retVal;
    }
    
    public static ResourceHolidayServiceProvider create(){
    	ResourceHolidayServiceProvider daysProvider = new ResourceHolidayServiceProvider();
        // Callers of create get null instead of a provider whose map is empty because loading
        // failed.
        if (!daysProvider.isCodesAvailable()) {
            return null;
        }
        return daysProvider;
    }
  
    
    private void loadInfo(String resourceName){
        try{
        	holidaysList = loadTabSeparatedResource(resourceName, "HolidayService", HolidayServiceInfo.class, null);
        	codesAvailable = true;
        }
        catch (Exception e){
            // Any exception from loading leaves holidaysList as the empty list from its
            // initializer, so populateMaps indexes nothing.
            codesAvailable = false;
        }
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.swift.HolidayServiceProvider#isAvailable()
     */
    public boolean isAvailable(){
    	return codesAvailable;
    }
    
    protected boolean isCodesAvailable(){
        return codesAvailable;
    }
    
    List holidaysList = new ArrayList();
    private boolean codesAvailable;
	Map holidayServiceMap = new SequencedHashMap();
    
    /**
     * Get the field by name.
     */
    String getFieldByName(DataObject info, String fieldName){
        // A null row skips the lookup, and the null value is passed to StringUtils.fixNull just as
        // a missing field value would be.
        String value = null;
        if (info != null) {
            value = (String) info.getField(fieldName);
        }
        return StringUtils.fixNull(value);
    }
	
}
