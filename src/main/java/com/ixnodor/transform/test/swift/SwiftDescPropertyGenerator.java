/*
 * Writes a properties-style text file that maps the message name and each SWIFT field option to
 * its description. `save` fills a `SequencedHashMap` by walking the fields format, recursing into
 * sequences. It then hands the map to `store`, which escapes each key and value and writes them as
 * `key=value` lines after `#` header lines. When a key recurs, the first description is kept and
 * any differing later one is printed to the console.
 */
package com.ixnodor.transform.test.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldQualifierDef;
import com.ixnodor.transform.design.swift.SwiftQualifierField;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.util.EscapedStringLiteral;
import com.ixnodor.transform.util.SequencedHashMap;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class SwiftDescPropertyGenerator
{
    private MessageFormat messageFormat;
    /**
     * Optional text written as the first `#` line of the output; when null, that line is skipped.
     */
    private String format;
    
    public SwiftDescPropertyGenerator( MessageFormat messageFormat, String format )
    {
        this.messageFormat = messageFormat;
        this.format = format;    
    }
    
    public void save( String outFileName) throws IOException
    {
        Map properties = new SequencedHashMap();
        
        // Add name
        {
            String detailedName = messageFormat.getStandardDetailedName();
            String name = messageFormat.getStandardName();
            // The key is the standard name plus ".name", for example MT543.name if the name is
            // MT543.
            properties.put( name + ".name", detailedName );
        }
           
        // generate descriptions
        {
            generate( properties, messageFormat.getFieldsFormat().getDataFormat());
        }

        // The file stream is closed in `finally` even when `store` throws, because `store` only
        // flushes the writer.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFileName));
        try
        {
            store(properties, bos, format );
        }
        finally
        {
            bos.close();
        }
    }
    
    
    public void store(Map m, OutputStream out, String format ) throws IOException
    {    	
        BufferedWriter awriter;
        // "8859_1" is Java's alias for ISO-8859-1; keys and values pass through
        // `EscapedStringLiteral` before writing.
        awriter = new BufferedWriter(new OutputStreamWriter(out, "8859_1"));
        
        // Header lines begin with "#" so a properties reader skips them; the optional format line
        // comes before the timestamp.
        if (format != null)
            writeln(awriter, "#" + format);
        writeln(awriter, "#" + new Date().toString());

        synchronized(this)
        {
            for (Map.Entry entry : (Set<Map.Entry>)m.entrySet())
            {
                String key = (String)entry.getKey();
                String val = (String)entry.getValue();
                // Both sides are escaped before being joined with "=", so an "=" inside a key or
                // value is written escaped or not, as `javaStringtoStringLiteral` decides.
                key = EscapedStringLiteral.javaStringtoStringLiteral( key, true );
                val = EscapedStringLiteral.javaStringtoStringLiteral( val, true );
    
                writeln(awriter, key + "=" + val);
            }
        }
        // Flushes without closing, leaving the stream to the caller.
        awriter.flush();
    }
    
    private static void writeln(BufferedWriter bw, String s) throws IOException {
        bw.write(s);
        bw.newLine();
    }
 
    /**
     * Walks fields by index, recursing into each `SwiftSequence` section so nested fields land in
     * the same map. Fields that are neither sequences nor `SwiftField`s are ignored.
     */
    private void generate( Map properties, DataFormat dataFormat )
    {
        for( int i=0; i < dataFormat.getFieldCount(); i++ )
        {
            DataField dataField = dataFormat.getField( i );
            if( dataField instanceof SwiftSequence )
            {
                SwiftSequence swiftSequence = (SwiftSequence)dataField;
                generate( properties, swiftSequence.getSectionFormat());                
            }
            else if( dataField instanceof SwiftField )
            {
                SwiftField swiftField = (SwiftField)dataField;
                SwiftFieldInstance swiftFieldInstance = swiftField.getSwiftFieldInstance();
                
                String tag = swiftFieldInstance.getSwiftFieldDef().getTag();
                
                // A generic field yields one entry per qualifier per allowed option, using the
                // qualifier's description. Other fields yield one entry per option, using the
                // option description.
                if( swiftField.isGeneric() )
                {                    
                    DataFormat sectionFormat = swiftField.getSectionFormat();
                    
                    for( int qf=0; qf < sectionFormat.getFieldCount(); qf++ )
                    {
                        // Every field in a generic field's section is cast to
                        // `SwiftQualifierField`; any other type throws `ClassCastException`.
                        SwiftQualifierField swiftQualifierField = (SwiftQualifierField)sectionFormat.getField( qf );
                        SwiftFieldQualifierDef swiftFieldQualifierDef = swiftQualifierField.getSwiftFieldQualifier();
                        String qualifierCode = swiftFieldQualifierDef.getQualifier();
                        String qualifierDescription = swiftFieldQualifierDef.getDescription();
                        
                        String[] options = swiftFieldQualifierDef.getOptions();
                        for( int o=0; o < options.length; o++ )
                        {
                            String option = options[o];
                        
                            write( properties, tag, option, qualifierCode, qualifierDescription, swiftField );
                        }
                    }
                }
                else
                {
                    SwiftFieldDef swiftFieldDef = swiftFieldInstance.getSwiftFieldDef();
                    
                    for( int o=0; o < swiftFieldDef.getOptionCount(); o++ )
                    {
                        SwiftFieldOptionDef swiftFieldOption = swiftFieldDef.getOption( o );
                        write( properties, tag, swiftFieldOption.getOption(), swiftFieldOption.getDescription(), swiftField );
                    }                
                }
            }
        }        
    }
    
    private void write( Map properties, String tag, String option, String desc, SwiftField swiftField )
    {
        // Tag 20 with option C gives key `20C`.
        String key = tag + option;
        // Trimming before the duplicate check keeps whitespace-only differences from being
        // reported.
        desc = desc.trim();
        
        if( checkExisting( properties, key, desc, swiftField )) {
            return;
        }
        
        properties.put( key, desc );
    }
    
    private void write( Map properties, String tag, String option, String qual, String desc, SwiftField swiftField )
    {
        // Tag 20, option C and qualifier QUAL give key `20C.QUAL`.
        String key = tag + option + ( "." + qual );
        desc = desc.trim();
        if( checkExisting( properties, key, desc, swiftField )) {
            return;
        }
        
        properties.put( key, desc );
    }
    
    /**
     * Returns true when the key already exists, which makes callers skip the put so the first
     * description wins. A differing description is printed with the field's qualified name, but
     * the earlier text is still kept.
     */
    private boolean checkExisting( Map properties, String key, String desc, SwiftField sf )
    {
        String oldDesc = (String)properties.get( key );
        if( oldDesc != null )
        {
            if( !oldDesc.equals( desc )) {
                System.out.println( "[" + sf.getQualifiedName() + "]" + key + ":" + oldDesc + "!=" + desc );
            }                
        
            return true;
        }
        
        return false;
    }
}
