/*
 * Command-line tool that compares two cartridge files and writes their differences to an XML file.
 * main checks the argument count and the .car suffixes. openAndDiffCartridges then opens both
 * cartridges through the inherited console helpers and reports any failure on errorStream. Only
 * when both open does diffCartridges ask DiffUtility for the differences and hand them to
 * DiffWriter. The diff file name is optional and falls back to CartridgeDiff.xml.
 */
package com.ixnodor.transform.design.utils;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.composer.CartridgeHelper;
import com.ixnodor.transform.design.ui.ConsoleCartridge;
import com.ixnodor.transform.design.ui.diff.DiffUtility;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
    This takes care of creating an XML file with difference specified as records.
    The syntax is:
    diffcartridges cartridge1filename cartridge2filename [cartridgedifffilename]
*/
public class DiffCartridges extends ConsoleCartridge{

    /**
     * Used only for debug output of caught exceptions.
     */
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.utils");

    public int main(String[] args) {
        if (args.length < 2) {
            showSyntax();
            return -1;
        }

        String cartridgeFile1 = args[0];
        String cartridgeFile2 = args[1];
        String diffFile = null;
        // The third argument is used only when exactly three are given; with four or more,
        // diffFile stays null and the default name applies later. Both file names must end in
        // ".car", compared case-sensitively.
        if (args.length == 3)
            diffFile = args[2];
        
        // To check whether a valid Cartridge File otherwise we exit
        if (cartridgeFile1.endsWith(".car") && cartridgeFile2.endsWith(".car"))
            openAndDiffCartridges(cartridgeFile1, cartridgeFile2, diffFile);
        else {
            System.out.println("Invalid File(s)");
            System.out.println("One Or both of the files specified for diff process is not a cartridge file\n");
            showSyntax();
            return -1;
        }
        return 0;
    }

    /**
        Opens both cartridges and writes their differences to the diff file.
    */
    public boolean openAndDiffCartridges(String cartFile1, String cartFile2, String diffFile) {
        // The first cartridge is read from getCartridge before the second openCartridge call and
        // the second after it. An open that returns false is turned into an Exception so that it
        // reaches the generic catch below.
        Cartridge condition1Cart = null, condition2Cart = null;
        try {
            createSerializationContext();

            new CartridgeHelper(cartridgeDesigner.getDesigner());
            if (!openCartridge(cartFile1)) {
                throw new Exception ("Error opening cartridge "+cartFile1);
            }

            condition1Cart = getCartridge();
            if (!openCartridge(cartFile2)) {
                throw new Exception ("Error opening cartridge "+cartFile2);
            }

            condition2Cart = getCartridge();

        } catch (FileNotFoundException e){
            // FileNotFoundException is caught before its parent IOException so that a missing file
            // gets its own message. Every failure path returns false and skips the diff.
            errorStream.println("Error opening one of both of the cartridge file(s) "
                                  + cartFile1 + " or " + cartFile2 + ". File not found");
            log.debug("Stack Trace" + e);
            return false;

        } catch (IOException e){
            errorStream.println("Error opening one of both of the cartridge file(s) "
                                  + cartFile1 + " or " + cartFile2 + ".\n" + e.getMessage());
            log.debug("Stack Trace" + e);
            return false;
            
        } catch (Exception e){
            // This catch also receives the Exception thrown for a failed open, and prints its
            // stack trace before the message.
            e.printStackTrace();
            errorStream.println("Error opening one of both of the cartridge file(s) "
                                 + cartFile1 + " or " + cartFile2 + ". The cartridge format may not be compatible.\n"
                                 + e.getMessage());
            log.debug("Stack Trace" + e);
            return false;
        }
        
        diffCartridges(condition1Cart, condition2Cart, diffFile);
        return true;
    }
    
    /**
        Queries the Difference Engine To get the differences among two cartridges
    */
    private void diffCartridges(Cartridge cart1, Cartridge cart2, String diffFile) {

        IApplication application = designerComponent.getApplication();
        DiffUtility diffUtility = new DiffUtility();
        diffUtility.setApplication(application, null);

        // getDiffs returns the list that DiffWriter casts, element by element, to DiffMessage.
        List diffList = diffUtility.diffElements(cart1, cart2).getDiffs();
        if (diffFile == null)
            diffFile = "CartridgeDiff.xml";
        DiffWriter dWriter = new DiffWriter();

        // A write failure is only reported on errorStream and not rethrown, so
        // openAndDiffCartridges still returns true. A relative name such as the default
        // CartridgeDiff.xml resolves against the working directory.
        try{
            dWriter.writeDiffs(diffList, diffFile);
        } catch(IOException e){
            errorStream.println("Error writing cartridge differences \n" + e.getMessage());
        }
        
    }

    /**
     * Ends the process with System.exit(0) after printing, so callers never reach their own return
     * when this runs.
     */
    void showSyntax() {
        System.out.println("Syntax:");
        System.out.println("    diffcartridges cartridge1filename cartridge2filename [cartridgedifffilename]");
        System.out.println();
        System.out.println("Examples:");
        System.out.println("    diffcartridges C:\\MyCarts\\MyCart.car C:\\MyCarts\\MyCart1.car");
        System.out.println("    diffcartridges C:\\MyCarts\\MyCart.car C:\\MyCarts\\MyCart1.car C:\\MyCarts\\CartridgeDiff.xml");
        System.exit(0);
    }

}
