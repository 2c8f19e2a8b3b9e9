/*
 * Computes a cartridge's dependency relations once, then filters them by the source or target end
 * of each relation. Both findMatching variants append to a caller-supplied list instead of
 * returning a new one, so CartridgeAnalyzer can gather matches from many cartridges into a single
 * result.
 */
package com.ixnodor.transform.design.ui.dependency;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DesignElementMetaData;
import com.ixnodor.transform.design.DesignerElementReference;
import com.ixnodor.transform.design.RelationMessage;

import java.util.ArrayList;
import java.util.List;

public class CartridgeAnalysis {
    private final long preparationTime;
    List<RelationMessage> relationMessages = new ArrayList<RelationMessage>();

    CartridgeAnalysis(Cartridge cat) {
        preparationTime = System.currentTimeMillis();
        // Replaces the initial empty list with whatever findDependencies returns, so every query
        // works on this one snapshot.
        relationMessages = cat.findDependencies();
    }

    List<RelationMessage> getRelationMessages() {
        return relationMessages;
    }

    /**
     * `source` picks which end of each relation is tested. The test is an exact string match
     * between that end's root name and fileName.
     */
    public void findMatching(String fileName, boolean source, List<RelationMessage> toRet) {
        List<RelationMessage> allDependencies = getRelationMessages();
        for (int i = 0; i < allDependencies.size(); i++) {
            RelationMessage relationMessage = allDependencies.get(i);
            DesignerElementReference designElementReference = relationMessage.getDesignElementReference(source);
            if( designElementReference.getRootName().equals(fileName)) {
                toRet.add(relationMessage);
            }
        }
    }

    /**
     * Same scan as the file-name variant, but the decision is delegated to the metadata's isMatch
     * for the chosen end.
     */
    public void findMatching(DesignElementMetaData serviceElementMetaData, boolean source, List<RelationMessage> toRet) {
        List<RelationMessage> allDependencies = getRelationMessages();
        for (int i = 0; i < allDependencies.size(); i++) {
            RelationMessage relationMessage = allDependencies.get(i);
            DesignerElementReference designElementReference = relationMessage.getDesignElementReference(source);
            if( serviceElementMetaData.isMatch(designElementReference)){
                toRet.add(relationMessage );
            }
        }
    }
}
