/*
 * Accepts names that fully match one compiled regular expression, not just contain a match, in
 * both filter callbacks. The File form tests only the last path component, so parent directories
 * never affect the result. options takes Pattern flags such as Pattern.CASE_INSENSITIVE.
 */
package com.ixnodor.transform.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * A file filter that filters based on regular expression. The expression has to
 * be compliant with java.util.regex.Pattern
 */
public class RegexFilenameFilter implements FilenameFilter, FileFilter {
	Pattern _pattern;

	public RegexFilenameFilter(String regex) {
		setFilterExpression(regex);
	}

	public RegexFilenameFilter(String regex, int options) {
		setFilterExpression(regex, options);
	}

	public void setFilterExpression(String regex) {
		_pattern = Pattern.compile(regex);
	}

	public void setFilterExpression(String regex, int options) {
		_pattern = Pattern.compile(regex, options);
	}

	@Override
	public boolean accept(File dir, String filename) {
		return _pattern.matcher(filename).matches();
	}

	@Override
	public boolean accept(File pathname) {
		synchronized (_pattern) {
			return _pattern.matcher(pathname.getName()).matches();
		}
	}
}
