package com.ixnodor.transform.design.utils;

import com.ixnodor.transform.design.ui.ConsoleCartridge;
import com.ixnodor.transform.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for DataFormatFlattener and DataFormatMapper class.
 * It can hold out the various options to be passed from user.
 */
public abstract class DataFormatChanger extends ConsoleCartridge {
     
    boolean createSectionsForHDT = false;
    boolean includeHeaderTrailer = true;
    boolean input = false;
    boolean useSimpleNaming = true;
     
    protected String version;
    protected String standard = "";
    Map options = new HashMap();

    /**
        the various options that are common to the flatterner or
        the mapper classes are included here.
     */
    int parseOption (String[] args, int k)
    {
        String arg = args[k];

        // k is moved past the flag first, so a flag that takes a value reads it at args[k] and
        // returns the index after it. A flag with no value returns k + 1.
        k++;

        if (arg.equals ("-input")) { // NOI18N
            input = true;
        }

        if (arg.equals ("-version")) { // NOI18N
            // A value-taking flag given as the last argument has no args[k] to read and throws
            // ArrayIndexOutOfBoundsException.
            version = args[k++];
        }

        if (arg.equals ("-standard")) { // NOI18N
            standard = args[k++];
        }

        if (arg.equals ("-output")) { // NOI18N
            input = false;
        }

        if (arg.equals ("-noheadertrailer")) { // NOI18N
            includeHeaderTrailer = false;
        }

        if (arg.equals ("-nested")) { // NOI18N
            createSectionsForHDT = true;
        }

        if (arg.equals ("-useSwiftNaming")) { // NOI18N
            useSimpleNaming = false;
        }

        // Each check runs on its own, so an unrecognised argument without '=' is skipped and only
        // moves k on by one. Both "-option depth=3" and "-depth=3" store depth -> 3.
        if (arg.equals ("-option") || isOption (arg)) { // NOI18N
            String optionName = null;

            if (arg.equals ("-option")) { // NOI18N
                optionName = args[k];

                k++;
            } else {
                optionName = arg.substring (1);
            }

            String[] elements = StringUtils.split (optionName, "="); // NOI18N

            options.put (elements[0], elements[1]);
        }

        return k;
    }
    
    /**
     * Only an argument that starts with '-' and contains '=' counts as an inline option. A bare
     * "-input" does not.
     */
    public static boolean isOption(String arg) {
        if (arg.startsWith("-") && arg.indexOf('=')!=-1)
            return true;
        return false;
    }
}
