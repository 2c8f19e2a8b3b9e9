/*
 * Parses the command-line options into instance fields and then generates code for each remaining
 * argument in order, treating files with the ".vpj" extension as projects and all others as
 * cartridges. All options are read before any file is processed, so an option's position relative
 * to the file names does not matter. Generation goes through one CodeGenerator per platform name,
 * created and configured on first use and cached for the rest of the run. After each build, the
 * code can copy the produced jars to a target directory, run tests, record assembly names in an
 * exchange map, and clean intermediate files. main returns 0, 1 if any file failed, or -1 for no
 * arguments or a bad thread count.
 */
package com.ixnodor.transform.design.codegen;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CartridgeInfo;
import com.ixnodor.transform.design.GenerationInfo;
import com.ixnodor.transform.design.ModuleInfo;
import com.ixnodor.transform.design.ProjectInfo;
import com.ixnodor.transform.design.TopLevelEntityExt;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.app.Exchange;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.ui.ConsoleCartridge;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.SequencedHashSet;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.test.TestExecutionOptions;
import com.ixnodor.transform.util.test.report.TestReportOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * <p>
 * Command line code generator for cartridges and projects.
 * <p><tt>java -classpath ... com.ixnodor.transform.design.codegen.CartridgeCodeGenerator [OPTION...] [CARTRIDGE|PROJECT...]</tt></p>
 *
 * <p><b>Options:</b></p>
 *
 * <p><code>-targetDir &lt;target directory&gt; </code><br>
 * Copies all the generated application jars to the target directory<br></p>
 *
 * <p><code>-platform:&lt;platform name&gt; </code><br>
 * Generates code for the target platform. Names starting with "java" select Java/EJB, names starting with "cpp" select C++.</p>
 *
 * <p><code>-includeDependencies</code><br>
 * Also copies the dependencies and external dependencies to the target directory.
 * </p>
 *
 * <p><code>-nodebug</code><br>
 * Generates code without debug information<br></p>
 *
 * <p><code>-noEjb</code><br>
 * Generates code without using EJB<br></p>
 *
 * <p><code>-rebuild</code><br>
 * Generates code without checking up to date status. Default is that this is turned off.<br></p>
 *
 * <p><code>-clean</code><br>
 * Cleans the intermediate files. Default is that this is turned off.<br></p>
 *
 * <p><code>-listCartridge</code><br>
 * List the cartridge being built<br></p>
 *
 * <p><code>-test</code><br>
 * Invokes testing after completing code generation</p>
 *
 * <p><code>-reportformat &lt;format&gt; </code><br>
 * Specifies the report format for the test report.</p>
 *
 * <p><code>-reporttype &lt;type&gt; </code><br>
 * Specifies the report type for the test report.</p>
 *
 * <p><code>-reportdir &lt;dir&gt; </code><br>
 * Specifies the directory to write the test report to.</p>
 *
 * <p><code>-reportoption &lt;optionname=optionvalue&gt; </code><br>
 * Specifies the report options to pass to the report writer. Use it multiple times for adding more than one option. </p>
 *
 * <p><code>-nobuild</code><br>
 * Skips building and uses the previously generated jars; fails if none exist.  Default is that this is turned off.<br></p>
 *
 * <p><code>-testOutputDirectory</code><br>
 * Specifies the output directory where test results should be stored.
 *
 * <p><code>-includetags</code><br>
 * Specifies the tags that should be run during test execution.  The -includetags and -excludetags must be accompanied with value as comma-separated tags.
 *
 * <p><code>-excludetags</code><br>
 * Specifies the tags that should not be run during test execution.  The -includetags and -excludetags must be accompanied with value as comma-separated tags.
 *
 * <p><code>-threads</code><br>
 * The number of threads to use for executing tests.  Default is one thread.
 *
 * <p><code>-forkTestSuite</code><br>
 * Executes the tests in a separate JVM.
 *
 * <p><code>-vmoptions</code><br>
 * Used for specifying vm options to pass to the forked VM.
 *
 * <p>
 * <b>Arguments</b>
 *
 * <p><code>&lt;cartridge file&gt;</code> or <code>&lt;project file (.vpj)&gt;</code><br>
 * Cartridge or project files for which code needs to be generated.<br></p>
 *
 * <p> return  0 : Successful execution
 *             1 : Unsuccessful execution, item not processed because of error.
 *            -1 : No arguments or invalid thread count.
 */
