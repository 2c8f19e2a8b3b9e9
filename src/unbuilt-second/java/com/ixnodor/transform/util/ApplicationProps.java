/*
 * Copies the entries of <home>/bin/<identity>.properties into system properties, except the
 * <identity>.user.home key. That key is set only when no such system property exists, and only
 * after its value is resolved against the home directory and canonicalized.
 */
package com.ixnodor.transform.util;

import com.ixnodor.transform.io.SafeFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public class ApplicationProps {

    /**
     * Reads the application property file based on the application identity.
     * The file must be present in the bin directory of the home directory with
     * the name &lt;applicationIdentity&gt;.properties.
     */
    public static void readApplicationProperties(String applicationIdentity) {
        String homeDir = HomeUtils.getHome(applicationIdentity);
        // Without a home directory there is no file to locate, so nothing is set.
        if (homeDir == null) {
            return;
        }

        String userHomeKey = applicationIdentity + ".user.home";
        // Captured before anything is applied so that a user home already set, e.g. on the command
        // line, wins over the file.
        String systemUserHomeDir = System.getProperty(userHomeKey);
        Properties props;
        try {
            props = readApplicationPropertiesImpl(homeDir, applicationIdentity);
            if (props != null) {
                for (Map.Entry<Object, Object> propEntry :props.entrySet()) {
                    Map.Entry entry = propEntry;
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    if (!key.equals(userHomeKey)) {
                        System.setProperty(key, value);
                    }
                }
                if (systemUserHomeDir == null) {
                    String userHome = props.getProperty(userHomeKey);
                    if (userHome != null) {
                        userHome = StringUtils.replaceSystemPropertyInString(userHome);
                        userHome = IOUtil.fixPath(userHome);
                        // A relative value such as "users" is resolved against the home directory.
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

    
    private static Properties readApplicationPropertiesImpl(
            String homeDir, String applicationIdentity) throws IOException {
        File file = new SafeFile(homeDir, IOUtil.fixPath("bin/"+applicationIdentity+".properties"));
        if (file.exists()) {
            Properties props = new Properties();
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // A comment must have '#' in the first column; an indented '#' line is parsed
                    // like any other.
                    if (line.startsWith("#") || StringUtils.isEmpty(line)) {
                        continue;
                    }
                    // Only lines that split into exactly two parts count. "a=b=c" gives three
                    // parts and "key=" gives one, since split drops trailing empty strings, so
                    // both are skipped silently.
                    String[] split = line.split("=");
                    if (split.length == 2) {
                        String key = split[0].trim();
                        String value = split[1].trim();
                        value = StringUtils.replaceSystemPropertyInString(value);
                        // props holds only the lines already read, so only keys defined above this
                        // one are available from it.
                        value = StringUtils.replacePropertyInString(value, props);
                        props.setProperty(key, value);
                    }
                }
            }
            return props;
        }
        // Null for a missing file, which the caller treats as nothing to apply.
        return null;
    }

}
