/*
 * Command-line tool that writes HTML documentation for one cartridge file. main takes a cartridge
 * path and an optional output directory. publishCartridge opens the cartridge through the
 * inherited ConsoleCartridge methods, creates the output directory, and has DesignElementHTML
 * write the pages with explorer, index and child generation switched on. The static initializer
 * runs CartridgeHTML.init once when the class loads, before any publishing. Failures are printed
 * to the inherited errorStream, and publishCartridge then returns false instead of throwing.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.composer.CartridgeSerializationContextImpl;
import com.ixnodor.transform.design.serial.html.CartridgeHTML;
import com.ixnodor.transform.design.serial.html.DesignElementHTML;
import com.ixnodor.transform.util.io.FileUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CartridgePublisher extends ConsoleCartridge {
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.utils");

    static {
        CartridgeHTML.init();
    }

    public CartridgePublisher() {
    }

    public boolean publishCartridge(String pathName, String outputDirectory) {
        try {
            CartridgeSerializationContextImpl cxt = createSerializationContext();

            // A failed open becomes an Exception caught by the last handler, so the user sees
            // "Error generating docs." followed by this message.
            boolean succ = openCartridge(pathName);
            if (!succ) {
                throw new Exception("Error generating docs for cartridge " + pathName);
            }

            Cartridge cat = getCartridge();
            // An empty output directory means a "docs" folder beside the cartridge file, for
            // example "/work/MyCart.car" gives "/work/docs".
            if (outputDirectory.equals("")) {
                outputDirectory = new File(pathName).getAbsoluteFile().getParent() + File.separator + "docs";
            }
            FileUtil.mkdirs(new File(outputDirectory));
            cxt.setProperty("generate.explorer", "true");
            cxt.setProperty("generate.index", "true");
            cxt.setProperty("generate.child", "true");
            DesignElementHTML.writeToDir(cat, outputDirectory, cxt);
            return true;
        } catch (FileNotFoundException e) {
            errorStream.println("Error opening cartridge file " + pathName + ". File not found");
            // Concatenation logs only the exception's toString, not its stack trace.
            log.debug("Stack Trace" + e);
            return false;
        } catch (IOException e) {
            errorStream.println("Error opening cartridge file " + pathName + "\n" + e.getMessage());
            log.debug("Stack Trace" + e);
            return false;
        } catch (Exception e) {
            errorStream.println("Error generating docs.\n" + e.getMessage());
            log.debug("Stack Trace" + e);
            return false;
        }
    }

    /**
     * Exits the JVM with status 0 after printing, so control never returns to main.
     */
    void showSyntax() {
        System.out.println("Syntax:");
        System.out.println("    cartridgepublisher cartridgefilename [outputdirectory]");
        System.out.println();
        System.out.println("Examples:");
        System.out.println("    cartridgepublisher C:\\MyCarts\\MyCart.car");
        System.out.println("    cartridgepublisher C:\\MyCarts\\MyCart.car C:\\MyCarts\\docs");
        System.exit(0);
    }

    /**
     * Being an instance method, this is not the JVM entry point; an instance must be created and
     * this method called with the arguments.
     */
    public int main(String[] args) {
        if (args.length <= 0) {
            showSyntax();
        }

        String cartName = args[0];
        String outputDirectory = "";
        // The second argument is used only when exactly two are given; with three or more the
        // default docs folder is used.
        if (args.length == 2) {
            outputDirectory = args[1];
        }

        publishCartridge(cartName, outputDirectory);

        // Returns 0 whether or not publishing succeeded.
        return 0;
    }
}
