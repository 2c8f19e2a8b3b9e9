/*
 * Provides a graph model of one central element and its direct dependencies. init stores the
 * incoming and outgoing dependency lists and the central object, rebuilds the node list from them,
 * then fires a model change. getNodes and getLinksFrom answer from that stored state, so init must
 * run before links are queried. Edges only run from each incoming entity to the center and from
 * the center to each outgoing entity.
 */
package com.ixnodor.transform.design.ui.dependency;

import com.ixnodor.transform.design.DesignElementMetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lt.monarch.graph.AbstractGraphModel;

public class DependencyGraphModel extends AbstractGraphModel {

    /**
     * Rebuilt by each init in this order: incoming entities, outgoing entities, then the center;
     * an entity present in both lists appears twice.
     */
    private final ArrayList nodes = new ArrayList();
    private List inDepends;
    private Object node;
    private List outDepends;

    public DependencyGraphModel() {
    }

    public void init( List inDepends, Object node, List outDepends ) {
        this.inDepends = inDepends;
        this.node = node;
        this.outDepends = outDepends;
        nodes.clear();
        addAll( inDepends );
        addAll( outDepends );
        if ( node != null ) {
            nodes.add( node );
        }
        fireModelChanged();
    }

    private void addAll( List inDepends ) {
        for ( int i = 0; i < inDepends.size(); i++ ) {
            CartridgeAnalyzer.EntityDependency entityDependency = ( CartridgeAnalyzer.EntityDependency ) inDepends.get( i );
            DesignElementMetaData entity = entityDependency.getEntity();
            nodes.add( entity );
        }
    }

    public Iterator getNodes() {
        return nodes.iterator();
    }

    /**
     * Matches use identity, not equals. Example: in [A], center N, out [B, C] gives N to B and C,
     * A to N, and nothing from B or C.
     */
    public Iterator getLinksFrom( Object from ) {
        if ( from == node ) {
            List outEntities = new ArrayList();
            for ( int i = 0; i < outDepends.size(); i++ ) {
                CartridgeAnalyzer.EntityDependency entityDependency = ( CartridgeAnalyzer.EntityDependency ) outDepends.get( i );
                outEntities.add( entityDependency.getEntity() );
            }
            return outEntities.iterator();
        } else {
            for ( int i = 0; i < inDepends.size(); i++ ) {
                CartridgeAnalyzer.EntityDependency entityDependency = ( CartridgeAnalyzer.EntityDependency ) inDepends.get( i );
                if ( entityDependency.getEntity() == from ) {
                    return Collections.singleton( node ).iterator();
                }
            }
        }
        return Collections.emptyList().iterator();
    }
}
