/*
 * Loads service directory records from a tab-separated classpath resource at construction and
 * groups them by BDP RECORD KEY, so callers can fetch every record sharing a key. Loading runs
 * before populateMaps. If loading throws, the record list stays empty, codesAvailable is false and
 * lookups return empty collections.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectCollectionImpl;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.ServiceDirectoryInfo;
import com.ixnodor.transform.runtime.swift.ServiceDirectoryProvider;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.log.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResourceServiceDirectoryProvider extends ResourceProvider
    implements ServiceDirectoryProvider {

  protected static Log log = LogFactory.getRuntimeLog("swift");

  private static final String DEFAULT_RESOURCE_NAME_TXT = "/SERVICEDIRECTORY.txt";
  private boolean codesAvailable;

  public ResourceServiceDirectoryProvider() {
    this(DEFAULT_RESOURCE_NAME_TXT);
  }

  /**
   * Order matters here: populateMaps only indexes what loadInfo put in bicCodes.
   */
  public ResourceServiceDirectoryProvider(String resourceName) {
    loadInfo(resourceName);
    populateMaps();
  }

  public boolean isCodesAvailable() {
    return codesAvailable;
  }

  /**
   * Looks only for the default name, so it says nothing about a resource passed to the other
   * constructor.
   */
  public static boolean isResourceAvailable() {
    boolean resourceExists = false;
    URL res = ResourceProvider.class.getResource(DEFAULT_RESOURCE_NAME_TXT);
    if (res != null) {
      resourceExists = true;
    }
    return resourceExists;
  }

  /**
   * Wraps the map's list for the key in a new collection; an unknown key gives an empty collection
   * rather than null.
   */
  public DataObjectSection getServiceDirectoryFromBDPKey(String bdpKey) {
    List soList = (List) bdpMap.get(bdpKey);
    if (soList != null) {
      return new DataObjectCollectionImpl(soList);
    }
    return new DataObjectCollectionImpl();
  }

  public boolean isAvailable() {
    return codesAvailable;
  }

  Map bdpMap = new SequencedHashMap(); // bdpMap -> List (of ServiceDirectoryInfo)
  List bicCodes = new ArrayList(); // list of all loaded records with all fields

  int BDPKeyIndex = -1;

  /**
   * Keeps file order within each key's list. When the record class lacks a BDP RECORD KEY field,
   * the lookup gives -1, getFieldAtIndexOrNull returns null and all records share the null key.
   */
  void populateMaps() {
    int bdpKeyCodeIndex = -1;

    for (int i = 0; i < bicCodes.size(); i++) {
      DataObject serviceDirectory = (DataObject) bicCodes.get(i);

      if (BDPKeyIndex == -1) {
        DataObjectMetaInfo dataObjectMetaInfo = serviceDirectory.getMetaInfo();

        bdpKeyCodeIndex = dataObjectMetaInfo.getFieldIndexIfExists("BDP RECORD KEY");
      }

      String bdpKey = getFieldAtIndexOrNull(serviceDirectory, bdpKeyCodeIndex);

      List list = (List) bdpMap.get(bdpKey);

      if (list == null) {
        list = new ArrayList();
        bdpMap.put(bdpKey, list);
      }
      list.add(serviceDirectory);
    }
  }

  private String getFieldAtIndexOrNull(DataObject bankDirPlus, int bicCodeIndex) {

    return (bicCodeIndex != -1) ? (String) bankDirPlus.getField(bicCodeIndex) : null;
  }

  /**
   * Catches every exception, a missing resource included, and keeps it only as codesAvailable
   * false.
   */
  private void loadInfo(String resourceName) {
    try {
      bicCodes =
          loadTabSeparatedResource(resourceName, "ServiceDirectory", ServiceDirectoryInfo.class, null);
      codesAvailable = true;

    } catch (Exception e) {
      codesAvailable = false;
    }
  }
}
