/*
 * Holds the configuration of one formula function: its name, implementing class name, category,
 * signature text, description, init properties and argument descriptions. Editors and lookups read
 * the plain fields, and getArguments and getSignatureTemplate derive their results from the
 * signature text. getFormulaFunction turns the class name into a live FormulaFunction by
 * reflection. It passes this config and the properties to that handler and caches it, so each
 * config object owns at most one handler.
 */
package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class FunctionConfigImpl implements FunctionConfig, Cloneable 
{
	String name;
	String className;
	private String category;
	private String signature;
	private String description;	
	Properties props;
	FormulaFunction handler;
	/**
	 * Filled in call order by addArgumentInfo; getArgumentInfo scans it front to back, so with
	 * duplicate names the first added entry wins.
	 */
	List arguments = new ArrayList();

	public FunctionConfigImpl(String name, String className,
			Properties props)
	{
		super();
		this.name = name;		
		this.className = className;
		this.props = props;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void addArgumentInfo(String name, String type, String description) {
		FunctionConfig.ArgumentConfig arg = new FunctionConfig.ArgumentConfig(name, type, description);
		arguments.add(arg);
	}

	/**
	 * @return	Returns the className.
	 */
	public String getClassName()
	{
		return className;
	}
	
	public String getName() {
		return name;
	}
	/**
	 * @return Returns the category.
	 */
	public String getCategory()
	{
		return category;
	}
	
	public String getSignature() {
		return StringUtils.fixNull(signature);
	}
	
	/**
	 * Takes the text after the first "(" up to the next ")", or to the end if there is none, and
	 * splits it on commas, trimming each piece. For example "left(text, count)" gives ["text",
	 * "count"], and "now()" gives an empty array. A null signature or one without "(" also gives
	 * an empty array, never null.
	 */
	public String[] getArguments() {
		String[] args = null;
		if (signature != null) {
			int startIndex = signature.indexOf('(');
			if (startIndex != -1) {
				String argStr = signature.substring(startIndex+1);
				int endIndex = argStr.indexOf(')');
				if (endIndex != -1) {
					argStr = argStr.substring(0, endIndex);
				} 
				StringTokenizer stk = new StringTokenizer(argStr, ",");
				args = new String[stk.countTokens()];
				int i=0;
				while (stk.hasMoreElements()) {
					args[i] = stk.nextToken().trim();
					i++;
				}
			}
		}
		
		if (args == null) {
			args = new String[0];
		}
		return args;
	}
	
	/**
	 * Builds one space when there are arguments, plus ", " for each argument after the first. For
	 * example, three arguments give " , , ", which leaves an empty slot per argument.
	 */
	public String getSignatureTemplate() {
		// Make template
		StringBuffer template = new StringBuffer();
		String[] args = getArguments();
		if (args.length > 0) {
			template.append(" ");
		}
		for (int i=0; i<args.length-1; i++) {
			template.append(", ");
		}
		return template.toString();		
	}

	public String getDescription() {
		return description;
	}

	public String toString() {
		return this.name;
	}
	
	public String dump() {
		StringBuilder builder = new StringBuilder();
		builder.append("Name = ").append(name);
		builder.append(", category = ").append(category);
		builder.append(", signature = ").append(signature);
		return builder.toString();
	}
	
	/**
	 * @return	Returns the FormulaFunction instance of the configured class, created on first use.
	 * @throws FormulaException
	 */
	public FormulaFunction getFormulaFunction() throws FormulaException
	{
		// The handler is created on the first call only; later calls return the same instance
		// without reloading the class.
		if (handler == null)
		{
			try
			{
				Class cls = Class.forName(className);
				// Checked before newInstance, so a configured class of the wrong type is reported
				// as a FormulaException rather than failing at the cast.
				if (!FormulaFunction.class.isAssignableFrom(cls))
				{
					throw new FormulaException(className + " is not an instance of FormulaFunction");
				}
				handler = (FormulaFunction)cls.newInstance();
				// The handler gets its config before init runs, and init receives the same
				// Properties object given to the constructor.
				handler.setFunctionConfig(this);
				handler.init(props);
			}
			catch (ClassNotFoundException e)
			{
				// The three catch branches report only the exception's class name, not its
				// message.
				throw new FormulaException("Unable to load formula class " + className +
						". " + e.getClass().getName());
			}
			catch (InstantiationException e)
			{
				throw new FormulaException("Unable to load formula class " + className +
						". " + e.getClass().getName());
			}
			catch (IllegalAccessException e)
			{
				throw new FormulaException("Unable to load formula class " + className +
						". " + e.getClass().getName());
			}
		}
		return handler;
	}

	/**
	 * Linear search by exact name; returns null when no argument with that name was added.
	 */
	public ArgumentConfig getArgumentInfo(String argName) {
		for (int i=0; i<arguments.size(); i++) {
			FunctionConfig.ArgumentConfig arg = (FunctionConfig.ArgumentConfig)arguments.get(i);
			if (arg.getName().equals(argName)) {
				return arg;
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.formula.FunctionConfig#getScope()
	 */
	public IDesignElement getScope() { return null; }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    protected Object clone()
    {
        try
        {
            // Object.clone copies fields shallowly, so the copy shares props, handler and the
            // arguments list with the original.
            FunctionConfigImpl other = (FunctionConfigImpl)super.clone();
            return other;
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot happen because the class implements Cloneable.
            throw new InternalError();
        }
    }
}
