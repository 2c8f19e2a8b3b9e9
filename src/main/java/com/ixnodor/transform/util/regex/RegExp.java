/*
 * Declares the matching contract and a shared "RegEx" log. The nested Factory always builds a
 * JDKRegExp; createRegExp does not read USE_JDK.
 */
package com.ixnodor.transform.util.regex;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

public interface RegExp{
    Log runtimeLog = LogFactory.getLog( "RegEx" );
    boolean matches(String value) ;

    public class Factory {
        static final boolean USE_JDK;
        static {
            String version = System.getProperty("java.version");
            USE_JDK =  version != null && !version.contains("1.3");
        }
        public static RegExp createRegExp(String pattern){
            return new JDKRegExp(pattern);
        }
    }
}
