/*
 * Writes a generated Java class to a writer: first the global declarations, then each function's
 * text, and, when debug info is enabled, static fields and initializer code that register the
 * entity, operation and location names when the class loads. The location registration is written
 * as a chain of static methods, each ending with a call to the next, and a running call count
 * decides where a new method starts.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.EntityData;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.codegen.LocationInfo;
import com.ixnodor.transform.design.codegen.OperationData;
import com.ixnodor.transform.util.IOUtil;

import java.io.PrintWriter;
import java.util.List;

public class JavaClass extends GeneratedClass {

	private static final String lineSeparator = IOUtil.LINE_SEPARATOR;
 	
	public JavaClass(DesignSpace ds)
	{
		super(ds);
	}

	public void write(PrintWriter pw)
	{	
		pw.print(getGlobalDeclarations());

		
		List functions = getFunctions();
		for (int i=0;i<functions.size();i++)
		{
			String func = (String) functions.get(i);
			pw.write(func);
		}
		if (isGenerateDebugInfo())
			writeLocations(pw);
	}
	
	/**
	 * Running state for the chain of generated addLocationInfo methods: suffix numbers the next
	 * method and totalCalls counts the addLocation calls written since the last split. Both keep
	 * their values on the instance between calls.
	 */
	int suffix = 0;
	int totalCalls = 0;
	private void writeLocations(PrintWriter pw)
	{		
		EntityData entityData = getEntity();
		StringBuffer staticBlock = new StringBuffer();
		// The static initializer calls only the first method. Each later method is reached because
		// the one before it ends by calling it, so the chain opens here and is closed by the final
		// brace appended after all locations.
		staticBlock.append("static {").append(lineSeparator);
		staticBlock.append("addLocationInfo();").append(lineSeparator);
		staticBlock.append("}").append(lineSeparator);
		staticBlock.append("static void addLocationInfo() {").append(lineSeparator);
		if (entityData != null)
		{
			pw.println((new StringBuilder("static com.ixnodor.transform.runtime.vm.EntityInfo entityInfo = new com.ixnodor.transform.runtime.vm.EntityInfo(")
					.append(DesignElementCG.getQuotedString(entityData.getName(),true))
					.append(", ")
					.append(DesignElementCG.getQuotedString(entityData.getType(),true))
					.append(", ")
					.append(entityData.getClassName()).append(".class")
					.append(");")).toString());
			List list = entityData.getOperations();
			for (int i = 0; i < list.size(); i++)
			{
				OperationData operationData = (OperationData)list.get(i);
				String opName = operationData.getName();
				// Each operation gets its own static OperationInfo field, and its generated
				// addLocation calls are made on that field.
				String varName = getStaticOperationVarName(opName);
				pw.println((new StringBuilder("static com.ixnodor.transform.runtime.vm.OperationInfo ")
				.append(varName)
				.append(" = new com.ixnodor.transform.runtime.vm.OperationInfo(entityInfo, ")
				.append(DesignElementCG.getQuotedString(opName,true))
				.append(");")).toString());
				List locationObjects = operationData.getLocationObjects();
				int count = generateLocations(locationObjects, varName,staticBlock);
				// A split can only happen between operations, so one operation with many locations
				// stays in a single method even past 100 calls.
				restartLocationInfo(staticBlock, count);
			}
		}
		final List locations = getGlobalLocationObjects();
		if (locations.size() > 0)
		{
			pw.println("static com.ixnodor.transform.runtime.vm.LocationManager staticLocationManager = new com.ixnodor.transform.runtime.vm.LocationManager();");
			pw.println("protected com.ixnodor.transform.runtime.vm.LocationManager getLocationManager() {");
			pw.println("return staticLocationManager;");
			pw.println("}");
			// Above 200 global locations the list is written in slices of 100, with a split check
			// after each slice. For example, 250 locations become the slices 0-100, 100-200 and
			// 200-250.
			if (locations.size() > 200)
			{
				for (int i =0 ; i < locations.size();)
				{					
					int toIndex = Math.min(i+100,locations.size());
					int count = generateLocations(locations.subList(i,toIndex),"staticLocationManager", staticBlock);
					restartLocationInfo(staticBlock, count);
					i=toIndex;
				}
			}
			else
			{
				generateLocations(locations,"staticLocationManager", staticBlock);
			}
		}
		
		
		staticBlock.append("}").append(lineSeparator);
		
		if (staticBlock.length() > 14)	{
			pw.println(staticBlock);
		}
	}

	private void restartLocationInfo(StringBuffer staticBlock, int count) {
		// The threshold applies to the running total, not to the last count. For example, counts
		// of 60 and then 50 make 110, which starts addLocationInfo1 and resets the total to 0.
		totalCalls += count;
		if (totalCalls > 100)
		{
			totalCalls = 0;
			suffix++;
			String functionName = new StringBuilder("addLocationInfo").append(suffix).toString();
			staticBlock.append(functionName + "();").append(lineSeparator);
			staticBlock.append("}").append(lineSeparator);
			staticBlock.append(new StringBuilder("static void ").append(functionName).append("() {").toString()).append(lineSeparator);
		}
	}

	private int generateLocations(List locations, String operationName,StringBuffer staticBlock)
	{
		// Counts one call for each location plus one for each of its sublocations, so a location
		// with two sublocations adds 3.
		int count = 0;
		for (int i=0; i<locations.size(); i++)
		{
			count++;
			LocationInfo locationInfo = (LocationInfo)locations.get(i);
			String name = locationInfo.getName();
			staticBlock.append(operationName + ".addLocation(").append(DesignElementCG.getQuotedString(name,true)).append(");").append(lineSeparator);
			if (locationInfo.hasSubLocations())
			{
				List list = locationInfo.getSubLocations();
				for (int j=0; j<list.size(); j++)
				{
					count++;
					LocationInfo.SubLocation subLocation = (LocationInfo.SubLocation) list.get(j);
					// Sublocation calls pass the parent's quoted name followed by the
					// sublocation's location value, which is written unquoted.
					staticBlock.append(operationName + ".addLocation(").append(DesignElementCG.getQuotedString(name,true)).append(",").append(subLocation.getLocation()).append(");").append(lineSeparator);
				}
			}
		}
		return count;
	}
	
	
}
