/*
 * Contract for a chain of field-value indexes over a DataObjectSection. setNextIndex links indexes
 * together, and lookups find elements by a field's value. NO_OP is a shared index that does
 * nothing and serves as the end of such chains.
 */
package com.ixnodor.transform.runtime;

import java.io.Serializable;
import java.util.List;

public interface SectionIndex extends Serializable {
    /**
     * One instance is shared, and NoOpIndex has no fields, so it holds no per-section data.
     */
    public static final SectionIndex NO_OP = new NoOpIndex();

    public void add( DataObject elm );
    public void remove( DataObject toRemove );
    public void addAll( DataObjectSection collection );
    public void clear();
    public void setNextIndex( SectionIndex newIndex );
    public SectionIndex getIndexFor( String fieldName );
    public DataObject findElementWithValue( String fieldName, Object value );
    public DataObjectSection findElementsWithValue( String fieldName, Object value );
    public List getUniqueValues( String fieldName );

    /**
     * Ignores every change. getIndexFor, findElementWithValue and getUniqueValues return null,
     * while findElementsWithValue returns a new section built with null parent and name.
     */
    public static class NoOpIndex implements SectionIndex{
        @Override
        public void add( DataObject elm ) {
        }
        @Override
        public void remove( DataObject toRemove ) {
        }
        @Override
        public void addAll( DataObjectSection collection ) {
        }
        @Override
        public void clear() {
        }
        @Override
        public void setNextIndex( SectionIndex newIndex ) {
        }
        @Override
        public SectionIndex getIndexFor( String fieldName ) {
            return null;
        }
        @Override
        public DataObject findElementWithValue( String fieldName, Object value ) {
            return null;
        }
        @Override
        public DataObjectSection findElementsWithValue( String fieldName, Object value ) {
            return new DataObjectSectionImpl( null, null );
        }
        @Override
        public List getUniqueValues( String fieldName ) {
            return null;
        }
    }
}
