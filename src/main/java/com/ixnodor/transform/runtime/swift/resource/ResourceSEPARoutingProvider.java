/*
 * Loads SEPA routing records from one of two tab-separated classpath resources and indexes them by
 * BIC for lookup. The constructor picks the resource and record class from the requested version
 * and loads it. populateMaps then works out the version again from the loaded records' fields and
 * builds the maps that layout needs. A map value starts as a single record and becomes a list when
 * a second record shares the key; the getters hide this by always returning a List.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.swift.SEPARouting;
import com.ixnodor.transform.runtime.swift.SEPARoutingProvider;
import com.ixnodor.transform.runtime.swift.SEPARoutingV3;
import com.ixnodor.transform.util.SequencedHashMap;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Provider for <code>SEPARouting</code>. Exposes operations to read the SEPA routing file and
 * store this information. Is then the responsibility of each provider to build upon this list of
 * profiles the required structure for its domain.
 *
 *
 */
public class ResourceSEPARoutingProvider extends ResourceProvider
    implements SEPARoutingProvider {


  private static final String SEPAROUTING_TXT = "/SEPARouting.txt";
  private static final String SEPAROUTINGV3_TXT = "/SEPARoutingV3.txt";

  /* defaults to 2 */
  private int version = 2;



  public static boolean isResourceAvailable() {

    return isResourceV2Available() || isResourceV3Available();
  }

  public static boolean isResourceAvailable(String name) {
    boolean resourceExists = false;
    URL res = ResourceProvider.class.getResource(name);
    if (res != null) {
      resourceExists = true;
    }
    return resourceExists;
  }

  public static boolean isResourceV3Available() {

    return isResourceAvailable(SEPAROUTINGV3_TXT);
  }

  public static boolean isResourceV2Available() {

    return isResourceAvailable(SEPAROUTING_TXT);
  }

  /**
   * Prefers version 2 whenever its resource is present, so version 3 is chosen only when the
   * version 2 file is absent.
   */
  public ResourceSEPARoutingProvider() {
    this(isResourceV2Available() ? 2 : 3);
  }

  public ResourceSEPARoutingProvider(int version) {

    // The version must be set before loadInfo, which reads it to choose the record class and
    // whether to load the adherence list.
    this.version = version;

    String resourceName;
    if (version == 2) {
      resourceName = SEPAROUTING_TXT;
    } else {
      resourceName = SEPAROUTINGV3_TXT;
    }
    loadInfo(resourceName);
    populateMaps();
  }

  public boolean isCodesAvailable() {
    return codesAvailable;
  }

  /**
   * For a key that holds several records, the map's own list is returned rather than a copy; a
   * missing key gives the immutable empty list.
   */
  public List getSEPARoutingRecords(String bic) {
    Object existing = sepaRoutingMap.get(bic);
    if (existing instanceof DataObject) {
      DataObject s = (DataObject) existing;
      return Collections.singletonList(s);
    } else if (existing instanceof List) {
      List list = (List) existing;
      return list;
    } else {
      return Collections.EMPTY_LIST;
    }
  }

  /**
   * Reads the adherence map, which only populateMapsV3 fills; after a version 2 load every key
   * yields an empty list.
   */
  public List getSEPARoutingRecordsV3(String adBic) {
    Object existing = sepaRoutingMap_adherence.get(adBic);
    if (existing instanceof DataObject) {
      DataObject s = (DataObject) existing;
      return Collections.singletonList(s);
    } else if (existing instanceof List) {
      List list = (List) existing;
      return list;
    } else {
      return Collections.EMPTY_LIST;
    }
  }

  /**
   * Reports the version that populateMaps derived, which can differ from the constructor argument:
   * built with 3 but with nothing loaded, the list is empty and this returns 2.
   */
  public int getVersion() {
    return version;
  }

  public boolean isAvailable() {
    return codesAvailable;
  }

  List sepaRoutingList = new ArrayList();
  List adherence_sepaRoutingList = new ArrayList();

  private boolean codesAvailable;

  Map sepaRoutingMap = new SequencedHashMap();
  Map sepaRoutingMap_adherence = new SequencedHashMap();

  /**
   * Only the first record's metadata decides the layout, since each list is parsed with a single
   * record class.
   */
  void populateMaps() {

    version = 2; // default

    if (sepaRoutingList.size() > 0) {
      DataObject routing = (DataObject) sepaRoutingList.get(0);

      DataObjectMetaInfo dataObjectMetaInfo = routing.getMetaInfo();

      int bicCodeIndex = dataObjectMetaInfo.getFieldIndexIfExists("BIC");

      if (bicCodeIndex != -1) {
        // A BIC column indicates the version 3 layout.
        version = 3;
      }
    }

    if (version == 3) {
      populateMapsV3();
    } else {
      populateMapsV2();
    }

  }

  /**
   * Walks both lists with the same index; they hold separate parses of the same resource, so
   * position i matches in each.
   */
  void populateMapsV3() {

    int bicCodeIndex = -1;
    int adherenceBicCodeIndex = -1;

    for (int i = 0; i < sepaRoutingList.size(); i++) {

      DataObject routing = (DataObject) sepaRoutingList.get(i);

      DataObject adherence_routing = (DataObject) adherence_sepaRoutingList.get(i);

      if (bicCodeIndex == -1) {
        DataObjectMetaInfo dataObjectMetaInfo = routing.getMetaInfo();

        bicCodeIndex = dataObjectMetaInfo.getFieldIndexIfExists("BIC");
        adherenceBicCodeIndex = dataObjectMetaInfo.getFieldIndexIfExists("ADHERENCE BIC");

      }

      String bicCode = getFieldAtIndexOrNull(routing, bicCodeIndex);

      String fullBic = normalizeBIC(bicCode);

      Object existing = sepaRoutingMap.get(fullBic);

      // The ADHERENCE BIC is read from the parallel record, but both maps store the record taken
      // from sepaRoutingList.
      String adherenceBicCode =getFieldAtIndexOrNull(adherence_routing, adherenceBicCodeIndex);

      String adherencefullBic = null;

      // A record with no adherence BIC is filed under a null adherence key.
      if (adherenceBicCode!= null ) {
        adherencefullBic = normalizeBIC(adherenceBicCode);
      }


      Object existingAdherence = sepaRoutingMap_adherence.get(adherencefullBic);


      // Turns a stored single record into a list on the second hit: with records A then B under
      // one BIC, the map holds A, then the list [A, B].
      if (existing != null) {
        if (existing instanceof DataObject) {
          DataObject s = (DataObject) existing;
          List list = new ArrayList();
          sepaRoutingMap.put(fullBic, list);
          list.add(s);
          list.add(routing);
        } else if (existing instanceof List) {
          List list = (List) existing;
          list.add(routing);
        }
      } else {
        sepaRoutingMap.put(fullBic, routing);
      }


      if (existingAdherence != null) {
        if (existingAdherence instanceof DataObject) {
          DataObject s = (DataObject) existingAdherence;
          List list = new ArrayList();
          sepaRoutingMap_adherence.put(adherencefullBic, list);
          list.add(s);
          list.add(routing);
        } else if (existingAdherence instanceof List) {
          List list = (List) existingAdherence;
          list.add(routing);
        }
      } else {
        sepaRoutingMap_adherence.put(adherencefullBic, routing);
      }

    }
  }

  void populateMapsV2() {

    int bicCodeIndex = -1;
    int branchCodeIndex = -1;

    for (int i = 0; i < sepaRoutingList.size(); i++) {

      DataObject routing = (DataObject) sepaRoutingList.get(i);

      if (bicCodeIndex == -1) {
        DataObjectMetaInfo dataObjectMetaInfo = routing.getMetaInfo();

        bicCodeIndex = dataObjectMetaInfo.getFieldIndexIfExists("BIC CODE");
        branchCodeIndex = dataObjectMetaInfo.getFieldIndexIfExists("BRANCH CODE");
      }

      String bicCode = getFieldAtIndexOrNull(routing, bicCodeIndex);
      String branchCode = getFieldAtIndexOrNull(routing, branchCodeIndex);

      // Version 2 rows split the BIC and the branch over two columns, and the key joins them, so
      // ABCDEFGH and XXX give ABCDEFGHXXX. A missing column turns its part into the text null.
      String fullBic = bicCode + branchCode;

      Object existing = sepaRoutingMap.get(fullBic);
      if (existing != null) {
        if (existing instanceof DataObject) {
          DataObject s = (DataObject) existing;
          List list = new ArrayList();
          sepaRoutingMap.put(fullBic, list);
          list.add(s);
          list.add(routing);
        } else if (existing instanceof List) {
          List list = (List) existing;
          list.add(routing);
        }
      } else {
        sepaRoutingMap.put(fullBic, routing);
      }
    }
  }

  private String getFieldAtIndexOrNull(DataObject sepaRouting, int countryCodeIndex) {

    return (countryCodeIndex != -1) ? (String) sepaRouting.getField(countryCodeIndex) : null;
  }

  /**
   * Version 3 parses the same resource twice into two independent lists. Any exception is caught
   * and kept only as codesAvailable false.
   */
  private void loadInfo(String resourceName) {
    try {

      if (version == 3) {
        sepaRoutingList =
            loadTabSeparatedResource(resourceName, "SEPA Routing", SEPARoutingV3.class, null);
        adherence_sepaRoutingList =
            loadTabSeparatedResource(resourceName, "SEPA Routing", SEPARoutingV3.class, null);
      } else {
        sepaRoutingList =
            loadTabSeparatedResource(resourceName, "SEPA Routing", SEPARouting.class, null);
      }
      codesAvailable = true;

    } catch (Exception e) {
      codesAvailable = false;
    }
  }




  /**
   * Expands an 8-character BIC to 11 with the XXX branch and drops the ninth character of a
   * 12-character one: ABCDEFGH gives ABCDEFGHXXX, and ABCDEFGHXYZW gives ABCDEFGHYZW. Other
   * lengths pass through unchanged; bic must not be null.
   */
  public static String normalizeBIC(String bic) {
    String normalizedBIC = bic;
    if (bic.length() == 8) {
      normalizedBIC += "XXX";
    } else if (bic.length() == 12) {
      normalizedBIC = bic.substring(0, 8) + bic.substring(9);
    }
    return normalizedBIC;
  }



}
