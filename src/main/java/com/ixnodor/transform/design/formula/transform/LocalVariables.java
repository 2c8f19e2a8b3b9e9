/*
 * Keeps one scope of local formula variables in insertion order and chains scopes through a parent
 * link, so lookups fall back to enclosing scopes. It also builds the prefixes used for generated
 * names: a top scope gets "tmp" plus a random number, while a child of a local scope takes its
 * parent's prefix plus a number from a counter held at the root. Temporary variable names are
 * created at the first scope whose parent is not local, so nested scopes can reach them. Prefixes
 * are cached on first use, so the parent must be set before that.
 */
package com.ixnodor.transform.design.formula.transform;

import com.ixnodor.transform.util.SequencedHashMap;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Map;

public class LocalVariables
{
    private Map localVariables = new SequencedHashMap();
    private String tmpNamePrefix;
    private int tempVarCount;
    private static final SecureRandom rand = new SecureRandom();
    LocalVariables parent;
    boolean local;
    /**
     * Starts at 1 and is pre-incremented, so the first child scope gets number 2.
     */
    int tempScopeCount=1;
    private static final String NEW_SCOPE_PREFIX = "_Scp";


    public LocalVariables()
    {
    	this(false);
    }

    public LocalVariables(boolean local)
    {
        this.local = local;
    }
    
    public LocalVariableInfo addVariable(String name, Object localVarType)
    {
        return addVariable(name, localVarType, getTemporaryName(name));
    }

    public boolean isLocal()
    {
        return local;
    }

    public String getTemporaryName(String name)
    {
        // With prefix "tmp42" and formula name "$x" the result is "tmp42_x"; every dollar sign in
        // the result is replaced.
        String languageName = new StringBuilder().append(getTempNamePrefix()).append(name).toString();
        //Replace $ by underscore.
        languageName = languageName.replace('$', '_');
        return languageName;
    }

    public LocalVariableInfo addVariable(String name, Object localVarType, String languageName)
    {
        LocalVariableInfo info = new LocalVariableInfo(name, languageName, localVarType);
        // An existing name is replaced in this scope only; a parent entry with the same name is
        // left alone but becomes shadowed.
        localVariables.put(name, info);
        return info;
    }
    public Collection getVariables()
    {
        return localVariables.values();
    }

    public void addVariable(LocalVariableInfo localVariableInfo)
    {
        localVariables.put(localVariableInfo.getFormulaName(), localVariableInfo);
    }

    public void addAll(LocalVariables variables)
    {
        localVariables.putAll(variables.localVariables);
    }

    public void setParent(LocalVariables parent)
    {
        this.parent = parent;
    }

    public LocalVariables getParent()
    {
        return this.parent;
    }

    public void removeVariable(String name)
    {
        localVariables.remove(name);
    }

    public LocalVariableInfo getVariableInfo(String name)
    {
        // Searches this scope first, then each parent in turn; returns null when no scope in the
        // chain has the name.
        LocalVariableInfo info = (LocalVariableInfo) localVariables.get(name);
        if (info == null && parent != null)
        {
            return parent.getVariableInfo(name);
        }
        return info;
    }

    public Object getVariableType(String name)
    {
        LocalVariableInfo info = getVariableInfo(name);
        if (info == null)
        {
        	if (parent != null)
        		return parent.getVariableType(name);
        		
        	return null;
        }
        return info.formulaType;
    }

    public String getTempNamePrefix()
    {
        if (tmpNamePrefix == null)
        {
            // A child of a local scope gets its parent's prefix, "_" and the next root counter,
            // e.g. "tmp42_2"; any other scope gets "tmp" and a random number below one million.
            if (parent != null && parent.isLocal())
            {
            	tmpNamePrefix = parent.allocateChildScopePrefix();
            }
            else
            	tmpNamePrefix = new StringBuilder().append("tmp").append((int)(rand.nextDouble() * 1000000.0D)).toString();
        }
        return tmpNamePrefix;
    }
    
    public String allocateChildScopePrefix()
    {
    	int scopeCount = getNextScopeCount();
    	return new StringBuilder().append(getTempNamePrefix()).append("_").append(scopeCount).toString();
    }
    

    private int getNextScopeCount()
    {
    	// Only the root owns the counter, so sibling and nested scopes all draw distinct numbers.
    	if (parent == null)
    		return ++tempScopeCount;
    	return parent.getNextScopeCount();
    }

	//Get the global temp prefix that is used for naming top level variables.	
    public String getUnscopedTempNamePrefix()
    {
        // Climbs past every local parent, so all scopes nested under one top level share a single
        // unscoped prefix.
        if (parent != null && parent.isLocal())
        	return parent.getUnscopedTempNamePrefix();
            
        if (tmpNamePrefix == null)
        	tmpNamePrefix = new StringBuilder().append("tmp").append((int)(rand.nextDouble() * 1000000.0D)).toString();
        return tmpNamePrefix;
    }

    public String createTempVariableName(String prefix)
    {
    	//Temp variables at the first level are unscoped. Ensure they are still accessible at lower levels.
        if (parent != null && parent.isLocal())
        	return parent.createTempVariableName(prefix);
        // For prefix "t" and unscoped prefix "tmp42" the first call yields "ttmp42_0" and the next
        // "ttmp42_1".
        return new StringBuilder().append(prefix).append(getUnscopedTempNamePrefix()).append('_').append(tempVarCount++).toString();
	}
    
    public static String generateRandomName(String prefix)
    {
    	String name= new StringBuilder().append(prefix).append((int)(rand.nextDouble() * 1000000.0D)).toString();
    	return name;
    }

    public void setTempNamePrefix(String tmpNamePrefix)
    {
        // Only the first assignment takes effect; a prefix already generated or set is kept until
        // clear().
        if (this.tmpNamePrefix == null)
            this.tmpNamePrefix = tmpNamePrefix;
    }


    public void clear()
    {
    	// The next prefix request regenerates the prefix, while tempVarCount and tempScopeCount
    	// keep counting.
    	this.parent = null;
        this.tmpNamePrefix = null;
        localVariables.clear();
    }

    public String toString()
    {
        return localVariables.toString();
    }
}
