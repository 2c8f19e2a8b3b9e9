/*
 * Loads REACHPLUS records from a tab-separated classpath resource when constructed, then indexes
 * them by their BDP RECORD KEY value for lookup. The constructor runs loadInfo and then
 * populateMaps, so the map is built from whatever list loading left. On any load failure the list
 * stays empty, codesAvailable is false and every lookup yields an empty collection.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectCollectionImpl;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.REACHPLUSInfo;
import com.ixnodor.transform.runtime.swift.REACHPLUSProvider;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.log.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResourceREACHPLUSProvider extends ResourceProvider implements REACHPLUSProvider {

  protected static Log log = LogFactory.getRuntimeLog("swift");

  private static final String DEFAULT_RESOURCE_NAME_TXT = "/REACHPLUS.txt";
  private boolean codesAvailable;

  public ResourceREACHPLUSProvider() {
    this(DEFAULT_RESOURCE_NAME_TXT);
  }

  /**
   * Loading must come first, because populateMaps only reads the bicCodes list that loadInfo
   * fills.
   */
  public ResourceREACHPLUSProvider(String resourceName) {
    loadInfo(resourceName);
    populateMaps();
  }

  @Override
  public boolean isCodesAvailable() {
    return codesAvailable;
  }

  /**
   * Checks only the default resource name, never a name passed to the String constructor.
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
   * Returns a new collection over the map's own list for the key; an unknown key gives an empty
   * collection, not null.
   */
  public DataObjectSection getREACHPLUSFromBDPKey(String bdpKey) {
    List soList = (List) bdpMap.get(bdpKey);
    if (soList != null) {
      return new DataObjectCollectionImpl(soList);
    }
    return new DataObjectCollectionImpl();
  }

  public boolean isAvailable() {
    return codesAvailable;
  }

  Map bdpMap = new SequencedHashMap(); // bdpMap -> List (of REACHPLUSInfo)
  List bicCodes = new ArrayList(); // list of all loaded records with all fields

  int BDPKeyIndex = -1;

  /**
   * Groups records in file order, so records sharing a key sit in one list in the order they were
   * read. If the record class has no BDP RECORD KEY field, the index stays -1 and every record is
   * filed under a null key.
   */
  void populateMaps() {
    int bdpKeyCodeIndex = -1;

    for (int i = 0; i < bicCodes.size(); i++) {
      DataObject REACHPLUS = (DataObject) bicCodes.get(i);

      if (BDPKeyIndex == -1) {
        DataObjectMetaInfo dataObjectMetaInfo = REACHPLUS.getMetaInfo();

        bdpKeyCodeIndex = dataObjectMetaInfo.getFieldIndexIfExists("BDP RECORD KEY");
      }

      String bdpKey = getFieldAtIndexOrNull(REACHPLUS, bdpKeyCodeIndex);

      List list = (List) bdpMap.get(bdpKey);

      if (list == null) {
        list = new ArrayList();
        bdpMap.put(bdpKey, list);
      }
      list.add(REACHPLUS);
    }
  }

  private String getFieldAtIndexOrNull(DataObject bankDirPlus, int bicCodeIndex) {

    return (bicCodeIndex != -1) ? (String) bankDirPlus.getField(bicCodeIndex) : null;
  }

  /**
   * Any exception, a missing resource included, is swallowed here and kept only as codesAvailable
   * false.
   */
  private void loadInfo(String resourceName) {
    try {
      bicCodes =
          loadTabSeparatedResource(resourceName, "REACHPLUS", REACHPLUSInfo.class, null);
      codesAvailable = true;

    } catch (Exception e) {
      codesAvailable = false;
    }
  }
}
