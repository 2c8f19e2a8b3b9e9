/*
 * Generates and builds code for cartridges and whole projects on one target platform, and leaves
 * the actual generation, compilation and design-space setup to subclass hooks. A single-cartridge
 * run first walks the reference graph in prepareBuildPlan, recording in a BuildManager which
 * cartridges need building. onGenerateCartridge0 then recurses through the same references,
 * validating, preparing data types, generating and building each cartridge at most once. Project
 * builds run in the inner BuildProjectTask: cartridges open in the UI first, then the rest, using
 * saved meta data where that is enough, then a duplicate-name check, then collection of assemblies
 * and dependencies into the project info. A shared stop flag is polled between steps to abort.
 */
package com.ixnodor.transform.design.codegen;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CartridgeHolder;
import com.ixnodor.transform.design.CartridgeInfo;
import com.ixnodor.transform.design.CartridgeLoader;
import com.ixnodor.transform.design.CartridgeLoaderImpl;
import com.ixnodor.transform.design.CartridgeMetaData;
import com.ixnodor.transform.design.ConsoleMessageListenerImpl;
import com.ixnodor.transform.design.DesignerTask;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ICartridge;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ModuleInfo;
import com.ixnodor.transform.design.ProjectInfo;
import com.ixnodor.transform.design.ProjectMetaData;
import com.ixnodor.transform.design.Reference;
import com.ixnodor.transform.design.References;
import com.ixnodor.transform.design.TopLevelEntity;
import com.ixnodor.transform.design.ValidationMessageListenerImpl;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.app.DesignPerspectiveUI;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.composer.CartridgeHelper;
import com.ixnodor.transform.design.composer.CartridgeSerializationContextImpl;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.util.AbstractTask;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.NoOpTaskDisplayer;
import com.ixnodor.transform.util.SequencedHashSet;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The string returned by getName keys every per-platform record this class touches: generated
 * files, saved build info, generated assemblies and dependency lookups.
 */
public abstract class CodeGenerator {
	/**
	 * Key in additionalProperties; isForceNoDebugInfo treats it as set only when the stored text
	 * is exactly "true".
	 */
	public static final String FORCE_NO_DEBUG_INFO = "forceNoDebug";

	/**
	 * Key under which setDebugInfo stores a debug mode string; the three constants that follow are
	 * values for it.
	 */
	public static final String DEBUG_INFO = "debug-info";
	public static final String DEBUG_INFO_ALWAYS = "always";
	public static final String DEBUG_INFO_NEVER = "never";
	public static final String DEBUG_INFO_DEFAULT = "default";
    /**
     * Task group name given to every BuildProjectTask.
     */
    public static final String CODE_GENERATOR_TASK_GROUP = "Code Generator";

	protected static Log log = LogFactory.getLog(CodeGenerator.class);

	protected IApplication app;
	protected CartridgeDesigner designer;
	/**
	 * Consulted by updateProperties to find the per-element generator for a cartridge; assigned
	 * only by the constructor.
	 */
	protected CGManager cgManager = null;
	/**
	 * Not assigned in this class, so a subclass must set it before readProperties or
	 * writeProperties is called.
	 */
	protected CodeGenerationSettings settings;
	/**
	 * Static and loaded lazily by loadIcons, so all generators share one image; in console mode it
	 * stays null and status calls pass a null icon.
	 */
	private static Object okIcon;
	private static Object busyIcon;

	/**
	 * Free-form string settings for this generator, including the debug keys above.
	 */
	Properties additionalProperties = new Properties();

	// Pointer to cg manager...
	protected CodeGenerator(CGManager cgManager) {
		this.cgManager = cgManager;
	}

	/**
	 * Must run before any generation: designer feeds every serialization context and app receives
	 * validation tasks and UI saves.
	 */
	public final void init(CartridgeDesigner designer, IApplication app) {
		this.app = app;
		this.designer = designer;
	}

	public abstract String getName();

	public abstract String getWorkingDir(String cartFileName);

	/**
	 * The directory cleaned by onCleanCartridge and used for build info; it defaults to the
	 * platform working directory for the file.
	 */
	public String getEntityWorkingDirectory(String cartFileName) {
		return getWorkingDir(cartFileName);
	}

	/** Sets an additional property for information such as languange. */
	public void setAdditionalProperty(String name, String value) {
		this.additionalProperties.put(name, value);
	}

	/** Gets an additional property value */
	public String getAdditionalProperty(String name) {
		// Returns null when the name was never set.
		return (String) additionalProperties.get(name);
	}

	/**
	 * Returns whether code generation should forcefully disable debug info for
	 * the generation process. Default should be false.
	 */
	public boolean isForceNoDebugInfo() {
		// The comparison is case-sensitive, so a stored "TRUE" or an unset key both give false.
		return Boolean.toString(true).equals(
				additionalProperties.getProperty(FORCE_NO_DEBUG_INFO));
	}

	/**
	 * Sets whether code generation should forcefully disable debug info for the
	 * generation process.
	 */
	public void setForceNoDebugInfo(boolean forceNoDebugInfo) {
		this.additionalProperties.setProperty(FORCE_NO_DEBUG_INFO, Boolean
				.toString(forceNoDebugInfo));
	}

	/**
	 * A null value removes the key, so getDebugInfo returns null instead of a stale mode.
	 */
	public void setDebugInfo(String value) {
		if (value == null) {
			this.additionalProperties.remove(DEBUG_INFO);
		} else {
			this.additionalProperties.setProperty(DEBUG_INFO, value);
		}
	}

	public String getDebugInfo() {
		return this.additionalProperties.getProperty(DEBUG_INFO);
	}

	public final void readProperties(IConfiguration config) {
		settings.readProperties(config);

	}

	protected String getApplicationName(TopLevelEntity topLevelEntity,
			DesignSpace ds) {
		// The entity's display name is converted by the design space into the identifier form used
		// in generated code.
		String cartridgeName = topLevelEntity.getName();
		String applicationName = ds.toFieldName(cartridgeName);
		return applicationName;
	}

	/**
	 * Returns the name (in {@link DesignSpace#toFieldName(String) application
	 * name} format) to use in generated code for the specified cartridge
	 * 
	 * @return name (in {@link DesignSpace#toFieldName(String) application name}
	 *         format) to use in generated code for the specified cartridge.
	 */
	protected String getCartridgeApplicationName(Cartridge cartridge,
			DesignSpace ds) {
		String cartridgeName = cartridge.getName();
		String applicationName = ds.toFieldName(cartridgeName);
		return applicationName;
	}

