/*
 * Runs a code generator from an Ant build, once for each cartridge file, whether given by the
 * cartridge attribute or matched by nested filesets. execute attaches the project to the
 * classpath. doCodeGen then expands the filesets into the cartridges list and swaps the thread
 * context class loader for one built from that classpath. Inside that loader, _doCodeGen sets the
 * designer home system properties and calls ConsoleDesigner once per cartridge, sending generator
 * output to the Ant log through LogMessageListenerImpl and LogWriter. Failed cartridges are
 * counted, and any failure makes the task throw BuildException.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.ConsoleDesigner;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.MessageListener;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.AntClassLoader;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.Reference;

public class CGTask extends Task {
	
	private static final String APP_KEY_NAME = "designer"; 
	private String platform;
	private String home;
	/**
	 * Files to generate from, kept in order: those added by setCartridge come first, and fileset
	 * matches are appended after them when the task runs.
	 */
	private List cartridges = new ArrayList();
	/**
	 * Nested filesets are kept unresolved here and expanded into cartridges only inside doCodeGen.
	 */
	List fileSets = new ArrayList();	
	boolean depend = false;
	boolean rebuild = false;
	private String userHome;
	/**
	 * Defaults to true, so the first failing cartridge stops the loop unless the build file sets
	 * this to false.
	 */
	private boolean stopOnFailure = true;
	private boolean noDebug;
	
	public void setPlatform( String platform ){
		this.platform = platform;
	}
	
	public boolean isStopOnFailure() {
		return stopOnFailure;
	}

	public void setStopOnFailure(boolean stopOnFailure) {
		this.stopOnFailure = stopOnFailure;
	}

	public boolean isDepend() {
		return depend;
	}

	public void setDepend(boolean depend) {
		this.depend = depend;
	}

	public boolean isRebuild() {
		return rebuild;
	}

	public void setRebuild(boolean rebuild) {
		this.rebuild = rebuild;
	}
	
	

	public boolean isNoDebug() {
        return noDebug;
    }

    public void setNoDebug(boolean noDebug) {
        this.noDebug = noDebug;
    }

    /**
     * Appends rather than replaces, so each use of the attribute adds one more cartridge.
     */
    public void setCartridge( File cartridge ){
		cartridges.add( cartridge );
	}
	
	/**
	 * Resolves a relative home against the JVM working directory, not the project base directory,
	 * and stores that absolute form.
	 */
	public void setHome( String home ) {
        File homeFile = new File(home);
        home = homeFile.getAbsolutePath();
		this.home = home;		
	}
	
	public String getHome(){
		return home;
	}
	
	public void setUserHome( String userHome ){
		this.userHome = userHome;
	}
	public String getUserHome(){
		return this.userHome;
	}
	
	
	/**
	 * Every classpath form (attribute, nested element, reference) adds a child path to the single
	 * classpath field, so they accumulate rather than override each other.
	 */
	public void setClasspath(Path cp) {

		classpath.createPath().append(cp);
	}	
	
	public void addFileset(FileSet set) {
		fileSets.add(set);
	}	
	/**
	 * Resolves the fileset against the project and turns each included relative name into a File
	 * under the scanner's base directory; for example, base "src" and the name "a/b.xml" give
	 * src/a/b.xml.
	 */
	private void addIndividualFilesTo( FileSet fs, List lst ){		
		DirectoryScanner ds = fs.getDirectoryScanner(getProject());
		String []  includedFiles = ds.getIncludedFiles();
		File baseDir = ds.getBasedir();
		for( int i=0;i<includedFiles.length;i++){
			String value = includedFiles[i];
			lst.add( new File( baseDir, value ) );				
		}
	}
	/**
	 * Built without a project; execute attaches the project before AntClassLoader resolves it.
	 */
	private final Path classpath = new Path( null );

    public Path createClasspath() {

        return classpath.createPath();
    }    

    public void setClasspathRef(Reference r) {

        classpath.createPath().setRefid(r);
    }

	public void execute() throws BuildException {
		
		// Must come before doCodeGen, because the class loader built there resolves this path
		// against the project.
		classpath.setProject( getProject() );
		try {			
			doCodeGen();
		} catch (BuildException be) {		
			// Logs a hint, then rethrows the same exception so that Ant still fails the target.
			log( "failure in the VolanteCG task. Use the Ant -verbose switch for more details" );
			throw be;
		}
	}

    private void doCodeGen() throws BuildException {
       
		for( int i=0;i< fileSets.size();i++){
			FileSet fileSet = (FileSet)fileSets.get(i);
			addIndividualFilesTo( fileSet, cartridges );				
		}
	
		// The previous loader is saved so that the finally block restores it even when generation
		// throws, leaving the thread as it was for later tasks.
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		 try {
			 
            Thread.currentThread().setContextClassLoader(new AntClassLoader(getProject(), classpath ));
            _doCodeGen();
        } finally {
        	 Thread.currentThread().setContextClassLoader(old);            
        }
    }    

	private void _doCodeGen() throws BuildException {
		// The home paths reach HomeUtils.setHomes through system properties, so they are set
		// first; home must have been given, since System.setProperty throws NullPointerException
		// on a null value.
		System.setProperty( "designer.home", home );
		if( this.userHome != null ){
			System.setProperty( "designer.user.home", userHome );
		}
		HomeUtils.setHomes(APP_KEY_NAME);
		System.setProperty("exec.showinfo", "false");
		
		// Holds the absolute paths of failed cartridges; only their count appears in the final
		// exception.
		List failedCartridges = new ArrayList();
		
		if (cartridges != null) {
			for (int i=0; i<cartridges.size(); i++) {
				File cartridge = (File) cartridges.get(i);
				try {
					log("Building " + cartridge.getAbsolutePath(), Project.MSG_INFO );
					// A nonzero generator result becomes a BuildException, so it is handled by the
					// same catch as thrown errors.
					boolean success = _doCodeGen(cartridge);
					if (!success) {
						throw new BuildException("Error executing code generator");
					}
				} catch (Exception e) {
					log("[Build Failed]" + cartridge.getAbsolutePath() + ":" + e.getMessage(), Project.MSG_ERR);
					failedCartridges.add(cartridge.getAbsolutePath());
					// When stopOnFailure is false the loop keeps going; for example, 3 failures
					// among 5 cartridges run all five and then report "3 cartridge(s) failed
					// build."
					if (stopOnFailure) {
						break;
					}
				}
			}
		}
		if (failedCartridges.size() > 0) {
			throw new BuildException(String.valueOf(failedCartridges.size()) + " cartridge(s) failed build.");
		}
	}

	/**
	 * Builds the argument array for ConsoleDesigner: the generator class name, then "-platform=",
	 * then the optional flags, with the cartridge path last. For example, platform "java" with
	 * depend set gives [class, "-platform=java", "-depend", path]. Returns true only when run
	 * returns 0.
	 */
	private boolean _doCodeGen(File cartridge) throws BuildException {
		try {
			List argList = new ArrayList(); 
			argList.add("com.ixnodor.transform.design.codegen.CartridgeCodeGenerator");
			argList.add("-platform=" + platform);
			if (depend) {
				argList.add("-depend");
			}
			if (noDebug) {
			    argList.add("-nodebug");
			}
			argList.add( cartridge.getAbsolutePath() );

			String[] args = (String[]) argList.toArray( new String[argList.size()] );

			LogMessageListenerImpl listener = new LogMessageListenerImpl();
			int toRet = ConsoleDesigner.run(args, listener);
			
			if (toRet == 0) {
				return true;
			} else {
				return false;
			}
		} catch (BuildException e) {
			// BuildException passes through unchanged; any other exception is wrapped, so callers
			// handle a single type.
			throw e;
		} catch (Exception e) {
			throw new BuildException(e);
		}
	}
	
	/**
	 * Bridges generator callbacks to the task log: errors go at error level, display text at info
	 * level, and info or plain messages at verbose level; both status callbacks are ignored.
	 */
	public class LogMessageListenerImpl implements MessageListener {
		
		/**
		 * Each call returns a new writer with its own buffer, so each writer's text is logged line
		 * by line at its fixed level.
		 */
		public java.io.PrintWriter getErrorWriter() {
			return new PrintWriter( new LogWriter( CGTask.this, Project.MSG_ERR ) );
		}
		public PrintWriter getOutputWriter() {
			return new PrintWriter( new LogWriter( CGTask.this, Project.MSG_VERBOSE ) );
		}
		public PrintWriter getInfoWriter() {
			return new PrintWriter( new LogWriter( CGTask.this, Project.MSG_VERBOSE ) );
		}
		
		public void onError(String error) {
			// Each error is both logged and counted for getErrorCount.
			errors.add( error );
			log( error, Project.MSG_ERR );
		}
		public void onInfo(String string) {
			log( string, Project.MSG_VERBOSE );
		}
		public void onDisplay(String string) {
			log( string, Project.MSG_INFO );
		}
		public void onMessage(String message) {
			log( message, Project.MSG_VERBOSE );
		}
		public void onStatus(String statusText) {
			
		}
		public void onStatus(String statusText, Object extraObject) {
			
		}
		public int getErrorCount() {
			return errors.size();
		}
		List errors = new ArrayList();
	}	
	/**
	 * Buffers characters and passes the buffer to the task log when a newline arrives or when
	 * flush is called, so each line becomes one log message.
	 */
	static class LogWriter extends Writer {

		private int level;

		StringBuffer toWrite;

		final CGTask task;

		LogWriter(CGTask task, int level) {
			
			this.task = task;
			toWrite = new StringBuffer();
			this.level = level;
		}

		public void write(int b) {

			toWrite.append((char) b);
			if (b == '\n') {
				flushNow();
			}
		}

		private void flushNow() {

			if (toWrite.length() > 0) {
				task.log(toWrite.toString(), level);
				toWrite.setLength(0);
			}
		}

		/**
		 * Appends the whole chunk, then logs the buffer once if the chunk contains any newline;
		 * text after that newline goes out in the same message, and a chunk of several lines
		 * becomes one message.
		 */
		public void write(char[] b, int offset, int length) {

			toWrite.append(b, offset, length);
			for (int i = offset; i < offset + length; i++) {
				if (b[i] == '\n') {
					flushNow();
					break;
				}
			}
		}

		public void flush() throws IOException {

			flushNow();
		}

		/**
		 * Closing does not flush, so text without a trailing newline reaches the log only if flush
		 * is called first.
		 */
		public void close() throws IOException {

		}
	}

	
}
