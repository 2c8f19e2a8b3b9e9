/*
 * Loads a per-application properties file into JVM system properties. The file is
 * bin/<key>.properties under the home directory that HomeUtils resolves for the key. Every entry
 * except <key>.user.home is copied as is. That one entry is resolved to a canonical absolute path
 * and applied only when no such system property already exists. Read errors are printed and
 * otherwise ignored.
 */
package com.ixnodor.transform.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public class ApplicationProps {

    public static void readApplicationProperties(String key) {
        String homeDir = HomeUtils.getHome(key);
        if (homeDir == null) {
            return;
        }

        String userHomeKey = key + ".user.home";
        // Captured before any property is set, so a value already present as a system property
        // wins over the file.
        String systemUserHomeDir = System.getProperty(userHomeKey);

        try {
            Properties props = readApplicationPropertiesImpl(homeDir, key);
            if (props != null) {
                for (Map.Entry<Object, Object> objectEntry : props.entrySet()) {
                    @SuppressWarnings("rawtypes")
                    Map.Entry entry = objectEntry;
                    String entryKey = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    // The user home entry is skipped here because it needs the path resolution
                    // below.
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

    private static Properties readApplicationPropertiesImpl(String homeDir, String key) throws IOException {

        File file = new File(homeDir, IOUtil.fixPath("bin/" + key + ".properties"));
        if (file.exists()) {
            Properties props = new Properties();
            try (BufferedReader reader = new BufferedReader(new FileReader(file)))
            {
	            String line;
	            while ((line = reader.readLine()) != null) {
	                // Only lines that start with '#' at the very first column count as comments;
	                // leading spaces defeat the check.
	                if (line.startsWith("#") || StringUtils.isEmpty(line)) {
	                    continue;
	                }
	                // String.split drops trailing empty parts, so 'a=' gives one part and 'a=b=c'
	                // gives three; the length check skips both.
	                String[] split = line.split("=");
	                if (split.length == 2) {
	                    String propKey = split[0].trim();
	                    String propValue = split[1].trim();

	                    propValue = StringUtils.replaceSystemPropertyInString(propValue);
	                    // Only earlier lines of the same file are in props at this point, so a
	                    // value can refer to properties defined above it but not below.
	                    propValue = StringUtils.replacePropertyInString(propValue, props);

	                    props.setProperty(propKey, propValue);
	                }
	            }
            }
            return props;
        }
        return null;
    }
}
