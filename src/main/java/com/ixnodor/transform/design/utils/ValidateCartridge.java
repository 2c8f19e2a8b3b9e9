/*
 * Validates each given cartridge without saving it. An argument not ending in .car is treated as a
 * directory and searched recursively, and every cartridge found is checked. Results of
 * openAndPerform are not collected, so main returns 0 once all cartridges have been processed.
 */
package com.ixnodor.transform.design.utils;

import java.util.ArrayList;
import java.util.List;

/* 
 * This class validates a cartridge file, or all cartridge files in a directory.
 * 
 */

public class ValidateCartridge extends OpenCartridge {

    public int main(String args[]) {
        if(args.length<=0) {
            showSyntax();
            return -1;
        }
        String path = args[0];
        if(!path.endsWith(".car")) {
            List cartridges = new ArrayList();
            getAllCartridges(path,cartridges);
            for(int i=0;i<cartridges.size();i++) {
                path = (String) cartridges.get(i);
                System.out.println("Opening " +path);
                openAndPerform(path,true,false);    
            }
            return 0;
        }
        openAndPerform(path,true,false);
        return 0;
    }

}
