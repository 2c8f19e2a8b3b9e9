/*
 * Runs a deployed message flow, message or message mapping from command-line options or simulator
 * calls. consumeOptions stores each recognised option in instance fields and returns the remaining
 * arguments. run then asks getEntityTester for a Tester and copies those fields onto it before
 * starting it. runCommandLine picks the lookup name (given, or found with -auto), expands
 * directory arguments and writes to a console output. runSimulator returns a result map instead.
 * Fields are never reset, so options from earlier calls on the same instance stay in force.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.FileInputOutputMessage;
import com.ixnodor.transform.runtime.FileInputSource;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.NullSecurityManager;
import com.ixnodor.transform.runtime.vm.debugger.impl.ConsoleDebugger;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.LoggingUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

/**
 * Utility to execute message flows, messages and message mappings defined in your cartridge.
 */
public class Execute {

   /**
    * Bit flags combined into action; "-p -w" gives 0x05, which parses and writes but does not
    * validate.
    */
   public static final int PARSE_OPT    = 0x01;
   public static final int VALIDATE_OPT = 0x02;
   public static final int WRITE_OPT    = 0x04;

   /**
    * Stream for the help text and for the command-line output passed to the tester.
    */
   private PrintStream OUT = System.out;

   /**
    * Set by any option starting with "-perf"; passed to the tester as performance-testing mode.
    */
   private boolean pref;

   private boolean nowarmup;
   private boolean noprerun;

   /**
    * Loop count for -perf, replaced by the number after the colon in "-perf:N".
    */
   private int _loopCount = 10000;
   /**
    * Stays 1 unless a -threads option is given; "-threads" alone gives 5.
    */
   private int nthread = 1;

   /**
    * Bitmask of the *_OPT flags; consumeOptions turns 0 into all three flags before returning.
    */
   private int action = 0; // 0 = all

   // When set to true the program will automatically locate the message flow
   // or message to execute.
   private boolean autoFindLookupName = false;

   /**
    * These three flags force the tester type and are checked in the order messageFlow, message,
    * mapping, skipping the deployed-name lookup.
    */
   private boolean messageFlow;
   private boolean mapping;
   private boolean message;

   // When false, the execution stops when an error occurs
   private boolean cascadeExceptions = true;

   /**
    * When set, run builds a single-stepping console debugger with event logging.
    */
   private boolean debug = false; // VM debugger

   // Verify the output
   private boolean verifyOutput = false;

   // Number of times the output is verified
   private int verifyCount = 1;

   /**
    * -save and -compare both set goldenFile, so when both are given the later one's file name is
    * used for both.
    */
   private boolean compare; // Compare output with a golden file

   private boolean save; // Save output to a golden file

   // Name of the golden file in case of Verify/Compare/Save
   private String goldenFile;

   // Ignore the output
   private boolean ignoreOutput;

   // Do message/message flow profiling
   private boolean profile;
   /**
    * Default for -profile, replaced by N in "-profile:N".
    */
   private int profileCount = 100;

   // Paused run mode
   private boolean pausedRun;

   // Encoding of the input arguments
   private String encoding;

   /**
    * Runs the command line
    */
   public static void main(String[] args) {
      // Exit status is 0 when runCommandLine returns true and -1 when it returns false.
      Execute execute = new Execute();
      boolean ret = execute.runCommandLine(args);
      if (ret) {
         System.exit(0);
      }
      else {
         System.exit(-1);
      }
   }

