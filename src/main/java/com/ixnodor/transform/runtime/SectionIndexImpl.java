/*
 * Indexes the elements of a DataObjectSection by the value of one named field, keeping a TreeMap
 * from field value to either one element or a List of elements sharing that value. Indexes form a
 * chain: add, remove and clear act on this map and then pass the call on to nextIndex. getIndexFor
 * walks that chain to find the index for a field. The map and comparator are transient and are
 * rebuilt from the section by reindex, on construction, on a field change and after
 * deserialization.
 */
package com.ixnodor.transform.runtime;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class SectionIndexImpl implements SectionIndex {
    private String indexedField;
    private DataObjectSection section;
    /**
     * A value is a DataObject while one element has the key, and a List once a second arrives.
     * Keys compare through ElementComparatorSingle, so null sorts first.
     */
    transient Map map;
    transient ElementComparatorSingle elementComparatorSingle;
    /**
     * End of the chain; NO_OP means no further index follows.
     */
    private SectionIndex nextIndex = NO_OP;

    

    public SectionIndexImpl( DataObjectSection section, String name ) {
        super();
        this.section = section;
        setIndexedField( name );
    }
    /**
     * Changing the field discards the map and reindexes every element of the section.
     */
    public void setIndexedField( String name ) {
        indexedField = name;
        reindex();
    }
    private void reindex() {
        elementComparatorSingle = new ElementComparatorSingle( indexedField );
        map = new java.util.TreeMap( elementComparatorSingle );
        int size = section.size();
        java.util.Iterator iterator = section.iterator();
        while( iterator.hasNext() ) {
            DataObject aSection = (DataObject) iterator.next();
            add( aSection );
        }
    }
    @Override
    public void add( DataObject elm ) {
        Object key = elementComparatorSingle.getFieldValue( elm );
        // put returns what was stored under the key. Adding A and then B with key 5 first gives
        // {5: A}; then put returns A and the list [A, B] replaces B. A third element C with key 5
        // finds that list and appends to it, giving [A, B, C].
        Object oldValue = map.put( key, elm );
        if( oldValue != null ) {
            List entries;
            if( oldValue instanceof List ) {
                entries = (List) oldValue;
            }
            else {
                entries = new java.util.ArrayList();
                entries.add( oldValue );
            }
            entries.add( elm );
            map.put( key, entries );
        }
        nextIndex.add( elm );
    }
    @Override
    public void remove( DataObject toRemove ) throws FieldNotFoundException {
        Object key = elementComparatorSingle.getFieldValue( toRemove );
        // The whole entry is removed first. When it held a list, toRemove is taken out and the
        // rest is put back, so [A, B] minus A leaves [B]. A list that empties stays in the map as
        // an empty list.
        Object removedValue = map.remove( key );
        if( removedValue != toRemove && removedValue instanceof List ) {
            List entries = (List) removedValue;
            entries.remove( toRemove );
            map.put( key, entries );
        }
        nextIndex.remove( toRemove );
    }

    @Override
    public void addAll( DataObjectSection collection ) {
        // add already passes each element down the chain.
        for( int i = 0; i < collection.getElementCount(); i++ ) {
            DataObject obj = collection.getElement( i );
            add( obj );
        }
    }
    @Override
    public void clear() {
        map.clear();
        nextIndex.clear();
    }

    @Override
    public void setNextIndex( SectionIndex newIndex ) {
        // New indexes go to the end of the chain, taking the place of the NO_OP terminator.
        if( nextIndex instanceof NoOpIndex ) {
            nextIndex = newIndex;
        }
        else {
            nextIndex.setNextIndex( newIndex );
        }
    }
    @Override
    public SectionIndex getIndexFor( String fieldName ) {
        if( fieldName.equals( elementComparatorSingle.fieldName ) ) {
            return this;
        }
        return nextIndex.getIndexFor( fieldName );
    }
    @Override
    public DataObjectSection findElementsWithValue( String fieldName, Object value ) {
        DataObject parent = section.getParent();
        String name = section.getName();
        DataObjectSection toRet = new DataObjectSectionImpl( parent, name, 0, -1 );
        Object values = map.get( value );
        if( values != null ) {
            if( values instanceof List ) {
                toRet.addAll( (List) values );
            }
            else {
                toRet.addElement( (DataObject) values );
            }
        }
        return toRet;
    }
    @Override
    public DataObject findElementWithValue( String fieldName, Object value ) {
        DataObject toRet = null;
        // The size check covers the empty list that remove can leave under a key. With several
        // matches, the earliest added is returned.
        Object values = map.get( value );
        if( values != null ) {
            if( values instanceof List ) {
                List list = (List) values;
                if( list.size() > 0 ) {
                    toRet = (DataObject) list.get( 0 );
                }
            }
            else {
                toRet = (DataObject) values;
            }
        }
        return toRet;
    }
    @Override
    public List getUniqueValues( String fieldName ) {
        // fieldType is set only after an element has been indexed; an empty index gives a plain
        // empty list.
        DesignerType type = elementComparatorSingle.getFieldType();
        List list = type != null ? type.createValueList() : new java.util.ArrayList();
        // Keys come out in comparator order, with null first.
        list.addAll( map.keySet() );
        return list;
    }

    /**
     * Rebuilds the transient map from the deserialized section. The next index has rebuilt its own
     * map already, so it is left out of this reindex.
     */
    private void readObject( java.io.ObjectInputStream s ) throws java.io.IOException, ClassNotFoundException {
        s.defaultReadObject();
        SectionIndex next = nextIndex;
        nextIndex = NO_OP;
        reindex();
        nextIndex = next;
    }

    /**
     * Reads the indexed field from elements and orders the map's keys, placing null before any
     * value.
     */
    class ElementComparatorSingle implements Comparator, Serializable {
        int fieldIndex;
        String fieldName;
        DesignerType fieldType;

        public ElementComparatorSingle( String fieldName ) {
            this.fieldName = fieldName;
            fieldIndex = -1;
        }

        public DesignerType getFieldType() {
            return fieldType;
        }

        Object getFieldValue( DataObject obj ) {
            return obj.getField( getFieldIndex( obj ) );
        }

        /**
         * Index and type are taken from the first element seen and reused for every later one, so
         * all indexed elements must share that field layout.
         */
        public int getFieldIndex( DataObject obj ) {
            if( fieldIndex == -1 ) {
                DataObjectMetaInfo info = obj.getMetaInfo();
                FieldMetaInfo fieldMetaInfo = info.getFieldMetaInfo( fieldName );
                fieldIndex = fieldMetaInfo.getIndex();
                fieldType = fieldMetaInfo.getDesignerType();
            }
            return fieldIndex;
        }
        @Override
        public int compare( Object o1, Object o2 ) {
            Comparable fld1 = (Comparable) o1;
            Comparable fld2 = (Comparable) o2;
            if( fld1 == null && fld2 == null ) {
                return 0;
            }
            else if( fld1 == null ) {
                return -1;
            }
            else if( fld2 == null ) {
                return 1;
            }
            return fld1.compareTo( fld2 );
        }

        /**
         * Null-tolerant equality matching compare: two nulls are equal, one null against a value
         * is not.
         */
        public boolean equals( Object o1, Object o2 ) {
            Comparable fld1 = (Comparable) o1;
            Comparable fld2 = (Comparable) o2;
            if( fld1 == null && fld2 == null ) {
                return true;
            }
            else if( fld1 == null ) {
                return false;
            }
            else if( fld2 == null ) {
                return false;
            }
            return fld1.equals( fld2 );
        }

        public int hashcode( Object fld1 ) {
            if( fld1 == null ) {
                return 0;
            }
            return fld1.hashCode();
        }
    }
}
