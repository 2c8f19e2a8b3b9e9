/*
 * Loads GPI rows from a tab-separated classpath resource and groups them by BDP record key and by
 * participant ID for lookup. The constructor loads the rows first, then populateMaps builds both
 * groupings, so each map holds a list of every row that shares a key. A failed load leaves the row
 * list empty and the provider unavailable, and lookups then return empty collections.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectCollectionImpl;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.GPIInfo;
import com.ixnodor.transform.runtime.swift.GPIProvider;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.log.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResourceGPIProvider implements GPIProvider 
{
	protected static Log log = LogFactory.getRuntimeLog("swift");
	private static final String GPI_RESOURCE_NAME_TXT = "/GPI.txt";
	
    private List gpiDataFiles = new ArrayList();
    private Map bdpTogpiMap = new SequencedHashMap();
    private Map participantIdTogpiMap = new SequencedHashMap();
    private boolean codesAvailable;
    private static final String BDP_KEY = "BDP RECORD KEY";
    private static final String PARTICIPANT_ID = "PARTICIPANT ID";
    
    
    public ResourceGPIProvider() {
        this(GPI_RESOURCE_NAME_TXT);
    }

    public ResourceGPIProvider(String resourceName){
    	loadInfo(resourceName);
    	populateMaps();
    }

    /**
     * Checks only the fixed default resource name, whatever name a constructor was given.
     */
    public static boolean isResourceAvailable() {
		boolean resourceExists = false;
		URL res = ResourceProvider.class.getResource(GPI_RESOURCE_NAME_TXT);
		if (res != null) {
			resourceExists = true;
		}
		return resourceExists;
	}
    
	/**
	 * Returns an empty collection rather than null when no row has this key.
	 */
	public DataObjectSection getGPIFromBDPRecordKey(String bdpRecordKey)
	{
		List list = (List)bdpTogpiMap.get(bdpRecordKey);
		if(list != null)
		{
			return new DataObjectCollectionImpl(list);
		}
	    return new DataObjectCollectionImpl();
	}
	
	public DataObjectSection getGPIFromParticipantID(String participantId)
    {
	    List list = (List)participantIdTogpiMap.get(participantId);
	    if(list != null)
	    {
	        return new DataObjectCollectionImpl(list);
	    }
	    return new DataObjectCollectionImpl();
    }
	
    public boolean isAvailable(){
    	return codesAvailable;
    }
    
	void populateMaps()
	{
		// Field positions are read from the first row's metadata and reused for later rows, since
		// all rows share one layout; while the BDP index is still -1 the metadata is read again on
		// each row.
		int bdpKeyCodeIndex = -1;
        int participantIdIndex = -1;
		for (Object gpiDataFile : gpiDataFiles) {
			DataObject serviceDirectory = (DataObject) gpiDataFile;
			if (bdpKeyCodeIndex == -1) {
                DataObjectMetaInfo dataObjectMetaInfo = serviceDirectory.getMetaInfo();
                bdpKeyCodeIndex = dataObjectMetaInfo.getFieldIndexIfExists(BDP_KEY);
                participantIdIndex = dataObjectMetaInfo.getFieldIndexIfExists(PARTICIPANT_ID);
            }
            // If the column does not exist, the index stays -1 and the key is null, so all rows
            // are grouped under the null key.
            String bdpKey = getFieldAtIndexOrNull(serviceDirectory, bdpKeyCodeIndex);
            // Keys can repeat, so each key maps to a list and every row sharing it is appended in
            // load order.
            List list = (List)bdpTogpiMap.get(bdpKey);
            if (list == null)
            {
                list = new ArrayList();
                bdpTogpiMap.put(bdpKey, list);
            }
            list.add(serviceDirectory);

            String participantId = getFieldAtIndexOrNull(serviceDirectory, participantIdIndex);
            List participantList = (List)participantIdTogpiMap.get(participantId);
            if (participantList == null)
            {
                participantList = new ArrayList();
                participantIdTogpiMap.put(participantId, participantList);
            }
            participantList.add(serviceDirectory);
        }
	}
	
	private String getFieldAtIndexOrNull(DataObject bankDirPlus, int bicCodeIndex) {
			// An index of -1 means the column is absent and gives null instead of reading the row.
			return bicCodeIndex != -1 ? (String)bankDirPlus.getField(bicCodeIndex) : null;  
	}
	
	private void loadInfo(String resourceName){
        try{
        	gpiDataFiles = ResourceProvider.loadTabSeparatedResource(resourceName, "GPI", GPIInfo.class, null);
        	codesAvailable = true;
        }
        catch (Exception e){
            codesAvailable = false;
        }
    }
	
}
