/*
 * Implements RegExp with java.util.regex. The constructor translates the pattern with
 * RegexTranslator and compiles it. A compiled Pattern is reused from a static cache keyed by the
 * untranslated string, as long as its weak reference has not been cleared.
 */
package com.ixnodor.transform.util.regex;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JDKRegExp implements RegExp {

    private String patternStr;
    Object pattern;
    public JDKRegExp(String pattern) {
        this.patternStr = pattern;
        compile(pattern);
    }
    // Shared cache of compiled patterns, held through weak references
    static Map patternMap = new Hashtable();
    /**
     * If compiling fails, the error is logged and pattern stays null, so matches then accepts
     * every value.
     */
    private void compile(String pattern) {
        try{
            WeakReference weakref = (WeakReference) patternMap.get(pattern);
            if ( weakref != null ) this.pattern = weakref.get();
            if ( this.pattern == null ) {
                this.pattern = Pattern.compile( translatePattern( pattern ) );
                patternMap.put( pattern, new WeakReference(this.pattern));
            }
        }catch (Exception e){
            runtimeLog.error( "Illegal Regex " + pattern,e );
        }
    }
    /**
     * On a syntax exception the input is returned unchanged and compiled as it stands.
     */
    private String translatePattern(String pattern) {
        try{
            pattern = RegexTranslator.translate( pattern, false );
        }
        catch (RegexTranslator.RegexSyntaxException e){
        }
        return pattern;
    }

    @Override
    public boolean matches( String value) {
        // matches() requires the whole value to fit the pattern, not just a part of it.
        if ( pattern != null ) {
            Matcher macher = ((Pattern)pattern).matcher(value);
            return macher.matches();
        }else return true;
    }

}
