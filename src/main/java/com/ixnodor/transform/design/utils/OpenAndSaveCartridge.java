/*
 * Opens each given cartridge and saves it back to the same file without validating it. An argument
 * not ending in .car is treated as a directory and searched recursively, and every cartridge found
 * is processed in turn. A failure on one cartridge is reported by openAndPerform and does not stop
 * the rest.
 */
package com.ixnodor.transform.design.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class opens a cartridge file, or all cartridge files in a directory.
 * 
 */

public class OpenAndSaveCartridge extends OpenCartridge {

    public int main(String args[]) {
        if(args.length<=0) {
            showSyntax();
            return -1;
        }
        String path = args[0];
        // The check is case-sensitive, so a name ending in .CAR is treated as a directory.
        if(!path.endsWith(".car")) {
            List cartridges = new ArrayList();
            getAllCartridges(path,cartridges);
            for(int i=0;i<cartridges.size();i++) {
                path = (String) cartridges.get(i);
                System.out.println("Opening " +path);
                openAndPerform(path,false,true);    
            }
            return 0;
        }
        openAndPerform(path,false,true);
        return 0;
    }

}
