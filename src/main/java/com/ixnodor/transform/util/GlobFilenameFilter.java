package com.ixnodor.transform.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts the files whose name matches a wildcard pattern, in which '*' stands for any run of
 * characters and '?' for any one character, for example "*.xml" or "test??.txt".
 */
public class GlobFilenameFilter implements FileFilter, FilenameFilter {

    private final Pattern pattern;

    public GlobFilenameFilter(String glob) {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < glob.length(); i++) {
            char c = glob.charAt(i);
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        pattern = Pattern.compile(regex.toString());
    }

    public boolean accept(File dir, String name) {
        return pattern.matcher(name).matches();
    }

    public boolean accept(File file) {
        return accept(file.getParentFile(), file.getName());
    }
}
