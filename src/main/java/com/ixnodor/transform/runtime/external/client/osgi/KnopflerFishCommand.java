/*
 * Adapts vexec to the Knopflerfish console's command group API. The constructor names the group
 * "vexec", the two help methods supply usage text, and execute runs a fresh Execute whose output
 * goes to the session's writer.
 */
package com.ixnodor.transform.runtime.external.client.osgi;

import com.ixnodor.transform.runtime.external.client.execute.Execute;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.ArrayUtils;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;

import org.knopflerfish.service.console.CommandGroupAdapter;
import org.knopflerfish.service.console.Session;

public class KnopflerFishCommand extends CommandGroupAdapter
{
    public KnopflerFishCommand()
    {
        super("vexec","Contoso Console Execute");
    }
    
    public String getShortHelp()
    {
        return  "vexec  [options] name inputparam1 inputparam2 .... ";
    }

    public String getLongHelp() {
        return  "Utility to execute message flows, messages and " +
                "message mappings defined in your cartridge.\n" +
                "vexec  [options] name inputparam1 inputparam2 .... ";
    }
    
    /**
     * Returns 0 when runCommandLine reports success and -1 when it reports failure; an exception
     * is logged to the runtime log and 0 is returned.
     */
    public int execute(String[] args, Reader in, PrintWriter out,Session session)
    {
        try
        {
            Execute execute=new Execute();
            // Drops a leading "vexec" token in any case, so args {"vexec","flow","a"} reach
            // Execute as {"flow","a"}.
            if (args.length > 0 && args[0].equalsIgnoreCase("vexec"))
            {
                args = (String[])ArrayUtils.remove(args, 0);
            }
            // Wrapping the console writer as a PrintStream makes Execute's output appear in the
            // session.
            execute.setOutputStream(new PrintStream(new WriterOutputStream(out)));
            boolean ret=execute.runCommandLine(args);
            return ret ? 0 : -1;
        }
        catch (Exception e)
        {
            LogFactory.getRuntimeLog().error(e.getMessage(),e);
            return 0;
        }
    }
}