	/**
	 * Returns the name (in {@link DesignSpace#toFieldName(String) application
	 * name} format) to use in generated code for the specified project
	 * 
	 * @return name (in {@link DesignSpace#toFieldName(String) application name}
	 *         format) to use in generated code for the specified project.
	 */
	protected String getProjectApplicationName(VolanteProject project,
			DesignSpace ds) {
		String cartridgeName = project.getName();
		String applicationName = ds.toFieldName(cartridgeName);
		return applicationName;
	}

	/** Gets referenced assemblies for the specified cartridge. */
	protected List getReferencedAssemblies(Cartridge cat, DesignSpace ds) {
		cat.getCartridgeInfo();
		// Copying into a new ArrayList gives callers a list they can add to; a plain Arrays.asList
		// view would be fixed-size.
		List allJars = new ArrayList(Arrays.asList(CartridgeInfo
				.getReferencedAssemblies(getName(), cat)));

		return allJars;
	}

	/**
	 * Gets the application names of the cartridges referenced by the specified
	 * cartridge.
	 */
	protected List getReferencedCartridgeNames(Cartridge cat, DesignSpace ds) {
		// Only direct references are listed, in the order the cartridge returns them.
		Cartridge[] references = cat.getReferencedCartridges();
		List allNames = new ArrayList();
		for (int i = 0; i < references.length; i++) {
			Cartridge reference = references[i];
			allNames.add(getCartridgeApplicationName(reference, ds));
		}

		return allNames;
	}

	/** Writes the properties to a config file. */
	public final void writeProperties(IConfiguration config) {
		settings.writeProperties(config);
	}

	/** Generates code for the specified cartridge. Default implementation. */
	public final boolean onGenerateCartridge(Cartridge cat,
			MessageListener listener) throws IOException, CGException {
		// Passing checkTimestamp false makes prepareBuildPlan mark this cartridge for generation
		// whatever its timestamps; its references are still timestamp-checked.
		return onGenerateCartridge(cat, false, Long.MAX_VALUE, true, listener);
	}

	/**
	 * Default does nothing; platforms that can compare two cartridges override it.
	 */
	public void onDiff(Cartridge primaryCat, Cartridge cat, DiffMessageListener listener) {
		
	}
	/**
	 * Generates code for the specified cartridge.
	 */
	public final boolean onGenerateCartridge(Cartridge cat,
			boolean checkTimestamp, long buildStartTime,
			boolean useSavedBuildInfo, final MessageListener listener)
			throws  CGException {
		// A fresh design space and BuildManager per call means build decisions from an earlier
		// call never leak into this one.
		DesignSpace ds = createDesignSpace();
		BuildManager buildManager = new BuildManager();

		// The plan must be filled first, because onGenerateCartridge0 asks the BuildManager
		// whether each cartridge should be generated.
		prepareBuildPlan(cat, listener, checkTimestamp, buildStartTime,
				useSavedBuildInfo, buildManager);
		// A null reference marks this as the root call, which controls the "up to date" message
		// and whether setValidated is called on failure.
		return onGenerateCartridge0(null, cat, ds, listener, false,
				buildManager);
	}

	/** Clean a cartridge */
	public final boolean onCleanCartridge(Cartridge cat,
			MessageListener listener) throws IOException, CGException {
		String fileName = cat.getFileName();
		return onCleanCartridge(fileName, listener);
	}

	/** Clean a cartridge */
	public boolean onCleanCartridge(String fileName, MessageListener listener) {
		// A directory that does not exist counts as already clean and returns true.
		String workingDir = getEntityWorkingDirectory(fileName);
		File file = new File(workingDir);

		if (file.exists()) {
			listener.onMessage("Deleting " + file.getAbsolutePath());

			// Deletion failure is reported through the listener and returned as false, not thrown.
			if (!IOUtil.delDir(file)) {
				listener.onError("Unable to delete the folder " + workingDir);

				return false;
			}
		}

		return true;
	}

	/**
	 * Read once when the class loads; only the exact text "true" enables console mode, which
	 * switches validation to a console listener and skips icon loading.
	 */
	static final boolean consoleApp = "true".equals(System
			.getProperty("consoleapp"));

	void prepareBuildPlan(Cartridge cat, MessageListener listener,
			boolean checkTimestamp, long buildStartTime,
			boolean useSavedBuildInfo, BuildManager buildManager) {
		// Each cartridge is planned once per BuildManager, even when several cartridges reference
		// it.
		if (buildManager.isCartridgeConsidered(cat))
			return;

		References references = cat.getReferences();

		if (references != null) {
			List referenceList = references.getReferences();
			for (int i = 0; i < referenceList.size(); i++) {
				Reference childRef = (Reference) referenceList.get(i);
				Cartridge childCat = (Cartridge) childRef.getReferenceElement();
				// References are always timestamp-checked against Long.MAX_VALUE, whatever the
				// caller passed, so forcing the root does not force its dependencies; children are
				// planned before the parent so their decisions are recorded first.
				prepareBuildPlan(childCat, listener, true, Long.MAX_VALUE,
						useSavedBuildInfo, buildManager);
			}
		}

		SerializationContext cxt = createSerializationContext(designer,
				listener);
		// When checkTimestamp is false the short-circuit skips BuildChecker entirely and the
		// cartridge is always marked for generation.
		boolean shouldGenerate = !checkTimestamp
				|| BuildChecker.shouldGenerateCartridge(cat, listener,
						getName(), getEntityWorkingDirectory(cat.getFileName()),
						buildManager, checkTimestamp, buildStartTime,
						useSavedBuildInfo, cxt);
		buildManager.onCartridgeRequiresBuild(cat, shouldGenerate);
	}

