/*
 * Generates random sample data files for a message format from the command line. `main` first lets
 * `parseOption` record the header choice, version, standard and `-option` pairs in fields, since
 * the format load reads them. It then loads the format through `FormatLoader` and, for SWIFT field
 * layouts, sets and initialises the input or output header and trailer. Finally it asks the "Data
 * Generator" addin for a generator, seeds it and writes one `.dat` file per test case.
 */
package com.ixnodor.transform.design.utils.swift;

import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.composer.FormatLoader;
import com.ixnodor.transform.design.datagen.DataGenSpecManager;
import com.ixnodor.transform.design.datagen.DataGeneratorAddin;
import com.ixnodor.transform.design.datagen.DesignElementDataGen;
import com.ixnodor.transform.design.datagen.swift.SwiftDataGen;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.design.swift.SwiftMessageFormat;
import com.ixnodor.transform.design.ui.ConsoleCartridge;
import com.ixnodor.transform.design.utils.TestBench;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class SwiftDataGenerator extends ConsoleCartridge
{
	/**
	 * Stays false unless `-input` is given, so the output header is the default; when both flags
	 * appear, the later one wins.
	 */
	boolean inputHeader = false;
    private String version;
    private String standard;
    
    /**
     * Holds the key/value pairs from each `-option key=value` argument and is passed unchanged to
     * `loadFormat`.
     */
    Map options = new HashMap();
      
    /**
     * Receives the index of an argument that starts with "-" and returns the index of the next
     * unread argument. For example, `{"-version","SRG 2008","MT543"}` at 0 sets `version` and
     * returns 2. An unknown option consumes only itself.
     */
    int parseOption(String [] args, int i)
    {
    	String arg = args[i];
    	i++;
    	if(arg.equals("-option"))
    	{
    		// Takes the next argument as `key=value`, so `-option a=b` stores a→b.
    		String[] s = StringUtils.split(args[i++], "=");
    		options.put(s[0], s[1]);
    	}
    	else if(arg.equals("-input"))
    	{
    		inputHeader = true;
    	}
        else if(arg.equals("-output"))
        {
            inputHeader = false;
        }
        else if(arg.equals("-version"))
        {
            version = args[i++];
        }
        else if(arg.equals( "-standard" ))
        {
            standard = args[i++];
        }
    	return i;
    }
    
    @Override
	public int main(String[] args) throws Exception 
	{
		String formatName = null;
		int testCases = 0;
		// When no third positional argument is given, the seed is the current time, so each run
		// differs.
		long seed = System.currentTimeMillis();
		
		if(args.length == 0)
		{
			showOptions();
			return -1;
		}
		
		int i=0;
		// Positional arguments fill the format name, then the test count, then the seed. For
		// `MT543 100 42` that gives MT543, 100 and 42. An explicit count of "0" leaves the count
		// at zero, so the next positional is read as the count again.
		while(i<args.length)
		{
			if(args[i].startsWith("-"))
				i = parseOption(args, i);
			else if(formatName == null)
				formatName = args[i++];
			else if(testCases == 0)
				testCases = Integer.parseInt(args[i++]);
			else
				seed = Long.parseLong(args[i++]);
		}
		
		if (formatName == null)
			System.out.println("[Error] Format name not specified");
		// A missing or zero count falls back to one file.
		if(testCases == 0)
			testCases = 1;
		
		TestBench.initTestBench();
		
		System.out.println("Format = " + formatName + ", Test cases = " + testCases + 
				", Random seed = " + seed);
				
		// Load the format
        FormatLoader loader = new FormatLoader(getComposer());
        // `-standard` overrides this; otherwise formats are looked up under SWIFT.
        if( standard == null ) {
            standard = "SWIFT";
        }
        // `version` is null when `-version` was not given.
        MessageFormat mf = loader.loadFormat(standard, formatName, version, options, createSerializationContext());
        if(mf == null)
        	throw new TransformException("Unable to load message '" + formatName + "'");
        
        boolean compiled = mf instanceof SwiftMessageFormat;
        
        FieldsFormat ff = mf.getFieldsFormat();
        // The header type must be set before `initializeHeaderTrailer`, and only SWIFT field
        // layouts get this setup.
        if (ff instanceof SwiftFieldsFormat)
        {
            SwiftFieldsFormat swiftFields = (SwiftFieldsFormat)ff;
            SwiftHeaderTrailerType type = (inputHeader) ? SwiftHeaderTrailerType.SWIFT_INPUT_HEADER : SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER;
            swiftFields.setHeaderAndTrailerType(type);
            swiftFields.initializeHeaderTrailer(true);
        }
        // The addin is found by its display name and cast directly.
        DataGeneratorAddin dataGenAddin = (DataGeneratorAddin)application.getAddin("Data Generator");
        DesignElementDataGen dataGen = dataGenAddin.getDataGenManager().getDataGenerator((IDesignElement)mf);
        if(dataGen == null)
        {
            System.out.println("No data generator for " + mf.getStandard());
            return -1;
        }
        // The spec is initialised from the fields format before seeding and generation.
        DataGenSpecManager.initializeSpec(ff, dataGen);
        // Seeded once before the loop, not once per file.
        dataGen.setRandomSeed(seed);
        
        // Counts from 1, reusing `i`; with format MT543, the first file is `MT543Test1.dat`.
        for(i=1;i<=testCases;i++)
        {
            String fileName = formatName + "Test" + i + ".dat";
            // every 20th sample is generated with maximum field lengths
            boolean asSample = ((i+1)%20) == 0;
            
            // Set on every pass so it resets for the next file. `(i+1)%20==0` holds for i = 19,
            // 39, 59 and so on.
            if(dataGen instanceof SwiftDataGen)
            {
                ((SwiftDataGen)dataGen).setGenerateMaxLength( asSample );
            }

            dataGen.generateData((IDesignElement)mf, fileName);
        }

        System.out.println("Generated " + testCases + " swift dat file(s)");
        return 0;
	}

	
	/**
	 * Prints usage text only; `main` calls it when there are no arguments and then returns -1.
	 */
	static void showOptions()
	{
		System.out.println("Syntax :");
		System.out.println(" datagen [options] format [# testcases] [random seed]");
		System.out.println(" datagen [options] cartridge!format [# testcases] [random seed]");
        System.out.println();
		System.out.println("Options :");
		System.out.println("   -input\t            Generate swift sample with input header");
		System.out.println("   -output \t            Generate swift sample with output header (default option)");
        System.out.println("   -version versionName Version of the message ");
		System.out.println();
        System.out.println("Examples :");
		System.out.println(" datagen MT543 100 ");
        System.out.println(" datagen -version \"SRG 2008\" MT543 100 ");
		System.out.println(" datagen MyCar.car!MT543In 100 ");
	}	
}
