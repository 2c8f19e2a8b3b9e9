/*
 * Profiles repeated test runs: a call listener attached to the server feeds a Profiler while the
 * tester runs profileCount times, after which the listener is removed and the consolidated profile
 * is written to out.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.VolanteServerFactory;
import com.ixnodor.transform.runtime.simple.SimpleServer;
import com.ixnodor.transform.runtime.simple.profiler.Profiler;
import com.ixnodor.transform.runtime.simple.profiler.ProfilingCallListener;

import java.io.IOException;
import java.io.PrintStream;

import javax.naming.NamingException;

public class ProfilerTester {
            
    public static void simpleServerProfiling(Tester tester, int profileCount, PrintStream out) throws NamingException, TransformException, IOException {
        // The cast requires the factory to return a SimpleServer; any other server type fails here
        // with ClassCastException.
        SimpleServer simpleServer = (SimpleServer) VolanteServerFactory.getInstance();
        Profiler profiler = new Profiler();
        ProfilingCallListener profilingCallListener = new ProfilingCallListener(profiler);
        simpleServer.addCallListener(profilingCallListener);
        System.currentTimeMillis();
        // Garbage is collected twice before the loop and again on runs 0, 20, 40 and so on.
        System.gc();
        System.gc();                        
        for (int i = 0; i < profileCount; i++) {
            tester.simpleTestingCaptureOutput();
            if (i % 20 == 0) System.gc();                         
        }                            
        // Detached before consolidation so the profile covers only the looped runs.
        simpleServer.removeCallListener(profilingCallListener);
        profiler.consolidate();
        profiler.dump(out);
    }	        
    
}
