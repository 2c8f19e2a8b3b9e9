/*
 * Emits Java source for bean wrapper classes over data format objects and records the names of the
 * classes it produced. generateDataFormatClass writes a class header, hands off to
 * generateDataFormatClassContents for getters and nested section classes, closes the brace and
 * appends the class's binary name to the caller's list. Nested sections recurse back into
 * generateDataFormatClass, so one PrintWriter receives the whole nested class tree in order.
 * Subclasses write the top-level class themselves, supply getQualifiedClassName, and reuse the
 * contents step to fill their own class body.
 */
package com.ixnodor.transform.design.codegen.java.wrapper;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.AbstractDesignSpace;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.LanguageType;
import com.ixnodor.transform.design.codegen.java.DataFormatCG;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;

import java.io.PrintWriter;
import java.util.List;

public abstract class DataFormatBeanCG extends DesignElementCG {
	/**
	 * Appended to a base name to form the top-level bean class names, e.g. Trade becomes
	 * TradeBean.
	 */
	public static final String BEAN_SUFFIX = "Bean";

	protected void generateDataFormatClass(DataFormat nf, String className, String packageName, DesignSpace ds, boolean inner, 
		String parentJavaQualifiedClassName, List generatedClasses, PrintWriter pw) throws CGException {
		
		// Nested classes get a dotted source name built from the enclosing one: parent OrderBean
		// with className Item gives OrderBean.Item, and one level deeper OrderBean.Item.Line; a
		// null parent means a top-level class.
		String javaQualifiedClassName = (parentJavaQualifiedClassName == null) ?className : parentJavaQualifiedClassName+"."+className;
		
		StringBuffer nfClass = new StringBuffer();
		// Inner section classes are declared static so a getter in the enclosing class can
		// construct them from just a delegate, without an outer instance.
		nfClass.append("public ").append(((inner)?" static " : "")).append("class ");
		nfClass.append(className);
		nfClass.append(" {").append(lineSeparator);

		pw.print(nfClass);
		
		// Getters come first, then the nested section classes, all printed inside this class body
		// before the closing brace below.
		generateDataFormatClassContents(nf, className, packageName, ds, generatedClasses, pw, javaQualifiedClassName);
			
		pw.println("}");

		// Dots become $ to match the binary name of a nested class, so OrderBean.Item.Line is
		// recorded as OrderBean$Item$Line, the stem of its .class file; nested classes are
		// recorded during the recursive call above, so inner names enter the list before their
		// enclosing class.
		String javaMangledClassName = javaQualifiedClassName.replace('.','$');		
		generatedClasses.add(javaMangledClassName); 		

		nf.removeSynthesizeFields();
	        
	}
	public abstract String getQualifiedClassName(IDesignElement elm, DesignSpace ds);

