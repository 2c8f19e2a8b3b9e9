/*
 * A background task that opens every cartridge file of a project. For each one it records metadata
 * in a ProjectMetaData and keeps a CartridgeAnalysis of that cartridge's relations. When the pass
 * is not stopped, it then resolves both ends of every relation to metadata objects via the
 * collected cartridges. After run, the find methods scan all analyses for relations touching a
 * service, function or cartridge. The static group helpers bucket such relation lists by their
 * resolved end objects, so grouping is meaningful only after resolution has run.
 */
package com.ixnodor.transform.design.ui.dependency;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CartridgeMetaData;
import com.ixnodor.transform.design.DesignElementMetaData;
import com.ixnodor.transform.design.DesignerElementReference;
import com.ixnodor.transform.design.ProjectMetaData;
import com.ixnodor.transform.design.RelationMessage;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.composer.VolanteComposer;
import com.ixnodor.transform.design.ui.CartridgePerspective;
import com.ixnodor.transform.util.AbstractTask;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.SequencedHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CartridgeAnalyzer extends AbstractTask {
    ProjectMetaData projectMetaData;
    /**
     * Filled only by readAll. Iteration follows HashMap order, so the order of find results across
     * cartridges is not the file order.
     */
    Map<CartridgeMetaData, CartridgeAnalysis> cartridgeDependencies = new HashMap<CartridgeMetaData, CartridgeAnalysis>();
    private CartridgePerspective cartridgePerspective;
    private VolanteProject project;

    public CartridgeAnalyzer(CartridgePerspective cartridgePerspective, VolanteProject project) {
        super("Dependency Analyzer", "Dependency Analyzer");
        this.cartridgePerspective = cartridgePerspective;
        this.project = project;
    }

    public Object run() throws Exception {
        readAll(cartridgePerspective, project);
        return null;
    }

    public ProjectMetaData getProjectMetaData() {
        return projectMetaData;
    }

    private void readAll(CartridgePerspective cartridgePerspective, VolanteProject project) {
        projectMetaData = new ProjectMetaData(project);
        VolanteComposer volanteComposer = cartridgePerspective.getComposer();
        Collection allCartridgeFiles = project.getAllCartridgeFiles();
        int total = allCartridgeFiles.size();
        int completed = 0;

        // Progress is set before the loop and again before each file. The display therefore shows
        // files finished so far, and files that fail to open still count as completed.
        taskDisplayer.setCompletionStatus( total, completed );
        Iterator iterator = allCartridgeFiles.iterator();
        while (iterator.hasNext()) {
            taskDisplayer.setCompletionStatus( total, completed );
            // Stopping keeps the cartridges read so far but skips update. In that case no relation
            // end gets its element object set, and the group helpers later ignore those relations.
            if( isStop()){
                break;
            }
            String fileName = (String) iterator.next();

            taskDisplayer.setProgressMessage(IOUtil.getCompressedFileName(fileName, 65));

            // A null cartridge is skipped entirely: it gets neither metadata nor an analysis.
            Cartridge cat = volanteComposer.openCartridge(fileName, project);
            if (cat != null) {
                CartridgeMetaData cartridgeMetaData = projectMetaData.addCartridge(cat, false);
                CartridgeAnalysis cartridgeAnalysis = new CartridgeAnalysis(cat);
                cartridgeDependencies.put(cartridgeMetaData, cartridgeAnalysis);
            }
            completed++;
        }
        if( !isStop() ){
            // Resolution must wait until every cartridge is registered, because a relation can
            // point into a cartridge read later in the loop.
            update();
        }
    }

    private void update(){
        Iterator<CartridgeAnalysis> iterator = cartridgeDependencies.values().iterator();
        while (iterator.hasNext()) {
            CartridgeAnalysis allDependencies = iterator.next();
            update(allDependencies);
        }
    }

    /**
     * Resolves both ends of each relation: `true` for the source end, `false` for the other.
     */
    void update(CartridgeAnalysis cartridgeAnalysis) {
        List<RelationMessage> allDependencies = cartridgeAnalysis.getRelationMessages();
        for (int i = 0; i < allDependencies.size(); i++) {
            RelationMessage relationMessage = allDependencies.get(i);
            resolve(relationMessage.getDesignElementReference(true));
            resolve(relationMessage.getDesignElementReference(false));
        }
    }

    /**
     * Looks up the cartridge by root name, then the element by relative path and class. On either
     * failure it prints a message to standard output and leaves the reference without an element
     * object.
     */
    private void resolve(DesignerElementReference designerElementReference) {
        String rootName = designerElementReference.getRootName();
        CartridgeMetaData cartridge = findCartridge( rootName);
        if (cartridge != null) {
            String relativePath = designerElementReference.getRelativePath();
            Object elmObj = cartridge.findByPath(relativePath, designerElementReference.getElementClass());
            if (elmObj != null) {
                designerElementReference.setElementObject(elmObj);
            } else {
                System.out.println("Unresolved element " + relativePath);
            }
        } else {
            System.out.println("Unresolved cartridge " + rootName);
        }
    }

    /**
     * Returns one entry per distinct root name, in first-seen order. For example, three relations
     * whose chosen ends lie in A, B and A give [A, B]. A root name unknown to projectMetaData
     * contributes a null entry.
     */
    List getCartridges(List dependencies, boolean source) {
        List carts = new ArrayList();
        Set cartFiles = new HashSet();
        for (int i = 0; i < dependencies.size(); i++) {
            RelationMessage relationMessage = (RelationMessage) dependencies.get(i);
            DesignerElementReference designElementReference = relationMessage.getDesignElementReference(source);
            String rootName = designElementReference.getRootName();
            if( !cartFiles.contains(rootName) ){
                CartridgeMetaData cartridgeMetaData = findCartridge(rootName);
                carts.add(cartridgeMetaData);
                cartFiles.add(rootName);
            }
        }
        return carts;
    }

    /**
     * Keeps only relations whose chosen end's root name equals the cartridge's file name, in their
     * original order.
     */
    static List getDependencies(List dependencies, CartridgeMetaData cartridgeMetaData, boolean source) {
        List subset = new ArrayList();
        for (int i = 0; i < dependencies.size(); i++) {
            RelationMessage relationMessage = (RelationMessage) dependencies.get(i);
            DesignerElementReference designElementReference = relationMessage.getDesignElementReference(source);
            String rootName = designElementReference.getRootName();
            if( rootName.equals(cartridgeMetaData.getFileName())){
                subset.add(relationMessage);
            }
        }
        return subset;
    }

    private CartridgeMetaData findCartridge( String rootName) {
        return projectMetaData.getCartridge( rootName);
    }

    public List findOutgoing(CartridgeMetaData.ServiceElementMetaData serviceElementMetaData){
       return find( serviceElementMetaData, true );
    }

    public List findIncoming(CartridgeMetaData.ServiceElementMetaData serviceElementMetaData){
       return find( serviceElementMetaData, false );
    }

    public List findOutgoing(CartridgeMetaData.FunctionDefMetaData serviceElementMetaData){
       return find( serviceElementMetaData, true );
    }

    public List findIncoming(CartridgeMetaData.FunctionDefMetaData serviceElementMetaData){
       return find( serviceElementMetaData, false );
    }

    /**
     * Pairs one resolved element with the relations that point at it on the grouped side.
     */
    public static class EntityDependency{
        DesignElementMetaData entity;
        EntityDependency(DesignElementMetaData entity) {
            this.entity = entity;
        }

        public DesignElementMetaData getEntity() {
            return entity;
        }

        public List getDependencies() {
            return dependencies;
        }

        void addDependency( RelationMessage relationMessage) {
            dependencies.add( relationMessage);
        }

        List dependencies = new ArrayList();
    }

    /**
     * Only ends resolved to a CartridgeMetaData are grouped. Unresolved ends and other element
     * kinds are dropped. For example, relations with ends X, Y, X yield two groups: X holding two
     * relations and Y holding one. The cast assumes any stored element object is a
     * DesignElementMetaData.
     */
    public static List groupByCartridge(List dependencies, boolean bySource){
        Map identityHashMap = new SequencedHashMap();
        for (int i = 0; i < dependencies.size(); i++) {
            RelationMessage relationMessage = (RelationMessage)dependencies.get(i);
            DesignerElementReference designElementReference = relationMessage.getDesignElementReference(bySource);
            DesignElementMetaData elementObject = (DesignElementMetaData)designElementReference.getElementObject();
            if( elementObject != null && (elementObject instanceof CartridgeMetaData)){
                EntityDependency entityDependency = (EntityDependency)identityHashMap.get(elementObject);
                if( entityDependency == null){
                    entityDependency = new EntityDependency(elementObject);
                    identityHashMap.put( elementObject, entityDependency );
                }
                entityDependency.addDependency( relationMessage );
            }
        }
        return new ArrayList(identityHashMap.values());
    }

    /**
     * Same bucketing as groupByCartridge, but any resolved element kind forms a group. Only
     * unresolved ends are dropped.
     */
    public static List groupByElement(List dependencies, boolean bySource){
        Map identityHashMap = new SequencedHashMap();
        for (int i = 0; i < dependencies.size(); i++) {
            RelationMessage relationMessage = (RelationMessage)dependencies.get(i);
                 DesignerElementReference designElementReference = relationMessage.getDesignElementReference(bySource);
                 DesignElementMetaData elementObject = (DesignElementMetaData)designElementReference.getElementObject();
                 if( elementObject != null ){
                 EntityDependency entityDependency = (EntityDependency)identityHashMap.get(elementObject);
                 if( entityDependency == null){
                     entityDependency = new EntityDependency(elementObject);
                     identityHashMap.put( elementObject, entityDependency );
                 }
                 entityDependency.addDependency( relationMessage );
             }
        }
        return new ArrayList(identityHashMap.values());
    }

    /**
     * Collects matches from every cartridge's analysis into one list, using the metadata's own
     * isMatch on the chosen end.
     */
    List<RelationMessage> find(DesignElementMetaData serviceElementMetaData, boolean source) {
        List<RelationMessage> toRet = new ArrayList<RelationMessage>();
        Iterator<CartridgeAnalysis> iterator = cartridgeDependencies.values().iterator();
        while (iterator.hasNext()) {
            CartridgeAnalysis cartridgeAnalysis = iterator.next();
            cartridgeAnalysis.findMatching(serviceElementMetaData, source, toRet);
        }
        return toRet;
    }

    public List findOutgoing(CartridgeMetaData cartridgeMetaData){
       return find( cartridgeMetaData, true );
    }

    public List findIncoming(CartridgeMetaData cartridgeMetaData){
       return find( cartridgeMetaData, false );
    }

    /**
     * Matches by the cartridge's file name against each relation end's root name, rather than by
     * isMatch.
     */
    List find(CartridgeMetaData cartridgeMetaData, boolean source) {
        List<RelationMessage> toRet = new ArrayList<RelationMessage>();
        Iterator<CartridgeAnalysis> iterator = cartridgeDependencies.values().iterator();
        while (iterator.hasNext()) {
            CartridgeAnalysis cartridgeAnalysis = iterator.next();
            cartridgeAnalysis.findMatching(cartridgeMetaData.getFileName(), source, toRet);
        }
        return toRet;
    }
}