public class CartridgeCodeGenerator extends ConsoleCartridge implements Exchange
{
    /**
     * Receives the stack traces of failed generation and test runs, and the SerialException raised
     * when a project cannot be opened.
     */
    static Log   log = LogFactory.getLog( "com.ixnodor.transform.design.codegen" );

	boolean depends = false;
	/**
	 * Read only when a platform's code generator is first created, where it selects the debug
	 * setting "never" instead of "default".
	 */
	boolean nodebug = false;
	/**
	 * When set, it is passed to a newly created code generator as the additional property "noEJB"
	 * with the value "true".
	 */
	boolean noejb = false;
	/**
	 * Turns off the up-to-date check for cartridges, so they are always generated, and is passed
	 * to onBuildProject for projects.
	 */
	private boolean rebuild = false;

	/**
	 * Null unless -targetDir is given, and copyGeneratedJars copies nothing while it is null.
	 */
	String targetDir;

    /**
     * Makes copyGeneratedJars also copy the DEPENDENCY and EXTERNAL_DEPENDENCY libraries along
     * with the generated jars.
     */
    private boolean includeDependencies;

	/**
	 * Used both as the key for looking up the code generator and as the platform for assembly and
	 * dependency queries. -platform overwrites it, and main normalises names beginning with "java"
	 * or "cpp".
	 */
	String CODE_GENERATOR_PLATFORM = "Java/EJB";

    /**
     * Maps a platform name to a CodeGenerator that has already been initialised, so each platform
     * is set up at most once per instance.
     */
    Map codegenerators = new HashMap();

    /**
     * Set once before the first file is processed, so every cartridge in the run is generated and
     * checked against the same reference time.
     */
    long buildStartTime;


    /**
     * Key in the exchange map whose value is a String[] of generated assembly names, added to
     * after each cartridge that builds successfully.
     */
    public static final String GENERATED_ASSEMBLIES = "generated-assemblies";
    /**
     * Stays null until setExchange is called, and prepareJarNames does nothing while it is null.
     */
    private Map exchange;
    /**
     * Set by the option "-k", which is matched case-sensitively. It makes each successful
     * cartridge print its jar list.
     */
    private boolean displayJars;
    private boolean clean;
    private boolean listCartridgeName;
    private boolean test;
    private boolean nobuild;
    /**
     * Created only by getReportOption, so it stays null when no -report* option is given, and the
     * tester then receives null.
     */
    private TestReportOptions reportOptions;
    private String includetags;
    private String excludetags;
    /**
     * Parsed from -threads, and it stays 1 unless that option is given.
     */
    private int threads = 1;
    private String testOutputDirectory;
    private boolean fork;
    private String vmOptions;

    static ResourceBundle rsrc;

    /**
     * A missing bundle turns into an Error while the class is initialising, so the class cannot be
     * used at all without its resources.
     */
    static
    {
        try
        {
            rsrc = ResourceBundle.getBundle( "com.ixnodor.transform.design.codegen.resources" );
        }
        catch( MissingResourceException e )
        {
            throw new Error( "Fatal: Resource for codegen is missing" );
        }
    }

    /**
     * Turns a missing key into an Error instead of returning null.
     */
    private String getMessage( String key )
    {
        try
        {
            return rsrc.getString( key );
        }
        catch( MissingResourceException e )
        {
            throw new Error( "Error in message file" );
        }
    }

    /**
     * Prints the text stored under the bundle key "usage" to the error stream.
     */
    private void showSyntax()
    {
        errorStream.println( getMessage( "usage" ));
    }


