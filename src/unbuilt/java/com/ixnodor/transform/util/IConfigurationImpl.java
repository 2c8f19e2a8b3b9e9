/*
 * Keeps an INI-style configuration file. Entries before any [name] header belong to the default
 * section; later ones belong to named sections held in a synchronized map keyed by name. Files are
 * read and written as UTF-8, and lines starting with // or # are skipped on read. save writes the
 * default section, then each named section under its header in the map's iteration order. The
 * modified flag tracks section-level changes: it is set when sections are added or removed and
 * cleared after a load or a successful save.
 */
package com.ixnodor.transform.util;

import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.io.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Map;

public class IConfigurationImpl implements IConfiguration {
    private static final String DEFAULT_SECTION_NAME = "DEFAULT";
    /**
     * Reading calls createSection, which sets this flag, so the loaders clear it after reading.
     */
    boolean modified = false;

    private static final String FILE_ENCODING="utf-8";

    private String fileName;
    private ISectionImpl defaultSection;

    public IConfigurationImpl( String fileName ) throws IOException {
        // A file that does not exist yet gives an empty configuration bound to that name, so a
        // later save creates it.
        this(fileName, !new File(fileName).exists());
    }

    public IConfigurationImpl( String fileName, boolean createNew )
            throws IOException {

        if ( createNew ) {
            createNewConfig( fileName );
        } else {
            openConfigFile( fileName );
        }
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified( boolean value ) {
        modified = value;
    }

    /**
     * removeAllSections marks the object modified, so the flag is reset at the end.
     */
    private void createNewConfig( String fileName ) {
        this.fileName = fileName;
        removeAllSections();

        defaultSection = new ISectionImpl(DEFAULT_SECTION_NAME, this);

        modified = false;
    }

    private void openConfigFile( String fileName ) throws IOException {
        removeAllSections();
        this.fileName = fileName;
        SafeFile.doFileCheck(fileName);
        try(FileInputStream fs = new FileInputStream(fileName)) {
            try(BufferedReader reader = new BufferedReader(new InputStreamReader(fs, FILE_ENCODING))) {
                read( reader );
                modified = false;
            }
        }
    }

    public ISection getDefaultSection() {
        return defaultSection;
    }

    /**
     * The default section is left alone; its keys survive.
     */
    public synchronized void removeAllSections() {
        sections.clear();
        modified = true;
    }


    /**
     * The new name is kept even when saving fails.
     */
    public boolean saveAs( String fileName ) {

        this.fileName = fileName;
        return save();
    }


    public synchronized boolean save() {

            if( fileName != null) {
                try{
                    SafeFile.doFileCheck(fileName);
                    try {
                        try(FileOutputStream fs = new FileOutputStream(fileName)) {
                            PrintWriter ps = new PrintWriter(new OutputStreamWriter(fs, FILE_ENCODING));
                            defaultSection.write( ps );

                            // Iterating a synchronized map's entry set needs the map's own lock;
                            // without it, a concurrent put could break the loop.
                            synchronized (sections) {
                            for (Object o : sections.entrySet()) {
                                Map.Entry entry = (Map.Entry) o;
                                String secName = (String) entry.getKey();
                                ISectionImpl sec = (ISectionImpl) entry.getValue();
                                ps.println();
                                ps.println("[" + secName + "]");
                                sec.write(ps);
                            }
                            }
                            ps.flush();
                            // PrintWriter swallows write errors, so checkError is the only way to
                            // see them here.
                            if (ps.checkError()) {
                                throw new IOException("Error writing " + fileName);
                            }
                        }
                    } finally {
                        // Runs whether or not the write succeeded.
                        FileUtil.elevateFileUserPermission(fileName);
                    }
                } catch (IOException e) {
                    // On failure the modified flag keeps its previous value.
                    return false;
            }

            modified = false;
        } else {
            return false;
        }

        return true;
    }

    synchronized private void read( BufferedReader reader ) throws IOException {
        // Each read starts with a fresh default section.
        defaultSection = new ISectionImpl(DEFAULT_SECTION_NAME, this);

        ISectionImpl currentSection = defaultSection;
        String line;
        while ( ( line = reader.readLine() ) != null ) {
            line = line.trim();

            int position = line.indexOf( "//" );
            if ( position == 0 ) {
                continue;
            }

            position = line.indexOf( "#" );
            if ( position == 0 ) {
                continue;
            }


            // "[net]" opens section "net" and any text after ']' is ignored; a line like "[net"
            // with no ']' is dropped.
            int startBracPos = line.indexOf( '[' );
            if ( startBracPos == 0 ) {
                int closeBracPos = line.indexOf( ']' );
                if ( closeBracPos != -1 ) {
                    String secName = line.substring( startBracPos + 1,
                            closeBracPos );
                    // A repeated header replaces the earlier section of that name in the map, and
                    // the earlier section's entries are lost.
                    currentSection = createSection(secName);
                }
                continue;
            }


            int pos = line.indexOf( '=' );
            if ( pos != -1 ) {
                // Splits at the first '=', so "a=b=c" gives key "a" and value "b=c".
                String key = line.substring( 0, pos );
                String value = line.substring( pos + 1, line.length() );
                key = key.trim();
                value = value.trim();
                addKeyValue(currentSection, key, value);
            } else if (!line.equals("")) {
                // A line without '=' is a key with an empty value.
                addKeyValue(currentSection, line.trim(), "");
            }

        }
    }

    private ISectionImpl createSection(String sectionName) {
        ISectionImpl sec = new ISectionImpl(sectionName, this);
        sections.put(sectionName, sec);
        modified = true;
        return sec;
    }

    private void addKeyValue( ISectionImpl sec, String key, String val ) {
        sec.addKeyValue( key, val );
    }

    /**
     * Null when building the configuration throws IOException.
     */
    public static IConfigurationImpl createNew( String fileName ) {
        try {
            return new IConfigurationImpl( fileName, true);
        } catch (IOException ie) {
            return null;
        }
    }

    /**
     * Null when the file cannot be read.
     */
    public static IConfigurationImpl open( String fileName ) {
        try {
            return new IConfigurationImpl( fileName,false);
        } catch (IOException ie) {
            return null;
        }
    }

    /**
     * A missing section is created and registered, which marks the configuration modified.
     */
    public ISection getSection( String sectionName ) {
        ISection sec = findSection( sectionName );
        if ( sec == null ) {
            sec = createSection(sectionName);
        }
        return sec;
    }

    public ISection findSection( String sectionName ) {
        ISectionImpl sec = (ISectionImpl) sections.get(sectionName);
        return  sec;
    }

    public boolean removeSection( String sectionName ) {
        Object sec = sections.remove(sectionName);
        if (sec != null) {
            modified = true;
        }
        return sec != null;
    }

    public boolean flush() {
        return save();
    }


    /**
     * Field initializers run before the constructor body, so the map exists when the constructors
     * call removeAllSections.
     */
    private Map sections = Collections.synchronizedMap(new SequencedHashMap());



}
