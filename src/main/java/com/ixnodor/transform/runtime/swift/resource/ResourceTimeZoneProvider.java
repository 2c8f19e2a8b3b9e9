/*
 * Looks up a time zone offset in minutes from a tab separated resource that is loaded once, in the
 * constructor. loadInfo fills TimeZoneList with TimeZoneInfo records and sets codesAvailable.
 * getTimeZoneDifference then scans that list in order for the first record that matches the
 * country code, region code and date. create wraps construction and yields null when the resource
 * could not be loaded. populateMaps can index the same list into TimeZoneMap by the joined codes.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.formula.DateFunctions;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.TimeZoneInfo;
import com.ixnodor.transform.runtime.swift.TimeZoneProvider;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 
 * To provide time zone directory look up, uses the tab separated resource file
 * "/TimeZone.txt" by default. Each record is read as a TimeZoneInfo with
 * COUNTRY_CODE, REGION_CODE, STARTING_DATE, ENDING_DATE and HOURS_DIFFERENCE.
 *
 */
public class ResourceTimeZoneProvider extends ResourceProvider implements TimeZoneProvider{
	
	protected static Log log = LogFactory.getRuntimeLog("swift");

	private static final String DEFAULT_RESOURCE_NAME_TXT = "/TimeZone.txt";
	
	public ResourceTimeZoneProvider() {
		this(DEFAULT_RESOURCE_NAME_TXT);
	}
	
	/**
	 * Checks only the default resource name, not a name passed to the other constructor; the
	 * leading slash makes it resolve from the classpath root.
	 */
	public static boolean isResourceAvailable() {
		boolean resourceExists = false;
		URL res = ResourceProvider.class.getResource(DEFAULT_RESOURCE_NAME_TXT); 
		if( res != null) {
			resourceExists = true;
		}
		return resourceExists;
	}
	
	/**
	 * Field initializers run before this body, so a failed load leaves TimeZoneList as the empty
	 * list and codesAvailable false.
	 */
	public ResourceTimeZoneProvider(String resourceName) {
		this.loadInfo(resourceName);
	}
	
	@Override
	/**
	 * Returns the time zone Difference of the Country and region and date passed.
	 * To be used when UTC Time is converted to local time, or local time is converted to UTC time.
	 * Returns 24*60 when no matching record is found.
	 */
	public int getTimeZoneDifference(String countryCode, String regionCode, Date dt) {
		//Set difference as 24*60
		int timeZoneDiff = 24*60;
		
		//Get the difference from the file here. Find the start date end date etc.
		for(int i = 0 ; i < TimeZoneList.size() ; i++){
			TimeZoneInfo timeZoneInfo = (TimeZoneInfo)TimeZoneList.get(i);
			String ctryCd = timeZoneInfo.getCOUNTRY_CODE();
			String regCd = timeZoneInfo.getREGION_CODE();
			Date stDt = timeZoneInfo.getSTARTING_DATE();
			Date endDt = timeZoneInfo.getENDINGDATE();
			
			// The first record in list order wins: its codes must match without regard to case and
			// the date must pass both DateFunctions checks. The break means later overlapping
			// records are never consulted.
			if (ctryCd.equalsIgnoreCase(countryCode) && regCd.equalsIgnoreCase(regionCode)
					&& DateFunctions.greaterEqual(dt, stDt) && DateFunctions.lessEqual(dt, endDt)){
				String hrsDiff = timeZoneInfo.getHOURS_DIFFERENCE();
				int diff = 0;
				if (hrsDiff.charAt(0) == '+'){
					diff = Integer.parseInt(hrsDiff.substring(1));
				}else{  //This is already a '-' so no need to add it.
					diff = Integer.parseInt(hrsDiff);
				}
				// The value is read as hhmm: "+0530" parses to 530, giving 5*60+30 = 330 minutes.
				// For "-0330" both division and remainder truncate toward zero, giving -3*60 + -30
				// = -210.
				timeZoneDiff = diff/100*60 + diff%100;
				break;
			}
		}

		return timeZoneDiff;
	}

	@Override
	public boolean isAvailable() {
		return codesAvailable;
	}
	@Override
	protected boolean isCodesAvailable() {
		return codesAvailable;
	}
    List TimeZoneList = new ArrayList();
    private boolean codesAvailable;
    
    Map TimeZoneMap = new SequencedHashMap();

    /**
     * Field indices come from the first record's meta info and are reused for later records; while
     * the COUNTRY CODE index is still -1, the lookup repeats on the next record. Records lacking
     * either code are skipped. A later record with the same key, such as "AU"+"2" = "AU2",
     * replaces the earlier one.
     */
    void populateMaps() {
    	int countryCodeIndex = -1;
    	int regionCodeIndex = -1;
    	
        for(int i = 0 ; i < TimeZoneList.size() ; i++){
        	DataObject TimeZoneObject = (DataObject)TimeZoneList.get(i);

        	if(countryCodeIndex == -1) {
        		DataObjectMetaInfo dataObjectMetaInfo = TimeZoneObject.getMetaInfo();
        		countryCodeIndex = dataObjectMetaInfo.getFieldIndexIfExists("COUNTRY CODE");
        		regionCodeIndex = dataObjectMetaInfo.getFieldIndexIfExists("REGION CODE");
        	}

        	String country_code = getFieldAtIndexOrNull(TimeZoneObject, countryCodeIndex);
        	String region_code = getFieldAtIndexOrNull(TimeZoneObject, regionCodeIndex);
        	if (country_code !=null && region_code != null ){
	    		TimeZoneMap.put(country_code+region_code, TimeZoneObject);
        	}
        }
    }
    private Date getDateFieldAtIndexOrNull(DataObject TimeZoneObj,int Index) {
        if(Index != -1)
    		return (Date)TimeZoneObj.getField(Index);
    	return null;
    }

    private String getFieldAtIndexOrNull(DataObject TimeZoneObj,int Index) {        
    	if(Index != -1)
    		return (String)TimeZoneObj.getField(Index);
    	return null;


    }
    

    /**
     * Returns null instead of a provider when loading failed, so callers must check before use.
     */
    public static ResourceTimeZoneProvider create() {
		ResourceTimeZoneProvider timeZoneProvider = new ResourceTimeZoneProvider();
		if (!timeZoneProvider.isCodesAvailable()) {
			return null;
		}
		return timeZoneProvider;
	}

	
	/**
	 * Any exception from the load is swallowed, and codesAvailable is the only record of the
	 * failure.
	 */
	private void loadInfo(String resourceName) {		
		
		try {
			TimeZoneList = ResourceProvider.loadTabSeparatedResource(resourceName,"TimeZone",TimeZoneInfo.class,null);
			codesAvailable = true;
		}
		catch (Exception e) {
			codesAvailable = false;
		}
		
		
	}
    



	String getFieldByName(DataObject info, String fieldName) {
        String value = null;
        
        if (info != null) {
            value = (String) info.getField(fieldName);
        }
        return StringUtils.fixNull(value);
    }
}