    /**
     * Command line version of the code generator
     */
    public int main( String[] args )
    {
        int rc = 0;
        boolean oneFailed = false;
        // With no arguments at all, it prints the usage text and returns -1 without processing
        // anything.
        if ( args.length <= 0 )
        {
            showSyntax();
            rc = -1;
        }
        else
        {
            // Collects the non-option arguments in order. They are handled only after every option
            // has been applied.
            List<String> remainingArgs = new ArrayList<String>();
            for ( int i = 0; i < args.length; i++ )
            {
                String arg = args[i];
                if ( arg.startsWith( "-" ))
                {
                    String option = arg.substring( 1 );

                    // Accepts both -platform=name and -platform:name, searching for "=" first. For
                    // example, "-platform:cppLinux" gives the option "platform:cppLinux" with ':'
                    // at index 8, so the platform becomes "cppLinux", and its lowercase form
                    // starts with "cpp", which gives "C++". With neither separator, the platform
                    // is left unchanged, and names matching neither prefix are kept as written.
                    if ( option.startsWith( "platform" ) )
                    {
                        int equalIndex = option.indexOf( "=" );
                        if ( equalIndex == -1 )
                        {
                            equalIndex = option.indexOf( ":" );
                        }
                        if ( equalIndex != -1 )
                        {
                            CODE_GENERATOR_PLATFORM = option.substring ( equalIndex + 1 );
                            if ( CODE_GENERATOR_PLATFORM.toLowerCase().startsWith("java"))
                                CODE_GENERATOR_PLATFORM = "Java/EJB";
                            if ( CODE_GENERATOR_PLATFORM.toLowerCase().startsWith( "cpp" ))
                                CODE_GENERATOR_PLATFORM = "C++";
                        }
                    }

                    else if ( option.equalsIgnoreCase( "targetDir" ) )
                    {
                        // The option's value is the next argument, and advancing i keeps the loop
                        // from reading it again as a file name.
                        i++;
                        targetDir = args[i];
                    }
                    else if ( option.equalsIgnoreCase( "includeDependencies" ) )
                    {
                        includeDependencies = true;
                    }
                    else if ( option.equalsIgnoreCase( "depend" ) )
                    {
                        depends = true;
                    }
                    else if ( option.equalsIgnoreCase( "nodebug" ) )
                    {
                        nodebug = true;
                    }
                    else if ( option.equalsIgnoreCase( "noEJB" ) )
                    {
                        noejb = true;
                    }
                    else if ( option.equalsIgnoreCase( "rebuild" ) )
                    {
                    	rebuild = true;
                    }
                    else if ( option.equalsIgnoreCase( "clean" ) )
                    {
                    	clean = true;
                    }
                    else if ( option.equalsIgnoreCase( "listCartridge" ) )
                    {
                    	listCartridgeName = true;
                    }
                    else if ( option.equalsIgnoreCase( "test" ) )
                    {
                        this.test = true;
                    }
                    else if ( option.equalsIgnoreCase( "includetags" ) )
                    {
                        // checkNextArgAvailable reports a missing value through the message
                        // listener; the value is then read from the following slot, which the
                        // increment removes from further parsing.
                        checkNextArgAvailable( args, i);
                        i++;
                        this.includetags = args[i];
                    }
                    else if ( option.equalsIgnoreCase( "excludetags" ) )
                    {
                        checkNextArgAvailable( args, i);
                        i++;
                        this.excludetags = args[i];
                    }
                    else if ( option.equalsIgnoreCase( "testOutputDirectory" ) )
                    {
                        checkNextArgAvailable( args, i);
                        i++;
                        this.testOutputDirectory = args[i];
                    }
                    else if ( option.equalsIgnoreCase( "threads" ) )
                    {
                        // Starts empty so the error message still has text when the argument slot
                        // is missing. Any exception, either a missing slot or a non-integer such
                        // as "two", returns -1 at once, before any file is built.
                        String threadCountStr = "";
                        try
                        {
                            i++;
                            threadCountStr = args[i];
                            this.threads = Integer.parseInt( threadCountStr );
                        }
                        catch (Exception e)
                        {
                            messageListener.onError( "Invalid thread count " + threadCountStr );
                            return -1;
                        }
                    }
                    else if ( option.equalsIgnoreCase( "forkTestSuite" ) )
                    {
                        this.fork = true;
                    }
                    else if ( option.equalsIgnoreCase( "vmoptions" ) )
                    {
                        i++;
                        this.vmOptions = args[i];
                    }
                    else if ( option.equalsIgnoreCase( "reportformat" ))
                    {
                        checkNextArgAvailable( args, i);
                        i++;
                        // All four report options write into the one shared TestReportOptions,
                        // which getReportOption creates with defaults the first time it is needed.
                        TestReportOptions reportOption = getReportOption();
                        reportOption.setFormat( args[i] );
                    }
                    else if ( option.equalsIgnoreCase( "reportdir" ))
                    {
                        checkNextArgAvailable( args, i);
                        i++;
                        TestReportOptions reportOption = getReportOption();
                        reportOption.setToDir( args[i] );
                    }
                    else if ( option.equalsIgnoreCase( "reporttype" ))
                    {
                        checkNextArgAvailable( args, i);
                        i++;
                        TestReportOptions reportOption = getReportOption();
                        reportOption.setType( args[i] );
                    }
                    else if ( option.equalsIgnoreCase( "reportoption" ))
                    {
                        checkNextArgAvailable( args, i);
                        i++;
                        TestReportOptions reportOption = getReportOption();
                        // Can be repeated, and each occurrence passes one "name=value" string to
                        // setOption.
                        reportOption.setOption( args[i] );
                    }
                    else if ( option.equalsIgnoreCase( "nobuild" ))
                    {
                    	nobuild = true;
                    }
                    else if ( option.equals( "k" ))
                    {
                        displayJars = true;
                    }
                }
                else
                {
                    // Any option that matches none of the branches above is ignored, and only
                    // arguments without a leading "-" are kept as files.
                    remainingArgs.add( arg );
                }
            }
            buildStartTime = System.currentTimeMillis();
            // A single placeholder project shared by every cartridge file opened in this run;
            // project files open their own project instead.
            VolanteProject dummyProject = new VolanteProject( "dummyProject" );
            ArrayList<String> cartridgeNames = new ArrayList<String>();
            for ( int i = 0; i < remainingArgs.size(); i++ )
	        {
            	String arg = remainingArgs.get(i);

            	if ( arg.startsWith( "-" ))
                {
                }
                else
                {
					boolean success;
					// Projects are recognised only by an extension equal to ".vpj". Cartridge
					// names are also collected for the later clean pass.
					if ( IOUtil.getExtension( arg ).equals( ".vpj" ))
					{
						success = generateProject( arg );
					}
					else
					{
						cartridgeNames.add( arg );
						success = generateCartridge( arg, dummyProject );
					}
					// A failure does not stop the remaining files from being processed; it only
					// makes the final return code 1.
					if ( ! success )
						oneFailed = true;
                }
            }
            // Runs after every file is processed, and it covers cartridges only, because projects
            // are cleaned inside generateCode. Cleaning errors do not change the return code.
            if ( clean )
            {
            	for(int i=0; i< cartridgeNames.size(); i++)
 	            {
            		String carFile = cartridgeNames.get(i);
            		try
					{
                    	cleanCartridge(carFile);
					}
					catch (Exception e)
					{
						// cleaning failures are ignored
					}
	            }
            }
            if ( oneFailed )
            {
            	rc = 1;
            }
        }
        return rc;
    }


