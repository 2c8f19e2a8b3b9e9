/*
 * Shared base for the cartridge tools. openAndPerform opens one cartridge file, optionally
 * validates it and optionally saves it back in place, turning each failure into a message on
 * errorStream and a false result. getAllCartridges gathers .car files under a directory tree for
 * the subclasses that accept a folder.
 */
package com.ixnodor.transform.design.utils;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.composer.CartridgeHelper;
import com.ixnodor.transform.design.composer.CartridgeSerializationContextImpl;
import com.ixnodor.transform.design.ui.ConsoleCartridge;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * This class opens a cartridge file, or all cartridge files in a directory.
 * 
 */

public abstract class OpenCartridge extends ConsoleCartridge {
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.utils");
	
    /**
     * Returns true only when opening and every requested step succeed. A false from openCartridge
     * is thrown as a generic Exception, so the last catch reports it as a possible format
     * incompatibility. A failed validation returns false at once and skips the save.
     */
    public boolean openAndPerform(String path,boolean validate,boolean save) {
        boolean result=true;
        try {
            boolean result2 = openCartridge(path);
            if(!result2) throw new Exception("Error opening cartridge " +path);
            Cartridge cartridge = getCartridge();
            if (validate) {
                if(validateCartridge()!=0) return false;
            }
            if (save) {
                CartridgeSerializationContextImpl ctx=createSerializationContext(path,cartridge);
                final String encoding = "xml";
                // Source and target are both path, so the file is overwritten in xml encoding.
                new CartridgeHelper(cartridgeDesigner.getDesigner()).saveCartridgeFile(cartridge, path, path, ctx, encoding);
            }
        } catch (FileNotFoundException e) {
            errorStream.println("Error opening cartridge file "+path+". File not found");  	
            log.debug("Stack Trace"+e);
            result=false;
        } catch (IOException e) {
            errorStream.println("Error opening cartridge file "+path+"\n"+e.getMessage());  	
            log.debug("Stack Trace"+e);
            result=false;
        } catch (Exception e) {
            e.printStackTrace();
            errorStream.println("Error opening cartridge file. The cartridge format may not be compatible.\n"+e.getMessage());  	
            log.debug("Stack Trace"+e);
            result=false;
        }
        return result;
    }

    void showSyntax() {
        System.out.println("Syntax:");
        System.out.println("    openandsave cartridgefilename");
        System.out.println();
        System.out.println("Examples:");
        System.out.println("    openandsave C:\\MyCarts\\MyCart.car");
        // Ends the JVM with status 0 once the text is printed.
        System.exit(0);

    }

    /**
     * Gets all the cartridge files from a directory (including sub-dirs).
     */ 
    static void getAllCartridges(String path,List result) {
        // listFiles returns null when path is not a readable directory, which ends this branch
        // with nothing added.
        File f = new File(path);
        File[] files = f.listFiles();
        if(files==null) {
            return;
        }
        for(int i=0;i<files.length;i++) {
            File element = files[i];
            if(element.isDirectory()) {
                getAllCartridges(element.getAbsolutePath(),result);
            }
            else {
                String filePath=element.getAbsolutePath();
                // Matching is case-sensitive. Absolute paths are added in the order listFiles
                // gives, and that order is not specified.
                if(filePath.endsWith(".car")) {
                    result.add(filePath);
                }
            }
        }
    }
                
    
    
}
