/*
 * Describes a registered entity by name, type and class and holds the OperationInfo objects added
 * to it; equality and hashing use only the name.
 */
package com.ixnodor.transform.runtime.vm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates the information about an entity.
 */

public final class EntityInfo implements Serializable {

    public EntityInfo(String name, String type, Class entityClass) {

        this.name = name;
        this.type = type;
        this.entityClass = entityClass;
    }

    public String getName() {

        return name;
    }

    public String getType() {

        return type;
    }

    public Class getEntityClass() {

        return entityClass;
    }

    /**
     * Linear search returning the first operation with the given name, or null when none matches;
     * operations added twice under one name are both kept but only the first is found.
     */
    public OperationInfo getOperationInfo(String operationName) {

        for (Object operation : operations) {
            OperationInfo operationInfo = (OperationInfo)operation;
            if (operationInfo.getName().equals(operationName))
                return operationInfo;
        }
        return null;
    }

    public void addOperation(OperationInfo operationInfo) {
        operations.add(operationInfo);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(o == null || getClass() != o.getClass()) {
            return false;
        }

        EntityInfo that = (EntityInfo)o;

        if(!name.equals(that.name)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {

        return name.hashCode();
    }

    private final String name;
    private final String type;
    private final Class entityClass;
    /**
     * Raw list whose elements must be OperationInfo, since getOperationInfo casts each one.
     */
    List operations = new ArrayList();
}
