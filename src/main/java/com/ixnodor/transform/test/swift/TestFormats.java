/*
 * Checks every SWIFT message format XML under the designer home's config/swift/format directory
 * against the shared field definitions from the "swift" `SwiftFieldManager`. Files are sorted, and
 * each `.xml` is loaded by its file name without the extension. For each `SwiftField`, the code
 * looks up the managed definition by tag, then each option by code, and compares option format
 * strings. Missing fields, missing options and format mismatches are reported through the log and
 * console; nothing stops the run.
 */
package com.ixnodor.transform.test.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.composer.FormatLoader;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldManager;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftMessageFormat;
import com.ixnodor.transform.design.ui.ConsoleCartridge;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TestFormats extends ConsoleCartridge
{
    /**
     * Errors are written to the "com.ixnodor.transform.design.codegen" log category.
     */
    static Log log = LogFactory.getLog( "com.ixnodor.transform.design.codegen" );
    
    /**
     * Never assigned here, so `loadFormat` always receives a null standard.
     */
    String standard = null;
           
	@Override
	public int main( String[] args ) throws Exception 
	{
        String home = HomeUtils.getHome( "designer" );
        List files = IOUtil.getAllFiles( new File( home, "/config/swift/format" ).getCanonicalPath(), false );
        // Sorting fixes the order in which formats are checked and reported.
        Collections.sort( files );
        
        for( int i=0; i < files.size(); i++ )
        {
    		// Load the format
            FormatLoader loader = new FormatLoader(getComposer());
        
            String file = (String)files.get( i );
            // Non-XML files in the directory are skipped.
            if( !file.endsWith( ".xml" ))
                continue;
            
            File f = new File( file );
            String pre = f.getName();
            // Drops the four characters of ".xml", so "MT543.xml" loads format "MT543".
            String formatName = pre.substring( 0, pre.length() - 4 );
            
            System.out.println( formatName + " --------" );
            
            MessageFormat mf = loader.loadFormat(standard, formatName, null, new HashMap(), createSerializationContext());
        
            // Each loaded format is cast to `SwiftMessageFormat`; any other type throws and ends
            // the run.
            SwiftMessageFormat smf = (SwiftMessageFormat)mf;
            FieldsFormat ff = smf.getFieldsFormat();
            
            List fields = SwiftFieldsFormat.getFieldList( ff.getDataFormat() );         
            
            SwiftFieldManager sfm = SwiftFieldManager.getSwiftFieldManager( "swift" );
            // Only `SwiftField` entries from the field list are checked.
            for( int j=0; j < fields.size(); j++ )
            {
                DataField df = (DataField)fields.get( j );
                if( !(df instanceof SwiftField )) {
                    continue;
                }
                
                SwiftField sf = (SwiftField)df;
                SwiftFieldInstance sfi = sf.getSwiftFieldInstance();
                SwiftFieldDef def = sfi.getSwiftFieldDef();
                
                // A tag unknown to the manager is logged once, and that field's options are
                // skipped.
                SwiftFieldDef tfd = sfm.getFieldDef( def.getTag());
                if( tfd == null ) {
                    log.error( "Missing field " + def.getTag());
                    continue;
                }
                
                for( int foo = 0; foo < def.getOptionCount(); foo++ )
                {
                    SwiftFieldOptionDef fod = def.getOption( foo );
                    // The managed option is looked up by the message option's code.
                    SwiftFieldOptionDef tfod = tfd.getOption( fod.getOption() );
                    if( tfod == null ) {
                        log.error( "Missing field option " + def.getTag() + fod.getOption());
                        continue;
                    }
                    
                    // Formats must match exactly by `equals`; on mismatch both strings are printed
                    // under the log line.
                    if( !fod.getFormat().equals( tfod.getFormat())) {
                        log.error( "Inconsistent format for " + def.getTag() + fod.getOption());
                        System.out.println( "       In Message:" + fod.getFormat());
                        System.out.println( "       Managed   :" + tfod.getFormat());                        
                    }

                    fod.getSpecification().equals( tfod.getSpecification());
                }
            }
        }

		// Returns 0 whatever was found, since problems are only logged.
		return 0;
	}
}