   /**
    * Returns false only when an exception or error escapes; printing the help text counts as
    * success.
    */
   public boolean runCommandLine(String[] args) {
      try {
         // Installed before logging and lookups, so it applies to everything the run does.
         System.setSecurityManager(new NullSecurityManager());
         LoggingUtil.enableLogging("log.xml");

         // With no arguments, only the help text is printed.
         if (args.length == 0) {
            showSyntax();
            return true;
         }

         // Every recognised option is removed here, so args now holds only the name and the entity
         // inputs.
         args = consumeOptions(args);
         String lookupName = null;
         String[] entityArgs = null;
         // Looks for a single deployed entity, trying flows, then messages, then mappings; with
         // two flows and one message, the message is chosen. In this mode every remaining argument
         // is an input.
         if (autoFindLookupName) {
            LookupContext lcxt = Tester.getLookupContext();
            String[] messageFlows = lcxt.getMessageFlows();
            String[] messages = lcxt.getMessages();
            String[] messageMappings = lcxt.getMessageMappings();
            if (messageFlows.length == 1) {
               lookupName = messageFlows[0];
            }
            else if (messages.length == 1) {
               lookupName = messages[0];
            }
            else if (messageMappings.length == 1) {
               lookupName = messageMappings[0];
            }
            else {
               OUT.println("Unable to locate entity to execute");
               showSyntax();
               return true;
            }
            entityArgs = args;
         }
         else {
            // The first non-option argument is the entity name. If options consumed everything,
            // args[0] throws, the catch below handles it, and the method returns false.
            lookupName = args[0];
            entityArgs = (String[]) ArrayUtils.removeFirst(args, 1);
         }

         // Directory arguments become their file lists before they are wrapped with the input
         // encoding.
         entityArgs = expandEntityArgs(entityArgs);
         CommandLineArguments commandLineArguments = new CommandLineArguments(entityArgs, encoding);

         CommandLineOutput output = new CommandLineOutput(OUT);
         run(lookupName, commandLineArguments, output);

         return true;
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      catch (Throwable e) {
         // Catches Errors as well, so main exits with -1 rather than with an uncaught throwable.
         e.printStackTrace();
      }
      return false;
   }

   public Map runSimulator(String lookupName, String[] options, Object[] args)
      throws TransformException, NamingException, IOException {
      // The return value is ignored, so any non-option strings in options are dropped; args
      // supplies the inputs.
      consumeOptions(options);
      SimulatorArguments simulatorArguments = new SimulatorArguments(args);
      SimulatorOutput output = new SimulatorOutput();
      run(lookupName, simulatorArguments, output);
      // The result map is built by SimulatorOutput while the tester runs.
      return output.getResult();
   }

   public void run(String lookupName, Arguments arguments, Output output)
      throws NamingException, IOException, TransformException {
      Tester tester = getEntityTester(lookupName, arguments);
      // Null means no forcing flag was set and the name is not deployed under any kind.
      if (tester == null) {
         throw new NamingException("Name not found " + lookupName);
      }

      // Every option field is copied onto the tester here, so a new option needs a field, a branch
      // in consumeOptions and a setter call.
      tester.setOutput(output);
      tester.setPerformanceTesting(pref);
      tester.setProfile(profile);
      tester.setPausedRun(pausedRun);
      tester.setProfileCount(profileCount);
      tester.setLoopCount(_loopCount);
      tester.setThreadCount(nthread);
      tester.setMessageOptions(action);
      tester.setCascadeExceptions(cascadeExceptions);
      tester.setVerifyOutput(verifyOutput);
      tester.setVerifyCount(verifyCount);
      tester.setGoldenFile(goldenFile);
      tester.setSaveOutput(save);
      tester.setCompareOutput(compare);
      tester.setIgnoreOutput(ignoreOutput);
      tester.setNowarmup(nowarmup);
      tester.setNoPrerun(noprerun);
      if (debug) {
         ConsoleDebugger consoleDebugger = new ConsoleDebugger();
         consoleDebugger.getDebugger().setSingleStep(true);
         consoleDebugger.setLogEvent(true);
      }

      tester.run(lookupName);
   }

   /**
    * Builds the cartesian product of the expanded arguments, flattened. For ["a", "dir"] where dir
    * lists f1 and f2, the tuples are [[a],[f1,f2]] and the result is [a, f1, a, f2]. Each
    * combination fills entityArgs.length consecutive slots. No arguments give an empty array, and
    * so does a directory that expands to an empty list.
    */
   private static String[] expandEntityArgs(String[] entityArgs) {
      List toRet = new ArrayList(entityArgs.length);
      List[] tuples = new List[entityArgs.length];
      for (int i = 0; i < entityArgs.length; i++) {
         String entityArg = entityArgs[i];
         tuples[i] = expandEntityArg(entityArg);
      }

      createTuple(tuples, new ArrayList(), 0, toRet);
      return (String[]) toRet.toArray(new String[toRet.size()]);
   }

   // Appends every combination of the expanded arguments to outputList
   private static void createTuple(List[] tuples, List tupleEntries,
                                   int startIndex, List outputList) {
      // All positions are filled, so the current combination is appended in order.
      if (startIndex == tuples.length) {
         outputList.addAll(tupleEntries);
         return;
      }

      List tuple = tuples[startIndex];
      for (int i = 0; i < tuple.size(); i++) {
         Object o = tuple.get(i);
         // The entry is added, the recursion runs, then the entry is removed, so one list is
         // reused for every combination.
         tupleEntries.add(o);
         createTuple(tuples, tupleEntries, startIndex + 1, outputList);
         tupleEntries.remove(tupleEntries.size() - 1);
      }

   }

   /**
    * Only arguments containing '/', '\\', '*' or '?' are checked, and only real directories are
    * expanded. A pattern such as "*.xml" is not a directory and is passed on unchanged. A bare
    * name without those characters stays as is even if it names a directory.
    */
   private static List expandEntityArg(String entityArg) {
      if ((entityArg.indexOf('/') != -1)
         || (entityArg.indexOf('\\') != -1)
         || (entityArg.indexOf('*') != -1)
         || (entityArg.indexOf('?') != -1)) {
         File file = new File(entityArg);
         if (file.isDirectory()) {
            List allFiles = IOUtil.getAllFiles(file.getAbsolutePath(), true);
            return allFiles;
         }
      }

      return Collections.singletonList(entityArg);
   }

   /**
    * Forcing flags win first. Otherwise the name is looked up among message flows, batch messages,
    * messages and mappings, in that order, and the first list containing it chooses the tester.
    * The batch message tester can only be reached through this lookup.
    */
   public Tester getEntityTester(String lookupName, Arguments args)
      throws NamingException, IOException, TransformException {
      if (messageFlow) {
         return new MessageFlowTester(lookupName, args);
      }
      else if (message) {
         return new MessageTester(lookupName, args);
      }
      else if (mapping) {
         return new MessageMappingTester(lookupName, args);
      }

      LookupContext lcxt = Tester.getLookupContext();
      String[] flows = lcxt.getMessageFlows();
      if (Arrays.asList(flows).contains(lookupName)) {
         return new MessageFlowTester(lookupName, args);
      }
      String[] batchMessages = lcxt.getBatchMessages();
      if (Arrays.asList(batchMessages).contains(lookupName)) {
         return new BatchMessageTester(lookupName, args);
      }
      String[] messages = lcxt.getMessages();
      if (Arrays.asList(messages).contains(lookupName)) {
         return new MessageTester(lookupName, args);
      }

      String[] messageMappings = lcxt.getMessageMappings();
      if (Arrays.asList(messageMappings).contains(lookupName)) {
         return new MessageMappingTester(lookupName, args);
      }

      return null;
   }

   /**
    * Consume options so that only non-options remain in the return value
    */
   private String[] consumeOptions(String[] args) {
      // Options are matched by prefix or exact text in the order shown. Any other argument
      // starting with '-' is kept as a command. -encoding, -save and -compare take the next
      // argument as their value. When one of them comes last, reading that value throws
      // ArrayIndexOutOfBoundsException, and a count that is not a number throws
      // NumberFormatException.
      List commands = new ArrayList();
      for (int i = 0; i < args.length; i++) {
         String arg = args[i];
         if (arg.startsWith("-")) {
            if (arg.startsWith("-perf")) {
               pref = true;
               // For "-perf:500" the colon is at index 5, so the substring "500" sets the loop
               // count.
               int eIndex = arg.indexOf(":");
               if (eIndex != -1) {
                  _loopCount = Integer.parseInt(arg.substring(eIndex + 1));
               }
               continue;
            }
            else if (arg.startsWith("-encoding")) {
               i++;
               encoding = args[i];
               continue;
            }
            else if (arg.equals("-auto")) {
               autoFindLookupName = true;
               continue;
            }
            else if (arg.startsWith("-verify")) {
               verifyOutput = true;
               // Each -verify option resets the count to 1 before reading an optional ":N".
               verifyCount = 1;
               int eIndex = arg.indexOf(":");
               if (eIndex != -1) {
                  verifyCount = Integer.parseInt(arg.substring(eIndex + 1));
               }
               continue;
            }
            else if (arg.startsWith("-noverify")) {
               verifyOutput = false;
               continue;
            }
            else if (arg.startsWith("-save")) {
               save = true;
               i++;
               goldenFile = args[i];
               continue;
            }
            else if (arg.startsWith("-compare")) {
               compare = true;
               i++;
               goldenFile = args[i];
               continue;
            }
            else if (arg.equalsIgnoreCase("-ignoreoutput")) {
               ignoreOutput = true;
               continue;
            }
            else if (arg.startsWith("-threads")) {
               nthread = 5;
               int eIndex = arg.indexOf(":");
               if (eIndex != -1) {
                  nthread = Integer.parseInt(arg.substring(eIndex + 1));
               }
               continue;
            }
            else if (arg.equals("-parse") || arg.equals("-p")) {
               action |= PARSE_OPT;
               continue;
            }
            else if (arg.equals("-nocascade")) {
               cascadeExceptions = false;
               continue;
            }
            else if (arg.equals("-write") || arg.equals("-w")
               || arg.equals("-s") || arg.equals("-serialize")) {
               action |= WRITE_OPT;
               continue;
            }
            else if (arg.equals("-validate") || arg.equals("-v")) {
               action |= VALIDATE_OPT;
               continue;
            }
            else if (arg.equals("-messageflow")) {
               messageFlow = true;
               continue;
            }
            else if (arg.equals("-nowarmup")) {
               nowarmup = true;
               continue;
            }
            else if (arg.equals("-noprerun")) {
               noprerun = true;
               continue;
            }
            else if (arg.startsWith("-pausedrun")) {
               pausedRun = true;
               continue;
            }
            else if (arg.startsWith("-profile")) {
               profile = true;
               int eIndex = arg.indexOf(":");
               if (eIndex != -1) {
                  profileCount = Integer.parseInt(arg.substring(eIndex + 1));
               }
               continue;
            }
            else if (arg.equals("-debug")) {
               debug = true;
               continue;
            }
            else if (arg.equals("-mapping")) {
               mapping = true;
               continue;
            }
            else if (arg.equals("-message")) {
               message = true;
               continue;
            }
         }
         // Arguments that are not options, and options not recognised above, are kept in order.
         commands.add(arg);
      }

      // No -p, -v or -w option means parse, validate and write (0x07).
      if (action == 0)
         action = PARSE_OPT | VALIDATE_OPT | WRITE_OPT;
      return (String[]) commands.toArray(new String[commands.size()]);
   }

   /**
    * Joins the byte forms of two outputs, with output1 first.
    */
   static Object addOutputs(Object output1, Object output2) {
      byte[] b1 = getAsBytes(output1);
      byte[] b2 = getAsBytes(output2);
      return ArrayUtils.add(b1, b2);
   }

   /**
    * Null gives an empty array. Strings use the platform default charset. A RawMessage whose read
    * fails prints the error and gives an empty array. Object[] elements are converted one by one
    * and joined, so {"ab", null, bytes{1}} gives 'a', 'b', 1. Any other object is converted
    * through toString.
    */
   private static byte[] getAsBytes(Object output) {
      if (output == null) {
         return new byte[0];
      }
      byte[] b2 = new byte[0];
      if (output instanceof String) {
         b2 = ((String) output).getBytes();
      }
      else if (output instanceof byte[]) {
         b2 = (byte[]) output;
      }
      else if (output instanceof RawMessage) {
         try {
            b2 = ((RawMessage) output).getAsBytes();
         }
         catch (TransformException e) {
            e.printStackTrace();
         }
      }
      else if (output instanceof Object[]) {
         Object[] outs = (Object[]) output;
         for (int i = 0; i < outs.length; i++) {
            Object out = outs[i];
            b2 = (byte[]) ArrayUtils.add(b2, getAsBytes(out));
         }
      }
      else {
         b2 = output.toString().getBytes();
      }
      return b2;
   }

   /**
    * Prints the usage text, then each deployed name with a sample command line.
    */
   private void showSyntax() throws NamingException, RemoteException {
      OUT
         .println("Utility to execute message flows, messages and message mappings defined in your cartridge.");
      OUT.println();
      OUT.println("Syntax:");

      LookupContext lcxt = LookupContextFactory.getLookupContext();
      OUT.println("   execute [options] name inputparam1 inputparam2 .... ");
      OUT.println();
      OUT.println("name                   - Name of the message or message flow");
      OUT
         .println("inputparam1..          - Parameters to the message flow or input file name for messages");
      OUT.println();
      OUT.println("Options:");
      OUT
         .println("    -perf[:count]     - Runs performance test (default count = 10000)");
      OUT
         .println("    -threads[:count]  - Runs multi thread test (default count = 5)");
      OUT
         .println("    -nocascade        - Stops the execution when an error occurs. Default is to run in cascade mode");
      OUT
         .println("    -nowarmup         - Do not warmup Hotspot compiler (applicable with -perf option)");
      OUT
         .println("    -profile[:count]  - Provides performance anaysis");
      OUT.println();
      OUT.println("For messages:");
      OUT.println("    -parse            - Parse the input file (-p)");
      OUT.println("    -validate         - Validates parsed object (-v)");
      OUT.println("    -write            - Writes the object (-w)");
      OUT.println("                        Default -p -v -w");
      OUT.println();
      String[] messageFlows = lcxt.getMessageFlows();
      String[] messages = lcxt.getMessages();
      String[] messageMappings = lcxt.getMessageMappings();
      if (messageFlows.length == 0 && messages.length == 0
         && messageMappings.length == 0) {
         OUT
            .println("    No message flows or external messages or message mappings deployed!");
      }

      for (int i = 0; i < messageFlows.length; i++) {
         String messageFlowName = messageFlows[i];
         // The heading is printed only before the first entry, so an empty category prints
         // nothing.
         if (i == 0) {
            OUT.println("Message Flows:");
         }
         MessageFlow messageFlow = lcxt.lookupMessageFlow(messageFlowName);
         StringBuffer syntax = new StringBuffer();
         DataObject inputParameters = messageFlow.createInputDataObject();
         syntax.append("    execute ");
         syntax.append(messageFlowName);
         syntax.append(" ");
         // Each input field of the flow is shown as name(type), in field order.
         for (int j = 0; j < inputParameters.getFieldCount(); j++) {
            String fieldName = inputParameters.getFieldName(j);
            String fieldType = inputParameters.getFieldType(j);
            syntax.append(fieldName);
            syntax.append("(").append(fieldType).append(")");
            syntax.append(" ");
         }
         OUT.println(syntax);
      }

      for (int i = 0; i < messages.length; i++) {
         String externalMessage = messages[i];
         if (i == 0) {
            OUT.println("Messages:");
         }
         OUT.println("    execute " + externalMessage + " inputfile ");
      }

      for (int j = 0; j < messageMappings.length; j++) {
         String messageMapping = messageMappings[j];
         if (j == 0) {
            OUT.println("Message Mappings:");
         }
         OUT.println("    execute " + messageMapping + " inputfile ");
      }
   }

   static RawMessage createFileInputSource(String fileName, String encoding)
      throws IOException, TransformException {
      // Opens the input read-only.
      return createFileInputSource(fileName, encoding, false);
   }

   static RawMessage createFileInputSource(String fileName, String encoding,
                                           boolean readWrite)
      throws IOException, TransformException {
      RawMessage source;
      // When readWrite is set, a FileInputOutputMessage is created and no early read is made.
      if (readWrite) {
         source = new FileInputOutputMessage(fileName);
         if (encoding != null) {
            source.setEncoding(encoding);
         }
      }
      else {
         source = new FileInputSource(fileName);
         if (encoding != null) {
            source.setEncoding(encoding);
         }
         // Inputs shorter than 50,000,000 bytes have getAsBytes called once here, and its result
         // is discarded; larger inputs skip this call.
         if (source.getLength() < 50000000) {//Size in bytes
            source.getAsBytes();
         }
      }
      return source;
   }

   public static interface LifeCycle {
      void start();

      void end();
   }
}