	/** Actual generation code - is called by the onGenerateCartridge methods */
	private boolean onGenerateCartridge0(Reference reference, Cartridge cat,
			DesignSpace ds, MessageListener listener, boolean validateNotUsed,
			BuildManager generatedCartridges) throws  CGException {
		// Locking on the cartridge makes two threads generating the same cartridge object run one
		// after the other, so the built check below sees the first thread's result.
		synchronized (cat) {
			// Returning true here makes a cartridge shared by several references generate only
			// once per BuildManager.
			if (generatedCartridges.isCartridgeBuilt(cat)) {
				return true;
			}

			// The stop flag is checked at several points so a stop request takes effect between
			// phases rather than only at the end.
			if (stop) {
				return false;
			}

			SerializationContext cxt = createSerializationContext(designer,
					listener);
			boolean shouldGenerate = generatedCartridges
					.shouldGenerateCartridge(cat);

			// Only cartridges marked for generation are validated; skipped ones still go on to
			// process their references and data types.
			if (shouldGenerate) {
				listener.onMessage("  Validating cartridge "
						+ IOUtil.getFileName(cat.getFileName()));

				/**
				 * Validate the cartridge before we do any thing fancy
				 */
				if (!validateCartridge(cat, listener, false)) {
					// On validation failure the reference through which this cartridge was reached
					// is marked with setValidated before false is returned.
					if (reference != null)
						reference.setValidated();

					return false;
				}
			}

			/**
			 * This will handle references
			 */
			boolean success = generateCodeForReferences(cat, ds, listener,
					validateNotUsed, generatedCartridges);

			// A failing reference aborts this cartridge before its own generation; because
			// references run here, dependencies are always built before the cartridge that uses
			// them.
			if (!success) {
				return false;
			}

			if (!consoleApp) {
				loadIcons();
			}

			try {
				if (stop) {
					return false;
				}

				// Initialising inside the try ensures the finally block can clean up whatever
				// working directory the design space set.
				initDesignSpace(ds, cat);
				ds.setMessageListener(listener);

				log.debug((shouldGenerate ? "Generating " : " Skipping ")
						+ cat.getFileName());

				if (reference != null) {
					if (reference.isValidated()) {
						cat.isModified();
					}
				}

				if (shouldGenerate) {
					// The debug flag comes from the design space as initialised for this cartridge
					// and only changes the wording of the message.
					boolean debugEnabled = ds.isGenerateDebugInfo();
					String message = "Building cartridge " + cat.getName()
							+ (debugEnabled ? " (Debug) " : "") + "... ";

					listener.onInfo(message);
					listener.onStatus(message, busyIcon);
				}

				if (stop) {
					return false;
				}

				// Properties and data types are prepared even for skipped cartridges, so
				// cartridges that depend on them can still be generated; only then is the
				// cartridge recorded as built.
				updateProperties(cat, ds);
				prepareDataTypes(cat, ds, listener);
				generatedCartridges.onCartridgeBuilt(cat, shouldGenerate);

				if (stop) {
					return false;
				}

				if (shouldGenerate) {
					listener
							.onMessage("  Generating " + getName() + " files");
					// Yielding gives other threads, such as the UI, a chance to run before the
					// long generation step.
					Thread.yield();
					success = true;

					try {
						// This platform's recorded file list is cleared first so entries from an
						// earlier generation do not survive into the new one.
						cat.getCartridgeInfo().clearGeneratedFiles(getName());
						onGenerateCartridge(cat, ds, listener);

						buildGeneratedCode(cat, ds, listener);

						// Build info is written only after both generation and compilation return
						// normally, so a failed build leaves no new saved build info.
						BuildChecker.writeBuildInfo(cat, getName(),
								getEntityWorkingDirectory(cat, ds), cxt);

						listener.onStatus("Building cartridge "
								+ cat.getName() + " completed", okIcon);

					} catch (Throwable e) {
						handleBuildException(e, listener);

						success = false;

						String error = "Code generation failed. "
								+ e.getMessage();
						DesignerTask designerTask = new DesignerTask(cat,
								error, DesignerTask.ERROR, "CG100", null, null,
								null);

						app.addValidationTask(cat, Collections
								.singletonList(designerTask));
					}
				} else {
					// Only the root cartridge announces that it is up to date, which keeps the
					// output short for referenced cartridges.
					if (reference == null) {
						listener.onMessage("  Cartridge " + cat.getName()
								+ " up to date ");
					}
				}
			} finally {
				// Cleanup runs only when a working directory was set; cleanupDesignSpace then
				// deletes it if it differs from the entity directory.
				if (ds.getWorkingDirectory() != null) {
					cleanupAfterCodeGeneration(ds);
					cleanupDesignSpace(ds, cat);
				}
			}

			return success;
		}
	}

	private boolean isReferenceCartridge(Cartridge cat) {
		return cat.getParent() instanceof References;
	}

	public static SerializationContext createSerializationContext(
			CartridgeDesigner designer, MessageListener listener) {
		// The context writes through the listener's info and error writers, so serialization
		// messages appear in the same output as build messages.
		return new CartridgeSerializationContextImpl(designer, null, listener
				.getInfoWriter(), listener.getErrorWriter());
	}

	void loadIcons() {
		// Only okIcon is checked, so both icons are loaded together on the first call and never
		// reloaded.
		if (okIcon == null) {
			okIcon = ImageUtils.getImage("/images/ok.gif", this);
			busyIcon = ImageUtils.getImage("/images/busy.gif", this);
		}
	}

	/**
	 * Insures that all referenced cartridges are processed correctly. Also
	 * ensures that these cartridges are not processed twice
	 */
	private boolean generateCodeForReferences(Cartridge car, DesignSpace ds,
			MessageListener listener, boolean validateNotUpdated,
			BuildManager generatedCartridges) throws CGException {
		// Recursively generate code for all cartridges in ref...
		References references = car.getReferences();

		// A cartridge without references succeeds at once; otherwise references are generated in
		// list order and the first failure stops the loop, leaving later references unprocessed.
		if (references != null) {
			List referenceList = references.getReferences();
			for (int i = 0; i < referenceList.size(); i++) {
				Reference reference = (Reference) referenceList.get(i);
				Cartridge cat = (Cartridge) reference.getReferenceElement();
				if (!onGenerateCartridge0(reference, cat, ds, listener,
						validateNotUpdated, generatedCartridges)) {
					return false;
				}
			}

			return true;
		}

		return true;
	}

	/** This is the actual workhorse that generates the code. */
	protected abstract void onGenerateCartridge(Cartridge cat, DesignSpace ds,
			MessageListener listener) throws Exception;

	/** Builds the generated code. */
	protected abstract void buildGeneratedCode(Cartridge cat, DesignSpace ds,
			MessageListener listener) throws Exception;

	private void updateProperties(Cartridge cat, DesignSpace impl)
			throws CGException {
		// Delegates to the element-specific generator that cgManager maps to this cartridge.
		IDesignElementCG cg = cgManager.getDesignElementCG(cat);
		cg.updateProperties(cat, impl);
	}

	public boolean onBuildProject(VolanteProject volanteProject,
			MessageListener listener, SerializationContext cxt,
			String codeGeneratorPlatform, boolean rebuild) throws Exception {
		BuildProjectTask buildProjectTask = onCreateBuildProjectTask(
				volanteProject, listener, cxt, codeGeneratorPlatform, rebuild);
		// Runs the task synchronously with a display that shows nothing; run always returns
		// Boolean.TRUE or Boolean.FALSE, so the unboxing has a value.
		Boolean b = (Boolean) buildProjectTask.run(new NoOpTaskDisplayer());
		return b;
	}

