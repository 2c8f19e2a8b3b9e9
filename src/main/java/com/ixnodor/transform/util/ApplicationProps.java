/*
 * Loads bin/<key>.properties from the home directory that HomeUtils reports for key and copies its
 * entries into system properties. The <key>.user.home entry is handled apart: it is not copied as
 * read. It is applied only when no such system property exists yet, after placeholder
 * substitution, path fixing and resolution against the home directory. Read errors are printed,
 * not thrown.
 */
package com.ixnodor.transform.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class ApplicationProps {

    public static void readApplicationProperties(String key) {

        String homeDir = HomeUtils.getHome(key);

        if (homeDir == null) {
            return;
        }

        String userHomeKey = key + ".user.home";

        // Read before anything is set, so a value given at startup wins over the one in the file.
        String systemUserHomeDir = System.getProperty(userHomeKey);

        try {
            Properties props = readApplicationPropertiesImpl(homeDir, key);

            if (props != null) {
                for (Iterator iterator = props.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    String entryKey = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    if (!entryKey.equals(userHomeKey)) {
                        System.setProperty(entryKey, value);
                    }
                }

                if (systemUserHomeDir == null) {
                    String userHome = props.getProperty(userHomeKey);
                    if (userHome != null) {
                        userHome = StringUtils.replaceSystemPropertyInString(userHome);
                        userHome = IOUtil.fixPath(userHome);
                        userHome = IOUtil.getAbsolutePath(homeDir, userHome);
                        userHome = IOUtil.canonicalize(userHome);
                        System.setProperty(userHomeKey, userHome);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when the file is absent, which the caller treats as nothing to load.
     */
    private static Properties readApplicationPropertiesImpl(String homeDir, String key) throws IOException {

        File file = new File(homeDir, IOUtil.fixPath("bin/" + key + ".properties"));
        if (file.exists()) {
            Properties props = new Properties();

            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String line;
                while ((line = reader.readLine()) != null) {

                    // Only lines whose first character is "#" count as comments; an indented "#"
                    // line goes on to be parsed.
                    if (line.startsWith("#") || StringUtils.isEmpty(line)) {
                        continue;
                    }
                    String[] split = line.split("=");

                    // A line must split into exactly two pieces. "a=b=c" gives three and is
                    // dropped. "a=" gives one, because String.split discards trailing empty
                    // strings, so entries with empty values are dropped too.
                    if (split.length == 2) {
                        String propKey = split[0].trim();

                        String propValue = split[1].trim();
                        propValue = StringUtils.replaceSystemPropertyInString(propValue);
                        // props holds only the lines above this one, so a value can draw only on
                        // keys defined earlier in the file.
                        propValue = StringUtils.replacePropertyInString(propValue, props);

                        props.setProperty(propKey, propValue);
                    }
                }
            } finally {
                reader.close();
            }
            return props;
        }
        return null;
    }

}
