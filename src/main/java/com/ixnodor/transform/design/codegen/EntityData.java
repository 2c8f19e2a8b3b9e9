/*
 * Holds an entity's name, type and class name, plus an ordered list of operations. Callers add
 * operations by name and look them up again by name.
 */
package com.ixnodor.transform.design.codegen;

import java.util.ArrayList;
import java.util.List;

public class EntityData {

    public EntityData(String name, String type, String className) {
        this.name = name;
        this.type = type;
        this.className = className;
    }

    /**
     * Always appends a new OperationData, even when one with the same name already exists. In that
     * case getOperation keeps returning the earlier one.
     */
    public OperationData addOperation(String name) {
        OperationData opInfo = new OperationData(name);
        operations.add(opInfo);
        return opInfo;
    }

    String name;
    public String getName() {
        return name;
    }

    String type;
    public String getType() {
        return type;
    }

    private String className;
    public String getClassName() {
        return className;
    }

    public List getOperations() {
        return operations;
    }

    /**
     * Scans the operations in insertion order and returns the first whose name matches, or null if
     * none does.
     */
    public OperationData getOperation(String name) {
        for (int i = 0; i < operations.size(); i++) {
            OperationData operationData = (OperationData)operations.get(i);
            if (operationData.getName().equals(name)) {
                return operationData;
            }
        }
        return null;
    }

    List operations = new ArrayList();

}
