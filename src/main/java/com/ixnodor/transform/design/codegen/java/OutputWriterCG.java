/*
 * Generates constraint-checking code for a data format: a private checkConstraints<FormatType>
 * method and the call that invokes it, both written only when there is something to check. The
 * recursive helper walks the format's fields, descends into each section's format first to learn
 * whether its elements need checks, then emits a cardinality assertion and a loop that casts each
 * element to the section format class. Not-null assertions are emitted by field index for
 * non-nullable fields when checkFieldNull is set.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;

public abstract class OutputWriterCG extends DesignElementCG {

	/**
	 * The call goes into callBuffer and the method into constraintMethodBuffer; when no check was
	 * produced, neither buffer changes.
	 */
	public static void generateFieldConstraintCheck(DataFormat nf,
			StringBuffer callBuffer, StringBuffer constraintMethodBuffer, boolean checkFieldNull, DesignSpace ds)
			throws CGException {
		StringBuffer notNullBuffer = new StringBuffer();
		String nobjClass = ds.getPackageQualifiedClassName(nf);
		String objName = ds.getDataFormatObjectName(nf);
		generateFieldConstraintCheck(nf, notNullBuffer, checkFieldNull, ds);
		
		String formatType = nf.getFormatType();
		if (notNullBuffer.length() > 0) {
			callBuffer.append("checkConstraints")
					.append(formatType)
					.append("(")
					.append(objName)
					.append(");")
					.append(lineSeparator);

			StringBuffer header = new StringBuffer();
			header.append("private void checkConstraints").append(formatType).append("(")
			.append("final ").append(nobjClass).append(" ").append(objName)
			.append(") throws TransformException {").append(lineSeparator);
			// The header is inserted in front of the body afterwards, because the finished body
			// decides whether a method is needed at all.
			notNullBuffer.insert(0, header);
			
			notNullBuffer.append("}").append(lineSeparator);

			constraintMethodBuffer.append(notNullBuffer);
		}
	}

	private static void generateFieldConstraintCheck(DataFormat nf,
			StringBuffer codeBuffer, boolean checkFieldNull, DesignSpace ds) throws CGException {
		String objName = ds.getDataFormatObjectName(nf);
		int fldCount = nf.getFieldCountAvailable();
		for (int i = 0; i < fldCount; i++) {
			DataField fld = nf.getField(i);
			if (fld instanceof DataFieldSection) {
			    DataFieldSection section = (DataFieldSection) fld;
			    DataFormat secFmt = section.getSectionFormat();
				String secName = ds.getSectionObjectName(section);
				String secDataFormatObjName = ds.getDataFormatObjectName(secFmt);

				StringBuffer secCodeBuffer = new StringBuffer();
				// Nested checks use the section format's object name, which the element loop below
				// declares.
				generateFieldConstraintCheck(secFmt, secCodeBuffer, checkFieldNull, ds);
				boolean hasSecFieldChecks = secCodeBuffer.length() > 0;
				// A section gets a cardinality check when minOccurs is above zero or maxOccurs is
				// not UNBOUNDED.
				boolean hasSecConstraintCheck = (section.getMinOccurs() > 0 || section.getMaxOccurs() != DataFieldSection.UNBOUNDED);
				
				if(hasSecFieldChecks || hasSecConstraintCheck) {
					String secAccessStr = new StringBuilder("(DataObjectSection)")
							.append(ds.getFieldAccessString(objName, fld))
							.toString();
					codeBuffer.append("final ").append("DataObjectSection ").append(secName).append(" = ") 
						.append(secAccessStr).append(";").append(lineSeparator);
					if (hasSecConstraintCheck) {
						codeBuffer.append(secName).append(".assertConstraints();").append(lineSeparator);
					}
					if (hasSecFieldChecks) {
						// The loop index name carries the section's unique suffix, so the loops
						// for nested sections use distinct variables.
						String tempIt = new StringBuilder("secIt").append(ds.getSectionUniqueSuffix(section)).toString();
			
					    String sectionFormatClass = ds.getPackageQualifiedClassName(secFmt);
					    codeBuffer.append("for(int ").append(tempIt).append(" =0; ").append(tempIt).append(" < ")
					    	.append(secName).append(".getElementCount(); ")
					    	.append("++").append(tempIt)
					    	.append(") { ")
					    	.append(lineSeparator)
					    	.append("final ").append(sectionFormatClass)
					    	.append(" ").append(secDataFormatObjName)
					    	.append(" = (").append(sectionFormatClass).append(")")
					    	.append(secName).append(".getElement(").append(tempIt).append(");")
					    	.append(lineSeparator);
					    codeBuffer.append(secCodeBuffer).append(lineSeparator);
					    codeBuffer.append("}").append(lineSeparator);
					}
				}
			}
			else {
				// The index passed to assertNotNull is the field's position among all available
				// fields, counting sections too, because the loop counts every field.
				if (!fld.isNullable()) {
					if (checkFieldNull) {
						codeBuffer.append(objName)
					    .append(".assertNotNull(").append(i).append(");").append(lineSeparator);
					}
				}				
			}
		}
	}
}
