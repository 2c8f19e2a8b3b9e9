/*
 * Presents one prefixed slice of another property map as a map of its own. Every read, write,
 * removal and typed accessor prepends the stored prefix to the key and forwards the call to the
 * parent, so no values are held here. Name listings go the other way: they ask the parent for
 * names under the prefix and cut the prefix off each one. Subsets can stack, since getProperties
 * wraps this object as the new parent and each layer adds its own prefix on the way down.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.collection.StringList;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

class PropertyMapSubset implements PropertyMap2{
    
    private PropertyMap2 parent;
    private String prefix;
    
    
    PropertyMapSubset(PropertyMap2 parent, String prefix){
        this.parent = parent;
        this.prefix = prefix;
    }
    
    @Override
    public PropertyMap getProperties(String prefix){
        // The new subset's parent is this object, so prefixes compose: with this prefix "db.",
        // getProperties("pool") followed by getProperty("size") reads parent key "db.pool.size".
        // The dot is added here, so callers pass the bare segment.
        return new PropertyMapSubset(this, prefix + ".");
    }
    
    @Override
    public void putProperties(PropertyMap props){
        // Copying a map into itself would only rewrite each key with its own value, so it is
        // skipped.
        if (props == this) {
            return;
        }
        StringList names = props.getPropertyNames();
        for (Object nameObject : names){
            String name = (String)nameObject;
            setProperty(name, props.getProperty(name));
        }
    }
    
    @Override
    public Object getProperty(String name){
        return parent.getProperty(getQName(name));
    }
    
    @Override
    public void setProperty(String name, Object value){
        parent.setProperty(getQName(name), value);
    }
    
    @Override
    public void removeProperty(String name) {
        parent.removeProperty(getQName(name));
    }
    
    @Override
    public boolean hasProperty(String name){
        return parent.hasProperty(getQName(name));
    }
    
    @Override
    public Object getProperty(String name, Object defaultValue){
        return parent.getProperty(getQName(name), defaultValue);
    }
    
    @Override
    public long getLongProperty(String name, long defaultValue){
        return parent.getLongProperty(getQName(name), defaultValue);
    }
    
    @Override
    public void setLongProperty(String name, long value){
        parent.setLongProperty(getQName(name), value);
    }
    
    @Override
    public boolean getBooleanProperty(String name, boolean defaultValue){
        return parent.getBooleanProperty(getQName(name), defaultValue);
    }
    
    @Override
    public void setBooleanProperty(String name, boolean value){
        parent.setBooleanProperty(getQName(name), value);
    }
    
    @Override
    public int getIntProperty(String name, int defaultValue){
        return parent.getIntProperty(getQName(name), defaultValue);
    }
    
    @Override
    public void setIntProperty(String name, int value){
        parent.setIntProperty(getQName(name), value);
    }
    
    @Override
    public double getDoubleProperty(String name, double defaultValue){
        return parent.getDoubleProperty(getQName(name), defaultValue);
    }
    
    @Override
    public void setDoubleProperty(String name, double value){
        parent.setDoubleProperty(getQName(name), value);
    }
    
    @Override
    public String getStringProperty(String name, String defaultValue){
        return parent.getStringProperty(getQName(name), defaultValue);
    }
    
    @Override
    public void setStringProperty(String name, String value){
        parent.setStringProperty(getQName(name), value);
    }
    
    @Override
    public Date getDateProperty(String name, Date defaultValue){
        return parent.getDateProperty(getQName(name), defaultValue);
    }
    
    @Override
    public void setDateProperty(String name, Date value){
        parent.setDateProperty(getQName(name), value);
    }
    
    @Override
    public StringList getPropertyNames(){
        // Each name from the parent still begins with the prefix, and the substring cuts it off in
        // place on the returned list, so "db.url" becomes "url".
        StringList toRet = parent.getNames(prefix);
        for (int i = 0; i < toRet.size(); i++){
            String name = (String)toRet.get(i);
            toRet.set(i, name.substring(prefix.length()));
        }
        return toRet;
    }
    
    @Override
    public StringList getPropertyNames(PropertyMap.PropertyNameFilter filter) {
        StringList toRet = parent.getNames(prefix);
        for (int i = 0; i < toRet.size(); i++){
            String name = (String)toRet.get(i);
            toRet.set(i, name.substring(prefix.length()));
        }
        // The filter sees the already shortened names, and names that don't match are removed
        // through the iterator while the list is walked.
        for (Iterator it = toRet.iterator(); it.hasNext();){
            if (!filter.match((String)it.next())){
                it.remove();
            }
        }
        return toRet;
    }
    
    @Override
    public StringList getNames(String prefix){
        // Only this subset's own prefix is stripped, so the caller's prefix stays in the result:
        // with prefix "db.", getNames("pool") asks the parent for "db.pool" and turns
        // "db.pool.size" into "pool.size".
        StringList toRet = parent.getNames(this.prefix + prefix);
        for (int i = 0; i < toRet.size(); i++){
            String name = (String)toRet.get(i);
            toRet.set(i, name.substring(this.prefix.length()));
        }
        return toRet;
    }
    
    @Override
    public int getPropertyCount(){
        // Counts the entries the parent holds under the prefix instead of building the name list.
        return parent.getEntries(this.prefix).size();
    }
    @Override
    public void clearProperties(){
        parent.clear(this.prefix);
    }
    
    @Override
    public void clear(String prefix){
        parent.clear(this.prefix + prefix);
    }
    
    @Override
    public List getEntries(String prefix){
        // Unlike getNames, this passes the parent's result through without shortening any names.
        return parent.getEntries(this.prefix + prefix);
    }

    private String getQName(String name){
        return (prefix + name);
    }
    
    @Override
    public Object clone(){
        try{
            return super.clone();
        }catch(CloneNotSupportedException e){
            throw new InternalError();
        }
    }
    
}