	public BuildProjectTask onCreateBuildProjectTask(
			VolanteProject volanteProject, MessageListener listener,
			SerializationContext cxt, String codeGeneratorPlatform,
			boolean rebuild) {
		BuildProjectTask buildProjectTask = new BuildProjectTask(
				volanteProject, listener, cxt, codeGeneratorPlatform, rebuild);
		return buildProjectTask;
	}

	/** Cleans all cartridges of the project and the project itself. */
	public void cleanProject(VolanteProject project, MessageListener listener) {
		// Each cartridge's working directory is cleaned, then the project's own; a single failed
		// deletion does not stop the loop because the result is ignored.
		Collection allCartridgeFiles = project.getAllCartridgeFiles();

		for (Iterator iterator = allCartridgeFiles.iterator(); iterator
				.hasNext();) {
			String file = (String) iterator.next();

			if (isStop()) {
				break;
			}

			onCleanCartridge(file, listener);
		}

		// A stop request skips cleaning the project directory and the "Done" status.
		if (!isStop()) {
			onCleanCartridge(project.getFileName(), listener);
			listener.onStatus("Done");
		}
	}

	/** Create a designer that can be used during code generation. */
	protected abstract DesignSpace createDesignSpace() throws CGException;

	protected abstract void initDesignSpace(DesignSpace ds,
			TopLevelEntity toplevel) throws CGException;

	/**
	 * Create the datastructures required for code generation.
	 */
	public abstract void prepareDataTypes(Cartridge cat, DesignSpace ds,
			MessageListener listener) throws CGException;

	void writeOutput(Cartridge cat) {
		Map files = cat.getCartridgeInfo().getGeneratedFiles();
	}

	/**
	 * Do settings required to build the code.
	 */
	public abstract void onCodeGenerationSettings(Cartridge cat)
			throws CGException;

	/**
	 * Validates a cartridge of the project before generation. The default
	 * implementation accepts every cartridge.
	 */
	public boolean validateProjectCartridge(VolanteProject project, Cartridge car,
			MessageListener listener, DesignSpace ds) {
		return true;
	}

	/**
	 * Do settings required to build the code.
	 */
	public void onCodeGenerationSettings(VolanteProject cat)
			throws CGException {
	}

	/**
	 * Hook for subclasses; called after each generated cartridge and after a successful project
	 * build.
	 */
	protected void cleanupAfterCodeGeneration(DesignSpace ds) {
	}

	protected void handleBuildException(Throwable e, MessageListener listener) {
		// Branches are tested in order and the first match wins; a Throwable that is neither an
		// Exception nor an Error produces no message at all.
		if (e instanceof BuildException) {
			listener.onStatus("Error(s) building generated code.", ImageUtils
					.getImage("/images/error.gif", this));
			listener.onError("Error:" + e.getMessage());
			listener.onError("Error(s) building generated code.");
			logCGError(e);
		} else if (e instanceof CGException) {
			listener.onStatus("Error generating code.", ImageUtils.getImage(
					"/images/error.gif", this));
			listener.onError("Error:" + e.getMessage());
			listener.onError("Error generating code.");
			logCGError(e);
		} else if (e instanceof Exception) {
			listener.onStatus("Error generating code.", ImageUtils.getImage(
					"/images/error.gif", this));
			listener.onError("Error:" + e.getMessage());
			listener.onError("Error generating code.");
			logCGError(e);
		} else if (e instanceof Error) {
			listener.onStatus("Error generating code.", ImageUtils.getImage(
					"/images/error.gif", this));
			listener.onError("Error generating code.");
			// For Errors the class name is included, since their messages are often empty.
			listener.onError("Exception message:" + e.getClass().getName()
					+ ":" + e.getMessage());
			logCGError(e);
		}
	}

	private void logCGError(Throwable e) {
		log.error("Code generation error ", e);
	}

	protected final void deleteDirectory(File dir) {
		// listFiles returns null when dir is not a readable directory, and then nothing, including
		// dir itself, is deleted.
		File files[] = dir.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];

