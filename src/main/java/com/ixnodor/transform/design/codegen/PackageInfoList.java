/*
 * A set of PackageInfo entries in which add keeps one entry per namespace. A later entry replaces
 * an existing one only when the existing one has no version. addAll and removeAll work entry by
 * entry through add and remove, which compare namespaces and ignore versions.
 */
package com.ixnodor.transform.design.codegen;

import com.ixnodor.transform.util.SequencedHashSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class PackageInfoList {

    public PackageInfoList(){

    }


    public Collection getPackageInfos() {
        return packageInfos;
    }

    /**
     * Copies the backing set directly, bypassing the namespace merging done by add.
     */
    public PackageInfoList(final PackageInfoList packageInfoList){
        this.packageInfos.addAll(packageInfoList.packageInfos);

    }

    public void addAll(final PackageInfoList other) {

        // Adding a list to itself would change the set while it is being iterated, so the method
        // returns at once.
        if (this.packageInfos == other.packageInfos) {

            return;

        }

        for (Iterator iterator = other.packageInfos.iterator(); iterator.hasNext();) {

            PackageInfo packageInfo = (PackageInfo) iterator.next();

            add(packageInfo);

        }

    }

    public void clear(){

        this.packageInfos.clear();

    }

    public void add(final PackageInfo newInfo) {

        for (Iterator iterator = this.packageInfos.iterator(); iterator.hasNext();) {

            PackageInfo packageInfo = (PackageInfo) iterator.next();

            if (packageInfo.packageMatches(newInfo)) {

                // An existing versioned entry wins. With com.a at 1.0 present, adding com.a at 2.0
                // is ignored, while an unversioned com.a is swapped for the new entry.
                if (packageInfo.getVersion() == null) {

                    iterator.remove();

                    // The loop is left right after this, so the iterator is never advanced past
                    // this change to the set.
                    this.packageInfos.add(newInfo);

                }

                return;

            }
            
        }

        this.packageInfos.add(newInfo);

    }

    public void removeAll(final PackageInfoList exports) {
        Iterator iterator = exports.packageInfos.iterator();
        while (iterator.hasNext()) {
            PackageInfo toRemove = (PackageInfo) iterator.next();
            remove(toRemove);
        }
    }

    private void remove(final PackageInfo toRemove) {
        Iterator iterator = this.packageInfos.iterator();
        while (iterator.hasNext()) {

            PackageInfo packageInfo = (PackageInfo) iterator.next();
            
            if (packageInfo.packageMatches(toRemove)) {
                iterator.remove();
                return;
            }
            
        }
    }

    public boolean isEmpty(){

        if(this.packageInfos.size() == 0){
           return true; 
        }
        return false;

    }

    private Set packageInfos = new SequencedHashSet();
}
