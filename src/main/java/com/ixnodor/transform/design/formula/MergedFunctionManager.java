/*
 * Combines two function managers into one view restricted to a single scope element. Listing and
 * lookup calls query fm1 and then fm2, and join their results with fm1's entries first. Only
 * configs whose scope is null, or is the very same ServiceElement object held here, are kept.
 * Categories are merged into a sorted set without scope filtering, and name lookup prefers fm1.
 * Recent functions are kept by fm1 alone, while prepare reaches both delegates in order.
 */
package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.ServiceElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class MergedFunctionManager implements FunctionManager {
    FunctionManager fm1;
    FunctionManager fm2;
    /**
     * Compared by reference in isCorrectScope, so an equal but distinct ServiceElement does not
     * match.
     */
    private ServiceElement scope;
    public MergedFunctionManager(FunctionManager fm1, FunctionManager fm2,ServiceElement scope){
        this.fm1 = fm1;
        this.fm2 = fm2;
        this.scope = scope;
    }
    public void prepare() {
        fm1.prepare();
        fm2.prepare();
    }

    public FunctionConfig[] getAllFunctions() {
        FunctionConfig[] fc1 = fm1.getAllFunctions();
        FunctionConfig[] fc2 = fm2.getAllFunctions();
        return addFunctions(fc1, fc2);
    }

    private FunctionConfig[] addFunctions(FunctionConfig[] fc1, FunctionConfig[] fc2) {
        // Sized for the unfiltered total. Entries that appear in both managers are all kept, and
        // both arrays must be non-null because their lengths are read directly.
        List toRet = new ArrayList(fc1.length + fc2.length);
        addFunctions(fc1,toRet);
        addFunctions(fc2,toRet);
        return (FunctionConfig[]) toRet.toArray(new FunctionConfig[toRet.size()]);
    }

    private void addFunctions(FunctionConfig[] fc1, List toRet) {
        for (int i = 0; i < fc1.length; i++) {
            FunctionConfig functionConfig = fc1[i];
            if(isCorrectScope(functionConfig))
               toRet.add(functionConfig);
        }
    }

    public String[] getCategories() {
        // A TreeSet sorts the names and drops a category reported by both managers, e.g.
        // {"Math","String"} and {"Math"} give {"Math","String"}; categories are not filtered by
        // scope.
        Set allCategories = new TreeSet();
        allCategories.addAll(Arrays.asList(fm1.getCategories()));
        allCategories.addAll(Arrays.asList(fm2.getCategories()));
        return (String[]) allCategories.toArray(new String[allCategories.size()]);
    }

    public FunctionConfig[] getFunctionList(String category) {
        return addFunctions(fm1.getFunctionList(category), fm2.getFunctionList(category));
    }

    public FormulaFunction[] getFormulaFunctionList(String functionName) throws FormulaException {
        return addFunctions(fm1.getFormulaFunctionList(functionName), fm2.getFormulaFunctionList(functionName));
    }

    public FormulaFunction[] getFormulaFunction(String functionName) throws FormulaException {
        FormulaFunction[] functions = getFormulaFunctionList(functionName);
        // Scope filtering can leave nothing even when a delegate knows the name, e.g. when every
        // match carries another scope, and that case also raises the exception.
        if(functions == null|| functions.length  == 0)
            throw new FormulaException("No function with name "+functionName);
        return functions;
    }

    public FunctionConfig getFunctionByName(String functionName) {
        // fm1 wins: fm2 is searched only when fm1 has no in-scope match, so a name present in both
        // yields fm1's config.
        FunctionConfig config = findFunctionByName(fm1, functionName);
        if(config == null)
            config = findFunctionByName(fm2, functionName);
        return config;
    }

    public FunctionConfig[] getFunctionsByName(String functionName) {
        FunctionConfig[] fc1 = fm1.getFunctionsByName(functionName);
        FunctionConfig[] fc2 = fm2.getFunctionsByName(functionName);
        return addFunctions(fc1, fc2);
    }

    public void addRecentFunction(FunctionConfig recent) {
        // Only fm1 records recent functions and getRecentFunctions reads from it, so fm2 never
        // sees them.
        fm1.addRecentFunction(recent);
    }

    public Set getRecentFunctions() {
        return fm1.getRecentFunctions();
    }

    /**
     * Reads nothing; the contents come solely from the two delegates.
     */
    public void read(String fileName) throws IOException {

    }

    private boolean isCorrectScope(FunctionConfig functionConfig) {
        // A null scope marks a function as visible in every scope.
        if (functionConfig.getScope() == null
                || functionConfig.getScope() == scope) {
            return true;
        } else {
            return false;
        }
    }

    private FormulaFunction[] addFunctions(FormulaFunction[] fc1, FormulaFunction[] fc2) {
        List toRet = new ArrayList(fc1.length + fc2.length);
        addFunctions(fc1,toRet);
        addFunctions(fc2,toRet);
        return (FormulaFunction[]) toRet.toArray(new FormulaFunction[toRet.size()]);
    }
    private void addFunctions(FormulaFunction[] fc1, List toRet) {
        for (int i = 0; i < fc1.length; i++) {
            FormulaFunction formulaFunction = fc1[i];
            // Formula functions are filtered by the scope of their attached config, using the same
            // rule as plain configs.
            if(isCorrectScope(formulaFunction.getFunctionConfig()))
                toRet.add(formulaFunction);
        }
    }

    private FunctionConfig findFunctionByName(FunctionManager functionManager, String functionName) {
        FunctionConfig[] configs = functionManager.getFunctionsByName(functionName);
        for(int i=0;i<configs.length;i++){
            FunctionConfig config = configs[i];
            // Returns the first in-scope entry in the delegate's order, so any later match is
            // ignored.
            if( isCorrectScope(config))
                return config;
        }
        return null;
    }
}