				// Symbolic links to directories are removed as links instead of being followed, so
				// the contents of the target are left alone.
				if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}

			dir.delete();
		}
	}

	protected void deleteFilesFromWorkingDir(DesignSpace impl) {
		String workingDir = impl.getWorkingDirectory();
		// Only subdirectories are removed; plain files and directories whose names are in
		// specialDir are kept.
		File[] files = new File(workingDir).listFiles();

		// The working directory may not exist
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			File file = files[i];

			if (file.isDirectory() && !isSpecialDir(file.getName())) {
				IOUtil.delDir(file);
			}
		}
	}

	protected static boolean isSpecialDir(String name) {
		return specialDir.contains(name);
	}

	/**
	 * Directory names that deleteFilesFromWorkingDir never removes.
	 */
	static Set specialDir = ArrayUtils.asSet(new String[] { "alsb" });

	/**
	 * Carries one project build's inputs so it can run as a stoppable task in the "Code Generator"
	 * group.
	 */
	public class BuildProjectTask extends AbstractTask {
		private VolanteProject volanteProject;
		private MessageListener listener;
		private SerializationContext buildCxt;
		private String codeGeneratorPlatform;
		private boolean rebuild;

		public BuildProjectTask(VolanteProject volanteProject,
				MessageListener listener, SerializationContext buildCxt,
				String codeGeneratorPlatform, boolean rebuild) {
			super("Build Project " + volanteProject.getName(),
					CODE_GENERATOR_TASK_GROUP);

			this.volanteProject = volanteProject;
			this.listener = listener;
			this.buildCxt = buildCxt;
			this.codeGeneratorPlatform = codeGeneratorPlatform;
			this.rebuild = rebuild;
		}

		@Override
		public synchronized void stop() {
			super.stop();
			// Sets the outer generator's flag, which both this task's loops and
			// onGenerateCartridge0 poll; the flag stays set until setStop(false) is called.
			CodeGenerator.this.setStop(true);
		}

		public boolean onBuildProject() throws CGException {
			boolean success = true;
			List failedCartridges = new ArrayList();

			if (!consoleApp) {
				loadIcons();
			}

			String buildingText = getBuildingText(rebuild);

			listener.onStatus(buildingText + " project "
					+ volanteProject.getName() + "...", busyIcon);

			//
			// Build the project
			//

			if (volanteProject != null) {
				app.clearValidations();

				// buildStartTime is passed to every up-to-date check, while startTime measures the
				// elapsed time reported at the end.
				long buildStartTime = System.currentTimeMillis();
				long startTime = System.currentTimeMillis(); // record the
																// time
				ProjectMetaData projectMetaData = volanteProject
						.getProjectMetaData();
				DesignSpace ds = createDesignSpace();
				initDesignSpace(ds, volanteProject);

				try {
					// The project meta data stays locked for the whole build and is unlocked in
					// the finally block, including early returns on stop.
					projectMetaData.lock();

					// The base getDebugInfo returns null, so unless a subclass overrides it the
					// debug key is removed for this build.
					String debug = getDebugInfo(volanteProject);

					// Apply the project's debug setting to all cartridges
					setDebugInfo(debug);
					ds.setMessageListener(listener);

					ProjectInfo projectInfo = volanteProject.getProjectInfo();
					Collection allCartridgeFiles = volanteProject
							.getAllCartridgeFiles();
					listener.onInfo("Building project "
							+ volanteProject.getName() + " ("
							+ allCartridgeFiles.size() + " cartridges) ...");

					// A LinkedHashSet keeps the project's file order, drops duplicate file names
					// and lets processed files be removed later.
					Collection toProcessCarts = new LinkedHashSet(
							allCartridgeFiles);

					// Clear the old stuff
					projectInfo.clearGeneratedFiles(codeGeneratorPlatform);

					boolean firstCartridge = true;

					// We need to clear the out the old data to be regenerated!
					volanteProject.clearMetaData();

					int completed = 0;
					int total = toProcessCarts.size();
					// Progress is measured in cartridges: total is the number of distinct
					// cartridge files.
					taskDisplayer.setCompletionStatus(total, completed);

					// First the cartridges open in the UI, then the rest
					{
						// Collects file names built in the open-cartridge loop so they can be
						// removed before the second loop.
						List builtCarts = new ArrayList();
						toProcessCarts.removeAll(builtCarts);

						//
						// Validate and generate the cartridges
						//
						List openCartridges = volanteProject
								.getOpenCartridges();

						for (int i = 0; i < openCartridges.size(); i++) {

							if (isStop()) {
								onStop();
								return false;
							}

							Cartridge cartridge = (Cartridge) openCartridges
									.get(i);

							// Open cartridges that are not part of this project are skipped.
							if (toProcessCarts.contains(cartridge.getFileName())) {
								// Save modified cartridges before building them
								if (cartridge.isModified()) {
									DesignPerspectiveUI cartPerspective = (DesignPerspectiveUI) app.getPerspective("Cartridge");
									cartPerspective.onSave(cartridge);
								}
								
								listener.onStatus("Building cartridge "
										+ IOUtil.getFileName(cartridge
												.getFileName()) + "("
										+ (completed + 1) + " of " + total);
								listener
										.onDisplay("Building cartridge "
												+ cartridge.getFileName());
								taskDisplayer.setCompletionMessage("Building cartridge "
										+ IOUtil.getFileName(cartridge
												.getFileName()));

								// A rebuild disables the timestamp check; when the quick check
								// fails, the cartridge is generated with forceBuild true, so its
								// own timestamps are ignored.
								boolean checkTimestamp = !rebuild;

								// If cartridge up to date do nothing
								if (BuildChecker.checkCartridgeUptodate(
												cartridge,
												codeGeneratorPlatform, 
												CodeGenerator.this,
												listener, checkTimestamp,
												buildStartTime, true, new BuildManager(), buildCxt)) {
									listener.onMessage("       Up to date (quick)");
								} else if (!validateAndGenerate(volanteProject,
										cartridge, rebuild, listener,
										firstCartridge, ds, true,
										buildStartTime)) {
									success = false;
									failedCartridges.add(cartridge
											.getFileName());
								}

								// Counting, meta data and jar collection happen even when
								// generation failed, so progress reaches the total and the project
								// info stays complete.
								completed++;
								firstCartridge = false;
								volanteProject.addMetaData(cartridge, true);
								collectJars(volanteProject,
										allCartridgeFiles, cartridge,
										codeGeneratorPlatform, projectInfo);

								builtCarts.add(cartridge.getFileName());
								taskDisplayer
										.setCompletionStatus(total, completed);
							}
						}

						// Only cartridges not already handled as open cartridges remain.
						toProcessCarts.removeAll(builtCarts);
						builtCarts.clear();

						// The remaining cartridges are not open in the UI
						for (Iterator iterator = toProcessCarts.iterator(); iterator
								.hasNext();) {
							
							if (isStop()) {
								onStop();
								return false;
							}

							String file = (String) iterator.next();

							log.debug("Building " + file);

							try {
								listener
										.onStatus("Building cartridge "
												+ IOUtil.getFileName(file)
												+ " (" + (completed + 1)
												+ " of " + total + ") ...",
												busyIcon);
								listener.onDisplay("Building cartridge " + file);

								// Failure to read meta data is logged at debug level only, and
								// cartridgeMeta stays null for the check below.
								CartridgeMetaData cartridgeMeta = null;

								try {
									cartridgeMeta = openProjectCartridgeMetaData(
											designer, file, volanteProject);
								} catch (Exception e) {
									log.debug("Cartridge meta data error ", e);
									// Supress the exception
								}

								// Use quick build info
								boolean useSavedBuildInfo = true;
								boolean checkTimestamp = !rebuild;

								// The quick path needs the cartridge to be up to date and its meta
								// data to list at least one service element or function; otherwise
								// the cartridge is fully loaded.
								if (BuildChecker.checkCartridgeUptodate(
												cartridgeMeta,
												codeGeneratorPlatform,
												CodeGenerator.this,
												listener, checkTimestamp,
												buildStartTime,
												useSavedBuildInfo, new BuildManager(), buildCxt)
										&& hasFullMetaDetails(cartridgeMeta)) {
									volanteProject.addMetaData(cartridgeMeta);

									collectJars(volanteProject,
											allCartridgeFiles, cartridgeMeta,
											codeGeneratorPlatform,
											projectInfo);

									listener
											.onMessage("       Up to date (quick)");
								} else {
									// Force it open
									Cartridge cartridge = openProjectCartridge(designer,
											file, volanteProject);

									volanteProject.addMetaData(cartridge,
											false);

									if (BuildChecker.checkCartridgeUptodate(
											cartridge, codeGeneratorPlatform,
											CodeGenerator.this, listener,
											checkTimestamp, buildStartTime,
											useSavedBuildInfo, new BuildManager(), buildCxt)) {
										listener
												.onMessage("       Up to date");
									} else {
										if (!validateAndGenerate(
												volanteProject, cartridge,
												rebuild, listener,
												firstCartridge, ds,
												false,
												buildStartTime)) {
											success = false;
											failedCartridges.add(cartridge
													.getFileName());
										}

										firstCartridge = false;
									}

									collectJars(volanteProject,
											allCartridgeFiles, cartridge,
											codeGeneratorPlatform,
											projectInfo);
								}
							} catch (SerialException e) {
								listener.onError("Error opening cartridge "
										+ file + "." + e.getMessage());
								success = false;
							}

							// Incremented for every file in this loop, whatever the outcome.
							completed++;

							taskDisplayer.setCompletionStatus(total, completed);
						}
					}

					
					if (isStop()) {
						onStop();
						return false;
					}
					
					//
					// Check the services for duplicates
					//
					if (!checkServiceDuplicates(volanteProject, listener)) {
						success = false;
					}

					//
					// If project not successful then return
					//
					if (!success) {
						listener.onError("Build failed ");
						listener.onStatus("Project build failed", ImageUtils
								.getImage("/images/error.gif", this));

						if (failedCartridges.size() > 0) {
							listener
									.onMessage("The following cartridge(s) failed build");

							for (int i = 0; i < failedCartridges.size(); i++) {
								String failed = (String) failedCartridges
										.get(i);

								listener.onInfo("\t" + failed);
							}
						}

						// For example, 12345 ms elapsed gives 12.345, which the #.# pattern prints
						// as "12.3".
						long endTime = System.currentTimeMillis();
						String text = MessageFormat.format("Done with errors "
								+ "({0,number,#.#} secs).", new Double(
								(endTime - startTime) / 1000d));
						listener.onMessage(text);
						return success;
					}


					
					//
					// Build the additional project files
					//
					try {
						// Additional project files are built only when every cartridge and the
						// duplicate check succeeded.
						listener.onStatus("Build project files ...", okIcon);
						onBuildProjectAdditionalFiles(volanteProject, ds,
								listener);
					} catch (Exception e) {
						// Any exception from the hook is rethrown as a CGException carrying the
						// same message.
						throw new CGException(e.getMessage(), e);
					}

					ModuleInfo generatedAssemblies[] = projectInfo
							.getGeneratedAssemblies(codeGeneratorPlatform);

					// Delete temporary folder files
					cleanupAfterCodeGeneration(ds);

					listener.onInfo("Build completed ");
					listener.onStatus("Build project completed", okIcon);
					listener.onInfo("The following assemblies were generated ");

					for (int i = 0; i < generatedAssemblies.length; i++) {
						ModuleInfo generatedAssembly = generatedAssemblies[i];
						listener.onMessage("\t" + generatedAssembly.getName());
					}

					long endTime = System.currentTimeMillis();
					String text = MessageFormat.format(
							"Done ({0,number,#.#} secs).", new Double(
									(endTime - startTime) / 1000d));
					listener.onMessage(text);
				} finally {
					// Always runs, so the project's temporary working directory is removed and the
					// meta data unlocked, even on stop or exception.
					cleanupDesignSpace(ds, volanteProject);
					projectMetaData.unlock();
				}

			}

			return success;
		}

		private void onStop() {
			listener.onStatus("Build Project stopped");
			listener.onDisplay("Build Project stopped");
		}

		/**
		 * Wraps the primitive result so AbstractTask callers receive a Boolean.
		 */
		public Object run() throws Exception {
			boolean b = onBuildProject();

			return b ? Boolean.TRUE : Boolean.FALSE;
		}
	}

	private String getBuildingText(boolean rebuild) {
		return rebuild ? "Rebuilding" : "Building";
	}

	/**
	 * Returns whether the meta data lists any service elements or functions of
	 * the cartridge.
	 */
	private boolean hasFullMetaDetails(CartridgeMetaData cartridgeMeta) {
		// Meta data with no service elements and no functions counts as incomplete, which sends
		// the cartridge down the full-load path.
		if (cartridgeMeta.getDefinedServiceElements().size() > 0
				|| cartridgeMeta.getFunctions().size() > 0) {
			return true;
		}

		return false;
	}

	protected void cleanupDesignSpace(DesignSpace ds, TopLevelEntity entity)
			throws CGException {
		String workingDirectory = ds.getWorkingDirectory();

		String entityWorkingDirectory = ds.getEntityWorkingDirectory();

		// The directory is removed only when it differs from the entity's own, so generated output
		// kept in the entity directory is never deleted here.
		if (!workingDirectory.equals(entityWorkingDirectory)) {
			IOUtil.delDir(new File(workingDirectory));
		}

	}

	protected String getDebugInfo(VolanteProject volanteProject) {
		// Default means no project-wide debug mode; subclasses override to supply one.
		return null;
	}

	/**
	 * Override if you want specialized functions for a project build that
	 * should be done after building all the cartridges
	 */
	protected void onBuildProjectAdditionalFiles(VolanteProject volanteProject,
			DesignSpace ds, MessageListener listener) throws Exception {

	}

	private String getEntityWorkingDirectory(TopLevelEntity cart, DesignSpace ds) {
		// The result comes from the design space alone; the entity argument does not affect it.
		return (ds.getEntityWorkingDirectory());
	}

	public static boolean isCodeGenerated(ICartridge cartridge,
			String languageName) {
		CartridgeInfo info = cartridge.getCartridgeInfo();
		return isCodeGenerated(info, languageName);
	}

	private static boolean isCodeGenerated(CartridgeInfo info,
			String languageName) {
		// True when at least one assembly is recorded as generated for the language.
		if (ModuleInfo.toStringArray(info.getGeneratedAssemblies(languageName)).length > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Load the build information, initialize if does not exist
	 */
	public boolean loadBuildInfo(ICartridge cart) throws CGException {
		// Reads the saved build info for the cartridge, then recursively for each direct
		// reference; a failure anywhere in that tree clears this cartridge's generated files, and
		// a reference reached by two paths is read once per path.
		boolean success = true;
		SerializationContext cxt = createSerializationContext(designer,
				new ConsoleMessageListenerImpl());

		if (!BuildChecker.readBuildInfo(cart, getName(),
				getEntityWorkingDirectory(cart.getFileName()), cxt)) {
			success = false;
		}

		ICartridge cats[] = cart.getDirectReferencedICartridges();
		for (int i = 0; i < cats.length; i++) {
			ICartridge cat = cats[i];

			if (!loadBuildInfo(cat)) {
				success = false;
			}
		}

		// On failure clear the generated files
		if (!success) {
			cart.getCartridgeInfo().clearGeneratedFiles(getName());
		}

		return success;
	}

	public void loadBuildInfo(VolanteProject project)
			throws CGException {
		long start = System.currentTimeMillis();
		String codeGeneratorPlatform = getName();
		ProjectInfo projectInfo = project.getProjectInfo();
		SerializationContext cxt = createSerializationContext(designer,
				new ConsoleMessageListenerImpl());

		// Fully qualified cartridge file names
		Collection allCartridgeFiles = project.getAllCartridgeFiles();
		// Set on the first cartridge that cannot be read, has no build info or has no generated
		// assembly; the loop stops there.
		boolean loadError = false;

		// Clear the old stuff
		projectInfo.clearGeneratedFiles(codeGeneratorPlatform);

		// We need to clear the out the old data to be regenerated!
		project.clearMetaData();

		// We use the meta data to speed up loading
		ProjectMetaData projectMetaData = project.getProjectMetaData();
		// Locked for the loading loop and unlocked in finally even if a CGException escapes.
		projectMetaData.lock();

		try {
			for (Iterator iterator = allCartridgeFiles.iterator(); iterator
					.hasNext();) {
				String file = (String) iterator.next();

				try {
					CartridgeMetaData cartridge = openProjectCartridgeMetaData(
							designer, file, project);
					project.addMetaData(cartridge);

					// Any cartridge lacking build info or generated assemblies stops the loading
					// loop, and cartridges after it are not loaded.
					if (!loadBuildInfo(cartridge) ||

					!isCodeGenerated(cartridge, codeGeneratorPlatform)) {
						loadError = true;

						// Something went wrong exit loop
						break;
					}

					collectJars(project, allCartridgeFiles, cartridge,
							codeGeneratorPlatform, projectInfo);
				} catch (SerialException e) {
					loadError = true;
					log.debug(e.getMessage(),e);
					break;
				}
			}
		} finally {
			projectMetaData.unlock();
		}
		long end = System.currentTimeMillis();

		log.debug("Loaded project dependencies " + (end - start) / 1000d
				+ "secs");

		// On any error the project's generated files are cleared as a whole, so the project info
		// never lists only part of the assemblies.
		if (loadError) {
			projectInfo.clearGeneratedFiles(codeGeneratorPlatform);
		}
	}

	/**
	 * Helper to check service to ensure that the services are allways unique
	 */
	private boolean checkServiceDuplicates(VolanteProject volanteProject,
			MessageListener listener) {
		// The maps hold name to the file that first used it; for example cartridges named X in
		// a.car then b.car report "Duplicate cartridge by name 'X'; cartridges b.car and a.car"
		// under code "DUP100".
		ProjectMetaData projectMetaData = volanteProject.getProjectMetaData();
		List cartridges = projectMetaData.getCartridges();
		boolean success = true;
		// Name and cartridge file name
		Map allServices = new HashMap();
		Map allCartNames = new HashMap();

		for (int i = 0; i < cartridges.size(); i++) {
			CartridgeMetaData cartridgeMetaData = (CartridgeMetaData) cartridges
					.get(i);
			String cartridgeFileName = cartridgeMetaData.getFileName();
			String cartName = cartridgeMetaData.getName();

			if (allCartNames.containsKey(cartName)) {
				String error = "Duplicate cartridge by name '" + cartName
						+ "'; cartridges " + cartridgeFileName + " and "
						+ allCartNames.get(cartName);

				listener.onError(error);
				success = false;

				DesignerTask designerTask = new DesignerTask(volanteProject,
						error, DesignerTask.ERROR, "DUP100", null, null, null);

				app.addValidationTask(volanteProject, Collections
						.singletonList(designerTask));
			} else {
				allCartNames.put(cartName, cartridgeFileName);
			}

			// Service names must be unique across the whole project, including within one
			// cartridge; each later duplicate is reported under code "DUP101" and all duplicates
			// are reported before returning.
			for (Iterator iterator = cartridgeMetaData
					.getDefinedServiceElements().iterator(); iterator.hasNext();) {
				CartridgeMetaData.ServiceElementMetaData serviceElementMetaData = (CartridgeMetaData.ServiceElementMetaData) iterator
						.next();
				String name = serviceElementMetaData.getServiceName();

				if (allServices.containsKey(name)) {
					String error = "Duplicate entity by name '" + name
							+ "' in cartridges " + cartridgeFileName + " and "
							+ allServices.get(name);

					listener.onError(error);
					success = false;

					DesignerTask designerTask = new DesignerTask(
							volanteProject, error, DesignerTask.ERROR,
							"DUP101", null, null, null);

					app.addValidationTask(volanteProject, Collections
							.singletonList(designerTask));
				} else {
					allServices.put(name, cartridgeFileName);
				}
			}
		}

		return success;
	}

	public boolean validateAndGenerate(VolanteProject project, Cartridge cat,
			boolean rebuild, MessageListener listener, boolean firstCartridge,
			DesignSpace ds, boolean forceBuild, long buildStartTime)
			throws CGException {

		boolean success;

		// Validation results are cleared only for the first cartridge, so results from later
		// cartridges in the same build accumulate.
		if (firstCartridge) {
			app.clearValidations();
		}

		if (!validateProjectCartridge(project, cat, listener, ds)) {
			return false;
		}

		// forceBuild overrides the rebuild setting; either one turns the timestamp check off,
		// which makes prepareBuildPlan generate this cartridge.
		boolean checkTimestamp = !rebuild;
		boolean useSavedBuildInfo = true;

		// Force the build for this .. 
		if (forceBuild) {
			checkTimestamp = false;
		}
		
		success = onGenerateCartridge(cat, checkTimestamp, buildStartTime,
				useSavedBuildInfo, listener);

		return success;
	}

	protected boolean validateCartridge(Cartridge cat,
			MessageListener messageListener, boolean clear) {
		// A null cartridge counts as valid; otherwise it is valid only when validation reports
		// zero errors.
		if (cat != null) {
			int count;
			// Console mode counts errors through a dedicated listener; the UI path lets the
			// application validate and display the results.
			if (consoleApp) {
				ValidationMessageListenerImpl listener = new ValidationMessageListenerImpl(
						cat, messageListener.getOutputWriter(), messageListener
								.getErrorWriter());
				cat.validateAll(listener);
				count = listener.getErrorCount();
			} else {
				count = app.validateElement(cat, true, clear);
			}
			if (count == 0) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Helper used when running project code generation. Reads a cartridge
	 * into memory without loading it from the UI.
	 */
	public static Cartridge openProjectCartridge(
			CartridgeDesigner cartridgeDesigner, String pathName,
			VolanteProject project) throws SerialException {
		// The loader uses the project's cartridge cache, so repeated opens during one build can
		// share loaded cartridges.
		CartridgeLoader cartridgeLoader = new CartridgeLoaderImpl(project
				.getCartridgeCache());
		CartridgeSerializationContext cxt = createSerializationContext(
				cartridgeDesigner, project);
		CartridgeHolder cartridgeHolder = cartridgeLoader.openCartridge(
				pathName, cxt, true);

		return cartridgeHolder.getCartridge();
	}

	private static CartridgeSerializationContext createSerializationContext(
			CartridgeDesigner cartridgeDesigner, VolanteProject project) {
		// This overload, chosen by its project parameter, builds a context with no current
		// cartridge and the given project.
		CartridgeSerializationContextImpl cxt = (CartridgeSerializationContextImpl) cartridgeDesigner
				.createSerializationContext(null);
		cxt.setCartridge(null); // Our  current cartridge (not yet initialized!)
		cxt.setProject(project); // For the cartridge
		return cxt;
	}

	/**
	 * Helper used when running project code generation. Reads only the meta
	 * data of a cartridge without loading it from the UI.
	 */
	public static CartridgeMetaData openProjectCartridgeMetaData(
			CartridgeDesigner cartridgeDesigner, String pathName,
			VolanteProject project) throws SerialException,
			CGException {
		log.debug("Quick loading " + pathName);

		CartridgeSerializationContext cxt = createSerializationContext(cartridgeDesigner,
				project);

		CartridgeHelper cartridgeHelper = new CartridgeHelper(
				cartridgeDesigner.getDesigner());
		// Reads only the meta data, which is the quick path used by the project build and
		// loadBuildInfo.
		return cartridgeHelper.openCartridgeMetaData(pathName, cxt);
	}

	/**
	 * Collects jars into project info.
	 * 
	 * @param projectsCarts
	 *            List of fully qualified cartridge file names that make up this
	 *            project.
	 */
	private void collectJars(VolanteProject project,
			Collection projectsCarts, ICartridge cartridge,
			String codeGeneratorPlatform, ProjectInfo projectInfo) {
		// Copies this cartridge's generated assemblies and dependencies into the project info for
		// the given platform.
		CartridgeInfo cartridgeInfo = cartridge.getCartridgeInfo();

		// Add to the project info!
		ModuleInfo generatedAssemblies[] = cartridgeInfo
				.getGeneratedAssemblies(codeGeneratorPlatform);
		ModuleInfo dependencies[] = CartridgeInfo.getAllDependenciesByCategory(
				cartridge, codeGeneratorPlatform, "DEPENDENCY");
		ModuleInfo externalDependencies[] = CartridgeInfo
				.getAllDependenciesByCategory(cartridge, codeGeneratorPlatform,
						"EXTERNAL_DEPENDENCY");
		// Cartridges in a directory whose type, or whose ancestor's type, is exactly "Test" go
		// into the test categories instead of the main ones.
		boolean test = "Test".equals(project
				.getProjectDirectoryTypeIncludeAncestor(cartridge
						.getDirectory()));

		if (test) {
			projectInfo.addGeneratedAssemblies(codeGeneratorPlatform,
					"test-assembly", generatedAssemblies);
			projectInfo.addGeneratedFiles(codeGeneratorPlatform,
					"TEST-DEPENDENCY", dependencies);
			projectInfo.addGeneratedFiles(codeGeneratorPlatform,
					"TEST-EXTERNAL_DEPENDENCY", externalDependencies);

			// Referenced cartridges outside the project contribute their assemblies as external
			// dependencies, since the project itself will not build them.
			ModuleInfo assemblies[] = getReferencedAssembliesNotInProject(
					project, projectsCarts, codeGeneratorPlatform, cartridge);
			projectInfo.addGeneratedFiles(codeGeneratorPlatform,
					"TEST-EXTERNAL_DEPENDENCY", assemblies);
		} else {
			projectInfo.addGeneratedAssemblies(codeGeneratorPlatform,
					generatedAssemblies);
			projectInfo.addGeneratedFiles(codeGeneratorPlatform,
					"DEPENDENCY", dependencies);
			projectInfo.addGeneratedFiles(codeGeneratorPlatform,
					"EXTERNAL_DEPENDENCY", externalDependencies);

			ModuleInfo assemblies[] = getReferencedAssembliesNotInProject(
					project, projectsCarts, codeGeneratorPlatform, cartridge);
			projectInfo.addGeneratedFiles(codeGeneratorPlatform,
					"EXTERNAL_DEPENDENCY", assemblies);
		}
	}

	/**
	 * Collect the the list of all external jars not in this list
	 */
	public static ModuleInfo[] getReferencedAssembliesNotInProject(
			VolanteProject project, Collection projectsCarts,
			String platform, ICartridge car) {
		// As a Set it keeps each equal ModuleInfo once, so a jar reached through two references
		// appears once.
		Set allAssemblies = new SequencedHashSet();

		ICartridge cats[] = car.getDirectReferencedICartridges();

		for (int i = 0; i < cats.length; i++) {
			ICartridge refCat = cats[i];

			// Only direct references are checked here; their generated assemblies and external
			// dependencies come from the CartridgeInfo lookups.
			if (!inProject(project, projectsCarts, refCat)) {
				ModuleInfo generatedAssemblies[] = CartridgeInfo
						.getAllGeneratedAssemblies(platform, refCat);

				allAssemblies.addAll(Arrays.asList(generatedAssemblies));

				// Add all the external dependencies as well
				ModuleInfo deps[] = CartridgeInfo.getAllDependenciesByCategory(
						refCat, platform, "EXTERNAL_DEPENDENCY"); 

				allAssemblies.addAll(Arrays.asList(deps));
			}
		}

		return (ModuleInfo[])allAssemblies.toArray(new ModuleInfo[allAssemblies.size()]);
	}

	/**
	 * Checks whether the cartridge is part of the project or not
	 */
	private static boolean inProject(VolanteProject project, Collection projectsCarts, ICartridge refCat) {
		// Membership is by exact file name match in the project's cartridge file list.
		return projectsCarts.contains(refCat.getFileName());
	}

	/**
	 * Shared by the generation methods, the project loops and BuildProjectTask.stop.
	 */
	private boolean stop;

	public boolean isStop() {
		return stop;
	}

	/**
	 * Sets the stop flag to indicate that the build should stop.
	 */
	public void setStop(boolean stop) {
		this.stop = stop;
	}

	protected List getNames(List serviceElements) {
		// Returns names in the same order as the given elements.
		List toRet = new ArrayList();

		for (int i = 0; i < serviceElements.size(); i++) {
			IDesignElement designElement = (IDesignElement) serviceElements
					.get(i);
			toRet.add(designElement.getName());
		}

		return toRet;
	}
}
