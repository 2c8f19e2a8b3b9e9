/*
 * Command-line driver that parses options into fields, picks a runnable entity by name and hands
 * it to a Tester configured from those fields. runCommandLine first calls consumeOptions, which
 * sets the fields and returns the non-option words. Later branches then act on those fields in a
 * fixed order: script mode, a forked coverage JVM, resource mappings, service deployers, and
 * finally a single entity run. run builds the Tester through getEntityTester, copies every option
 * into it with setOptions and starts it. Folder arguments are expanded into file lists and
 * combined, and the static rootFolder is shared between option parsing and that expansion.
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
import com.ixnodor.transform.runtime.VolanteServer;
import com.ixnodor.transform.runtime.VolanteServerFactory;
import com.ixnodor.transform.runtime.external.client.NullSecurityManager;
import com.ixnodor.transform.runtime.test.TestEngineImpl;
import com.ixnodor.transform.runtime.vm.debugger.impl.ConsoleDebugger;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.LoggingUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.test.CoverageConfig;
import com.ixnodor.transform.util.test.ForkVM;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

/**
 * Each instance holds one set of parsed options. consumeOptions writes the fields and run and
 * setOptions read them, so options given to one call stay in force for later calls on the same
 * instance.
 */
public class Execute {



  /**
   * Destination for usage text and status messages. runCommandLine(args, stream) sends tester
   * output to its own stream, so the two can differ.
   */
  private PrintStream OUT = System.out;
  private boolean pool = true;
  /**
   * Set by -perf and handed to the tester as the performance-testing flag.
   */
  private boolean pref=false;
  private boolean nowarmup=false;
  private boolean noprerun=false;
  /**
   * Iteration count for -perf: 10000 unless -perf:<n> gives a number.
   */
  private int _loopCount=10000;
  /**
   * Stays null unless -threads appears. A bare -threads gives {5}, and -threads:1,4 gives {1,4}.
   */
  private int [] threadCounts = null;
  /**
   * Named validations from -validate:a,b, or an empty array when none are given.
   */
  String[] validations = new String[0];
  /**
   * Bit mask of message steps: 1 parse, 2 validate, 4 serialize. consumeOptions turns 0 into 7, so
   * all three run by default.
   */
  private int action = 0;
  /**
   * Set by -auto. The entity name is then taken from the lookup context, and every remaining word
   * becomes an entity argument.
   */
  private boolean autoFindLookupName=false;
  /**
   * This flag and the next two force the tester type in getEntityTester, skipping the
   * lookup-context search.
   */
  private boolean messageFlow=false;
  private boolean mapping=false;
  private boolean message=false;
  private boolean cascadeExceptions=true;

  private boolean debug = false;

  private boolean verifyOutput=false;
  private boolean dumpTrace=false;
  private boolean largeOutput=false;
  private int verifyCount=1;

  /**
   * Set only by -pause:<n>, and zero otherwise.
   */
  int pauseTime;

  private boolean compare;
  private boolean save;
   /**
    * Shared by -save and -compare, so whichever comes last supplies the file name.
    */
   private String goldenFile;

  /**
   * When -outputfolder is given and no error folder is set yet, errorFolder copies this value.
   */
  String outputFolder;
  String errorFolder;
  /**
   * Default output name pattern. The syntax help lists ${name}, ${outputName} and ${ext} as its
   * macros.
   */
  String outputFilePattern="${name}.${outputName}.${ext}";
  String errorFilePattern="${name}.err.${ext}";


  /**
   * Because it is static, all instances share it. -folder sets it, and expandEntityArg later
   * overwrites it for any argument that looks like a path.
   */
  private static String rootFolder; //holds the root test folder(if explicitly specified on the command-line)

  private boolean ignoreOutput;
  private boolean profile; //whether to profile or not
  private int profileCount=100; //number of times to run before profiling
 /**
  * Stays -1 unless -warmup:<n> sets it. warmupTime likewise stays -1 unless -warmup:<n>s sets it.
  */
 int warmupCount=-1; //warm up count before taking readings
 int warmupTime=-1; // warmup time before taking readings

  boolean latency;//whether to show latency
  private boolean latencyDistribution;//whether to show latency distribution
 int latencyDistributionCount=10; //number of groups to categorize latency into

  private boolean pausedRun; //whether to pause during the run
  private String encoding;
  private boolean webservices;
  private String webserviceAddress;
  private boolean rest;
  private String restAddress;
  private boolean throttle;
  /**
   * Rate passed along with throttle. It is 0 unless -throttle:<n> supplies one.
   */
  private int throttleValue;

  /**
   * Read by main after runCommandLine returns, so -noexit keeps the JVM running after the engine
   * finishes.
   */
  private boolean noexit;
  private boolean debuglog;
  private boolean script;
  private boolean grpc;
  /**
   * Address built from -grpc:<value>. It stays null for a bare -grpc.
   */
  private String grpcAddres;
  /**
   * Filled by -resourcemappings:k=v,... and applied to the runtime server before any deployer or
   * entity runs.
   */
  private Map<String, String> resourceMappings=new HashMap<String, String>();
  private boolean dynamicforms;
  private boolean dynamicgrids;
  private String dynamicFormsAddress;
  private String dynamicGridsAddress;
  /**
   * Non-null only after -coverage. When set, runCommandLine forks a new JVM instead of running
   * here.
   */
  private CoverageConfig coverageConfig;
  /**
   * Matched as a prefix; its length is then cut off to leave the mapping list.
   */
  public static final String RESOURCE_MAPPINGS_OPTION = "-resourcemappings:";
  static Log log = LogFactory.getLog("");