    /**
     * Returns true when an element exists after index i. Otherwise it reports the option that has
     * no value through the listener and returns false.
     */
    private boolean checkNextArgAvailable( String[] args, int i )
	{
        if ( args.length <= (i+1) )
        {
            messageListener.onError("Expected argument following " + args[i]);
            return false;
        }
        return true;
	}


	/**
	 * Writes the arguments to standard output separated by spaces, then ends the line.
	 */
	private void dumpArgs( String[] args )
    {
        for( int i = 0; i < args.length; i++ )
        {
            String arg = args[i];
            System.out.print( arg + " " );
        }
        System.out.println();
    }


    /**
     * Creates the options with applyDefaults on first use and returns the same instance
     * afterwards, so several -report* options add to one object.
     */
    private TestReportOptions getReportOption()
    {
        if ( reportOptions == null )
        {
            reportOptions = new TestReportOptions();
            reportOptions.applyDefaults();
        }
        return reportOptions;
    }

    /**
     * Canonicalises the path and opens the project. It returns false when openProject gives null,
     * when generation fails, or when a SerialException occurs; in that last case it sends the
     * message to the listener and logs the exception.
     */
    private boolean generateProject( String projectFile )
    {
        projectFile = IOUtil.canonicalize( projectFile );
        messageListener.onMessage( "Processing project " + projectFile );
        try
        {
            VolanteProject project = openProject( projectFile );
            if ( project != null )
            {
                if ( ! generateCode( project ))
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
        catch (SerialException e)
        {
            messageListener.onError( "Error opening project file " + projectFile + "\n" + e.getMessage());
            log.info( "Stack Trace" + e );
            return false;
        }
        return true;
    }

    /**
     * Throws when no code generator exists for the current platform; otherwise cleanup is left to
     * the generator's onCleanCartridge.
     */
    void cleanCartridge( String carFile ) throws Exception
    {
        MessageListener listener = messageListener;
        CodeGenerator codeGenerator = getCodeGenerator( CODE_GENERATOR_PLATFORM );
        if ( codeGenerator == null )
        {
        	throw new Exception ( "No code generator for the specified platform '" + CODE_GENERATOR_PLATFORM + "'" );
        }
        codeGenerator.onCleanCartridge( carFile, listener );
    }

    /**
     * Resolves the path to its canonical form before opening the file. An IOException at this
     * point is printed to the error stream and counts as a failure. The cartridge is loaded into
     * the shared placeholder project and then read back through the inherited getCartridge.
     */
    private boolean generateCartridge( String carFile, VolanteProject dummyProject )
    {
        try
        {
            File file = new File( carFile );

            carFile = file.getAbsoluteFile().getCanonicalPath();

            // -listCartridge sends the name through onDisplay, in addition to the onMessage
            // progress line below.
            if ( listCartridgeName )
            {
            	messageListener.onDisplay( "Building " + carFile );
            }

            messageListener.onMessage( "Processing cartridge " + carFile );
        }
        catch (IOException e)
        {
            e.printStackTrace( errorStream );
            errorStream.println( "Error opening cartridge file " + carFile + "\n" + e.getMessage());
            return false;
        }

        if ( ! openCartridge( carFile, dummyProject ))
            return false;
        Cartridge cartridge = getCartridge();

        // Jar names are recorded and printed only after successful generation, including when the
        // up-to-date check skipped the build.
        if ( generateCode( cartridge ))
        {
            prepareJarNames( cartridge );
            if ( displayJars )
            {
                writeJarNames( cartridge );
            }
            return true;
        }

        return false;
    }

    /**
     * Adds only this cartridge's own generated assemblies for the platform to any names already
     * stored under GENERATED_ASSEMBLIES, merging the arrays with ArrayUtils.add.
     */
    private void prepareJarNames( Cartridge cartridge )
    {
        if ( exchange != null )
        {
            List<String> assemblies = new ArrayList<String>();
            ModuleInfo[] jars = cartridge.getCartridgeInfo().getGeneratedAssemblies( CODE_GENERATOR_PLATFORM );
            for (int j = 0; j < jars.length; j++)
            {
                ModuleInfo jar = jars[j];
                assemblies.add( jar.getName());
            }
            String[] newAssemblies = assemblies.toArray( new String[assemblies.size()] );
            String[] existingAssemblies = (String[]) exchange.get( GENERATED_ASSEMBLIES );
            if ( existingAssemblies != null )
            {
                newAssemblies = (String[]) ArrayUtils.add( existingAssemblies, newAssemblies );
            }
            exchange.put( GENERATED_ASSEMBLIES, newAssemblies );
        }
    }

    /**
     * Prints every generated assembly, including those from getAllGeneratedAssemblies for the
     * entity, on one line with a comma after each. For example, two jars print as "a.jar,b.jar,"
     * using ModuleInfo's string form.
     */
    private void writeJarNames( TopLevelEntityExt topLevelEntityExt )
    {
        GenerationInfo cartridgeInfo = topLevelEntityExt.getEntityInfo();
        ModuleInfo[] jars = cartridgeInfo.getAllGeneratedAssemblies( CODE_GENERATOR_PLATFORM, topLevelEntityExt );

        StringBuffer outputs = new StringBuffer();
        for (int j = 0; j < jars.length; j++)
        {
            ModuleInfo jar = jars[j];
            outputs.append( jar );
            outputs.append( "," );
        }

        System.out.println( outputs );
    }

    /**
     * Throws when no code generator exists for the current platform; otherwise it delegates to the
     * generator's cleanProject with the shared listener.
     */
    void cleanProject( VolanteProject project ) throws Exception
    {
        MessageListener listener = messageListener;
        CodeGenerator codeGenerator = getCodeGenerator( CODE_GENERATOR_PLATFORM );
        if ( codeGenerator == null )
        {
        	throw new Exception ( "No code generator for the specified platform '" + CODE_GENERATOR_PLATFORM + "'" );
        }
        codeGenerator.cleanProject( project, listener );
    }

	/**
	 * With -nobuild, it only loads the existing build info and fails when the project lists no
	 * generated assemblies. Otherwise it builds the project and copies the jars whatever the build
	 * result was. Tests run only after success, while cleaning runs either way. Any exception,
	 * including one from cleaning, is reported and returns false.
	 */
	boolean generateCode( VolanteProject project )
    {
        MessageListener listener = messageListener;
        try
        {
	        CodeGenerator codeGenerator = getCodeGenerator( CODE_GENERATOR_PLATFORM );
	        if ( codeGenerator == null )
	        {
	        	throw new Exception ( "No code generator for the specified platform '" + CODE_GENERATOR_PLATFORM + "'" );
	        }
	        boolean success = false;

	        if ( nobuild )
	        {
	        	codeGenerator.loadBuildInfo( project );

	            ProjectInfo info = project.getProjectInfo();

	            String[] modules = ModuleInfo.toStringArray( info.getGeneratedAssemblies( CODE_GENERATOR_PLATFORM ));

				if ( modules.length == 0 )
	            	throw new Exception( "Project not built or generated jars missing" );

	            success = true;
	        }
	        else
	        {
	            // Creates a fresh serialization context for each project build from the designer
	            // and the listener.
	            SerializationContext serializationContext = CodeGenerator.createSerializationContext( cartridgeDesigner, listener );
				success = codeGenerator.onBuildProject( project, listener, serializationContext, CODE_GENERATOR_PLATFORM, rebuild );
	            copyGeneratedJars( project, listener);
	        }

	        if ( success && test )
	        {
                EntityTester entityTester = createEntityTester( listener );
                success = entityTester.test( project, reportOptions );
	        }
            if ( clean )
            {
                cleanProject( project );
            }
            return success;
        }
        catch (Exception e)
        {
            listener.onError( e.getClass().getName() + ":" + e.getMessage());
    		log.error( "CG error", e );
            return false;
        }
    }

    /**
     * Calling mkdirs and then exists accepts both a directory that already existed and one just
     * created. The list of assemblies comes from getAllGeneratedAssemblies, so it can include more
     * than the entity's own jars.
     */
    private void copyGeneratedJars( TopLevelEntityExt topLevelEntity, MessageListener listener )
    {
        if ( targetDir == null )
	        return;
	    File file = new File( targetDir);
	    file.mkdirs();
	    if ( ! file.exists() )
	    {
	        listener.onError( "Unable to create target directory " + targetDir);
	        return;
	    }
	    listener.onMessage( "Copying generated jars to " + targetDir );
	    String destFolder = targetDir;
	    GenerationInfo entityInfo = topLevelEntity.getEntityInfo();
	    ModuleInfo generatedModules[] = entityInfo.getAllGeneratedAssemblies( CODE_GENERATOR_PLATFORM, topLevelEntity );
	    for ( int i = 0; i < generatedModules.length; i++ )
	    {
	    	ModuleInfo generatedModule = generatedModules[i];
	        String fullFileName = generatedModule.getName();
	        IOUtil.copyFileToDir( fullFileName, destFolder );
	    }

	    if ( includeDependencies )
	    {
	        // Both categories are merged into one set, so a path listed in both is copied only
	        // once.
	        Set allDependencies = topLevelEntity.getEntityInfo().getAllDependencyNamesByCategory( topLevelEntity, CODE_GENERATOR_PLATFORM, "DEPENDENCY" );
	        Set allLibraries = new SequencedHashSet();
	        allLibraries.addAll( allDependencies );
	        Set allExternalDependencies = topLevelEntity.getEntityInfo().getAllDependencyNamesByCategory( topLevelEntity, CODE_GENERATOR_PLATFORM, "EXTERNAL_DEPENDENCY" );
	        allLibraries.addAll( allExternalDependencies );
	        for ( Iterator iterator = allLibraries.iterator(); iterator.hasNext(); )
			{
				String path = (String) iterator.next();
				IOUtil.copyFileToDir( path, destFolder );
			}
	    }
    }

    /**
     * Without -nobuild, the build is skipped when requiresBuild finds the cartridge up to date,
     * and the jars are still copied. With -rebuild, checkTimestamp becomes false, success stays
     * false, and onGenerateCartridge always runs. With -nobuild, it only checks that build info
     * lists generated assemblies. Testing has its own try block so that its failures are also
     * logged.
     */
    boolean generateCode( Cartridge car )
    {
        boolean checkTimestamp = true;
        MessageListener listener = messageListener;
		boolean success = false;
        try
        {
	        CodeGenerator codeGenerator = getCodeGenerator( CODE_GENERATOR_PLATFORM );
	        if ( codeGenerator == null )
	        {
	        	throw new Exception ( "No code generator for the specified platform '" + CODE_GENERATOR_PLATFORM + "'" );
	        }

	        if ( ! nobuild )
	        {
	        	if ( rebuild )
	             	checkTimestamp = false;
	        	else
	        	{
	        		if ( ! requiresBuild( car, listener ))
	        		{
	        			listener.onMessage( "       Up to date" );
                        copyGeneratedJars( car, listener );
	        			success = true;
	        		}
	        	}
	        	if ( ! success )
				{
					success = codeGenerator.onGenerateCartridge(car, checkTimestamp, buildStartTime, true, listener);
					copyGeneratedJars(car, listener);
				}
	        }
	        else
	        {
	        	codeGenerator.loadBuildInfo(car);

	            CartridgeInfo info = car.getCartridgeInfo();

	            String[] modules = ModuleInfo.toStringArray( info.getGeneratedAssemblies( CODE_GENERATOR_PLATFORM ));

				if ( modules.length == 0 )
	            	throw new Exception( "Project not built or generated jars missing" );

	            success = true;
	        }
        }
        catch (Exception e)
        {
            listener.onError( e.getClass().getName() + ":" + e.getMessage());
            return false;
        }

        if ( success && test )
        {
            try
			{
                EntityTester entityTester = createEntityTester( listener );
                success = entityTester.test( car, reportOptions );
			}
            catch (Exception e)
            {
                listener.onError( e.getClass().getName() + ":" + e.getMessage());
        		log.error( "CG error", e );
                return false;
            }
        }

        return success;
    }

	/**
	 * Copies the test fields parsed from the command line into fresh execution options. Tags, VM
	 * options, and the output directory stay null when their options are not given.
	 */
	private EntityTester createEntityTester(MessageListener listener)
	{
		EntityTester entityTester = new EntityTester( listener );
		TestExecutionOptions testExecutionOptions = new TestExecutionOptions();
		testExecutionOptions.setIncludeTags( this.includetags );
		testExecutionOptions.setExcludeTags( this.excludetags );
		testExecutionOptions.setThreads( this.threads );
		testExecutionOptions.setFork( fork );
        testExecutionOptions.setVmOptions( vmOptions );
        testExecutionOptions.setOutputDirectory( testOutputDirectory );
		entityTester.setTestExecutionOptions( testExecutionOptions );
		return entityTester;
	}

	/**
	 * Returns true unless BuildChecker reports the cartridge up to date. A ClassNotFoundException
	 * from the generator lookup is printed and treated as needing a build.
	 */
	private boolean requiresBuild( Cartridge car, MessageListener listener )
	{
		try
        {
            CodeGenerator codeGenerator = getCodeGenerator( CODE_GENERATOR_PLATFORM );
            boolean uptoDate = BuildChecker.checkCartridgeUptodate( car, CODE_GENERATOR_PLATFORM, codeGenerator, messageListener, true, buildStartTime, true, new BuildManager(), CodeGenerator.createSerializationContext( cartridgeDesigner, listener ));
            return ! uptoDate;
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        return true;
	}

	/**
	 * On a cache miss, it asks the designer's CGManager for the platform. When either the manager
	 * or its generator is null, it returns null and caches nothing, so a later call tries again. A
	 * new generator is initialised, given the debug and noEJB settings, and reads the application
	 * configuration before it is cached, so later calls reuse these settings.
	 */
	private CodeGenerator getCodeGenerator( String name ) throws ClassNotFoundException
    {
        CodeGenerator codeGen = (CodeGenerator)codegenerators.get( name );

		if ( codeGen == null )
		{
			CGManager cgmanager = cartridgeDesigner.getCGManager( name );
			if ( cgmanager != null )
			{
				codeGen = cgmanager.getCodeGenerator();
				if ( codeGen != null )
				{
			        codeGen.init( cartridgeDesigner, designerComponent.getApplication());
                    if ( nodebug )
                    {
                        codeGen.setDebugInfo( "never" );
                    }
                    else
                    {
                        codeGen.setDebugInfo( "default" );
                    }
					if ( noejb )
						codeGen.setAdditionalProperty( "noEJB", "true" );

                    codeGen.readProperties( designerComponent.getApplication().getConfig() );

                    codegenerators.put( name, codeGen );
				}
			}
		}
		return codeGen;
	}
	
	/**
	 * Supplying a map turns on the recording of generated assembly names in prepareJarNames.
	 */
	public void setExchange(Map exchange)
	{
		this.exchange = exchange;
	}
}
