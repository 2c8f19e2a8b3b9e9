/*
 * Produces a generic application by copying jar files into the destination directory from
 * GenericApplicationOptions. It creates that directory first. It then asks ApplicationJarGenerator
 * for every file of the entity, optionally with dependencies, together with the fixed runtime
 * library set, and copies each one. When no destination is set, nothing is created or copied.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.TopLevelEntity;
import com.ixnodor.transform.design.codegen.BuildException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.SequencedHashSet;
import com.ixnodor.transform.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class GenericGenerator {

	
	/**
	 * Insertion-ordered runtime jar names handed to getAllFiles alongside the entity's own files.
	 */
	private static final Set SIMPLERT_RunTimeLibraries = new SequencedHashSet(Arrays.asList(new String[]{
			"simplert.jar","resourcemanager.jar",
			"jta.jar","transformrt.jar", "generalutils.jar"}));
	
	public static void generateApplication(TopLevelEntity topLevelEntity, GenericApplicationOptions genericApplicationOptions,
			DesignSpace ds) throws IOException, BuildException{
		
		String destinationDir  = genericApplicationOptions.getDestinationDir();
		if(StringUtils.isNotEmpty(destinationDir)){
			
			File file = new File(destinationDir);
			file.mkdirs();
			// The check uses exists rather than the result of mkdirs, which is also false when the
			// directory is already there.
			if(!( file.exists()))
				throw new IOException("Error creating directory "+destinationDir);
			//copy all of them to the same dir
			ds.getMessageListener().onDisplay("Copy jar files to "+genericApplicationOptions.getDestinationDir()+ " ...");
			List allFiles = ApplicationJarGenerator.getAllFiles(topLevelEntity, genericApplicationOptions.isIncludeDependencies(),SIMPLERT_RunTimeLibraries, ds);
			// Every file goes flat into the one destination directory, whatever folder it came
			// from.
			for(int i =0; i<  allFiles.size()  ; i++){	
				String  name = (String)allFiles.get(i);
				IOUtil.copyFileToDir(name, destinationDir);
			}
		}
	
	}



}
