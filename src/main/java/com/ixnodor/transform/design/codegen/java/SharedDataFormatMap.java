/*
 * Maps data formats nested under a root format to a representative format whose generated class
 * they can share. The constructor first collects every distinct format under the root, in visiting
 * order. A later format with the same name that is the same instance, or identical when
 * shareClassForSimilarFormats is set, is recorded as a reference of the first one. Those groups
 * are then turned into a reference-to-representative map that also pairs nested sections. isShared
 * and getShared only read that final map.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.util.SequencedHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SharedDataFormatMap {
    Map sharedDataFormatMap;
    boolean shareClassForSimilarFormats;

    SharedDataFormatMap(DataFormat nf,
            boolean shareClassForSimilarFormats) {
        this.shareClassForSimilarFormats = shareClassForSimilarFormats;
        Map sharedTypeMap = identifyCommonTypes(nf);
        sharedDataFormatMap = prepareDataFormatMap(sharedTypeMap);
    }

    public boolean isShared(DataFormat df) {
        if(sharedDataFormatMap.get(df) != null) return true;
        return false;
    }

    public DataFormat getShared(DataFormat df) {
        return (DataFormat)sharedDataFormatMap.get(df);
    }

    /**
     * sharedTypeMap is a Map of (GlobalType -> List) pairs
     * listcontains references to global type
     */
    Map identifyCommonTypes(DataFormat df) {
        Map sharedTypeMap = new SequencedHashMap();
        identifyCommonTypes(df, sharedTypeMap);
        return sharedTypeMap;
    }

    /**
     * For example, a root with two identical sections both named Addr, with sharing on, ends as
     * root -> null and first Addr -> [second Addr].
     */
    private void identifyCommonTypes(DataFormat df, Map sharedTypeMap) {
        Iterator it = sharedTypeMap.keySet().iterator();
        while(it.hasNext()) {
            DataFormat shared = (DataFormat)it.next();
            if(shared.getName().equals(df.getName()) && (shared == df ||
                (shareClassForSimilarFormats && shared.isIdentical(df)))) {
                List sharedList = (List)sharedTypeMap.get(shared);
                if(sharedList == null) {
                    sharedList = new ArrayList();
                    sharedTypeMap.put(shared, sharedList);
                }
                // A match ends the walk here; the duplicate's nested sections are not visited, and
                // are paired up later by mapFormats.
                sharedList.add(df);
                return;
            }
        }

        // A new representative starts with a null list, which both later passes treat as having no
        // references; sections that are type references are not descended into.
        sharedTypeMap.put(df, null);
        int fldCount = df.getFieldCount();
        for (int p=0; p<fldCount; p++) {
            DataField fld = df.getField(p);
            if(fld instanceof DataFieldSection) {
                DataFieldSection section = (DataFieldSection)fld;
                if(section.isTypeReference()) continue;
                DataFormat sectionNF = section.getSectionFormat();
                identifyCommonTypes(sectionNF, sharedTypeMap);
            }
        }
    }

    /**
     * sharedTypeMap is a Map of (GlobalType -> List) pairs
     * returns : pairs of (localType -> GlobalType)
     * excluding other global types
     */
    Map prepareDataFormatMapDirect(Map sharedTypeMap, Map toRet) {
        Iterator it = sharedTypeMap.keySet().iterator();
        while(it.hasNext()) {
            DataFormat shared = (DataFormat)it.next();
            List refTypes = (List)sharedTypeMap.get(shared);
            if(refTypes == null) continue;

            for(int i=0; i<refTypes.size(); i++) {
                DataFormat refFormat = (DataFormat)refTypes.get(i);
                toRet.put(refFormat, shared);
            }
        }
        return toRet;
    }

    /**
     * sharedTypeMap is a Map of (GlobalType -> List) pairs
     * list contains references to global type
     * returns local type - > global type pairs
     * including other global types.
     */
    Map prepareDataFormatMap(Map sharedTypeMap) {
        Map toRet = new HashMap();
        // The direct pass runs first so that the lookup in mapFormats already finds a
        // representative's nested format that is itself a reference, and redirects to that
        // format's own representative.
        prepareDataFormatMapDirect(sharedTypeMap, toRet);

        Iterator it = sharedTypeMap.keySet().iterator();
        while(it.hasNext()) {
            DataFormat shared = (DataFormat)it.next();
            List refTypes = (List)sharedTypeMap.get(shared);
            if(refTypes == null) continue;

            for(int i=0; i<refTypes.size(); i++) {
                DataFormat refFormat = (DataFormat)refTypes.get(i);
                mapFormats(refFormat, shared, toRet, sharedTypeMap);
            }
        }
        return toRet;
    }

    private void mapFormats(DataFormat refFormat, DataFormat shared,
                            Map dataFormatMap, Map sharedTypeMap)
    {
        // Chains one level: if the representative is itself mapped, the reference goes straight to
        // its target.
        DataFormat sharedShared = (DataFormat)dataFormatMap.get(shared);
        if(sharedShared != null) shared = sharedShared;
        dataFormatMap.put(refFormat, shared);

        int refFieldCountAvailable = refFormat.getFieldCountAvailable();
        shared.getFieldCountAvailable();
        // Fields are paired by position, so this relies on the reference and representative having
        // matching layouts, with field j a section in both; nested section formats are then mapped
        // pairwise by recursion.
        for(int j=0; j<refFieldCountAvailable; j++) {
            DataField refField = refFormat.getField(j);
            DataField sharedField = shared.getField(j);
            if(refField instanceof DataFieldSection) {
                DataFieldSection refSec = (DataFieldSection)refField;
                DataFieldSection sharedSec = (DataFieldSection)sharedField;

                mapFormats(refSec.getSectionFormat(),
                           sharedSec.getSectionFormat(), dataFormatMap, sharedTypeMap);
            }
        }
    }
}
