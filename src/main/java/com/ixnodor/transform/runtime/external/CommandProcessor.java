/*
 * Reads one or more XML configuration files into a single configuration manager, then builds the
 * runtime objects those files describe: message handlers, error handlers, output handlers, input
 * handlers and agents. Startup runs in phases: every handler kind is created, then initialized,
 * then (optionally) started, in the order message, error, output, input, with agents joining at
 * initialization and start. Each handler instance is stored back on its configuration entry, and
 * the name-based lookup methods search those entries later. The instance also acts as the context
 * passed to every handler and agent it initializes. Shutdown through quit, exit or the JVM
 * shutdown hook stops input handlers first and waits a bounded time for them to report STOPPED.
 */
package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.MessageIdentifier;
import com.ixnodor.transform.runtime.RawMessageHandler;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.handler.ErrorHandler;
import com.ixnodor.transform.runtime.external.handler.Handler;
import com.ixnodor.transform.runtime.external.handler.HandlerStatus;
import com.ixnodor.transform.runtime.external.handler.InputHandler;
import com.ixnodor.transform.runtime.external.handler.InputOutputHandler;
import com.ixnodor.transform.runtime.external.handler.OutputHandler;
import com.ixnodor.transform.util.LoggingUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Main class of the command processor.
 *  <p> Reads the configuration, then creates, initializes and starts the
 *  configured handlers and agents.
 *
 *  <p> The most recently created instance is available through {@link #getInstance()}.
 */
public class CommandProcessor implements CommandProcessorContext {
    static Log log                        = LogFactory.getLog("com.ixnodor.transform.runtime.external");

    /**
     * Canonical home directory chosen by initDirs; it is added as "home.directory" to the
     * properties of every handler this class initializes.
     */
    String home;
    /**
     * Absolute paths (or URL strings) of the configuration files to read, built by getFileList; an
     * empty directory yields an empty list and init then reads nothing.
     */
    List configFiles = new ArrayList();
    /**
     * Null until init runs, so the lookup methods and quit must only be used after init.
     */
    CommandProcessorConfiguration configManager;
    /**
     * Always this instance; it is the object handed to every handler's and agent's init.
     */
    CommandProcessorContext context;

	private static final String CONFIG_DIR = "config";

    /**
     * Warning this may be assigned at initialization
     * time. However any handlers or input definitions,
     * operation to get default error handler will operate properly.
     */
    private ErrorHandler defaultErrorHandler = new DefaultErrorHandler();

    /**
     * Moves to RUNNING in onCommandProcessorStarted and to STOPPED in quit; quit stops the
     * handlers only while it is RUNNING, so a second quit does nothing more.
     */
    private HandlerStatus status = HandlerStatus.INITIALIZING;

    /**
     * Registered with the JVM once the processor has started; it quits the instance held in the
     * static cp field, not necessarily the one that created it.
     */
    Thread shutDownHook = new Thread() {
            public void run() {
                // Cleared first so that quit does not try to remove the hook while the JVM is
                // already shutting down, where removeShutdownHook would throw
                // IllegalStateException.
                shutDownHook = null;
                cp.quit();
            }
        };

    /**
     * Shared name-to-object store reachable by handlers through the context; see putObject and
     * getObject.
     */
    private Map objectMap = new HashMap();

	private static final String CP_HOME = "cp.home";

    String configFile;
    /**
     * Total budget in milliseconds for all input handlers to reach STOPPED, not a per-handler
     * limit; see waitForStopStatus.
     */
    private long STOP_WAIT_TIME       = 10000; //wait for 10 seconds for termination

    /**
     * Assigned by every constructor, so it holds the most recently constructed processor; exit and
     * the shutdown hook act on it.
     */
    static CommandProcessor cp;
    /**
     * Creates the CommandProcessor service with the default home
     * directory and configuration.
     */
    public CommandProcessor(){
    	this(null);
    }

    /**
     * Creates the CommandProcessor service with the default home directory.
     * @param configFileName The configuration file or directory. If null, the
     * "config" directory under the home directory is used. A relative path is
     * resolved against the home directory.
     */
    public CommandProcessor(String configFileName){
    	this(configFileName, null);
    }

    /**
     * Creates the CommandProcessor service. Sets the home directory for
     * the Command Processor and the configuration file or directory.
     * @param configFileName The configuration file or directory. If null, the
     * "config" directory under the home directory is used. A relative path is
     * resolved against the home directory.
     * @param homeParent The home directory. If null, the cp.home system property
     * is used, and if that also is null, the current user directory.
     */
    public CommandProcessor(String configFileName, String homeParent){
    	// Published before any other setup, so getInstance returns this object even if
    	// construction later fails.
    	cp = this;
    	// Resolved again here even when main already resolved both values; with an absolute home
    	// and config path the result is unchanged.
    	String[] dirs = initDirs(homeParent, configFileName);
    	this.home = dirs[0];
    	this.configFile = dirs[1];
    	// A directory expands to its XML files; a single file or URL becomes a one-element list.
    	this.configFiles = getFileList(this.configFile);
    	// Also set inside initDirs; repeated so the property matches this instance's home.
    	System.setProperty(CP_HOME, home);
    	log.info("Command Processor Home directory = " + home);
    	log.info("Config file = " + configFileName);
		// The context is this instance, so handlers calling back through it see the same
		// configuration manager and default error handler.
		context = this;
    }

    /**
     * Turns a configuration path into the list of files to read. For a directory holding a.xml,
     * b.xml, log.xml and notes.txt, the result is the paths of a.xml and b.xml; log.xml is left
     * for enableLogging. File.list gives no ordering guarantee, so the read order of several files
     * is unspecified. Any other path, including a URL string or a file that does not exist, is
     * returned unchanged as the only element, and reading it fails later.
     */
    static List getFileList(String configFile) {
        List configFilesList = new ArrayList();
        // A URL string is never a directory here, so it falls through to the single-entry case.
        if (new File(configFile).isDirectory()) {
            String[] files = new File(configFile).list();
            for (int i=0; i < files.length; i++) {
                // only xml files other than the logging configuration are taken
                if (files[i].endsWith(".xml") && !files[i].equals("log.xml")) {
                    String path = new File(configFile, files[i]).getPath();
                    configFilesList.add(path);
                }
            }
            return configFilesList;
        }
        configFilesList.add(configFile);
        return configFilesList;
    }


    public String getHome() {
		return home;
	}

    /**
     * Resolves the home directory with the precedence homeParent, then the cp.home system
     * property, then the working directory, and resolves the configuration path against it. With
     * home "/srv/cp" and config null, the result is {"/srv/cp", "/srv/cp/config"}; config
     * "conf/a.xml" becomes "/srv/cp/conf/a.xml"; an absolute path or a URL string is kept as
     * given.
     */
    private static String[] initDirs(String homeParent, String configFileName) {
    	String home = homeParent;
    	if (home == null) {
    	    home = System.getProperty(CP_HOME);
    	}
    	if (home == null) {
    		home = System.getProperty("user.dir");
    	}
    	try {
			// If canonicalization fails, the stack trace is printed and the unresolved path is
			// kept.
			home = new File(home).getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	if (configFileName == null) {
    		configFileName = CONFIG_DIR;
    	}
    	// URL strings are left alone so that resolving against home cannot turn them into bogus
    	// file paths.
    	if (!isURL(configFileName) && !new File(configFileName).isAbsolute()) {
    		configFileName = new File(home, configFileName).getAbsolutePath();
    	}
    	// Set before returning so that logging configuration, which runs right after this in main,
    	// can use cp.home.
    	System.setProperty(CP_HOME, home);
    	return new String[] {home, configFileName};
    }

    /**
     * True when java.net.URL accepts the string, which requires a protocol the JVM knows; a plain
     * file path fails with MalformedURLException and yields false.
     */
    public static boolean isURL(String s) {
    	try {
			new URL(s);
			return true;
		} catch (MalformedURLException e) {
		}
		return false;
    }

    /**
     * Call this method to get the Command Processor to process the input stream.
     * Calling this method is equivilant to calling init(true);
     *
     * @see #init(boolean startInputHandlers)
     */
    public void init(){
        init(true);
    }

    /**
     * Null before init; the cast relies on the manager built in init implementing
     * CommandProcessorConfigurations.
     */
    public CommandProcessorConfigurations getCommandProcessorConfigurations(){
    	return (CommandProcessorConfigurations)this.configManager;
    }


    /**
     * Loads the XML configuration bean on this call.
     * Sets up all the message and error handlers, sets
     * up the input and output definitions and starts the
     * input handlers.
     *
     * And registers shutdown hook for graceful shutdown.
     * @param startInputHandlers true if the handlers have to start.
     */
    public void init(boolean startInputHandlers) {
        // Every file's configuration is merged into one manager, so handler names are looked up
        // across all files together.
        CommandProcessorConfigManagerImpl configManager = new CommandProcessorConfigManagerImpl();
        this.configManager = configManager;
        // Each file is parsed into its own configuration object; entries keep a link back to it,
        // used later for handler types and the default error handler.
        for (int i=0; i < configFiles.size(); i++) {
            String configFile  = (String)configFiles.get(i);
            CommandProcessorConfigurationImpl commandProcessorConfig = new CommandProcessorConfigurationImpl();
            CommandProcessorXML.read(configFile,commandProcessorConfig);
            configManager.add(commandProcessorConfig);
        }

        // Status becomes RUNNING below even when startInputHandlers is false, so a later quit will
        // still call stop on handlers that were never started.
        start(configManager, startInputHandlers);
        // Registers the shutdown hook; init is meant to run once per instance, because adding the
        // same hook thread twice makes addShutdownHook throw IllegalArgumentException.
        onCommandProcessorStarted();
		CommandProcessorConfigChangeManager commandProcessorConfigChangeManager = new CommandProcessorConfigChangeManager();
		// Runs after startup so that a watched change is compared against the configuration that
		// is now live.
		commandProcessorConfigChangeManager.checkForModifications(this);
    }

    /**
     * Writes each merged configuration next to its source with a ".mod" suffix, so "conf/a.xml" is
     * saved as "conf/a.xml.mod" and the original is left untouched. An IOException stops the loop
     * at the failing file, and that file and the rest are not written.
     */
    private void writeConfig(CommandProcessorConfigManagerImpl configManager) {
        try {
            List commandProcessorConfigs = configManager.getCommandProcessorConfigs();
            for (int i=0; i < commandProcessorConfigs.size(); i++) {
                CommandProcessorConfigurationImpl commandProcessorConfig = (CommandProcessorConfigurationImpl)commandProcessorConfigs.get(i);
                String source = commandProcessorConfig.getSource();
                CommandProcessorXML commandProcessorXML = new CommandProcessorXML();
                commandProcessorXML.write(source+".mod", commandProcessorConfig);
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts the command processor: creates and initializes all handlers and
     * agents, and starts them if requested.
     * @param startInputHandlers true if the handlers have to start.
     */
    void start(CommandProcessorConfiguration configManager, boolean startInputHandlers) {

        // Creation, initialization and starting are separate passes over all handler kinds, so
        // every handler exists and is initialized before any input handler starts delivering
        // messages.
        createAll(configManager);
        initializeAll(configManager);
        if (startInputHandlers) {
            startAll(configManager);
        }
    }




    /**
     * Message and error handlers come first so that output and input handlers can find them by
     * name during their own initialization.
     */
    private void createAll(CommandProcessorConfiguration commandProcessorConfiguration) {
        createMessageHandlers(commandProcessorConfiguration);
        createErrorHandlers(commandProcessorConfiguration);
        createOutputHandlers(commandProcessorConfiguration);
        createInputHandlers(commandProcessorConfiguration);
    }


	/**
	 * Agents are both created and initialized in this pass, because they have no separate create
	 * step.
	 */
	private void initializeAll(CommandProcessorConfiguration commandProcessorConfiguration) {
        initializeMessageHandlers(commandProcessorConfiguration);
        initializeErrorHandlers(commandProcessorConfiguration);
        initializeOutputHandlers(commandProcessorConfiguration);
        initializeInputHandlers(commandProcessorConfiguration);
        initializeAgents(commandProcessorConfiguration);
	}

    /**
     * Called only after start, so the hook is never registered for a processor whose startup
     * threw.
     */
    private void onCommandProcessorStarted() {
    	status = HandlerStatus.RUNNING;
    	Runtime.getRuntime().addShutdownHook(shutDownHook);
    	log.info("Command processor started.");
    }

	/**
	 * Input handlers start after the message, error and output handlers they may feed, and agents
	 * start last.
	 */
	private void startAll(CommandProcessorConfiguration commandProcessorConfiguration) {
        startMessageHandlers(commandProcessorConfiguration);
        startErrorHandlers(commandProcessorConfiguration);
        startOutputHandlers(commandProcessorConfiguration);
        startInputHandlers(commandProcessorConfiguration);
        startAgents(commandProcessorConfiguration);
	}



    /**
     * A later put with the same name replaces the earlier object.
     */
    public void putObject(String name, Object obj) {
    	objectMap.put(name, obj);
    }

    /**
     * Returns null for a name that was never stored.
     */
    public Object getObject(String name) {
    	return objectMap.get(name);
    }
    /**
     * Will return the message/byte handler with
     * the specified name.
     *
     * The name of the handler is in the corresponding
     * configuration bean. This will be one of the instances
     * of all the message handlers set up during startup.
     *
     * <p> If no message handler is found it will throw an exception.
     * @param handlerName  The name of the message handler which was specified
     * while adding it to this bean
     * @return The message handler with the specified name.
     * @exception InitializationException if no message handler is found it will throw an exception.
     */
    public RawMessageHandler getMessageHandler(String handlerName) throws InitializationException {
        // Linear search by name; with duplicate names across configuration files, the first entry
        // in the manager's list wins.
        List messageHandlerConfigs = configManager.getMessageHandlerConfigs();
        for (int i=0; i < messageHandlerConfigs.size(); i++) {
            MessageHandlerConfig messageHandlerConfig = (MessageHandlerConfig)messageHandlerConfigs.get(i);
            // A matching entry whose handler failed to create or initialize returns null rather
            // than throwing.
            if (messageHandlerConfig.getName().equals(handlerName)) {
                return messageHandlerConfig.getMessageHandler();
            }
        }
        throw InitializationException.createInitializationExceptionFormatted("CLNT116", handlerName);
    }

    /**
     * Will return the error handler with the specified name.
     *
     * The name of the handler is in the corresponding
     * configuration bean. This will be one of the instances
     * of all the error handlers set up during startup.
     *
     * <p> If no error handler is found it will throw an exception.
     * @param handlerName  The name of the error handler which was specified
     * while adding it to this bean
     * @return The error handler with the specified name.
     * @exception InitializationException if no error handler is found it will throw an exception.
     */
    public ErrorHandler getErrorHandler(String handlerName) throws InitializationException {
        List errorHandlerConfigs = configManager.getErrorHandlerConfigs();
        for (int i=0; i < errorHandlerConfigs.size(); i++) {
            ErrorHandlerConfig errorHandlerConfig = (ErrorHandlerConfig)errorHandlerConfigs.get(i);
            if (errorHandlerConfig.getName().equals(handlerName)) {
                return errorHandlerConfig.getErrorHandler();
            }
        }
        throw InitializationException.createInitializationExceptionFormatted("CLNT116", handlerName);
    }

    /**
     * Will return the input handler with the specified name.
     *
     * The name of the handler is in the corresponding
     * configuration bean. This will be one of the instances
     * of all the input handlers set up during startup.
     *
     * <p>If no input handler is found it will throw an exception.
     * @param handlerName  The name of the input handler which was specified
     * while adding it to this bean
     * @return The input handler with the specified name.
     *
     * @exception InitializationException if no input handler is found it will throw an exception.
     */
    public InputHandler getInputHandler(String handlerName) throws InitializationException {
        // The name may also resolve to an output definition; the cast then succeeds only if that
        // handler also implements InputHandler, and otherwise throws ClassCastException.
        return (InputHandler) getInputOutputHandler(handlerName);
    }

    /**
     * Searches input definitions before output definitions, so a name used by both resolves to the
     * input handler.
     */
    public Handler getInputOutputHandler(String name) throws InitializationException {
        List inputDefs = configManager.getInputDefConfigs();
        for (int i=0; i < inputDefs.size(); i++) {
            InputDefConfig inputDef = (InputDefConfig)inputDefs.get(i);
            // Stops at the first input definition with this name; if its handler is null the
            // method throws at once and output definitions are not searched.
            if (inputDef.getName().equals(name)) {
                Handler handler = inputDef.getInputHandler();
                if (handler != null) {
                    return handler;
                } else {
                    throw InitializationException.createInitializationExceptionFormatted("CLNT116", name);
                }
            }
        }
        List outputDefs = configManager.getOutputDefConfigs();
        for (int i=0; i < outputDefs.size(); i++) {
            OutputDefConfig outputDef = (OutputDefConfig)outputDefs.get(i);
            if (outputDef.getName().equals(name)) {
                Handler handler = outputDef.getOutputHandler();
                if (handler != null) {
                    return handler;
                } else {
                    throw InitializationException.createInitializationExceptionFormatted("CLNT116", name);
                }
            }
        }
        // Reached only when no input or output definition carries the name.
        throw InitializationException.createInitializationExceptionFormatted("CLNT116", name);
    }

    /**
     * Returns the first configuration with the name, or null when none matches;
     * getMessageIdentifier turns that null into CLNT117.
     */
    public MessageIdentifierConfig getMessageIdentifierConfig(String name){
        List messageIdentifierConfigs = configManager.getMessageIdentifierConfigs();
        for (int i=0; i < messageIdentifierConfigs.size(); i++) {
            MessageIdentifierConfig messageIdentifier = (MessageIdentifierConfig)messageIdentifierConfigs.get(i);
            if (messageIdentifier.getName().equals(name)) {
                return messageIdentifier;
            }
        }
        return null;
    }
    /**
     * Builds a new, separately initialized identifier on every call, so callers never share an
     * instance.
     */
    public MessageIdentifier getMessageIdentifier(String name) throws InitializationException {
        MessageIdentifierConfig messageIdentifierConfig = getMessageIdentifierConfig(name);
        if (messageIdentifierConfig == null) {
            throw InitializationException.createInitializationExceptionFormatted("CLNT117", name);
        }

        try {
            // Any failure in instantiating or initializing is reported as CLNT118 for the name,
            // whatever the underlying exception was.
            MessageIdentifier messageIdentifier  = messageIdentifierConfig.newMessageIdentifier();
            messageIdentifier.init(messageIdentifierConfig.resolveProperties(messageIdentifierConfig.getProperties()));
            return messageIdentifier;
        } catch (Exception e) {
            throw InitializationException.createInitializationExceptionFormatted("CLNT118", name);
        }
    }



    /**
     * Will return the default error handler. This will be
     * the default error handler as specified in the command processor
     * configuration bean.
     *
     * <p>If no default error handler has been specified, this will return
     * an instance of DefaultErrorHandler
     *
     * @return The default error handler. An instance of DefaultErrorHandler
     * will be returned if no default error handler has been specified
     */
    public ErrorHandler getDefaultErrorHandler() {
        // Starts as a DefaultErrorHandler, is replaced when an error handler matches a
        // configuration's default name, and is replaced again while each input handler is
        // initialized; see initialize(InputDefConfig).
        return defaultErrorHandler;
    }

    /**
     * Only logs; it releases nothing and stops no handlers.
     */
    protected void finalize() throws Throwable {
        log.debug("Command Processor finalized");
        super.finalize();
    }

    /**
     * Stops all handlers. After this no more input messages
     * will be accepted from any of the input handlers
     *
     */
    public void quit() {
    	// The hook is removed before stopping, so a manual quit does not run a second quit at JVM
    	// exit.
    	if (shutDownHook != null) {
    		Runtime.getRuntime().removeShutdownHook(shutDownHook);
    		shutDownHook = null;
    	}
    	// Handlers are stopped only if startup completed; quitting before init or after an earlier
    	// quit just marks the processor STOPPED.
    	if (status == HandlerStatus.RUNNING) {
    		stopAll(configManager);
    	}
    	status = HandlerStatus.STOPPED;
    }

    /**
     * Input handlers stop first, and stopInputHandlers waits for them, so no new messages arrive
     * while output, message and error handlers shut down.
     */
    void stopAll(CommandProcessorConfiguration commandProcessorConfiguration) {
            stopInputHandlers(commandProcessorConfiguration);
            stopOutputHandlers(commandProcessorConfiguration);
            stopMessageHandlers(commandProcessorConfiguration);
            stopErrorHandlers(commandProcessorConfiguration);
    }


    /**
     * Iterates every message handler entry; a failure on one leaves its handler null and moves on.
     */
    private void initializeMessageHandlers(CommandProcessorConfiguration commandProcessorConfiguration) {
        List messageHandlerConfigs = commandProcessorConfiguration.getMessageHandlerConfigs();
        for (int i=0; i < messageHandlerConfigs.size(); i++) {
            MessageHandlerConfig messageHandlerConfig = (MessageHandlerConfig)messageHandlerConfigs.get(i);
            initialize(messageHandlerConfig);
        }
    }

    /**
     * Calls createMessageHandler again, so the instance initialized here is a new one that
     * replaces the instance set during createAll. Any exception from creating or initializing
     * clears the handler, and later lookups get null.
     */
    private void initialize(MessageHandlerConfig messageHandlerConfig) {
        try {
            createMessageHandler(messageHandlerConfig);
            RawMessageHandler handler = messageHandlerConfig.getMessageHandler();
            if (handler != null) {
                List props = messageHandlerConfig.getProperties();
                initializeEntity(messageHandlerConfig, handler, props);
            }
        } catch (Exception e) {
            log.error("Error initializing message handler for "+messageHandlerConfig, e);
            messageHandlerConfig.setMessageHandler(null);
        }
    }


    private void createMessageHandlers(CommandProcessorConfiguration commandProcessorConfiguration) {
        List messageHandlerConfigs = commandProcessorConfiguration.getMessageHandlerConfigs();
        for (int i=0; i < messageHandlerConfigs.size(); i++) {
            MessageHandlerConfig messageHandlerConfig = (MessageHandlerConfig)messageHandlerConfigs.get(i);
            createMessageHandler(messageHandlerConfig);
        }
    }


    /**
     * Without a class name nothing is created, and the entry keeps whatever handler it already
     * had. Creation failures are logged and do not propagate.
     */
    void createMessageHandler(MessageHandlerConfig messageHandlerConfig) {

        String className = messageHandlerConfig.getClassName();
        if (className != null) {
            try {
                // Classes are resolved through CPHelper's loader rather than this class's own
                // loader.
                Class handlerClass = loadClass(className);
                RawMessageHandler handler = (RawMessageHandler) handlerClass.newInstance();
                messageHandlerConfig.setMessageHandler(handler);
            } catch (Exception e) {
                log.error("Error starting message handler for "+messageHandlerConfig);
                log.error("Error message = "+e.getMessage());
                log.debug("Error message = ", e);
            }
        }
    }

    /**
     * Public so that handlers can load classes the same way this processor does.
     */
    public Class loadClass(String className) throws ClassNotFoundException {
        return CPHelper.getInstance().loadClass(className);
    }


    /**
     * Each message handler configuration entry is passed to startEntity, which starts it only when
     * the object implements LifeCycle; a TransformException from one entry is ignored so the rest
     * still start.
     */
    void startMessageHandlers(CommandProcessorConfiguration commandProcessorConfiguration) {
        List messageHandlerConfigs = commandProcessorConfiguration.getMessageHandlerConfigs();
        for (int i=0; i < messageHandlerConfigs.size(); i++) {
            MessageHandlerConfig messageHandlerConfig = (MessageHandlerConfig)messageHandlerConfigs.get(i);
            try {
                startEntity(messageHandlerConfig);
            } catch (TransformException e) {
            }
        }
    }

    /**
     * Mirrors startMessageHandlers; a TransformException while stopping one entry is ignored and
     * does not block the others.
     */
    void stopMessageHandlers(CommandProcessorConfiguration commandProcessorConfiguration) {
        List messageHandlerConfigs = commandProcessorConfiguration.getMessageHandlerConfigs();
        for (int i=0; i < messageHandlerConfigs.size(); i++) {
            MessageHandlerConfig messageHandlerConfig = (MessageHandlerConfig)messageHandlerConfigs.get(i);
            try {
                stopEntity(messageHandlerConfig);
            } catch (TransformException e) {
            }
        }
    }

    private void createErrorHandlers(CommandProcessorConfiguration commandProcessorConfiguration) {
        List errorHandlerConfigs = commandProcessorConfiguration.getErrorHandlerConfigs();
        for (int i=0; i < errorHandlerConfigs.size(); i++) {
            ErrorHandlerConfig errorHandlerConfig = (ErrorHandlerConfig)errorHandlerConfigs.get(i);
            createErrorHandler(errorHandlerConfig);
        }
    }

    /**
     * Initializes each error handler, then checks whether its name is the default named by the
     * configuration file it came from.
     */
    private void initializeErrorHandlers(CommandProcessorConfiguration commandProcessorConfiguration) {
        List errorHandlerConfigs = commandProcessorConfiguration.getErrorHandlerConfigs();
        for (int i=0; i < errorHandlerConfigs.size(); i++) {
            ErrorHandlerConfig errorHandlerConfig = (ErrorHandlerConfig)errorHandlerConfigs.get(i);
            initialize(errorHandlerConfig);

            CommandProcessorConfigurationImpl commandProcessorConfig = errorHandlerConfig.getCommandProcessorConfig();
            // When several configuration files name a default, the field keeps the one matched
            // last in list order, while each file's configuration keeps its own.
            if (errorHandlerConfig.getName().equals(commandProcessorConfig.getDefaultErrorHandlerName())) {
                commandProcessorConfig.setDefaultErrorHandler(errorHandlerConfig.getErrorHandler());
                // Can be null if the handler failed to create or initialize, because initialize
                // clears it on failure.
                defaultErrorHandler = errorHandlerConfig.getErrorHandler();
                log.info("Default Error Handler - "+errorHandlerConfig.getName());
            }
        }
    }

    /**
     * Like the message handler variant, this re-creates the handler before initializing it; any
     * exception clears the handler so it is skipped later.
     */
    private void initialize(ErrorHandlerConfig errorHandlerConfig) {
        try {
            createErrorHandler(errorHandlerConfig);
            ErrorHandler handler = errorHandlerConfig.getErrorHandler();
            if (handler != null) {
                List props = errorHandlerConfig.getProperties();
                initializeEntity(errorHandlerConfig, handler, props);
            }
        } catch (Exception e) {
            log.error("Error initializing message handler for "+errorHandlerConfig, e);
            errorHandlerConfig.setErrorHandler(null);
        }
    }

    /**
     * Same pattern as createMessageHandler: no class name means no action, and failures are logged
     * with the class name.
     */
    void createErrorHandler(ErrorHandlerConfig errorHandlerConfig) {

        String className = errorHandlerConfig.getClassName();
        if (className != null) {
            try {
                Class handlerClass = loadClass(className);
                ErrorHandler handler = (ErrorHandler) handlerClass.newInstance();
                errorHandlerConfig.setErrorHandler(handler);
            } catch (Exception e) {
                log.error("Error starting error handler for "+errorHandlerConfig);
                log.error("Error message = "+e.getMessage() + "class = " + className);
                log.debug("Error message = ", e);
            }
        }

    }



    /**
     * Entries are passed to startEntity and started only if they implement LifeCycle;
     * TransformException is ignored for each one.
     */
    void startErrorHandlers(CommandProcessorConfiguration commandProcessorConfiguration) {
        List errorHandlerConfigs = commandProcessorConfiguration.getErrorHandlerConfigs();
        for (int i=0; i < errorHandlerConfigs.size(); i++) {
            ErrorHandlerConfig errorHandlerConfig = (ErrorHandlerConfig)errorHandlerConfigs.get(i);
            try {
                startEntity(errorHandlerConfig);
            } catch (TransformException e) {
            }
        }
    }

    /**
     * TransformException while stopping one entry is ignored so the remaining entries are still
     * stopped.
     */
    void stopErrorHandlers(CommandProcessorConfiguration commandProcessorConfiguration) {
        List errorHandlerConfigs = commandProcessorConfiguration.getErrorHandlerConfigs();
        for (int i=0; i < errorHandlerConfigs.size(); i++) {
            ErrorHandlerConfig errorHandlerConfig = (ErrorHandlerConfig)errorHandlerConfigs.get(i);
            try {
                stopEntity(errorHandlerConfig);
            } catch (TransformException e) {
            }
        }
    }

    /**
     * Resolves the configured properties and adds "home.directory"; init is called only when the
     * handler implements Initializable, and an InitializationException propagates to the caller,
     * which clears the handler.
     */
    private void initializeEntity(ConfigItem config, Object handler, List definedProps) throws InitializationException {
        Properties props = config.resolveProperties(definedProps);
        // Overrides any "home.directory" the configuration set itself.
        props.put("home.directory", home);
        if (handler instanceof Initializable) {
            Initializable initializable = (Initializable)handler;
            initializable.init(props, context);
        }
    }

    /**
     * Objects that do not implement LifeCycle are silently skipped.
     */
    private void startEntity(Object handler) throws TransformException {
        if (handler instanceof LifeCycle) {
            LifeCycle lifeCycle = (LifeCycle)handler;
            lifeCycle.start();
        }
    }

    /**
     * Counterpart of startEntity; objects without LifeCycle are skipped.
     */
    private void stopEntity(Object handler) throws TransformException {
        if (handler instanceof LifeCycle) {
            LifeCycle lifeCycle = (LifeCycle)handler;
            lifeCycle.stop();
        }
    }

    /**
     * Each output definition gets its handler either from an explicit class or from a named
     * handler type.
     */
    private void createOutputHandlers(CommandProcessorConfiguration commandProcessorConfiguration) {
        List outputDefs = commandProcessorConfiguration.getOutputDefConfigs();
        for (int i=0; i < outputDefs.size(); i++) {
            OutputDefConfig outputDef = (OutputDefConfig)outputDefs.get(i);
            create(outputDef);
        }
    }

    /**
     * Initialization failures clear the handler on the definition, and start, stop and the getters
     * then skip it.
     */
    private void initializeOutputHandlers(CommandProcessorConfiguration commandProcessorConfiguration) {
        List outputDefs = commandProcessorConfiguration.getOutputDefConfigs();
        for (int i=0; i < outputDefs.size(); i++) {
            OutputDefConfig outputDef = (OutputDefConfig)outputDefs.get(i);
            initialize(outputDef);
        }
    }

    /**
     * Start failures are logged per definition and do not prevent the other output handlers from
     * starting.
     */
    void startOutputHandlers(CommandProcessorConfiguration commandProcessorConfiguration) {
        List outputDefs = commandProcessorConfiguration.getOutputDefConfigs();
        for (int i=0; i < outputDefs.size(); i++) {
            OutputDefConfig outputDef = (OutputDefConfig)outputDefs.get(i);
            start(outputDef);
        }
    }

    /**
     * Called after the input handlers have stopped (see stopAll).
     */
    void stopOutputHandlers(CommandProcessorConfiguration commandProcessorConfiguration) {
        List outputDefs = commandProcessorConfiguration.getOutputDefConfigs();
        for (int i=0; i < outputDefs.size(); i++) {
            OutputDefConfig outputDef = (OutputDefConfig)outputDefs.get(i);
            stop(outputDef);
        }
    }



    /**
     * Output definitions have no context properties, so creating one only instantiates its
     * handler.
     */
    private void create(OutputDefConfig outputDef) {
        createOutputHandler(outputDef);
    }

    /**
     * An explicit class name takes precedence over the handler type. Without one, the type must be
     * defined in the same configuration file as the definition, and an unknown type leaves the
     * definition without a handler.
     */
    void createOutputHandler(OutputDefConfig outputDef) {
        String className =  outputDef.getClassName();
        if (className != null) {
            try {
                Class handlerClass = loadClass(className);
                OutputHandler handler = (OutputHandler) handlerClass.newInstance();
                outputDef.setOutputHandler(handler);
            } catch (Exception e) {
                log.error("Error starting output handler for "+outputDef);
                log.error("Error message = "+e.getMessage());
                log.debug("Error message = ", e);
            }
        } else {
            String outputType = outputDef.getHandlerType();
            OutputHandlerConfig handlerConfig = outputDef.getCommandProcessorConfig().getOutputHandlerConfig(outputType);
            // Logs the type name, not the definition, and returns without setting a handler.
            if (handlerConfig == null) {
                log.error("Error starting output handler for "+ outputType + ". The specified type is not defined");
                return;
            }
            try {
                OutputHandler handler = handlerConfig.newOutputHandler();
                outputDef.setOutputHandler(handler);
            } catch (Exception e) {
                log.error("Error starting output handler for "+outputDef);
                log.error("Error message = "+e.getMessage());
                log.debug("Error starting output handler ", e);
            }

        }
    }

    /**
     * Unlike the message and error handlers, this does not re-create the handler; it initializes
     * the instance made by createOutputHandler. Any exception clears the handler so later phases
     * skip it.
     */
    private void initialize(OutputDefConfig outputDef) {
        try {
            OutputHandler handler = (OutputHandler)outputDef.getOutputHandler();
            if (handler != null) {
            	// The definition's name is set before init, so the handler already knows it during
            	// initialization.
            	handler.setName(outputDef.getName());
                List definedProps = outputDef.getProperties();
                Properties props = outputDef.resolveProperties(definedProps);
                // get the output writer property from the output handler config
                OutputHandlerConfig handlerConfig = outputDef.getCommandProcessorConfig().getOutputHandlerConfig(outputDef.getHandlerType());
                // The writer class name is used only when the definition's handler type is
                // defined; a definition built from an explicit class with an undefined type gets
                // no "output.writer".
                String writerClassName = handlerConfig != null ? handlerConfig.getWriterClassName() : null;
                if (writerClassName != null) {
                	props.put("output.writer", writerClassName);
                }
                // Overrides any "home.directory" value resolved from the configuration.
                props.put("home.directory", home);
                handler.init(props, context);

            }
        } catch (Exception e) {
            log.error("Error initializing output handler for "+outputDef, e);
            outputDef.setOutputHandler(null);
        }
    }

    /**
     * Exceptions are logged and the handler stays in place, so it will still be stopped later.
     */
    private void start(OutputDefConfig outputDef) {
        Handler handler = outputDef.getOutputHandler();
        if (handler != null) {
            try {
                handler.start();
            } catch (Exception e) {
                log.error("Error starting output handler "+outputDef, e);
            }
        }
    }

    /*
        stops the output or input handler
     */
    private void stop(ConfigItem config) {
        // Chooses the overload by the runtime type; any other ConfigItem is ignored.
        if (config instanceof OutputDefConfig) {
            stop((OutputDefConfig)config);
        }
        if (config instanceof InputDefConfig) {
            stop((InputDefConfig)config);
        }
    }
    /**
     * A failure while stopping is logged briefly at error level, with the full stack trace only at
     * debug level.
     */
    private void stop(OutputDefConfig outputDef) {
        Handler handler = outputDef.getOutputHandler();
        if (handler != null) {
            try{
                handler.stop();
            }catch(Exception e){
                log.error("Error exiting output handler "+outputDef);
                log.debug("Error exiting output handler "+outputDef, e);
            }
        }
    }
    /**
     * Only handlers that were created and initialized successfully are included.
     */
    public List getOutputHandlers(){
        List handlers = new ArrayList();
        List outputDefs = configManager.getOutputDefConfigs();
        for (int i=0; i < outputDefs.size(); i++) {
            OutputDefConfig outputDef = (OutputDefConfig)outputDefs.get(i);
            Handler handler = outputDef.getOutputHandler();
            if (handler != null) {
                handlers.add(handler);
            }
        }
        return handlers;
    }

    /**
     * Unlike getOutputHandlers, there is no null check, so the list has one entry per output
     * definition.
     */
    public List getOutputHandlerWrappers(){
        List handlers = new ArrayList();
        List outputDefs = configManager.getOutputDefConfigs();
        for (int i=0; i < outputDefs.size(); i++) {
            OutputDefConfig outputDef = (OutputDefConfig)outputDefs.get(i);
            HandlerWrapper handler  = outputDef.getHandlerWrapper();
            handlers.add(handler);
        }
        return handlers;
    }



    /**
     * Runs after output handlers are created, so input handlers are the last handlers
     * instantiated.
     */
    private void createInputHandlers(CommandProcessorConfiguration commandProcessorConfiguration) {
        List inputDefs = commandProcessorConfiguration.getInputDefConfigs();
        for (int i=0; i < inputDefs.size(); i++) {
            InputDefConfig inputDef = (InputDefConfig)inputDefs.get(i);
            create(inputDef);
        }
    }


    /**
     * Each input definition is initialized independently; one failure does not stop the others.
     */
    private void initializeInputHandlers(CommandProcessorConfiguration commandProcessorConfiguration){
        List inputDefs = commandProcessorConfiguration.getInputDefConfigs();
        for (int i=0; i < inputDefs.size(); i++) {
            InputDefConfig inputDef = (InputDefConfig)inputDefs.get(i);
            initialize(inputDef);
        }

    }

    /**
     * Start failures, including Errors, are caught per definition.
     */
    void startInputHandlers(CommandProcessorConfiguration commandProcessorConfiguration) {
        List inputDefs = commandProcessorConfiguration.getInputDefConfigs();
        for (int i=0; i < inputDefs.size(); i++) {
            InputDefConfig inputDef = (InputDefConfig)inputDefs.get(i);
            start(inputDef);
        }
    }

    /**
     * Asks every input handler to stop, then blocks until each reports STOPPED or the shared
     * STOP_WAIT_TIME runs out.
     */
    void stopInputHandlers(CommandProcessorConfiguration commandProcessorConfiguration) {
        List inputDefs = commandProcessorConfiguration.getInputDefConfigs();
        for (int i=0; i < inputDefs.size(); i++) {
            InputDefConfig inputDef = (InputDefConfig)inputDefs.get(i);
            stop(inputDef);
        }
        // Waiting only after all stop requests have been sent lets handlers shut down in parallel.
        waitForStopStatus(commandProcessorConfiguration);
    }

    /**
     * Shares one 10000 ms budget across all input handlers. If the first handler needs 4000 ms,
     * the second gets about 6000 ms; once the budget is spent, later handlers get a zero or
     * negative wait and are checked only once. Handlers still not STOPPED are logged afterwards.
     */
    private void waitForStopStatus(CommandProcessorConfiguration commandProcessorConfiguration) {
        List inputDefs = commandProcessorConfiguration.getInputDefConfigs();
        boolean allStopped=true;
        long start = System.currentTimeMillis();
        for (int i=0; i < inputDefs.size(); i++) {
            InputDefConfig inputDef = (InputDefConfig)inputDefs.get(i);
            long elapsed = System.currentTimeMillis() - start;
            // Elapsed time is measured from before the first wait, so the sum of the waits stays
            // near STOP_WAIT_TIME.
            boolean status = waitForStopStatus(inputDef, STOP_WAIT_TIME - elapsed);
            if (!status) {
                allStopped=false;
            }
        }
        if (!allStopped) {
            dumpUnstoppedHandlers(commandProcessorConfiguration);
        }
    }

    /**
     * Polls the handler's status every 100 ms until it is STOPPED or waitTime is used up; with
     * waitTime 250 that is at most three sleeps. A definition without a handler counts as stopped.
     */
    private boolean waitForStopStatus(InputDefConfig inputDef, long waitTime) {
        InputOutputHandler inputHandler = inputDef.getInputHandler();
        if (inputHandler != null) {
            if (inputHandler.getStatus() != HandlerStatus.STOPPED) {
                // A zero or negative waitTime skips the loop, leaving just the single status check
                // below.
                for(long i=0; i < waitTime; i+=100) {
                    try {
                        Thread.sleep(100);
                        if (inputHandler.getStatus() == HandlerStatus.STOPPED) {
                            break;
                        }
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The final check decides the result, so a handler that stops during the last sleep
            // still counts as stopped.
            if (inputHandler.getStatus() == HandlerStatus.STOPPED) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Logs every input handler that is still not STOPPED after the waiting finished.
     */
    private void dumpUnstoppedHandlers(CommandProcessorConfiguration commandProcessorConfiguration) {
        List inputDefs = commandProcessorConfiguration.getInputDefConfigs();
        for (int i=0; i < inputDefs.size(); i++) {
            InputDefConfig inputDef = (InputDefConfig)inputDefs.get(i);
            InputOutputHandler inputHandler = inputDef.getInputHandler();
            if (inputHandler != null) {
                if (inputHandler.getStatus() != HandlerStatus.STOPPED) {
                    log.error("Timeout attempting to stop input handler "+inputDef);
                }
            }
        }
    }

    /**
     * Creates the input handler, then, when context properties are configured, resolves them into
     * a new transform context on the handler.
     */
    private void create(InputDefConfig inputDef) {
        createInputHandler(inputDef);
        // create the Context properties
        InputHandler handler = (InputHandler)inputDef.getInputHandler();
        // Context properties are skipped when the handler could not be created.
        if (handler!= null) {
            List defineContextProps = inputDef.getContextProperties();
            if (defineContextProps != null) {
                Properties contextProps = inputDef.resolveProperties(defineContextProps);
                TransformContextProperties contextProperties = handler.createTransformcontext();
                contextProperties.setProperties(contextProps);
            }
        }
    }

    /**
     * Same resolution as createOutputHandler: an explicit class first, otherwise a handler type
     * defined in the same configuration file; an unknown type leaves the definition without a
     * handler.
     */
    void createInputHandler(InputDefConfig inputDef) {
        String className = inputDef.getClassName();
        if (className != null) {
            try {
                Class handlerClass = loadClass(className);
                InputHandler handler = (InputHandler) handlerClass.newInstance();
                inputDef.setInputHandler(handler);
            } catch (Exception e) {
                log.error("Error starting input handler for "+inputDef);
                log.error("Error message = "+e.getMessage());
                log.debug("Error message = ", e);
            }
        } else {
            String inputType = inputDef.getHandlerType();
            InputHandlerConfig handlerConfig = inputDef.getCommandProcessorConfig().getInputHandlerConfig(inputType);
            if (handlerConfig == null) {
                log.error("Error starting input handler for "+ inputType + ". The specified type is not defined");
                return;
            }
            try {
                InputHandler handler = handlerConfig.newInputHandler();
                inputDef.setInputHandler(handler);
            } catch (Exception e) {
                log.error("Error starting input handler for "+inputDef);
                log.error("Error message = "+e.getMessage());
                log.debug("Error message = ", e);
            }
        }
    }

    /**
     * Names the handler and sets its type, builds its properties with "home.directory", and
     * refreshes the shared default error handler before calling init. Any Throwable clears the
     * handler, so start and stop skip this definition.
     */
    private void initialize(InputDefConfig inputDef) {
        InputHandler handler = (InputHandler)inputDef.getInputHandler();
        if (handler!= null) {
            try {
                handler.setName(inputDef.getName());
                handler.setHandlerType(inputDef.getHandlerType());

                List definedProps = inputDef.getProperties();
                Properties props = inputDef.resolveProperties(definedProps);
                props.put("home.directory", home);
                // set the default error handler
                defaultErrorHandler = inputDef.getCommandProcessorConfig().getDefaultErrorHandler();
                handler.init(props, context);
            }catch(Throwable e) {
                // Cleared before logging so that even an Error leaves the definition without a
                // half-initialized handler.
                inputDef.setInputHandler(null);
                log.error("Error starting input handler for "+inputDef);
                log.error("Error message = "+e.getMessage());
                log.debug("Error starting input handler for "+inputDef, e);
                inputDef.setInputHandler(null);
            }
        }
    }
    /**
     * Catches Throwable so that one handler failing to start, even with an Error, does not stop
     * the others.
     */
    private void start(InputDefConfig inputDef) {
        Handler handler = inputDef.getInputHandler();
        if (handler!= null) {
            try {
                handler.start();
            }catch(Throwable e) {
                log.error("Error starting input handler for "+inputDef);
                log.error("Error message = "+e.getMessage());
                log.debug("Error starting input handler for "+inputDef, e);
            }
        }
    }

    /**
     * Catches Throwable so that every input handler is asked to stop even if one fails.
     */
    private void stop(InputDefConfig inputDef) {
        Handler handler = inputDef.getInputHandler();
        if (handler!= null) {
            try {
                handler.stop();
            }catch (Throwable e) {
                log.error("Error stopping input handler for "+inputDef);
                log.error("Error message = "+e.getMessage());
                log.debug("Error stopping input handler for "+inputDef, e);
            }
        }
    }
    /**
     * Polls five rounds, 2 seconds apart, and warns about each input handler still RUNNING or
     * INITIALIZING. Each round rebuilds its copy from the configuration manager, so removals apply
     * only within that round. It sleeps after every round, including the last, so a call takes
     * about 10 seconds.
     */
    void ensureAllHandlersStopped() {
        // check five times, two seconds apart, for input handlers that are still running
        for (int i=0; i < 5; i++) {
            List inputDefs = configManager.getInputDefConfigs();
            // Copied so that iterator.remove does not alter the configuration manager's list.
            List runningHandlers = new ArrayList(inputDefs); // copy of the list
            Iterator iterator = runningHandlers.iterator();
            while(iterator.hasNext()) {
                InputDefConfig inputDef = (InputDefConfig)iterator.next();
                InputHandler handler = (InputHandler)inputDef.getInputHandler();
                if (handler != null) {
                    HandlerStatus status = handler.getStatus();
                    if (status == HandlerStatus.RUNNING || status == HandlerStatus.INITIALIZING) {
                        log.warn(handler.getDisplayString() + " is still running");
                    } else {
                        // Definitions without a handler are neither warned about nor removed.
                        iterator.remove();
                    }
                }
            }
            //wait for 2 seconds
            try {
                Thread.sleep(2000);
            } catch(InterruptedException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * One entry per input definition, without filtering out nulls.
     */
    public List getInputHandlerWrappers(){
        List handlers = new ArrayList();
        List inputDefs = configManager.getInputDefConfigs();
        for (int i=0; i < inputDefs.size(); i++) {
            InputDefConfig inputDef = (InputDefConfig)inputDefs.get(i);
            HandlerWrapper handler  = inputDef.getHandlerWrapper();
            handlers.add(handler);
        }
        return handlers;
    }

    /**
     * Includes only definitions whose handler is non-null, that is, ones that were created and
     * initialized successfully.
     */
    public List getInputHandlers(){
        List handlers = new ArrayList();
        List inputDefs = configManager.getInputDefConfigs();
        for (int i=0; i < inputDefs.size(); i++) {
            InputDefConfig inputDef = (InputDefConfig)inputDefs.get(i);
            InputOutputHandler handler = inputDef.getInputHandler();
            if (handler != null) {
                handlers.add(handler);
            }
        }
        return handlers;
    }


    // create and initialize the agents.

    void initializeAgents(CommandProcessorConfiguration commandProcessorConfiguration) {
        // Each agent is loaded, instantiated and initialized in turn; checked exceptions are
        // printed and the loop continues with the next agent, while runtime exceptions propagate
        // out of init.
        List defs = commandProcessorConfiguration.getAgentConfigs();
        for (int i=0; i < defs.size(); i++) {
            AgentConfig def = (AgentConfig)defs.get(i);
            String clsName = def.getAgentClass();
            try {
                Class aClass = loadClass(clsName);
                // A missing class or a failed instantiation leaves the agent unset, and startAgent
                // then skips it.
                Agent agent = (Agent) aClass.newInstance();
                List definedProps = def.getProperties();
                Properties props = def.resolveProperties(definedProps);
                // The agent is stored before init, so an agent whose init throws is still stored
                // and will still be started.
                def.setAgent(agent);
                agent.init(props, context);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InitializationException e) {
                e.printStackTrace();
            } catch (TransformException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Agents start after all handlers, so they can rely on handlers already running.
     */
    void startAgents(CommandProcessorConfiguration commandProcessorConfiguration) {
        List defs = commandProcessorConfiguration.getAgentConfigs();
        for (int i=0; i < defs.size(); i++) {
            AgentConfig def = (AgentConfig)defs.get(i);
            startAgent(def);
        }
    }

    /**
     * Skips definitions whose agent could not be created; start failures are printed and do not
     * stop other agents.
     */
    private void startAgent(AgentConfig def) {
        Agent agent = def.getAgent();
        if (agent == null) {
            return;
        }
        try {
            agent.start();
        } catch (InitializationException e) {
            e.printStackTrace();
        } catch (TransformException e) {
            e.printStackTrace();
        }
    }

    /**
     * enables the default logging.
     * Logging is enabled only if it is not already configured.
     */
    static void enableLogging(String home) {
        // we set up default logging if no logging is configured
        if (LoggingUtil.isLoggingConfigured()) {
            // Logging that is already configured is left untouched, and no default log file is
            // loaded.
            return;
        }
        if (home != null) {
            System.setProperty(CP_HOME, home);
        }
        // Looks for "config/log.xml" under home, the file getFileList excludes from the processor
        // configuration; if it is missing, nothing is enabled.
        File logFile = new File(new File(home, CONFIG_DIR),"log.xml");
		if (logFile.exists()) {
			LoggingUtil.enableLogging(logFile.getPath());
		}
    }

    /**
     * Instance counterpart of exit; it quits this object rather than the one in the static field.
     */
    public void exitCP() {
        log.info("Exiting command processor");
        quit();
    }

	/**
	 * Command line: the first argument is the configuration file or directory, the second the home
	 * directory; both are optional.
	 */
	public static void main(String args[]){
        String configFile = null;
        String home = null;
        if (args.length>0){
            configFile = args[0];
        }
        if (args.length>1){
            home = args[1];
        }
        // Resolved here, before construction, so that default logging can use the final home
        // directory.
        String[] dirs = initDirs(home, configFile);
        home = dirs[0];
        configFile = dirs[1];

        // Logging must be enabled before the constructor runs, because the constructor already
        // logs.
        enableLogging(home);
		log.info("Starting command processor...");
		// The constructor resolves the already-absolute paths again, which leaves them unchanged.
		CommandProcessor cp = new CommandProcessor(configFile, home);
        cp.init();
        // The constructor already set this field to the same instance.
        CommandProcessor.cp = cp;
	}

   /**
     * You may call this method to gracefully shutdown the command processor
     */
    public static void exit(){
        // Acts on the most recently constructed processor; a NullPointerException results if none
        // exists yet.
        log.info("Exiting command processor");
        cp.quit();
    }

	/**
	 * Returns null until a processor has been constructed.
	 */
	public static CommandProcessor getInstance(){
		return cp;
	}

}