  /**
   * Installs the NullSecurityManager and enables logging from log.xml before parsing arguments. It
   * then maps the boolean result to exit status 0 or -1.
   */
  public static void main(String[] args) {
    Execute execute = new Execute();
    System.setSecurityManager(new NullSecurityManager());
    LoggingUtil.enableLogging("log.xml");
    boolean ret = execute.runCommandLine(args);
    // noexit is only known after runCommandLine has parsed the options.
    if (!execute.noexit) {
      if (ret) {
        System.exit(0);
      }
      else {
        System.exit( -1);
      }
    }
  }

  /**
   * Applies Resource Mappings if any
   * @param resourceMappings - the resource mappings to apply
   */
  public static void applyResourceMappings(Map resourceMappings) {
    try {
      VolanteServer instance = VolanteServerFactory.getInstance();
      Method meth = instance.getClass().getMethod("applyResourceReferences", (new Class[] {Map.class}));
      meth.invoke(instance, resourceMappings);
    }
    catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
      log.debug("Failed to apply Resource Mappings", e);
    }
  }


  /**
   * Changes where usage and status text go for later calls. runCommandLine(String[]) also passes
   * this stream as the tester output.
   */
  public void setOutputStream(PrintStream out) {
    OUT = out;
  }

  /**
   * Uses OUT both for status text and for the entity output.
   */
  public boolean runCommandLine(String[] args) {
    return runCommandLine(args, OUT);
  }

  /**
   * Returns true when a branch completes, including the usage and service-deployment branches. It
   * returns false only when an exception or error escapes and is logged. An empty args array
   * prints the syntax and counts as success.
   */
  public boolean runCommandLine(String[] args, PrintStream outputStream) {
   try {
    if (args.length == 0) {
      showSyntax();
      return true;
    }
    // The unparsed array is kept because script mode hands the full argument list, options
    // included, to the test engine.
    String[] originalArgs = args;
    // From here on, args holds only the non-option words, and every option field has been set.
    args = consumeOptions(args);
    if (debuglog) {
      log.setLevel(Log.DEBUG);
    }

    if (originalArgs.length == 0) {
      showSyntax();
      return true;
    }

    // Script mode takes precedence over every other mode below.
    if (script) {
        TestEngineImpl testEngine=new TestEngineImpl();
        testEngine.runCommandLine(originalArgs);
        return true;
    }

    // Coverage mode relaunches this same class in a child JVM with a Java agent. It returns true
    // without running any entity in this process.
    if(coverageConfig!=null){
        List<String> classpathList = new ArrayList<String>();
        // The classpath comes from the context loader's URLs when that loader is a URLClassLoader.
        // Otherwise the java.class.path property is split on the platform path separator.
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        if(contextClassLoader instanceof URLClassLoader){
            URLClassLoader classLoader = (URLClassLoader)contextClassLoader;
            URL[] urls = classLoader.getURLs();
            for(URL url : urls){
                classpathList.add(url.getFile());
            }
        }
        List classpaths= new ArrayList();
        if(!classpathList.isEmpty()){
            classpaths.addAll(classpathList);
        }else{
        final String property = System.getProperty("java.class.path");
            String[] split= StringUtils.split(property, File.pathSeparator);
            classpaths.addAll(Arrays.asList(split));
        }
        // The append option is added only when the config says not to append; when appending is
        // requested, nothing is added.
        String appendDump = "";
        if(!coverageConfig.isAppend()){
            appendDump = ",append=false";
        }
        String timeStamp = new SimpleDateFormat("yyyy-dd-MM_HH-mm-ss").format(new Date());
        String jacocoAgentPath = coverageConfig.getAgentLocation();
        String outFile = coverageConfig.getDestFile();
        // Without an explicit destination file, a timestamped name such as
        // executionData_<timestamp>.exec is used.
        outFile = outFile != null ?  outFile: "executionData_" + timeStamp +".exec" ;
        List<String> vmParams = Collections.singletonList("-javaagent:"+jacocoAgentPath + "=destfile=execution" + File.separator+outFile + appendDump);
        // The child receives args after option parsing, so only the non-option words are
        // forwarded, together with this process's standard streams.
        ForkVM.startJVM(vmParams , classpaths, Execute.class.getName(), Arrays.asList(args),System.out,System.err,System.in);
        return true;
    }

    // Mappings are applied before any service deployment or entity lookup, so both see them.
    if(!resourceMappings.isEmpty()){
        applyResourceMappings(resourceMappings);
    }

    // Deployer classes are loaded by name, so each one needs to be on the classpath only when its
    // option is used.
    if (webservices) {
      ServiceDeployer serviceDeployer=(ServiceDeployer) Class
          .forName("com.ixnodor.transform.runtime.external.client.execute.ws.WebServiceDeployer")
          .newInstance();
      serviceDeployer.deploy(webserviceAddress);
      // Sleeping 100000000 ms (about 27.8 hours) keeps this thread from returning to main, which
      // would otherwise call System.exit while the deployed services run.
      Thread.sleep(100000000l);
    }
    if (rest) {
      // REST deployment is skipped with a message when neither descriptor resource is on the
      // classpath.
      Enumeration restServiceResources=getClass().getClassLoader().getResources("META-INF/volante-rest-services.xml");
      Enumeration remoteServiceResources=getClass().getClassLoader().getResources("META-INF/volante-remote-services.xml");
      if (!restServiceResources.hasMoreElements() && !remoteServiceResources.hasMoreElements()) {
        OUT.println("No REST Services Found");
        return true;
      }
      ServiceDeployer serviceDeployer=(ServiceDeployer) Class
          .forName("com.ixnodor.transform.runtime.external.client.execute.rest.RestDeployer").newInstance();
      serviceDeployer.deploy(restAddress);
      Thread.sleep(100000000l);
    }
    if (grpc) {
      ServiceDeployer serviceDeployer=(ServiceDeployer) Class
          .forName("com.ixnodor.transform.runtime.external.client.execute.grpc.GrpcDeployer").newInstance();
      serviceDeployer.deploy(grpcAddres);
      Thread.sleep(100000000l);
    }
    // Unlike the three deployers above, the dynamic forms and dynamic grids deployers return at
    // once without sleeping.
    if(dynamicforms){
        ServiceDeployer serviceDeployer=(ServiceDeployer) Class
            .forName("com.ixnodor.transform.runtime.external.client.execute.dynamicforms.DynamicFormsDeployer").newInstance();
        serviceDeployer.deploy(dynamicFormsAddress);
        return true;
    }
    if(dynamicgrids){
        ServiceDeployer serviceDeployer=(ServiceDeployer) Class
            .forName("com.ixnodor.transform.runtime.external.client.execute.dynamicgrids.DynamicGridsDeployer").newInstance();
        serviceDeployer.deploy(dynamicGridsAddress);
        return true;
    }

    String lookupName = null;
    String[] entityArgs = null;
    // In auto mode, a single deployed flow wins, then a single message, then a single mapping. The
    // first kind with exactly one entry is chosen; for example, two flows and one message picks
    // the message.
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
      else {
        // Zero or several mappings at this point means there is no unique candidate, so usage is
        // printed and the call still returns true.
        if (messageMappings.length != 1) {
          OUT.println("Unable to locate entity to execute");
          showSyntax();
          return true;
        }
        lookupName = messageMappings[0];
      }
      entityArgs = args;
    }
    else {
      // Without -auto, the first non-option word is the entity name. If no words are left, this
      // index throws, the exception is caught below, and the method returns false.
      lookupName = args[0];
      entityArgs = (String[]) ArrayUtils.removeFirst(args, 1);
    }

    // Folder arguments become file lists here, before they are wrapped together with the encoding
    // from -encoding.
    entityArgs = expandEntityArgs(entityArgs);
    CommandLineArguments commandLineArguments =
        new CommandLineArguments(entityArgs, encoding);
    CommandLineOutput output = new CommandLineOutput(outputStream);
    output.setDumpTrace(dumpTrace);
    // -largeoutput turns off output capture on the command-line output.
    if (largeOutput) {
      output.setSupportsCapture(false);
    }
    run(lookupName, commandLineArguments, output);
      return true;
    } catch (Exception e) {
    log.error(e.getMessage(), e);
    } catch (Throwable e) {
       log.error(e.getMessage(), e);
    }
      return false;
  }




  /**
   * Parses the options into this instance's fields, ignoring any leftover words, and runs the
   * named entity with in-memory arguments. The returned map is whatever the simulator output
   * collected during the run.
   */
  public Map runSimulator(String lookupName,
                          String[] options,
                          Object[] args) throws TransformException,
      NamingException, IOException {
    consumeOptions(options);
    SimulatorArguments simulatorArguments = new SimulatorArguments(args);
    SimulatorOutput output = new SimulatorOutput();
    run(lookupName, simulatorArguments, output);
    return output.getResult();
  }

  /**
   * Throws NamingException when no tester type matches the name. The tester receives the output
   * first, then every option field, then the action mask, and only then is run called.
   */
  public void run(String lookupName, Arguments arguments,
                  Output output) throws NamingException, IOException,
      TransformException {

    Tester tester = getEntityTester(lookupName, arguments, pool);
    if(tester==null){
      throw new NamingException("Name not found " + lookupName);
    }
    tester.setOutput(output);
    setOptions(tester);
    tester.setMessageOptions(action);
    // The debugger is set to single-step with event logging before the tester starts.
    if (debug) {
      ConsoleDebugger consoleDebugger = new ConsoleDebugger();
      consoleDebugger.getDebugger().setSingleStep(true);
      consoleDebugger.setLogEvent(true);

    }
    tester.run();
  }



  /**
   * Copies every parsed option into the tester, so it must follow consumeOptions for the options
   * to take effect. Unset values pass through as their defaults, such as null thread counts or -1
   * warmup values.
   */
  public void setOptions(Tester tester) {
    tester.setDumpTrace(dumpTrace);
    tester.setPerformanceTesting(pref);
    tester.setProfile(profile);
    tester.setPausedRun(pausedRun);
    tester.setProfileCount(profileCount);
    tester.setLoopCount(_loopCount);
    tester.setWarmup(warmupCount, warmupTime);
    tester.setThreadCount(threadCounts);
    tester.setPauseTime(pauseTime);
    tester.setValidations(validations);
    tester.setCascadeExceptions(cascadeExceptions);
    tester.setVerifyOutput(verifyOutput);
    tester.setVerifyCount(verifyCount);
    tester.setGoldenFile(goldenFile);
    tester.setSaveOutput(save);
    tester.setCompareOutput(compare);
    tester.setIgnoreOutput(ignoreOutput);
    tester.setNowarmup(nowarmup);
     tester.setNoPrerun(noprerun);
    tester.setLatency(latency);
    tester.setLatencyDistribution(latencyDistribution,latencyDistributionCount);
    tester.setThrottle(throttle, throttleValue);

    tester.setOutputFolder(outputFolder);
    tester.setErrorFolder(errorFolder);
    tester.setOutputFilePattern(outputFilePattern);
    tester.setErrorFilePattern(errorFilePattern);
    tester.setTestRootFolder(rootFolder);
    tester.setCoverageConfig(coverageConfig);
  }

  /**
   * Expands each argument into a list and produces every combination, flattened in order into one
   * array. For ["a", "dir/"] where dir holds f1 and f2, the lists are [a] and [f1, f2], giving [a,
   * f1, a, f2]. An empty input yields an empty array, and an argument that expands to no files
   * yields no combinations at all.
   */
  public static String[] expandEntityArgs(String[] entityArgs) {
    List toRet = new ArrayList(entityArgs.length);
    List[] tuples = new List[entityArgs.length];
    //Find all files in each argument and flatten a two dimensional array
    for (int i = 0; i < entityArgs.length; i++) {
      String entityArg = entityArgs[i];
      tuples[i] = expandEntityArg(entityArg);
    }
    // Starting at index 0 with an empty prefix, each complete combination is appended entry by
    // entry to toRet.
    createTuple(tuples, new ArrayList(), 0, toRet);
    return (String[]) toRet.toArray(new String[toRet.size()]);
  }

  /**
   * Depth-first walk that picks one element from each list in turn. tupleEntries is the shared
   * prefix, so the element added before each recursive call must be removed after it. When every
   * list has been used, the current prefix is copied into the output.
   */
  private static void createTuple(List[] tuples, List tupleEntries, int startIndex, List outputList) {
    if (startIndex == tuples.length) { //reached the end
      outputList.addAll(tupleEntries);
      return;
    }
    List tuple = tuples[startIndex];
    for (int i = 0; i < tuple.size(); i++) {
      Object o = tuple.get(i);
      tupleEntries.add(o);
      createTuple(tuples, tupleEntries, startIndex + 1, outputList);
      // Removing the last entry restores the prefix for the next element of this list. Without it,
      // entries from earlier choices would pile up.
      tupleEntries.remove(tupleEntries.size() - 1);
    }
  }

  private static List expandEntityArg(String entityArg) {
    if ((entityArg.indexOf('/') != -1) || (entityArg.indexOf('\\') != -1) ||
        (entityArg.indexOf('*') != -1) || (entityArg.indexOf('?') != -1)) {
      //looks like it might be a folder name
      File file = new File(entityArg);
      if (file.isDirectory()) {
        Execute.rootFolder=file.getAbsolutePath();
        // Reads the static field just set above, so the listing is rooted at the directory's
        // absolute path.
        List allFiles = IOUtil.getAllFiles(rootFolder, true);
        return allFiles;
      }
      rootFolder = file.getParent();
    }
    return Collections.singletonList(entityArg);
  }

  /**
   * The forcing flags are checked first, in the order flow, message, mapping. Otherwise the name
   * is searched in the lookup context among flows, batch messages, messages and mappings, in that
   * order, so a name present in several lists gets the earliest type. Null means the name was not
   * found.
   */
  public Tester getEntityTester(String lookupName, Arguments args,
                                boolean pool) throws NamingException,
      IOException, TransformException {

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
    if(Arrays.asList(batchMessages).contains(lookupName)){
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
   * Scans left to right, setting a field for each recognised option and keeping every other word
   * in the returned array, including unrecognised words starting with "-". Options that take a
   * separate value (-encoding, -save, -compare, -folder, and the folder and pattern options)
   * consume the next element by advancing i, so that value never reaches the result. The first
   * matching check wins, and prefix tests such as -log also accept longer words like -logging.
   */
  public String[] consumeOptions(String[] args) {
    List commands = new ArrayList();
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      if (arg.startsWith("-")) {
        // -perf:<n> sets the loop count; for example, -perf:500 gives 500 iterations. A number too
        // large for int fails in parseColonInt.
        if (arg.matches("(-perf)|(-perf:\\d+)")) {
          pref = true;
          int eIndex=arg.indexOf(":"); //look for colon seperater
          if(eIndex!=-1){
            _loopCount=parseColonInt(arg, eIndex);
          }
          continue;
        }
        if (arg.startsWith("-nopool")) {
          pool = false;
          continue;
        }
        if (arg.startsWith("-log")) {
          debuglog = true;
          continue;
        }
        if(arg.startsWith("-encoding")){

          encoding=args[++i]; //next element is encoding
          continue;
        }
        if(arg.equals("-auto")){
          autoFindLookupName=true;
          continue;
        }
        if (arg.matches("(-ws)|(-ws:.+)")) {
          webservices = true;
          int eIndex=arg.indexOf(":"); //look for colon seperater
          if(eIndex!=-1){
            String rest = arg.substring(eIndex + 1);
            if (StringUtils.isInt(rest)) {
              int port = Integer.parseInt(rest);
              webserviceAddress = "http://localhost:" + port;
            }else if(rest.startsWith("http://")){
              webserviceAddress=rest;
            }else{
              webserviceAddress="http://"+rest;
            }

          }
          continue;
        }

        // Same address rules as -ws. The field is qualified with this because the local variable
        // rest shadows it.
        if (arg.matches("(-rest)|(-rest:.+)")) {
          this.rest = true;
          int eIndex=arg.indexOf(":"); //look for colon seperater
          if(eIndex!=-1){
            String rest = arg.substring(eIndex + 1);
            if (StringUtils.isInt(rest)) {
              int port = Integer.parseInt(rest);
              restAddress = "http://localhost:" + port;
            }else if(rest.startsWith("http://")){
              restAddress=rest;
            }else{
              restAddress="http://"+rest;
            }
          }
          continue;
        }
        // Same address rules as -ws, stored in grpcAddres.
        if (arg.matches("(-grpc)|(-grpc:.+)")) {
          this.grpc = true;
          int eIndex = arg.indexOf(":"); //look for colon seperater
          if (eIndex != -1) {
            String grpc = arg.substring(eIndex + 1);
            if (StringUtils.isInt(grpc)) {
              int port = Integer.parseInt(grpc);
              grpcAddres = "http://localhost:" + port;
            }
            else if (grpc.startsWith("http://")) {
              grpcAddres = grpc;
            }
            else {
              grpcAddres = "http://" + grpc;
            }

          }
          continue;
        }

        // Same address rules as -ws, stored in dynamicFormsAddress.
        if (arg.matches("(-dynamicforms)|(-dynamicforms:.+)")) {
          dynamicforms = true;
          int eIndex=arg.indexOf(":"); //look for colon separator
          if(eIndex!=-1){
            String dynamicFormsArg=arg.substring(eIndex+1);
            if (StringUtils.isInt(dynamicFormsArg)) {
              int port=Integer.parseInt(dynamicFormsArg);
              dynamicFormsAddress="http://localhost:"+port;
            }else if(dynamicFormsArg.startsWith("http://")){
              dynamicFormsAddress=dynamicFormsArg;
            }else{
              dynamicFormsAddress="http://"+dynamicFormsArg;
            }
          }
          continue;
        }

        // Same address rules as -ws, stored in dynamicGridsAddress.
        if (arg.matches("(-dynamicgrids)|(-dynamicgrids:.+)")) {
          dynamicgrids = true;
          int eIndex=arg.indexOf(":");
          if(eIndex!=-1){
            String dynamicGridsArg=arg.substring(eIndex+1);
            if(StringUtils.isInt(dynamicGridsArg)){
              int port=Integer.parseInt(dynamicGridsArg);
              dynamicGridsAddress="http://localhost:"+port;
            }else if(dynamicGridsArg.startsWith("http://")){
              dynamicGridsAddress=dynamicGridsArg;
            }else{
              dynamicGridsAddress="http://"+dynamicGridsArg;
            }

          }
          continue;
        }

        if (arg.matches("(-script)")) {
          script = true;
          continue;
        }

        // The whole option text, including any suffix, is passed to CoverageConfig to interpret.
        if(arg.startsWith("-coverage")){
          coverageConfig=new CoverageConfig(arg);
          continue;
        }

        // Each -verify resets the count to 1 before reading an optional :<n>, so a later bare
        // -verify undoes an earlier count.
        if(arg.startsWith("-verify")){
          verifyOutput=true;
          verifyCount=1;
          int eIndex=arg.indexOf(":");
          if(eIndex!=-1){
            verifyCount=parseColonInt(arg, eIndex);
          }
          continue;
        }

        if(arg.startsWith("-noverify")){
          verifyOutput=false;
          continue;
        }

        // Enables saving and takes the next argument as the file name, in the same field -compare
        // uses.
        if (arg.matches("(-save)")) {
          save = true;
          goldenFile=args[++i];
          continue;
        }
        // Folder and pattern options are matched case-insensitively, so -outputFolder and -OF both
        // work.
        String argLower=arg.toLowerCase();
        if(argLower.matches("(-outputfolder)|(-of)")){
          outputFolder=args[++i];
          // An earlier -errorfolder is kept, and a later one replaces this copy.
          if(errorFolder==null){
            errorFolder=outputFolder; //set error folder also.it can be overridden later
          }
          continue;
        }
        if(argLower.matches("(-errorfolder)|(-ef)")){
          errorFolder=args[++i];
          continue;
        }
        if(argLower.matches("(-outputpattern)|(-op)")){
          outputFilePattern=args[++i];
          continue;
        }
        if(argLower.matches("(-errorpattern)|(-ep)")){
          errorFilePattern=args[++i];
          continue;
        }

        if (arg.startsWith("-compare")) {
          compare=true;
          goldenFile=args[++i];
          continue;
        }

         if (arg.startsWith("-folder")) {
          rootFolder=args[++i]; //next element is folder
          continue;
        }

        if (arg.equalsIgnoreCase("-ignoreoutput")) {
          ignoreOutput=true;
          continue;
        }

        // Only digits and commas are accepted after the colon, and a bare -threads means five
        // threads.
        if (arg.matches("(-threads)|(-threads:\\d+((,\\d+)*))")) {
          threadCounts=new int[]{5}; //default 5 threads
          int eIndex=arg.indexOf(":"); //look for colon seperater
          if(eIndex!=-1){
            String remaining = arg.substring(eIndex + 1);
            String[] threadCountStrs = StringUtils.split(remaining, ',');
            threadCounts=new int[threadCountStrs.length];
            for (int j = 0; j < threadCountStrs.length; j++) {
              String threadCountStr = threadCountStrs[j];
              threadCounts[j]=Integer.parseInt(threadCountStr);
            }
          }
          continue;
        }

        if(arg.matches("(-throttle)|(-throttle:\\d+)")){
          throttle=true;
          int eIndex=arg.indexOf(":"); //look for colon seperator
          if(eIndex!=-1){
            throttleValue=parseColonInt(arg, eIndex);
          }
          continue;
        }
        if (arg.matches("(-pause:\\d+)")) {
          int eIndex=arg.indexOf(":");
          if(eIndex!=-1){
            pauseTime=parseColonInt(arg, eIndex);
          }
          continue;
        }
        // Action bits are OR-ed together, so -p -w gives 5 (parse and serialize) and skips
        // validation.
        if (arg.equals("-parse") || arg.equals("-p")) {
          action |= 1; //parse
          continue;
        }

        if(arg.equals("-nocascade")){
          cascadeExceptions=false;
          continue;
        }
        if (arg.equals("-write") || arg.equals("-w") ||
            arg.equals("-s") || arg.equals("-serialize")) {
          action |= 4; //serialize
          continue;
        }
        if (arg.equals("-validate") || arg.equals("-v")) {
          action |= 2; //validate
          continue;
        }
        // Named validations do not set the validate bit. With no other action options, the default
        // mask 7 still applies.
        if(arg.startsWith("-validate:")){
          String valStrs = StringUtils.rightStr(arg, ":");
          List objects = ListUtil.fromCSV(valStrs);
          validations=
              (String[]) objects.toArray(new String[objects.size()]);
          continue;
        }
        if(arg.equalsIgnoreCase("-messageflow")){
          messageFlow=true;
          continue;
        }

        if(arg.equalsIgnoreCase("-nowarmup")){
          nowarmup=true;
          continue;
        }

        // -warmup:10s takes the part before the s as warmupTime 10, and -warmup:20000 sets
        // warmupCount 20000. A bare -warmup only clears an earlier -nowarmup.
        if(arg.matches("(-warmup)|(-warmup:.+)")){ //-warmup and warmup:
          nowarmup=false;
          int eIndex=arg.indexOf(":");
          if(eIndex!=-1){
            String remaining = arg.substring(eIndex + 1);
            if(remaining.endsWith("s")){
              warmupTime=Integer.parseInt(StringUtils.leftStr(remaining, "s"));
            }else{
               warmupCount=Integer.parseInt(remaining);
            }
          }
          continue;

        }
        if(arg.equalsIgnoreCase("-noprerun")){
          noprerun=true;
          continue;
        }

        if(arg.equalsIgnoreCase("-latency")){
          latency=true;
          continue;
        }

       if(arg.matches("(-distribution)|(-distribution:\\d+)")){
          latencyDistribution=true;
         int eIndex=arg.indexOf(":");
         if(eIndex!=-1){
           latencyDistributionCount=parseColonInt(arg, eIndex);
         }
          continue;
        }
        // Because this is a prefix match, any suffix after -pausedrun is accepted and ignored.
        if(arg.startsWith("-pausedrun")){ //-pausedrun and -pausedrun:
          pausedRun=true;
          continue;
        }
         if(arg.equalsIgnoreCase("-dumptrace")){
          dumpTrace=true;
          continue;
        }
         if(arg.equalsIgnoreCase("-largeoutput")){
          largeOutput=true;
          continue;
        }
        if(arg.matches("(-profile)|(-profile:\\d+)")){
          profile=true;
          int eIndex=arg.indexOf(":");
          if(eIndex!=-1){
            profileCount=parseColonInt(arg, eIndex);
          }
          continue;
        }
        if (arg.equals("-debug")) {
          debug = true;
          continue;
        }

        if(arg.equals("-noexit")){ //Do not exit after running the engine
          noexit=true;
          continue;
        }
        if(arg.equals("-mapping")){ //force mapping
          mapping=true;
          continue;
        }


        if (arg.equals("-message")) {
          message = true;
          continue;
        }
        // The text after the prefix is parsed into resourceMappings, so repeated options add to
        // the same map.
        if(arg.startsWith(RESOURCE_MAPPINGS_OPTION)){
            parseResourceMappings(arg.substring(RESOURCE_MAPPINGS_OPTION.length()),resourceMappings);
            continue;
        }
     }
      // Reached by every word that no option check consumed, whether or not it starts with "-".
      commands.add(arg);
    }
    // With no parse, validate or write option, all three steps are enabled.
    if (action == 0) {
      action = 7; //default: parse, validate and serialize
    }
    return (String[])commands.toArray(new String[commands.size()]);
  }

  /**
   * Splits on commas and keeps each part with exactly one "=" as a key and value, so "a=1,b=2,c"
   * gives {a=1, b=2}. Parts like x=y=z or k= split into other than two pieces and are dropped.
   * Keys and values are stored untrimmed, and a later duplicate key replaces the earlier value.
   */
  public static void parseResourceMappings(String arg, Map<String, String> resourceMappings) {
    String[] split = arg.split(",");
    for (String s : split) {
        if(s.trim().contains("=")){
            String[] keyValue = s.split("=");
            if(keyValue.length==2){
                resourceMappings.put(keyValue[0], keyValue[1]);
            }
        }
    }
  }

  /**
   * Reads everything after the given colon index as an int. Any parse failure, including overflow,
   * becomes an IllegalArgumentException that names the offending argument.
   */
  private int parseColonInt(String arg, int eIndex){
    try{
      return Integer.parseInt(arg.substring(eIndex+1));
    }catch(Exception e){
      throw new IllegalArgumentException("Illegal argument " +arg +". Excepted number after colon");
    }
  }


  /**
   * Concatenates the byte forms of the two outputs, with null counting as empty.
   */
  static Object addOutputs(Object output1, Object output2){
    byte[] bytes1 = getAsBytes(output1);
    byte[] bytes2 = getAsBytes(output2);
    return ArrayUtils.add(bytes1, bytes2);
  }

  /**
   * Converts by type: strings use the platform default charset, byte arrays are returned as given,
   * and raw messages use their own byte form. Object arrays are converted element by element and
   * joined, and anything else goes through toString. For {"ab", null, new byte[]{1}}, the result
   * is the bytes of "ab" followed by 1. A raw message that fails to convert is logged and
   * contributes no bytes.
   */
  private static byte[] getAsBytes(Object output){
    if(output==null) {
      return new byte[0];
    }
    byte[] result=new byte[0];
    if(output instanceof String){
      result=((String)output).getBytes();
    }else if(output instanceof byte[]){
      result=(byte[])output;
    }else if(output instanceof RawMessage){
      try {
        result=((RawMessage)output).getAsBytes();
      }
      catch (TransformException e) {
        log.error(e.getMessage(), e);
      }
    }else if(output instanceof Object[]){
      Object[] outs=(Object[])output;
      for (int i = 0; i < outs.length; i++) {
        Object out = outs[i];
        result=ArrayUtils.add(result, getAsBytes(out));
      }
    }else{
      result=output.toString().getBytes();
    }
    return result;
  }


  /**
   * Prints a fixed multi-line text banner to the given stream.
   */
  void showVolante(PrintStream out){
    out.println("      _    __        __               __      ");
    out.println("     | |  / /____   / /____ _ ____   / /_ ___ ");
    out.println("     | | / // __ \\ / // __ `// __ \\ / __// _ \\");
    out.println("     | |/ // /_/ // // /_/ // / / // /_ /  __/");
    out.println("     |___/ \\____//_/ \\__,_//_/ /_/ \\__/ \\___/ ");
  }

  /**
   * Prints the static option help, then every entity deployed in the lookup context, grouped as
   * flows, messages and mappings. Each group gets a heading only when it has at least one entry.
   * Flows are listed with the field names and types of a freshly created input data object, for
   * example execute myFlow in(String).
   */
  private void showSyntax() throws NamingException, RemoteException {
    OUT.println("Utility to execute message flows, messages and message mappings defined in your cartridge.");
    OUT.println();
    showVolante(OUT);
    OUT.println();
    OUT.println("Syntax:");
    // The lookup context is fetched before the help text is printed, so a lookup failure throws
    // before any option lines appear.
    LookupContext lcxt = LookupContextFactory.getLookupContext();
    OUT.println("   execute [options] name inputparam1 inputparam2 .... ");
    OUT.println();
    OUT.println("name                   - Name of the message or message flow");
    OUT.println("inputparam1..          - Parameters to the message flow or input file name for messages");
    OUT.println();
    OUT.println("Options:");
   OUT.println("    -perf[:count]     - Runs performance test (default count = 10000)");
   OUT.println("    -threads[:count]  - Runs multi thread test (default count = 5)");
   OUT.println("    -pause:timesec    - Time in seconds to pause  between runs (default 0)");
   OUT.println("    -throttle[:count] - Runs performance test by feeding data at the specified rate(messages/sec)");
   OUT.println("    -latency          - Performs latency measurements");
   OUT.println("    -distribution     - Number of latency distribution groups (default = 10)");
    OUT.println("    -nocascade        - Stops the execution when an error occurs. Default is to run in cascade mode");
    OUT.println("    -nowarmup         - Do not warmup Hotspot compiler (applicable for -perf option)");
    OUT.println("    -warmup:count     - Warm up Hotspot by running 'count' times before performance measurement. e.g. -warmup:20000");
    OUT.println("    -warmup:time<s>   - Warm up Hotspot by running for 'time' seconds before performance measurement. e.g. -warmup:10s");
    OUT.println("    -ignoreoutput     - Ignore output produced (do not display)");
    OUT.println("    -save <fileName>  - Save output with specified file name");
    OUT.println("    -profile[:count]  - Provides performance analysis by executing for specified number of times");
   OUT.println("    -ws[:port]        - Deploy Web Services (can't be combined with other options)");
   OUT.println("    -rest[:port]      - Deploy Rest Services (can't be combined with other options)");
   OUT.println("    -grpc[:port]      - Deploy GRPC Services (can't be combined with other options)");
   OUT.println("    -dynamicforms[:port] - Deploy Dynamicforms");
   OUT.println("    -outputFolder <folderName>   - Folder in which output will be saved");
   OUT.println("    -outputPattern pattern       - File name pattern for the output file e.g ${name}.${outputName}.${ext}");
   OUT.println("    -errorFolder <folderName>    - Folder in which error will be saved");
   OUT.println("    -errorPattern pattern        - File name pattern for the error file e.g ${name}.err.${ext}");
   OUT.println("    -script <scriptName>         - executes the specified test suite");
   OUT.println("    -coverage                    - executes the specified case with coverage enabled");
   OUT.println();
   OUT.println("For messages:");
   OUT.println("    -parse                       - Parse the input file (-p)");
    OUT.println("    -validate                    - Validates parsed object (-v)");
    OUT.println("    -validate:val1,val2          - Executes named validations (-v)");
    OUT.println("    -write                       - Writes the object (-w)");
    OUT.println("                                   Default -p -v -w");
    OUT.println("File pattern:");
    OUT.println(" You can use following macro variable to refer to the input file, the output variable name etc.");
    OUT.println(" ${name} - name of the input file without extension");
    OUT.println(" ${ext} - extension of the input file");
    OUT.println(" ${outputName} - Name of the output variable (in case of flow) ");
    OUT.println();

    String[] messageFlows = lcxt.getMessageFlows();
    String[] messages = lcxt.getMessages();
    String[] messageMappings = lcxt.getMessageMappings();
   if (messageFlows.length == 0 && messages.length==0 && messageMappings.length==0) {
     OUT.println("    No message flows or external messages or message mappings deployed!");
    }

    for (int i = 0; i < messageFlows.length; i++) {
      String messageFlowName = messageFlows[i];
      if (i == 0) {
       OUT.println("Message Flows:");
      }

      MessageFlow messageFlow = lcxt.lookupMessageFlow(messageFlowName);
      StringBuffer syntax = new StringBuffer();
      DataObject inputParameters = messageFlow.createInputDataObject();
      syntax.append("    execute ");

     syntax.append(quoteArgument(messageFlowName));

      syntax.append(" ");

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

      OUT.println("    execute " + quoteArgument(externalMessage) + " inputfile ");
    }

    for (int j = 0; j < messageMappings.length; j++) {
      String messageMapping = messageMappings[j];
      if (j == 0) {
        OUT.println("Message Mappings:");
      }

      OUT.println("    execute " + quoteArgument(messageMapping) + " inputfile ");
    }
  }

  /**
   * Wraps names that are not identifiers in double quotes, so a name with spaces such as my flow
   * prints as "my flow", a single argument.
   */
  private String quoteArgument(String name) {
    if(!StringUtils.isIdentifier(name)){
      return "\"" + name + "\"";
    }
    return name;
  }


 /**
  * Builds a read-only source without the seek or read-write variants.
  */
 public static RawMessage createFileInputSource(String fileName, String encoding) throws IOException, TransformException {
   return createFileInputSource(fileName, encoding, false, false);
 }
  static RawMessage createFileInputSourceSeek(String fileName, String encoding) throws IOException, TransformException {
   return createFileInputSource(fileName, encoding, true, false);
 }
  /**
   * readWrite selects a FileInputOutputMessage; otherwise a FileInputSource is created. The
   * encoding is set only when it is non-null, so the source keeps its own default otherwise.
   */
  public static RawMessage createFileInputSource(String fileName,String encoding, boolean seek, boolean readWrite) throws IOException {
    File file = new File(fileName);
    file.length();
    RawMessage source;
    if(readWrite){
      source = new FileInputOutputMessage(fileName);
      if(encoding!=null)
      source.setEncoding(encoding);
    }else{
      if (seek) {
        source = new FileInputSource(fileName);
      }else{
        source = new FileInputSource(fileName);
      }
      if(encoding!=null)
        source.setEncoding(encoding);
    }

    return source;
  }




  public interface LifeCycle{
    public void start();
    public void end();
  }


}
