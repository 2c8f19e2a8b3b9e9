/*
 * Gathers what a formula editor needs to know about its surroundings: the formats it may read, the
 * self formats whose children are reachable directly, the current format, default and selected
 * fields, local variables, a namespace manager and a function manager. All constructors end in the
 * array-based one, which merges the regular and self formats into one list and drops nulls.
 * getSourceFormats then filters the self formats back out. createDataFormatContext turns the
 * collected state into a DataFormatContext, so fields and local variables are included only if
 * they are set before it is called.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.CodeType;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageStructure;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.ProjectScopeHelper;
import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.design.formula.FunctionManagerFactory;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.xml.NamespaceManager;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FormulaDesignContext {
	protected static Log log = LogFactory.getLog(FormulaDesignContext.class);

	private DesignerMessage task;
	CodeType codeType = CodeType.FORMULA;

    /**
     * Get the code type: CodeType.FORMULA or CodeType.XPATH
     * @return the code type: CodeType.FORMULA or CodeType.XPATH
     */
    public CodeType getCodeType() {
		return codeType;
	}

	/**
	 * Set the code type: CodeType.FORMULA or CodeType.XPATH
	 * @param codeType The code type
	 */
	public void setCodeType(CodeType codeType) {
		this.codeType = codeType;
		// Only XPATH replaces the function manager; setting FORMULA keeps whichever manager is
		// already in place.
		if (codeType == CodeType.XPATH) {
			 functionManager = FunctionManagerFactory.getXPathFunctionManager();
		}
	}

	public FormulaDesignContext(IDesignElement reference) {
        // The cast null arguments select the Object[]/Object/Object constructor, which turns them
        // into empty format and self-format arrays.
        this(reference, (Object[])null, (Object)null, (Object)null);
    }

	/**
	 * Creates a formula editor design context for the specified normalized format
	 */
	public FormulaDesignContext(IDesignElement reference, Object dataFormat) {
		this(reference, toArray(dataFormat), (Object)null, dataFormat);
	}

	private static Object[] toArray(Object dataFormat) {
		return dataFormat == null ? new Object[0] : new Object[]{dataFormat};
	}

	/**
	 * Creates a formula editor design context with an array of normalized formats
	 */
	public FormulaDesignContext(IDesignElement reference, Object[] dataFormats,
			Object currentFormat) {
		this(reference, dataFormats, (Object)null, currentFormat);
	}

	/**
	 * Creates a formula editor design context for a particular normalized format.
	 */
	public FormulaDesignContext(IDesignElement reference, Object dataFormat, Object selfFormat) {
		this(reference, toArray(dataFormat), selfFormat, dataFormat);
	}


    /**
     * Turns a null format array into an empty one, because the array constructor passes both
     * arrays to Arrays.asList, which rejects a null array.
     */
    public FormulaDesignContext(IDesignElement reference, Object[] dataFormats, Object selfFormat, Object currentFormat) {
        this(reference,
                dataFormats == null ? new Object[0] : dataFormats,
                toArray(selfFormat), currentFormat);
    }

	/**
	 * Creates a formula editor design context with an array of normalized formats
	 * and a particular normalized format that child elements can be accessed from.
	 */
	public FormulaDesignContext(IDesignElement reference, Object[] dataFormats, Object[] selfFormats, Object currentFormat) {
		// Both arrays must be non-null. Self formats are appended after the regular ones, so
		// getDataFormats lists them too, while selfFormats keeps the original array for membership
		// tests.
		this.reference = reference;
        this.dataFormats.addAll(Arrays.asList(dataFormats));
		this.dataFormats.addAll(Arrays.asList(selfFormats));
        this.selfFormats = selfFormats;
		this.currentFormat = currentFormat;
		// The function manager comes from the project scope of the reference element; setCodeType
		// may replace it later.
		functionManager = ProjectScopeHelper.getFunctionManager(getReference());
		// Stepping i back after a removal rechecks the element that shifted into slot i. For [A,
		// null, null, B], both nulls are removed and [A, B] remains.
		for (int i = 0; i < this.dataFormats.size(); i++) {
			Object dataFormat = this.dataFormats.get(i);
			if (dataFormat == null) {
				log.error("Unexpected null format", new Exception());
				this.dataFormats.remove(i);
				i--;
			}
		}
	}

	public FunctionManager getFunctionManager() {
		return  functionManager;
	}

	public boolean isSelfDataFormat(Object obj) {
		for (int i = 0; i < selfFormats.length; i++) {
			if (matches(selfFormats[i], obj)) {
				return true;
			}
		}
		return false;
	}

	public boolean isCurrentDataFormat(Object obj) {
		return matches(currentFormat, obj);
	}

	public Object[] getDataFormats() {
		return dataFormats.toArray();
	}

	public DataField getDefaultField() {
		return defaultField;
	}

	public void setDefaultField(DataField defaultField) {
		this.defaultField = defaultField;
	}

	public DataField getSelectedField() {
		return selectedField;
	}

	public void setSelectedField(DataField fld) {
		selectedField = fld;
	}

    private String sourceTitle;

    public void setSourceTitle(String title) {
        sourceTitle = title;
    }

    public String getSourceTitle() {
        return sourceTitle;
    }

	/**
	 * Two objects match when they are the same instance or when one is a table view whose
	 * getDataFormat returns the other, so a view and its format count as the same format.
	 */
	private boolean matches(Object obj1, Object obj2) {
		if (obj1 == obj2) {
			return true;
		}
		if (obj1 instanceof IDataFormatTableView) {
			if (((IDataFormatTableView) obj1).getDataFormat() == obj2) {
				return true;
			}
		}
		if (obj2 instanceof IDataFormatTableView) {
			if (((IDataFormatTableView) obj2).getDataFormat() == obj1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps every merged format that is not a self format, unwrapping table views. An entry that
	 * is neither a DataFormat nor a table view ends up as null in the array.
	 */
	public DataFormat[] getSourceFormats() {
		List formats = new ArrayList();
		for (int i = 0; i < dataFormats.size(); i++) {
			Object obj = dataFormats.get(i);
			if (!isSelfDataFormat(obj)) {
				formats.add(getDataFormatFromObject(obj));
			}
		}
		return (DataFormat[]) formats.toArray(new DataFormat[formats.size()]);

	}

	/**
	 * Only the first self format is used; the result is null when there are none.
	 */
	public DataFormat getSelfFormat() {
		DataFormat selfFormat = null;
		if ((selfFormats != null) && (selfFormats.length > 0)) {
			Object selfObj = selfFormats[0];
			selfFormat = getDataFormatFromObject(selfObj);
		}
		return selfFormat;
	}

	private static DataFormat getDataFormatFromObject(Object selfObj) {
		DataFormat fmt = null;
		if (selfObj instanceof DataFormat) {
			fmt = (DataFormat) selfObj;
		} else
			if (selfObj instanceof IDataFormatTableView) {
				fmt = ((IDataFormatTableView) selfObj).getDataFormat();
			}
		return fmt;
	}

	/**
	 * Prefers the self format and falls back to the first source format, returning null when
	 * neither exists.
	 */
	public DataFormat getDataFormatInScope() {
		DataFormat df = getSelfFormat();
		if (df == null) {
			DataFormat[] dfs = getSourceFormats();
			if (dfs.length > 0) {
				df = dfs[0];
			}
		}
		return df;
	}

	public IDesignElement getReference() {
		return reference;
	}

	public DataFormatContext createDataFormatContext() {
        DataFormatContext cxt = DataFormatContext.getDataFormatContext(getReference(),
                this.getSourceFormats(), this.getSelfFormat());

        cxt.getProjectScope();

        // Without a default field, the context is given null together with "_".
        DataField defaultField = this.getDefaultField();
        if (defaultField != null) {
            cxt.setDefaultField(defaultField);
        } else {
            cxt.setDefaultField(null, "_");
        }
		
		// Local variables become temporary variables in the order they were added.
		for (int i=0; i<localVariables.size(); i++) {
			LocalVar localVar = (LocalVar) localVariables.get(i);
			cxt.addTemporaryVariable(localVar.name, localVar.type);
		}

        return cxt;
    }

	public void addLocalVariable(String name, Object type) {
		localVariables.add(new LocalVar(name, type));
	}
	
	/**
	 * Registers the message under "$" plus its message name, for example "$Order" for a message
	 * named Order, and also under the alias when one is given. Both entries point at the message's
	 * normalized format.
	 */
	public void addMessageLocalVariable(String formulaNameAlias, MessageStructure messageStructure) {
		String sourceName = "$" + messageStructure.getMessageName();
		NormalizedFormat sourceFormat = messageStructure.getNormalizedFormat();
		addLocalVariable(new LocalVar(sourceName, sourceFormat));
		
		if(formulaNameAlias != null) {
			addLocalVariable(new LocalVar(formulaNameAlias, sourceFormat));
		}
	}
	
	private void addLocalVariable(LocalVar localVar) {
		localVariables.add(localVar);
	}

	/**
	 * Pairs a local variable name with its type object until createDataFormatContext registers it.
	 */
	static class LocalVar {
		String name;
		Object type;
		
		public LocalVar(String name, Object type) {
			this.name = name;
			this.type = type;
		}
	}
	
	public void setTask(DesignerMessage task) {
		this.task = task;
	}

	public DesignerMessage getTask() {
		return task;
	}

	private NamespaceManager namespaceManager;

	public NamespaceManager getNamespaceManager() {
		return namespaceManager;
	}

	public void setNamespaceManager(NamespaceManager namespaceManager) {
		this.namespaceManager = namespaceManager;
	}

	/**
	 * These initializers run before any constructor body, so the lists are ready even though they
	 * are declared after the constructors.
	 */
	ArrayList dataFormats = new ArrayList();
	Object[] selfFormats;
	Object currentFormat;
	DataField selectedField;
	DataField defaultField;
	private IDesignElement reference;
	private FunctionManager functionManager;
	List localVariables = new ArrayList();
}