	protected void generateDataFormatClassContents(DataFormat nf, String className, String packageName, DesignSpace ds, 
				List generatedClasses, PrintWriter pw, String javaQualifiedClassName) throws CGException {
		// Contents must print before inner classes: the getter step adds synthesized fields and
		// removes them at its end, so the inner-class loop sees only the format's own fields.
		generateDataFormatClassContents(nf, className, ds, javaQualifiedClassName, pw);
		generateInnerClasses(nf, packageName, javaQualifiedClassName, generatedClasses, ds, pw);
	}
	private void generateDataFormatClassContents(DataFormat nf, String className, DesignSpace ds, 
		String javaQualifiedClassName, PrintWriter pw) throws CGException {

		DataFormatCG.getMessageName(nf);
			
		StringBuffer nfClass = new StringBuffer();
		// Name of the delegate variable that each generated getter reads from; generateConstructor
		// declares a field of the same name for non-root formats.
		String delegateName = ds.getDataFormatObjectName(nf);
		generateConstructor(nf, className, ds, nfClass);
		
		StringBuffer getsetMethods = new StringBuffer();
		// Synthesized fields are added before the count is taken so they receive getters too; they
		// are removed again after the loop.
		nf.addSynthesizeFields();
	    int fldCount = nf.getFieldCount();
	    for (int p = 0; p < fldCount; p++) {
			DataField fld = nf.getField(p);
			
			nf.getFieldIndex(fld);
			fld.getName();
			ds.getLanguageFieldName(fld);
			LanguageType type = ds.getLanguageType(fld);
			String declTypeName = type.getObjectTypeName();
			String upFldName = ds.getLanguageFieldNameUpper(fld);
			
			// Getter names are get plus the upper form the design space gives, so a field whose
			// upper form is Amount gets getAmount.
			String getter = "get"+upFldName;
			if(fld instanceof DataFieldSection){
			
				DataFieldSection dataFieldSection = (DataFieldSection)fld;
				DataFormat dataFormat = dataFieldSection.getSectionFormat();
				String sectionClassName = ds.getSectionClassName((DataFieldSection) fld);
				// Section getters return the nested bean class, so its name is qualified by this
				// class's dotted name, e.g. OrderBean.Item.
				sectionClassName = javaQualifiedClassName+"."+sectionClassName;
				String sectionDatformatClassName = ds.getQualifiedClassName(dataFormat);
				// A repeating section yields an array with one wrapper per element, each built
				// around the element cast to the section's data format class; zero elements gives
				// an empty array, not null.
				if(dataFieldSection.isRepeating() ){
					//getter method for section array
					getsetMethods.append("public final ").append(sectionClassName).append("[]").append(" ").append(getter).append("()").append("{").append(lineSeparator);
					getsetMethods.append("DataObjectSection childSec =").append(ds.getFieldAccessString(delegateName,fld)).append(";").append(lineSeparator);
					getsetMethods.append(sectionClassName+"[] elements = new "+sectionClassName+"[childSec.getElementCount()];").append(lineSeparator);
					getsetMethods.append("for(int i =0;i< childSec.getElementCount(); ++i) {").append(lineSeparator);
					getsetMethods.append("elements[i] = new "+sectionClassName+" ((" + sectionDatformatClassName+")childSec.getElement(i));").append(lineSeparator);
					getsetMethods.append("}").append(lineSeparator);
					getsetMethods.append("return elements;").append(lineSeparator);
					getsetMethods.append("}").append(lineSeparator);
					
					
				  
				}else {
					// A single section returns a wrapper around its first element, or null when
					// the section holds no elements.
					getsetMethods.append("public final ").append(sectionClassName).append(" ").append(getter).append("()").append("{").append(lineSeparator);
					
					getsetMethods.append("DataObjectSection childSec =").append(ds.getFieldAccessString(delegateName,fld)).append(";").append(lineSeparator);
					getsetMethods.append("return childSec.getElementCount() > 0 ?  new "+sectionClassName+"((" + sectionDatformatClassName+")childSec.getElement(0)) : null;").append(lineSeparator);
					
					
					getsetMethods.append("}").append(lineSeparator);
				}

			}else{
				getsetMethods.append("public final ").append(declTypeName).append(" ").append(getter).append("()");
				getsetMethods.append("{").append(lineSeparator);				
				
				// The design space must be an AbstractDesignSpace here; any other implementation
				// fails this cast with a ClassCastException.
				AbstractDesignSpace abstractDesignSpace = (AbstractDesignSpace)ds;
				// For a generic format class the field is returned through the design space's
				// object accessor; otherwise the getter returns null when the not-null test fails
				// and the boxed primitive value when it passes.
				if(abstractDesignSpace.isGenericFormatClass(nf)){
					getsetMethods.append("return ").append( ds.getFieldAsObjectString(delegateName,fld)+";").append(lineSeparator);
				}else{
					getsetMethods.append("return ").append(ds.getFieldIsNotNull(delegateName,fld)).append("? ").append(ds.primitiveToObject(ds.getFieldAccessString(delegateName,fld) ,type)).append(": null;").append(lineSeparator);
				}
				getsetMethods.append("}").append(lineSeparator);			
				
			}
			
		}
		nfClass.append(getsetMethods.toString()).append(lineSeparator);		
	    nfClass.append(lineSeparator);
		pw.print(nfClass);
		
		nfClass.setLength(0);
		nf.removeSynthesizeFields();

	}
	private void generateConstructor(DataFormat nf, String className, DesignSpace ds,
			StringBuffer nfClass) {
		// Root formats get no delegate field or constructor here; the top-level generators write
		// their own fields and constructor before calling the contents step.
		if(nf.isRootFormat()) return;
		StringBuffer cons = new StringBuffer();
		String delegateName = ds.getDataFormatObjectName(nf);
		String dataformatClassName = ds.getQualifiedClassName(nf);
		// Emits a delegate field plus a constructor that stores it, e.g. ItemFormat item; public
		// Item(ItemFormat item) { this.item=item; }.
		cons.append(dataformatClassName+" "+delegateName+";").append(lineSeparator);
		cons.append("public "+className+"("+dataformatClassName+" "+delegateName+") {").append(lineSeparator);
		cons.append("this."+delegateName+"="+delegateName+";").append(lineSeparator);
		cons.append("}").append(lineSeparator);
		
		nfClass.append(cons.toString()).append(lineSeparator);	
	}
	private void generateInnerClasses(DataFormat nf, String packageName, String javaQualifiedClassName, List generatedClasses, 
		DesignSpace ds, PrintWriter pw) throws CGException {
		
	    int fldCount = nf.getFieldCount();
	    for (int p = 0; p < fldCount; p++) {
			DataField fld = nf.getField(p);
			if (fld instanceof DataFieldSection) {
				DataFieldSection section = (DataFieldSection) fld;
				// Sections that are type references are skipped, so no nested class is emitted for
				// them; other sections recurse as static nested classes named by the design space.
				if (!section.isTypeReference()) {
					DataFormat sectionNF = section.getSectionFormat();
					String sectionClassName = ds.getSectionClassName((DataFieldSection) fld);
					generateDataFormatClass(sectionNF, sectionClassName, packageName, ds, true, javaQualifiedClassName, generatedClasses, pw);
				}
			}
		}
		
	}	
}
