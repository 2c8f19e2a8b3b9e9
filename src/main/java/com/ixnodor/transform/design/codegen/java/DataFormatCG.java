/*
 * Generates Java source for data-object classes that mirror a DataFormat tree, with each owned
 * section emitted as a static nested class of its parent. Before generation, prepareDataTypes0
 * assigns a QualifiedName to each non-shared format, copies code-gen properties from shared
 * formats onto the formats that reuse them, and replaces the names of nested classes whose
 * qualified length exceeds a configured limit with short synthesized names. Generation then walks
 * the same tree: generateDataFormatClass prints a class header, generateDataFormatClassContents
 * emits its members and static meta-info block, and generateInnerClasses recurses into sections
 * before the class is closed. A separate meta-class path emits static meta-info fields when
 * shouldGenerateMetaClass is overridden to return true.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.FieldAttributes;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.PropertiesDef;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.IDataFormatCGProps;
import com.ixnodor.transform.design.codegen.LanguageType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base for Java code generators of data formats; subclasses steer naming and meta-info output
 * through the protected hooks while the naming pass and class emission stay here.
 */
public abstract class DataFormatCG extends DesignElementCG {

    public static final String FIELD_NAME_SEPARATOR = ".";
    private static final int MAX_ALLOWED_LENGTH = 125;
    
	/**
	 * When a class would extend this, generateDataFormatClass swaps in BASE_CLASS_SMALL for
	 * formats with fewer than 32 fields.
	 */
	public static final String BASE_CLASS = "AbstractDataObject";
	public static final String BASE_CLASS_SMALL = "AbstractDataObjectSmall";
	
	/**
	 * When true, prepareDataTypes0 takes the generic path, where formats are tied to
	 * GenericDataObject instead of receiving their own class names and length checks.
	 */
	public boolean shouldGenerateMetaClass() {
		return false;
	}
	
	/**
	 * Passed unchanged to the SharedDataFormatMap constructor in prepareDataTypes0; the default
	 * here is false.
	 */
	protected boolean canShareClassForSimilarFormats() {
		return false;
	}
	
	/**
	 * Builds the Java source of a DesignerType array literal with one runtime constant name per
	 * field, in field order. For two fields whose types map to constants A and B the result reads
	 * new DesignerType[] {A, B}; with no fields it reads new DesignerType[] {}.
	 */
	public static StringBuffer createTypesArray(DataFormat sourceInputFormat, DesignSpace ds) {
		StringBuffer types = new StringBuffer();
		
		types.append("new DesignerType[] {");
		for(int i=0; i<sourceInputFormat.getFieldCount(); i++) {
			DataField field = sourceInputFormat.getField(i);
			String fieldTypeStr = null;
			DesignerType type = field.getType();
			{
				fieldTypeStr = ds.getRuntimeFieldConstName(type);
			}
			// The separator goes before every element except the first, so the literal never ends
			// with a trailing comma.
			if(i != 0) {
				types.append(", ");
			}
			types.append(fieldTypeStr);
		}
		types.append("}");
		return types;
	}

	/**
	 * Same shape as createTypesArray but holds each field name passed through getQuotedString,
	 * giving a String array literal in field order.
	 */
	public static StringBuffer createArgumentNamesArray(DataFormat sourceInputFormat, DesignSpace ds) {
		StringBuffer types = new StringBuffer();
		
		types.append("new String[] {");
		for(int i=0; i<sourceInputFormat.getFieldCount(); i++) {
			DataField field = sourceInputFormat.getField(i);
			if(i != 0) {
				types.append(", ");
			}
			types.append(getQuotedString(field.getName()));
		}
		types.append("}");
		return types;
	}

	/**
	 * Naming pass run before generation. The order of steps matters: classes are named first,
	 * shared formats then copy the property of the format they share with, and only then can
	 * getAllClassNames read a property for every format; shortening comes last because it works on
	 * the complete name list.
	 */
	public void prepareDataTypes0(DataFormat nf, String className, String packageName, DesignSpace ds) throws CGException {
		if(shouldGenerateMetaClass()) {
			prepareDataTypesGenericInternal(nf, className, packageName, ds);
		} else {
			// Special processing to remove repetitions - remove the format based on class name
	        SharedDataFormatMap dataFormatMap = new SharedDataFormatMap(nf, canShareClassForSimilarFormats());
	        // The root is named with a null parent, so its QualifiedName is top-level and the
	        // section names hang below it.
	        prepareDataTypesInternal(nf, null, className, packageName, ds, dataFormatMap);
	        // A false result is only logged; the pass continues so that remaining names are still
	        // checked and shortened.
	        if(!prepareDataTypesSharedInternal(nf, ds, dataFormatMap)) {
	        	log.error("unresolved classes during code generation. Something may fail later");
	        }

	        List allClasses = new ArrayList();
	        getAllClassNames(nf, ds, dataFormatMap, allClasses);

	        printClassNames(allClasses);

	        // Limit comes from the cartridge's code-gen properties and is 255 when none is
	        // configured.
	        int allowedLength = getAllowedClassLength(nf, ds);

	        // A set is used because the same ancestor can be added for several long descendants
	        // and must be renamed only once.
	        Set longClassesSet = getClassesWithLengthAbove(allClasses, allowedLength);

	        if(longClassesSet.size() > 0) {
	        	List longClasses = new ArrayList(longClassesSet);

	        	getMaxClassLength(longClasses);

	        	// Sorting by depth, then by name, fixes the order in which indexes are handed out,
	        	// so it does not depend on the HashSet iteration order and shallower classes get
	        	// lower indexes.
	        	Collections.sort(longClasses, new Comparator() {
					@Override
					public int compare(Object o1, Object o2) {
						QualifiedName q1 = (QualifiedName) o1;
						QualifiedName q2 = (QualifiedName) o2;
						int toRet = q1.getDepth() - q2.getDepth();
						if(toRet == 0) {
							toRet = q1.compareTo(q2);
						}
						return toRet;
					}});

	        	int classIndex = 0;

	        	for(int i=0; i<longClasses.size(); i++) {
	        		QualifiedName qName = (QualifiedName) longClasses.get(i);
	        		int qLength = qName.getQualifiedName().length();
	        		// The index advances for every entry, including top-level ones that keep their
	        		// name. For the sorted list [Root, Root.A, Root.A.B], Root uses index 1
	        		// unchanged, A becomes L2 and B becomes L3.
	        		classIndex++;
	        		// Nested classes get short synthesized names
	        		if(qName.getParent() != null) {
                        qName.setName(synthesizeClassName(classIndex));
	        		}
	        	}

	        	getMaxClassLength(longClasses);
	        }
		}
    }

	/**
	 * Looks for the nearest Cartridge ancestor and reads "Max Class Length" from its
	 * "codegen.java.properties" entry. A missing property set, missing entry or non-numeric value
	 * throws inside the try and is swallowed, so 255 stays; with no Cartridge ancestor the default
	 * is returned directly.
	 */
	private int getAllowedClassLength(IDesignElement elm, DesignSpace ds) {
	    int allowedLength = 255;
        Cartridge cartridge = (Cartridge) elm.getAncestorElement(Cartridge.class);
        if(cartridge != null) {
            try {
                PropertiesDef props = (PropertiesDef) cartridge.getProperty("codegen.java.properties");
                String lengthStr = props.getProperty("Max Class Length").getValue();
                allowedLength = Integer.parseInt(lengthStr);
            } catch (Exception e) {
            }
        }
        return allowedLength;
    }

