/*
 * Command-line tool that opens a cartridge and prints its internal messages as a text tree, with
 * each message's external input and output formats beneath it. Entries in getInputOutputFormats
 * that are not ExternalMessage instances are skipped.
 */
package com.ixnodor.transform.design.utils;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InputFormat;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.composer.FormatLoader;
import com.ixnodor.transform.design.ui.ConsoleCartridge;

import java.util.List;

/**
  A utility class that prints the internal messages of a cartridge
  and their input/output formats as a tree.
*/
public class DumpMessage extends ConsoleCartridge {
    
    static void showOptions() {
        System.out.println("Syntax :"); // NOI18N
        System.out.println("  dumpmessages cartridge");
        System.out.println("Examples :");
        System.out.println(" export MyCar.car");
    }

    /**
     * Only args[0] is used as the cartridge file name; extra arguments are ignored.
     */
    public int main( String[] args ) throws Exception {
        if (args.length < 1 ) {
            showOptions();
            return -1;
        }


        TestBench.initTestBench();


        String cartrigeFileName = args[0];
        
        FormatLoader loader = new FormatLoader(getComposer());

        // The loader returns the opened cartridge directly, and its name is printed as the root of
        // the tree.
        Cartridge cartrige = loader.openCartridge(cartrigeFileName);

        List messages = cartrige.getInternalMessages();
        System.out.println();

        System.out.println(cartrige.getName());
        for (int i=0; i<messages.size(); i++) {
            InternalMessage msg = (InternalMessage)messages.get(i);
            System.out.println("   |");
            System.out.print("   |--");
            System.out.println(msg.getName());
            List formats = msg.getInputOutputFormats();
            for (int j=0; j<formats.size(); j++) {
                IDesignElement formatElm = (IDesignElement)formats.get(j);
                if ( formatElm instanceof ExternalMessage) {
                    ExternalMessage format = (ExternalMessage)formatElm;
                    // No sibling follows the last message, so its formats lose the leading bar.
                    // With messages A and B, A's formats print under "   |  |--" and B's under "
                    // |--".
                    if ( i==messages.size()-1) {
                        System.out.println("      |");
                        System.out.print("      |--");
                    } else {
                        System.out.println("   |  |");
                        System.out.print("   |  |--");
                    }
                    // Any ExternalMessage that is not an InputFormat is labelled Output, and the
                    // line shows the rule name followed by the label, such as "R [Input]".
                    String type = format instanceof InputFormat?"Input":"Output";
                    System.out.println(format.getRuleName()+" ["+type+"]");
                }
            }
        }
        System.out.println();
        return 0;
    }
    
}
