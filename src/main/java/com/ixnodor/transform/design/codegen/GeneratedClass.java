/*
 * Base for a class under generation. It accumulates global declaration text, global methods and
 * function definitions. When debug info is on, it also records debug locations against the current
 * operation of an entity. createEntity must be called before addOperation. Until addOperation is
 * called, locations go to the global operation.
 */
package com.ixnodor.transform.design.codegen;

import java.util.ArrayList;
import java.util.List;

public abstract class GeneratedClass {
    /**
     * Takes the debug flag from the design space; a null design space gives false.
     */
    protected GeneratedClass(DesignSpace ds) {
        this.generateDebugInfo = ds != null && ds.isGenerateDebugInfo();
    }

    boolean generateDebugInfo;

    public boolean isGenerateDebugInfo() {
        return generateDebugInfo;
    }

    public void setGenerateDebugInfo(boolean generateDebugInfo) {
        this.generateDebugInfo = generateDebugInfo;
    }

    StringBuffer globalScope = new StringBuffer();

    public void addGlobalDeclaration(String decl) {
        globalScope.append(decl);
    }

    protected String getGlobalDeclarations() {
        return globalScope.toString();
    }

    List globalMethods = new ArrayList();

    List functions = new ArrayList();

    protected List getFunctions() {
        return functions;
    }

    public void addGlobalDeclaration(GeneratedMethod method) {
        globalMethods.add(method);
    }

    public void addFunction(String functionDefinition) {
        functions.add(functionDefinition);
    }

    /**
     * Returns -1 when debug info is off. Otherwise it returns whatever the current operation's
     * addLocation returns.
     */
    public int addLocation(String qualifiedName) {
        if (isGenerateDebugInfo()) {
            return currentOperation.addLocation(qualifiedName);
        }
        return -1;
    }

    public int addSubLocation(int subLocation) {
        if (isGenerateDebugInfo()) {
            return currentOperation.addSubLocation(subLocation);
        }
        return -1;
    }

    public List getGlobalLocationObjects() {
        return globalOperation.getLocationObjects();
    }

    public void createEntity(String name, String type, String className) {
        entity = new EntityData(name, type, className);
    }

    /**
     * Needs createEntity first, because entity is dereferenced here. A new name is registered in
     * the entity and becomes current. A repeated name gets a fresh OperationData that is not added
     * to the entity, so locations recorded under it never reach the entity's list. Either way the
     * method returns, for example, "parse_OPERATION" for "parse".
     */
    public String addOperation(String name) {
        if (entity.getOperation(name) == null) {
            currentOperation = entity.addOperation(name);
        } else {
            currentOperation = new OperationData(name);
        }
        return getStaticOperationVarName(name);
    }

    protected static String getStaticOperationVarName(String name) {
        return name + "_OPERATION";
    }

    public EntityData getEntity() {
        return entity;
    }

    /**
     * The default target for locations before any addOperation call.
     */
    private OperationData globalOperation = new OperationData("");
    private OperationData currentOperation = globalOperation;

    EntityData entity;
}