    /**
     * Sorts a copy by simple name, leaving the caller's list in its original order.
     */
    private void printClassNames(List allClasses) {
        List simpleNames = new ArrayList(allClasses);
        Collections.sort(simpleNames, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                QualifiedName q1 = (QualifiedName) o1;
                QualifiedName q2 = (QualifiedName) o2;
                return q1.getName().compareTo(q2.getName());
            }});

        for(int i=0; i<simpleNames.size(); i++) {
            QualifiedName name = (QualifiedName) simpleNames.get(i);
        }
    }

    /**
     * Returns the longest qualified-name length in the list, or 0 for an empty list.
     */
    private int getMaxClassLength(List longClasses) {
		int maxLength = 0;
        for(int i=0; i<longClasses.size(); i++) {
        	QualifiedName qName = (QualifiedName) longClasses.get(i);
        	maxLength = Math.max(maxLength, qName.getQualifiedName().length());
        }
		return maxLength;
	}

	/**
	 * Selects each name strictly longer than maxLength and then walks up its ancestors, charging
	 * each one 5 extra characters per level climbed, and stops at the first ancestor that fits.
	 * Example with maxLength 100: a depth-3 name of length 110 is added; its parent of length 97
	 * scores 97+5=102 and is added; the next ancestor of length 90 scores 90+10=100, which is not
	 * above the limit, so the walk ends there.
	 */
	private Set getClassesWithLengthAbove(List allClasses, int maxLength) {
		Set longClasses = new HashSet();
		for(int i=0; i<allClasses.size(); i++) {
			QualifiedName qualifiedName = (QualifiedName) allClasses.get(i);
			int length = qualifiedName.getQualifiedLength();
			int diff = length - maxLength;
			// A length equal to the limit is allowed; only a positive difference marks the name as
			// too long.
			if(diff > 0) {
                longClasses.add(qualifiedName);
				// Add all the parents
				int depth = qualifiedName.getDepth();
				QualifiedName parent = qualifiedName;
			    // At most depth - 1 ancestors are visited, one per nesting step above this name.
			    for(int j=depth; j>1; j--) {
			    	parent = parent.getParent();

			        // Each parent level is counted 5 characters longer per nesting step
			        int pLength = parent.getQualifiedLength() + 5*(depth - j + 1);
			        if(pLength > maxLength) {
		                longClasses.add(parent);
			        } else {
			            break;
			        }
			    }
			}
		}
		return longClasses;
	}

    /**
     * Builds a tree of QualifiedNameNode objects from a set of names, creating any missing
     * ancestors along the way. root is set whenever a parentless name is added, so with several
     * unrelated top-level names it holds the last one.
     */
    static class QualifiedNameTree {
    	/** Root node of the tree */
        QualifiedNameNode root;

        /**
         * nodeMap is initialized by its field initializer before this constructor body runs, even
         * though it is declared further down, so addAll can use it immediately.
         */
        public QualifiedNameTree(List longClasses) {
			addAll(longClasses);
		}

        void addAll(Collection names) {
        	Iterator iterator = names.iterator();
			while(iterator.hasNext()) {
				QualifiedName qualifiedName = (QualifiedName) iterator.next();
				add(qualifiedName);
			}
		}

        /** Tries to add the name as well as all parents */
		QualifiedNameNode add(QualifiedName qualifiedName) {
            // Looking up by QualifiedName first makes repeated adds return the existing node, so a
            // parent reached from many children is created once and each child link is added once.
            QualifiedNameNode node = (QualifiedNameNode) nodeMap.get(qualifiedName);
            if(node == null) {
            	node = new QualifiedNameNode(qualifiedName);
            	// The node is stored before the recursive parent call, so a later add of the same
            	// name during that recursion finds it.
            	nodeMap.put(qualifiedName, node);

            	if(qualifiedName.getParent() != null) {
                	// Add the parent
                    QualifiedNameNode parent = add(qualifiedName.getParent());
                    parent.addChild(node);
            	} else {
                	root = node;
            	}
            }
            return node;
		}

		Map nodeMap = new HashMap();

        /**
         * One tree node wrapping a QualifiedName, with its child nodes in insertion order.
         */
        static class QualifiedNameNode {
        	boolean modified;
			QualifiedName qualifiedName;
        	public QualifiedNameNode(QualifiedName qualifiedName) {
				this.qualifiedName = qualifiedName;
			}

			void addChild(QualifiedNameNode node) {
            	children.add(node);
			}

			public List getChildren() {
				return children;
			}

			public QualifiedName getQualifiedName() {
				return qualifiedName;
			}

			List children = new ArrayList();
		}
    }

    /**
     * Generic naming: ties this format to GenericDataObject in com.ixnodor.transform.runtime using
     * the meta class's qualified name, then applies the same to every section format with the same
     * className and packageName.
     */
    private void prepareDataTypesGenericInternal(DataFormat nf, String className, String packageName, DesignSpace ds) throws CGException {
		setGenericClassName(nf, "GenericDataObject", 
				JavaCGHelper.getQualifiedClassName(packageName, className),
				"com.ixnodor.transform.runtime", ds);
		prepareDataTypesGenericForChildInternal(nf, className, packageName, ds);
    }

	/**
	 * Unlike the per-class path, this recursion does not skip type-reference sections.
	 */
	private void prepareDataTypesGenericForChildInternal(DataFormat nf,
			String className, String packageName, DesignSpace ds)
			throws CGException {
        int fldCount = nf.getFieldCountAvailable();
        for(int p=0; p<fldCount; p++) {
            DataField fld = nf.getField(p);
            if(fld instanceof DataFieldSection) {
                DataFieldSection section = (DataFieldSection) fld;
                DataFormat sectionNF = section.getSectionFormat();
                prepareDataTypesGenericInternal(sectionNF, className, packageName, ds);
            }
        }
	}

    /** 
     * Computes the names for the section classes used to represent data. 
     */
    protected void prepareDataTypesInternal(DataFormat nf, 
    		QualifiedName parentJavaQualifiedClassName, 
    		String className, String packageName, DesignSpace ds,
    		SharedDataFormatMap dataFormatMap) throws CGException {
    	QualifiedName javaQualifiedClassName = null;
    	if(!dataFormatMap.isShared(nf)) {
    		javaQualifiedClassName = new QualifiedName(parentJavaQualifiedClassName, className);
    		setClassName(nf, javaQualifiedClassName, packageName, ds);
    	}
		prepareDataTypesForChildInternal(nf, javaQualifiedClassName, packageName, ds, dataFormatMap);
	}

	/**
	 * Visits each owned section and names its format under this class, using the section class
	 * name supplied by the DesignSpace.
	 */
	protected void prepareDataTypesForChildInternal(DataFormat nf, 
			QualifiedName javaQualifiedClassName, String packageName,
			DesignSpace ds, SharedDataFormatMap dataFormatMap) throws CGException {
		int fldCount = nf.getFieldCountAvailable();
		for(int p=0; p<fldCount; p++) {
		    DataField fld = nf.getField(p);
		    if(fld instanceof DataFieldSection) {
		        DataFieldSection section = (DataFieldSection) fld;
		        DataFormat sectionNF = section.getSectionFormat();
				String sectionClassName = ds.getSectionClassName(section);
		        // Type-reference sections are not descended into, so the referenced format's name
		        // is left as it is.
		        if(section.isTypeReference()) {
		            // Type references get no class of their own here
		        } else {
		            prepareDataTypesInternal(sectionNF, javaQualifiedClassName, sectionClassName, packageName, ds, dataFormatMap);
		        }
		    }
		}
	}

	/**
	 * Second pass: when the format is shared, its entry in the code-gen property map is pointed at
	 * the shared format's property, so later lookups resolve to the shared format's QualifiedName.
	 * If the shared format has no property, both qualified names are logged and false is returned,
	 * but the children are still processed.
	 */
	private boolean prepareDataTypesSharedInternal(DataFormat nf, DesignSpace ds,
			SharedDataFormatMap dataFormatMap) throws CGException {
		boolean toRet = true;
    	// Here - just update the properties
    	DataFormat shared = dataFormatMap.getShared(nf);
    	if(shared != null) {
        	IDataFormatCGProps sharedProperty = getCodeGenProperty(shared, ds);
        	if(sharedProperty == null) {
        		log.error("Error generating class name");
        		log.error(" [Shared]" + shared.getQualifiedName());
        		log.error(" [Refer]" + nf.getQualifiedName());
        		toRet = false;
        	} else {
    			IDataFormatCGProps nfProperty = getCodeGenProperty(nf, ds);
    			if(nfProperty == null) {
    				getCodegenPropertyMap(ds).put(nf, sharedProperty);
    			}
    	        // Update the map with the shared property
    	        getCodegenPropertyMap(ds).put(nf, sharedProperty);
        	}
    	}
    	boolean success = prepareDataTypesSharedForChildInternal(nf, ds, dataFormatMap);
		// The child pass has already run on the previous line, so a failure here never stops
		// sections from being visited.
		toRet = toRet && success;
		return toRet;
	}

	private boolean prepareDataTypesSharedForChildInternal(DataFormat nf, DesignSpace ds,
			SharedDataFormatMap dataFormatMap) throws CGException {
		boolean toRet = true;
		int fldCount = nf.getFieldCountAvailable();
        for(int p=0; p<fldCount; p++) {
            DataField fld = nf.getField(p);
            if(fld instanceof DataFieldSection) {
                DataFieldSection section = (DataFieldSection) fld;
                DataFormat sectionNF = section.getSectionFormat();
                if(section.isTypeReference()) {
    		    	// Type references are skipped
                } else {
    				boolean success = prepareDataTypesSharedInternal(sectionNF, ds, dataFormatMap);
    				// The recursive call is made before the AND, so every section is processed
    				// even after an earlier one failed.
    				toRet = toRet && success;
                }
            }
        }
		return toRet;
	}

	/**
	 * Collects QualifiedNames in pre-order, parent before its sections, skipping shared formats
	 * because they reuse another format's class. It relies on the first pass having set a property
	 * for each non-shared format reached here.
	 */
	private void getAllClassNames(DataFormat nf, DesignSpace ds, SharedDataFormatMap dataFormatMap,
			List toRet) throws CGException {
    	DataFormat shared = dataFormatMap.getShared(nf);
    	if(shared == null) {
        	DataFormatCGProps nfProperty = getCodeGenProperty(nf, ds);
        	QualifiedName qName = nfProperty.getQualifiedName();
			toRet.add(qName);
    	}
		getAllClassNamesForChild(nf, ds, dataFormatMap, toRet);
	}

	/**
	 * Descends only into owned sections, matching the set of formats named by
	 * prepareDataTypesForChildInternal.
	 */
	private void getAllClassNamesForChild(DataFormat nf, DesignSpace ds, SharedDataFormatMap dataFormatMap,
			List toRet) throws CGException {
		int fldCount = nf.getFieldCountAvailable();
        for(int p=0; p<fldCount; p++) {
            DataField fld = nf.getField(p);
            if(fld instanceof DataFieldSection) {
                DataFieldSection section = (DataFieldSection) fld;
                DataFormat sectionNF = section.getSectionFormat();
                if(section.isTypeReference()) {
    		    	// Type references are skipped
                } else {
                	getAllClassNames(sectionNF, ds, dataFormatMap, toRet);
                }
            }
        }
	}

	private void generateSharedDataTypes(Map dataFormatMap, String extendsClassName, String implementsClassName,
            String packageName, DesignSpace ds, String parentJavaQualifiedClassName, List generatedClasses, PrintWriter pw) {
 	    Set sharedTypes = dataFormatMap.keySet();
	    Iterator it = sharedTypes.iterator();
	    while(it.hasNext()) {
	        DataFormat format = (DataFormat) it.next();
	    }
    }

    /**
     * Entry for a top-level class: not nested, no parent class name and no base format.
     */
    protected void generateDataFormatClass(DataFormat nf, String className, String extendsClassName, String implementsClassName,
            String packageName, DesignSpace ds, List generatedClasses, PrintWriter pw) throws CGException {
        generateDataFormatClass(nf, className, extendsClassName, implementsClassName, packageName, ds, false, null, generatedClasses, pw);
    }

    /**
     * Fills in a null base format and a null superclass name, so the class extends
     * extendsClassName.
     */
    private void generateDataFormatClass(DataFormat nf, String className, String extendsClassName, String implementsClassName,
            String packageName, DesignSpace ds, boolean inner, String parentJavaQualifiedClassName, List generatedClasses, PrintWriter pw) throws CGException {
        generateDataFormatClass(nf, null, null, className, extendsClassName, implementsClassName, packageName, ds, inner, parentJavaQualifiedClassName, generatedClasses, pw);
    }

    /**
     * Reads the name assigned during the naming pass. If it has a dot, the part before the last
     * dot must equal the parent's qualified name, otherwise null is returned and the class is not
     * emitted under this parent. When it matches, the part after the last dot replaces className,
     * which is how synthesized names reach the output. Example: "Order.L3" under parent "Order"
     * gives "L3"; under parent "Invoice" it gives null. A name without a dot keeps className.
     */
    String computeThisClassName(DataFormat nf, String className, String parentJavaQualifiedClassName, DesignSpace ds) {
        String qualifiedClassName = ds.getQualifiedClassName(nf);
        int lastDot = qualifiedClassName.lastIndexOf('.');
        if(lastDot != -1) {
            // Check that we are still in the same class
            String parentPart = qualifiedClassName.substring(0, lastDot);
            if(!parentPart.equals(parentJavaQualifiedClassName)) {
            	return null;
            }
            // Change the class name
            className = qualifiedClassName.substring(lastDot+1);
        }
        return className;
    }

    protected void generateDataFormatClass(DataFormat nf, DataFormat baseFormat, String javaSuperClassName, String className, String extendsClassName, String implementsClassName,
            String packageName, DesignSpace ds, boolean inner, String parentJavaQualifiedClassName, List generatedClasses, PrintWriter pw) throws CGException {
        
        className = computeThisClassName(nf, className, parentJavaQualifiedClassName, ds);
        
        // A null name means nothing is printed, nothing is added to generatedClasses and the
        // format's synthesized fields are left untouched.
        if(className == null) {
        	return;
        }

        // This dotted name becomes the parent name for the inner classes emitted below.
        String javaQualifiedClassName = parentJavaQualifiedClassName == null ? className : (parentJavaQualifiedClassName + "." + className);
        
        boolean derivedClass = baseFormat != null;
        
        StringBuffer nfClass = new StringBuffer();

        // Nested sections are declared static, so the generated code can create them without an
        // enclosing instance.
        nfClass.append("public ").append(inner ? " static ": "").append("class ");

        nfClass.append(className);

		String superClassName = extendsClassName;
		// A derived class extends the base format's Java class instead of the common
		// extendsClassName.
		if(derivedClass) {
			superClassName = javaSuperClassName;
		}
		if(superClassName != null) {
			String superClassNameToUse = superClassName; 
			if(superClassName.equals(BASE_CLASS)) {
				// The field count is read before generateDataFormatClassContents calls
				// addSynthesizeFields, so synthesized fields do not count. Example: 31 fields
				// selects BASE_CLASS_SMALL, 32 keeps BASE_CLASS.
				if(nf.getFieldCount() < 32) {
					superClassNameToUse = BASE_CLASS_SMALL;
				}
			}
	        nfClass.append(" extends ").append(superClassNameToUse);
		}
        if(implementsClassName != null) {
	        nfClass.append(" implements ").append(implementsClassName);
        }
        nfClass.append(" {").append(lineSeparator);

        // Header, members and inner classes all go to the same writer, so inner classes appear
        // inside this class body, before its serialVersionUID and closing brace.
        pw.print(nfClass);

        generateDataFormatClassContents(nf, baseFormat, javaSuperClassName, className, extendsClassName, implementsClassName, packageName, ds, inner, parentJavaQualifiedClassName, generatedClasses, pw);

	    generateInnerClasses(nf, extendsClassName, implementsClassName, packageName, javaQualifiedClassName, generatedClasses, ds, pw);

        pw.println("private static final long serialVersionUID = " + computeSerialVersionUID(nf) + "L;");
        
        pw.println("}");
		
		// Stores the binary nested-class form, so Order.Item is recorded as Order$Item. Because
		// this runs after generateInnerClasses, inner classes are recorded before their enclosing
		// class.
		String javaMangledClassName = javaQualifiedClassName.replace('.', '$');
		generatedClasses.add(javaMangledClassName);

		// Remove the fields that were added
		nf.removeSynthesizeFields();
    }

	/**
	 * Hashes, in field order, the UTF-8 bytes of each field name followed by its type name with
	 * SHA-1, so adding, renaming, reordering or retyping a field changes the value while the class
	 * name does not enter it. It is called while synthesized fields are still present, so those
	 * count too. Returns 1L if SHA-1 or UTF-8 is unavailable.
	 */
	private long computeSerialVersionUID(DataFormat nf) {
		try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

			MessageDigest instance = MessageDigest.getInstance("SHA-1");

			for(int i=0; i<nf.getFieldCountAvailable(); i++) {
				DataField field = nf.getField(i);
				String name = field.getName();
				instance.update(name.getBytes("UTF-8"));
				
				DesignerType type = field.getType();
				instance.update(type.getName().getBytes("UTF-8"));
			}
	
			// Example of the packing below: digest bytes 0x01, 0x02 followed by six zero bytes
			// give 0x0201, as byte 0 is the lowest-order byte.
			byte[] sha = instance.digest();
			
			// First 8 digest bytes, little-endian
			long hash = (sha[0] & 0xFF) 	|
	                	(long) (sha[1] & 0xFF) << 8 	|
	                	(long) (sha[2] & 0xFF) << 16 	|
	                	(long) (sha[3] & 0xFF) << 24 	|
	                	(long) (sha[4] & 0xFF) << 32 	|
	                	(long) (sha[5] & 0xFF) << 40 	|
	                	(long) (sha[6] & 0xFF) << 48 	|
	                	(long) (sha[7] & 0xFF) << 56;
			
			
			return hash;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 1L;
	}

	/**
	 * Fills separate buffers in one pass over the fields (constructors, reset, typed accessors,
	 * getField0 and setField0 switches, the createSectionElement switch, the meta-info array and
	 * the private field declarations), then joins them in a fixed order and prints them. Root
	 * formats also get XML tag code, instanceOf and THIS_TYPE.
	 */
	private void generateDataFormatClassContents(DataFormat nf, DataFormat baseFormat, String javaSuperClassName,
            String className, String extendsClassName, String implementsClassName,
            String packageName, DesignSpace ds, boolean inner, String parentJavaQualifiedClassName, List generatedClasses, PrintWriter pw) throws CGException {

		boolean derivedClass = baseFormat != null;
		
		String messageName = getMessageName(nf);

        StringBuffer nfClass = new StringBuffer();

        StringBuffer cons = new StringBuffer();
        StringBuffer resetMethod = new StringBuffer();

        // A top-level format opens a single no-arg constructor. A section format gets a complete
        // no-arg constructor plus one taking the parent section; whichever constructor is left
        // open is closed at the end with a reset() call, so every constructor resets.
        if(nf.getParentSection() == null) {
	        cons.append("public ").append(className).append("() {").append(lineSeparator);
        } else {
	        cons.append("public ").append(className).append("() {").append(lineSeparator);
	        cons.append("reset();").append(lineSeparator);
	        cons.append("}").append(lineSeparator);

	        cons.append("public ").append(className).append("(DataObjectSection parentSection) {").append(lineSeparator);
	        cons.append("super(parentSection);").append(lineSeparator);
        }
        
        resetMethod.append("public void ").append("reset() {").append(lineSeparator);
		// super.reset() comes first, so inherited state is reset before this class's field resets
		// are appended.
		resetMethod.append("super.reset();").append(lineSeparator);

        StringBuffer createsection = new StringBuffer();
        createsection.append("public DataObject createSectionElement(int sectionIndex, DataObjectSection parentSection) throws FieldNotFoundException {").append(lineSeparator);
        createsection.append("switch(sectionIndex) {").append(lineSeparator);

        StringBuffer indexFieldGet = new StringBuffer();
        indexFieldGet.append("protected Object getField0(int index) throws FieldNotFoundException  {").append(lineSeparator);
        indexFieldGet.append("switch(index) {").append(lineSeparator);

        StringBuffer indexFieldSet = new StringBuffer();
        indexFieldSet.append("protected void setField0(int index, Object value) throws FieldNotFoundException {").append(lineSeparator);
        indexFieldSet.append("switch(index) {").append(lineSeparator);

        StringBuffer fieldStructure = new StringBuffer();

        StringBuffer getsetMethods = new StringBuffer();

        {

            StringBuffer metaInfoCreate = new StringBuffer();
            
            String metaClassName = getMetaInfoClassName();
            // For a derived format the base class's meta info is passed first, ahead of this
            // class's field array.
            metaInfoCreate.append("getMetaInfoForClass().initFields(");
            if(baseFormat != null) {
                // This is a derived format.
    			metaInfoCreate.append(javaSuperClassName);
                metaInfoCreate.append(".getMetaInfoForClass(), ");
            }
            StringBuffer fieldMetaInfoBuffer = new StringBuffer("new FieldMetaInfo[] {").append(lineSeparator);

            // Synthesized fields added here stay in place until generateDataFormatClass removes
            // them, so they also count for the inner-class pass and for serialVersionUID.
            nf.addSynthesizeFields();
            int fldCount = nf.getFieldCount();
            // Counts emitted fields only to decide where commas go in the meta-info array.
            int thisClassFields = 0;
            for(int p=0; p<fldCount; p++) {
                boolean isSection = false;
                DataField fld = nf.getField(p);
                DataFieldSection section = null;
                if(fld instanceof DataFieldSection) {
                    isSection = true;
                    section = (DataFieldSection) fld;
                }
                
                // The format's field index, not the loop counter, is what labels the switch cases
                // and the generated null-flag calls.
                int fieldIndex = nf.getFieldIndex(fld);
                
                String orgFldName = fld.getName();

                String fldName = ds.getLanguageFieldName(fld);
                LanguageType type = ds.getLanguageType(fld);
                String declTypeName = ds.getLanguageFieldDeclarationType(fld); 

				thisClassFields++;

                {
                    // declare the private member
                    fieldStructure.append("private ").append(declTypeName).append(" ").append(fldName).append(";").append(lineSeparator);
    
					// reset
					generateResetForField(fld, fieldIndex, fldName, resetMethod, ds);
    
                    String upFldName = ds.getLanguageFieldNameUpper(fld);
                    
                    String getMethodName = "get" + upFldName;
                    
                    getsetMethods.append("public final ").append(declTypeName).append(" ").append(getMethodName).append("()").append("{").append(lineSeparator);
                    // Plain fields and type-reference sections get a null check through
                    // ensureNotNull; repeating owned sections are instead created lazily on first
                    // get.
                    if(section == null || section.isTypeReference()) {
    				    getsetMethods.append("super.ensureNotNull(").append(fieldIndex).append(");").append(lineSeparator);
                    }
    				if(section != null) {
						// Non-repeating message sections hold a single object, so no section
						// container is created for them.
						if(!section.isNonRepeatingMessage()) {
		    				getsetMethods.append("if(" + fldName + " == null)").append(lineSeparator);
							String sectionClassName = getSectionClassName(section);
							getsetMethods.append(fldName).append(" = new ").append(sectionClassName).append("(this, ").
									append("getMetaInfoForClass().getSectionMetaInfo(" + fieldIndex + "));").append(lineSeparator);
						}
    				}
                    getsetMethods.append("return ").append(fldName).append(";").append(lineSeparator);
                    getsetMethods.append("}").append(lineSeparator);
                    
                    // Setters are generated only for plain fields and type-reference sections;
                    // owned sections are reachable through their getter only.
                    if(section == null || section.isTypeReference()) {
                        getsetMethods.append("public final ").append("void").append(" ").append("set").append(upFldName).append("(").append(declTypeName).append(" value").append(")").append("{").append(lineSeparator);
                        LanguageType languageType = ds.getLanguageType(fld.getType());
                        boolean nullableType = ds.isNullableType(languageType);
                        // For nullable language types the null flag follows the assigned value;
                        // other types are always marked not null when set.
                        if(nullableType) {
                            getsetMethods.append("super.setNull(" + fieldIndex + ", (value == null));").append(lineSeparator);
                        } else {
                            getsetMethods.append("super.setNotNull(" + fieldIndex + ");").append(lineSeparator);
                        }
        				// A non-repeating message setter rejects a non-null value that is not an
        				// instance of the referenced format's class by calling throwTypeMismatch;
        				// null is accepted.
        				if(section != null && section.isNonRepeatingMessage()) {
        					getsetMethods.append("if(value != null && !(value instanceof ").append(ds.getQualifiedClassDeclarationName(section.getSectionFormat())).append(")) {").append(lineSeparator);
        					getsetMethods.append("throwTypeMismatch(" + fieldIndex + ");").append(lineSeparator);
        					getsetMethods.append("}").append(lineSeparator);
        				}
                        getsetMethods.append("this.").append(fldName).append(" = ").append("value;").append(lineSeparator);
                        getsetMethods.append("}").append(lineSeparator);
                    }
    
                    {
                        indexFieldGet.append("case ").append(fieldIndex).append(":").append(lineSeparator);
                        // Repeating sections go through the getter so lazy creation also applies
                        // to index access; all other fields are returned boxed via
                        // primitiveToObject.
                        if(section != null && !section.isNonRepeatingMessage()) {
                            indexFieldGet.append("return ").append(getMethodName).append("()").append(";").append(lineSeparator);
                        } else {
                            indexFieldGet.append("return ").append(ds.primitiveToObject(fldName, type)).append(";").append(lineSeparator);
                        }
                    }
                    
                    indexFieldSet.append("case ").append(fieldIndex).append(":").append(lineSeparator);
                    // The value is unboxed with objectToPrimitive and assigned to the field
                    // directly, then the case breaks.
                    indexFieldSet.append(fldName).append(" = ").append(ds.objectToPrimitive("value", type)).append(";").append(lineSeparator);
                    indexFieldSet.append("break;").append(lineSeparator);
                }
				if(isSection) {
				    DataFormat sectionNF = section.getSectionFormat();
                    {
						createsection.append("case ").append(fieldIndex).append(":").append(lineSeparator);
						// Owned sections are created with the caller's parentSection. A type
						// reference to the undefined format only breaks, so the call falls to
						// super.createSectionElement; other references pass null as parent when
						// the referenced original is a root format.
						if(!section.isTypeReference()) {
						    createsection.append("return ").append(ds.getDataObjectNew(sectionNF, "parentSection", true)).append(";").append(lineSeparator);
						} else {
						    if(section.getSectionFormat().getOriginalFormat() == UndefinedMessage.getUndefinedFormat()) {
                                createsection.append("break;").append(lineSeparator);
						    } else {
    						    DataFormat originalFormat = section.getSectionFormat().getOriginalFormat();
    						    String parentSectionName = originalFormat.isRootFormat() ? "null" : "parentSection";
    						    createsection.append("return ").append(ds.getDataObjectNew(sectionNF, parentSectionName, true)).append(";").append(lineSeparator);
						    }
						}
                    }
				}

				{
					// A comma goes before every entry except the first.
					if(thisClassFields != 1) {
						fieldMetaInfoBuffer.append(", ").append(lineSeparator);
					}
					// first thing is to create field meta info 
					if(isSection) {
						DataFieldSection sec = (DataFieldSection) fld;
						String secType = ds.getSectionClassName(sec);
						String sectionMetaInfoCode;
						// Type-reference sections get null meta info; owned sections point to
						// their nested class's getMetaInfoForClass().
						if(sec.isTypeReference()) {
							sectionMetaInfoCode = "null";
						} else {
							String sectionQualifiedClassName = ds.getQualifiedClassName(sec.getSectionFormat());
							sectionMetaInfoCode = sectionQualifiedClassName + ".getMetaInfoForClass()";
					    }
						fieldMetaInfoBuffer.append(createSectionMetaInfoObject(sectionMetaInfoCode, sec, ds));
					} else {
						fieldMetaInfoBuffer.append(createFieldMetaInfoObject(fld, ds));
					}

				}
            }
            // Closes both the FieldMetaInfo array and the initFields call.
            fieldMetaInfoBuffer.append(lineSeparator).append("})");
            
            fieldMetaInfoBuffer.append(";").append(lineSeparator);
            
            metaInfoCreate.append(fieldMetaInfoBuffer);

            StringBuffer staticBlock = new StringBuffer();
            staticBlock.append("static {").append(lineSeparator);
            staticBlock.append(metaInfoCreate);
            staticBlock.append("}").append(lineSeparator);

			// Indexes not handled here, such as a base format's fields, are delegated to the
			// superclass.
			indexFieldGet.append("default:").append(lineSeparator);
			indexFieldGet.append("return super.getField0(index);").append(lineSeparator);
			indexFieldGet.append("}").append(lineSeparator);
			indexFieldGet.append("}").append(lineSeparator);
			
			indexFieldSet.append("default:").append(lineSeparator);
			indexFieldSet.append("super.setField0(index, value);").append(lineSeparator);
			indexFieldSet.append("}").append(lineSeparator);
			indexFieldSet.append("}").append(lineSeparator);

            StringBuffer metaBuffer = new StringBuffer();
            // In the generated class, getMetaInfoForClass creates the static metaInfo on first
            // call with the message name, and the static block then fills in its fields.
            metaBuffer.append("protected static DataObjectMetaInfoImpl metaInfo;").append(lineSeparator);
            metaBuffer.append("public DataObjectMetaInfo getMetaInfo() { ").append(lineSeparator);
			metaBuffer.append("return metaInfo;").append(lineSeparator);
			metaBuffer.append("}").append(lineSeparator);
            
			metaBuffer.append("public DataObjectSectionImpl createSectionImpl(int index) { ").append(lineSeparator);
			metaBuffer.append("super.setNotNull(index);").append(lineSeparator);
			metaBuffer.append("return new DataObjectSectionImpl(this, getMetaInfoForClass().getSectionMetaInfo(index));").append(lineSeparator);
			metaBuffer.append("}").append(lineSeparator);

			metaBuffer.append("public static DataObjectMetaInfoImpl getMetaInfoForClass() { ").append(lineSeparator);
			metaBuffer.append("if(metaInfo == null) {").append(lineSeparator);
			metaBuffer.append("metaInfo = new ").append(getMetaInfoClassName()).append("(").append(getQuotedString(messageName, true)).append(")");

            // The processor text is appended right after the constructor call and before the
            // semicolon, so it has to be an expression suffix such as a chained call.
            String metaProc = getMetaInfoProcessor(nf, ds);
            if(metaProc != null) {
            	metaBuffer.append(metaProc);
            }

            metaBuffer.append(";").append(lineSeparator);
			metaBuffer.append("}").append(lineSeparator);
            metaBuffer.append("return metaInfo;").append(lineSeparator);
            metaBuffer.append("}").append(lineSeparator);

            // Closes whichever constructor was left open above.
            cons.append("reset();").append(lineSeparator);
            cons.append("}").append(lineSeparator);

            resetMethod.append("}").append(lineSeparator);
			
            createsection.append("}").append(lineSeparator);
            createsection.append("return super.createSectionElement(sectionIndex, parentSection);").append(lineSeparator);
            createsection.append("}").append(lineSeparator);

			// Order of output: constructors, reset, accessors, index switches, section factory,
			// meta-info members, static block, then field declarations.
			nfClass.append(cons).append(lineSeparator);
			nfClass.append(resetMethod).append(lineSeparator);
	        nfClass.append(getsetMethods).append(lineSeparator);
	        nfClass.append(indexFieldGet).append(lineSeparator);
	        nfClass.append(indexFieldSet).append(lineSeparator);
	        nfClass.append(createsection).append(lineSeparator);
	        nfClass.append(metaBuffer).append(lineSeparator);
	        nfClass.append(staticBlock).append(lineSeparator);
            nfClass.append(lineSeparator);
            nfClass.append(fieldStructure).append(lineSeparator);

		}

        // instanceOf accepts THIS_TYPE and, for derived classes, defers to the superclass so base
        // type names also match.
        if(nf.isRootFormat()) {
            // Add XML tag names - this is only for root formats

            StringBuffer instanceCheckBuffer = new StringBuffer();

            generateXMLTags(nf, instanceCheckBuffer, ds);
            
            instanceCheckBuffer.append("public boolean instanceOf(String type) {").append(lineSeparator);
        	instanceCheckBuffer.append("if(type.equals(THIS_TYPE)) {").append(lineSeparator);
        	instanceCheckBuffer.append("return true;").append(lineSeparator);
            instanceCheckBuffer.append("}").append(lineSeparator);
            if(derivedClass) {
            	instanceCheckBuffer.append("return super.instanceOf(type);").append(lineSeparator);
            } else {
            	instanceCheckBuffer.append("return false;").append(lineSeparator);
            }
            instanceCheckBuffer.append("}").append(lineSeparator);
            instanceCheckBuffer.append("public static final String THIS_TYPE = ").append(getQuotedString(messageName, true)).append(";").append(lineSeparator);

            nfClass.append(instanceCheckBuffer);
		}

		pw.print(nfClass);
		// Buffer is cleared after printing.
		nfClass.setLength(0);
	}

	protected void generateResetForField(DataField fld, int fieldIndex, String fldName, StringBuffer resetMethod, DesignSpace ds) throws CGException {
		generateResetForField(fld, fieldIndex, fldName, false, resetMethod, ds);
	}
	
	/**
	 * Appends one field's reset statement: a new container for repeating sections, null for
	 * non-repeating message sections, a fresh list or map for list and map types, and null for
	 * other nullable fields only when cleanPrimitives is true. Any remaining field gets no
	 * statement.
	 */
	protected void generateResetForField(DataField fld, int fieldIndex, String fldName, boolean cleanPrimitives, StringBuffer resetMethod, DesignSpace ds) throws CGException {
		{
			// reset
			if(fld instanceof DataFieldSection) {
				DataFieldSection sec = (DataFieldSection) fld;
				if(!sec.isNonRepeatingMessage()) {
					String sectionClassName = getSectionClassName(sec);
                    // The default section class is created through the generated
                    // createSectionImpl, which also marks the field not null; other section
                    // classes get an explicit setNotNull before construction.
                    if(sectionClassName.equals("DataObjectSectionImpl")) {
        				resetMethod.append(fldName).append(" = ").append("createSectionImpl(").append(fieldIndex).append(");").append(lineSeparator);
                    } else {
        				resetMethod.append("super.setNotNull(").append(fieldIndex).append(");").append(lineSeparator);
    					resetMethod.append(fldName).append(" = ").append("new ").append(sectionClassName).append("(this, ").
    							append("getMetaInfoForClass().getSectionMetaInfo(" + fieldIndex + "));").append(lineSeparator);
                    }
				} else {
					// set to null
					resetMethod.append(fldName).append(" = ").append("null").append(";").append(lineSeparator);
				}
			} else if(fld.getType().isListType()) {
                DesignerType fldType = fld.getType();
                try {
                    // If conversion to the element type fails, the list type itself is passed to
                    // getLanguageListType.
                    fldType = DataTypeConstants.listDesignerTypetoDesignerType(fldType);
                } catch (DataTypeException e) {
                }
                String languageListType = ds.getLanguageListType(fldType);
				resetMethod.append("super.setNotNull(").append(fieldIndex).append(");").append(lineSeparator);
				resetMethod.append(fldName).append(" = ").append("new ").append(languageListType).append("();").append(lineSeparator);
			} else if(fld.getType() == DataTypeConstants.DESIGNER_MAP_TYPE){
				resetMethod.append("super.setNotNull(").append(fieldIndex).append(");").append(lineSeparator);
				resetMethod.append(fldName).append(" = com.ixnodor.transform.runtime.cache.MapFunctions.createMap()").append(";").append(lineSeparator);
			} else if(cleanPrimitives && ds.isNullableType(ds.getLanguageType(fld))) {
				// Can be null
				resetMethod.append(fldName).append(" = null").append(";").append(lineSeparator);
            }
		}
	}

	/**
	 * Any element-cache attribute value, even an empty one, selects the dual section class;
	 * without it the default section class is used.
	 */
	private String getSectionClassName(DataFieldSection section) {
		FieldAttributes attributes = section.getAttributes();
		String elementCache = attributes.getFirstValueByName("element-cache");
		if(elementCache == null) {
			return "DataObjectSectionImpl";
		} else {
            // Use dualsection if element-cache exists
			return "com.ixnodor.transform.runtime.etl.DualDataObjectSection";
		}
	}

	/**
	 * Tag names come from the enclosing FieldsFormat's name for this format when there is one,
	 * otherwise from the message name for a NormalizedFormat; in any other case nothing is
	 * appended.
	 */
	private void generateXMLTags(DataFormat nf, StringBuffer instanceCheckBuffer, DesignSpace ds) {
		String messageName = getMessageName(nf);
        if(nf.getParent() instanceof FieldsFormat) {
            // To get the tags
            FieldsFormat parentFormat = (FieldsFormat) nf.getParent();
            String formatName = parentFormat.getFormatName(nf);
            
            XMLHelperCG.generateXMLTags(nf, formatName, instanceCheckBuffer, ds);
            
        } else if(nf instanceof NormalizedFormat) {
            XMLHelperCG.generateXMLTags(nf, messageName, instanceCheckBuffer, ds);
        }
	}

	/**
	 * Only a root MessageNormalizedFormat uses its message name; every other format uses getName.
	 */
	public static String getMessageName(DataFormat nf) {
		String messageName;
		if(nf.isRootFormat()) {
			if(nf instanceof MessageNormalizedFormat) {
				MessageNormalizedFormat mnf = (MessageNormalizedFormat) nf;
			    messageName = mnf.getMessageName();
			} else {
				messageName = nf.getName();
			}
		} else {
			messageName = nf.getName();
		}
		return messageName;
	}

	private void generateInnerClasses(DataFormat nf, String extendsClassName, String implementsClassName, String packageName, String javaQualifiedClassName,
			List generatedClasses, DesignSpace ds, PrintWriter pw) throws CGException {
	    if(nf.getRootFormat() == nf) {
	        IDataFormatCGProps sharedProperty = getCodeGenProperty(nf, ds);
	    }
	    
		// Emits a nested class for each owned section; type-reference sections get none. The
		// current qualified name is passed as parent, which lets computeThisClassName skip
		// sections whose assigned name places them under another class.
		int fldCount = nf.getFieldCount();
		for(int p=0; p<fldCount; p++) {
		    DataField fld = nf.getField(p);
	        if(fld instanceof DataFieldSection) {
	            DataFieldSection section = (DataFieldSection) fld;
	            if(!section.isTypeReference()) {
		            DataFormat sectionNF = section.getSectionFormat();
					String sectionClassName = ds.getSectionClassName(section);
		            generateDataFormatClass(sectionNF, sectionClassName, extendsClassName, implementsClassName, packageName, ds, true, javaQualifiedClassName, generatedClasses, pw);
	            }
	        }
		}
	}

	/**
	 * Hook naming the runtime meta-info class used in the generated getMetaInfoForClass.
	 */
	protected String getMetaInfoClassName() {
		return "DataObjectMetaInfoImpl";
	}

	/**
	 * Only root formats get a processor suffix; for any other format null means nothing is
	 * appended.
	 */
	protected String getMetaInfoProcessor(DataFormat rootFormat, DesignSpace ds) {
		if(rootFormat.isRootFormat()) {
			return XMLHelperCG.generateRootMetaInfoName(rootFormat, ds);
		}
		return null;
	}

	/**
	 * The constructor argument list depends on the field. An optional or disabled, non-synthesized
	 * string field gets the name only; any other optional or disabled non-synthesized field adds
	 * its type; a required field adds the type and false; a synthesized field adds the type, its
	 * optional flag and true. Example: a required field "qty" gives new FieldMetaInfoImpl("qty",
	 * TYPE, false) with TYPE its runtime constant.
	 */
	protected String createFieldMetaInfoObject(DataField fld, DesignSpace ds) {
		StringBuffer fieldMetaInfoBuffer = new StringBuffer();
		String actualFldName = fld.getName();
		String fieldTypeStr = ds.getRuntimeFieldConstName(fld.getType());
		fieldMetaInfoBuffer.append("new FieldMetaInfoImpl(").append(getQuotedString(actualFldName, true));
		
		boolean requiredOrSynthesized = !isOptionalOrDisabled(fld) || fld.isSynthesized();
		if(fld.getType() != DataTypeConstants.DESIGNER_STRING_TYPE || requiredOrSynthesized) {
			fieldMetaInfoBuffer.append(", ").append(fieldTypeStr);
		}
		if(requiredOrSynthesized) {
			fieldMetaInfoBuffer.append(", ").append(isOptionalOrDisabled(fld));
			if(fld.isSynthesized()) {
				fieldMetaInfoBuffer.append(", ").append(fld.isSynthesized());
			}
		}
		
		fieldMetaInfoBuffer.append(")");
		XMLHelperCG.addXMLQName(fld, fieldMetaInfoBuffer, ds);
		addProperties(fld, fieldMetaInfoBuffer, ds);
		return fieldMetaInfoBuffer.toString();
	}

	/**
	 * Chains a setProperty call for each attribute marked runtime and for the "_id" attribute;
	 * other attributes are left out, and a null attribute list adds nothing.
	 */
	private void addProperties(DataField fld, StringBuffer fieldMetaInfoBuffer,
			DesignSpace ds) {
		FieldAttributes fieldAttributes = fld.getFieldAttributes();
		List attributes = fieldAttributes.getAttributes();
		if(attributes == null) {
			return;
		}
		for(int i=0; i<attributes.size(); i++) {
			FieldAttributes.FieldAttribute fieldAttribute = (FieldAttributes.FieldAttribute) attributes.get(i);

			// Add only the "system" properties
			if(fieldAttribute.isRuntime() || fieldAttribute.getName().equals("_id")) {
				fieldMetaInfoBuffer.append(".setProperty(")
					.append(DesignElementCG.getQuotedString(fieldAttribute.getName(), true))
					.append(", ")
					.append(DesignElementCG.getQuotedString(fieldAttribute.getValue(), true))
					.append(")");
			}
		}
	}

	/**
	 * True when the field is optional, disabled or both.
	 */
	private boolean isOptionalOrDisabled(DataField fld) {
	    if(!fld.isOptional() && fld.isEnabled()) {
	        return false;
	    }
	    return true;
	}

	/**
	 * Builds a SectionMetaInfoImpl expression from the given meta-info code and the section name,
	 * adding occurrence bounds and the synthesized flag only when needed.
	 */
	protected String createSectionMetaInfoObject(String sectionMetaInfoCode,
			DataFieldSection sec, DesignSpace ds) {
		StringBuffer fieldMetaInfoBuffer = new StringBuffer();
		String actualFldName = sec.getName();
		fieldMetaInfoBuffer.append("new SectionMetaInfoImpl(").append(sectionMetaInfoCode).append(", ").append(getQuotedString(actualFldName, true));
		// The occurrence bounds are written only when they differ from 0 and UNBOUNDED.
		if(sec.getMinOccurs() != 0 || sec.getMaxOccurs() != DataFieldSection.UNBOUNDED) {
			// Example: minOccurs 1 with maxOccurs UNBOUNDED writes both bounds; minOccurs 0 with
			// UNBOUNDED writes neither.
			fieldMetaInfoBuffer.append(", ").append(sec.getMinOccurs()).append(", ").append(sec.getMaxOccurs());
		}
		if(sec.isSynthesized()) {
			fieldMetaInfoBuffer.append(", ").append(sec.isSynthesized());
		}
		fieldMetaInfoBuffer.append(")");
		XMLHelperCG.addXMLQName(sec, fieldMetaInfoBuffer, ds);
		return fieldMetaInfoBuffer.toString();
	}

	/**
	 * Emits one public static meta-info field per format, depth-first. Section fields are written
	 * before their parent's field, and Java runs static initializers in textual order, so each
	 * parent can reference its sections' fields once they are already set.
	 */
	protected StringBuffer generateDataFormatMetaClassCode(DataFormat nf, String className, String packageName, DesignSpace ds) {


        setGenericClassName(nf, "GenericDataObject", 
				JavaCGHelper.getQualifiedClassName(packageName, className),
				"com.ixnodor.transform.runtime", ds);

		
        StringBuffer metaCode = new StringBuffer();
        StringBuffer submetaCode = new StringBuffer();
        String metaFieldName = ds.getMetaInfoFieldName(nf);

        StringBuffer fieldMetaInfoBuffer = new StringBuffer();

        String messageName = DataFormatCG.getMessageName(nf);
		fieldMetaInfoBuffer.append("public static DataObjectMetaInfoImpl ").append(metaFieldName).append(" = new DataObjectMetaInfoImpl(")
        	.append(getQuotedString(messageName, true)).append(",")
        	.append(lineSeparator);
        fieldMetaInfoBuffer.append("new FieldMetaInfo[] {").append(lineSeparator);

        int fldCount = nf.getFieldCount();
        for(int p=0; p<fldCount; p++) {
            DataField fld = nf.getField(p);
            boolean isSection = false;
            if(fld instanceof DataFieldSection) {
                isSection = true;
            }
                
            int fieldIndex = nf.getFieldIndex(fld);
            
            String orgFldName = fld.getName();

            if(fld instanceof DataFieldSection) {
                DataFieldSection section = (DataFieldSection) fld;
                DataFormat sectionNF = section.getSectionFormat();
                StringBuffer sectionClassBuffer = generateDataFormatMetaClassCode(sectionNF, className, packageName, ds);
                submetaCode.append(sectionClassBuffer);
            }
            
			// Uses the field index rather than a counter, so the comma placement assumes the first
			// field has index 0.
			if(fieldIndex != 0) {
				fieldMetaInfoBuffer.append(", ").append(lineSeparator);
			}

			if(isSection) {
				DataFieldSection sec = (DataFieldSection) fld;
					String submetaFieldName = ds.getMetaInfoFieldName(sec.getSectionFormat());
					fieldMetaInfoBuffer.append(createSectionMetaInfoObject(submetaFieldName, sec, ds));
			} else {
				fieldMetaInfoBuffer.append(createFieldMetaInfoObject(fld, ds));
			}
        }
        
        fieldMetaInfoBuffer.append(lineSeparator).append("}");

        fieldMetaInfoBuffer.append(")");

        String metaProc = getMetaInfoProcessor(nf, ds);
        if(metaProc != null) {
        	fieldMetaInfoBuffer.append(metaProc);
        }

        fieldMetaInfoBuffer.append(";").append(lineSeparator);
        
        metaCode.append(submetaCode);
        metaCode.append(fieldMetaInfoBuffer).append(lineSeparator);
		return metaCode;
	}

	/**
	 * Wraps the meta-info fields in a class extending GenericMetaInfo with a static instance
	 * returned by getInstance. metaInfoCache appears after the meta fields, so it is built once
	 * they are initialized.
	 */
	protected StringBuffer generateDataFormatMetaClass(DataFormat df, String className, String packageName, DesignSpace ds, List generatedClasses) {
		StringBuffer classBuffer = new StringBuffer();
		classBuffer.append("public class " + className + " extends GenericMetaInfo {").append(lineSeparator);
		StringBuffer metaClassCode = generateDataFormatMetaClassCode(df, className, packageName, ds);
        
		classBuffer.append(metaClassCode);
        
		classBuffer.append("public static GenericMetaInfo getInstance() {").append(lineSeparator);
		classBuffer.append("return metaInfoCache;").append(lineSeparator);
		classBuffer.append("}").append(lineSeparator);
		classBuffer.append("static GenericMetaInfo metaInfoCache = new " + className + "();").append(lineSeparator);
		classBuffer.append("public static java.util.Map metaLookupTable = null;").append(lineSeparator);
		generateXMLTags(df, classBuffer, ds);
		classBuffer.append("}").append(lineSeparator);
		generatedClasses.add(className);
		return classBuffer;
	}

    /**
     * Synthesized names are "L" plus the index in base 36: 1 gives L1, 36 gives L10, 71 gives L1Z.
     */
    public static String synthesizeClassName(int classIndex) {
    	String suffix = getBase36Num(classIndex);
    	return "L" + suffix;
	}

    /** Converts the index to an upper-case base-36 string. */
	private static String getBase36Num(int classIndex) {
		String toRet = "";
        int remain = classIndex;
        while(true) {
        	int q = remain/36;
        	int r = remain%36;
        	toRet = toBase36(r) + toRet;
        	if(q == 0) {
        		return toRet;
        	}
        	remain = q;
        }
	}

	/**
	 * Maps a digit value to a character: 0-9 become '0'-'9' and 10-35 become 'A'-'Z', so 35 gives
	 * 'Z'.
	 */
	protected static char toBase36(int remain) {
		if(remain < 10) {
			return (char) ('0' + remain);
		} else {
			if(remain > 36) {
				System.out.println("oopps");
			}
			return (char) ('A' + (remain - 10));
		}
	}

}
