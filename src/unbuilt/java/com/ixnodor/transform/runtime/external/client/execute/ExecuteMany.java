/*
 * Runs the same command line again and again on one Execute instance: once at start, then once for
 * each line read from standard input, until input ends. The text of each line is ignored.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ExecuteMany {
   public static void main(String[] args) throws IOException {
      BufferedReader inputStream =
         new BufferedReader(new InputStreamReader(System.in));
      Execute execute = new Execute();
      execute.runCommandLine(args);
      while (true) {
         // Stop at end of input instead of re-running endlessly
         if (inputStream.readLine() == null) {
            break;
         }
         execute.runCommandLine(args);
      }
   }
}
