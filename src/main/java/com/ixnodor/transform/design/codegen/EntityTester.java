/*
 * Runs the test suites listed on a top-level entity against the code generated for it. test reads
 * the suite paths from the entity's "testsuites" property. Only when there is at least one suite
 * does it build a classpath of generated assemblies, dependency libraries and designer runtime
 * jars, and wrap that classpath in a URLClassLoader. It then loads a test engine class from that
 * loader by name, configures it, and returns its run result. With no suites configured, test
 * returns true without loading anything.
 */
package com.ixnodor.transform.design.codegen;

import com.ixnodor.transform.design.GenerationInfo;
import com.ixnodor.transform.design.ModuleInfo;
import com.ixnodor.transform.design.TopLevelEntityExt;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.SequencedHashSet;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.test.TestEngine;
import com.ixnodor.transform.util.test.TestExecutionOptions;
import com.ixnodor.transform.util.test.report.TestReportOptions;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EntityTester {

    protected static Log log = LogFactory.getLog(EntityTester.class);

    private static final String CODE_GENERATOR_PLATFORM = "Java/EJB";
    public static final String TESTSUITES_PROPERTY = "testsuites";


    private MessageListener listener;
    private String lf = "\n";

    /**
     * Handed to the engine on each test call, so any replacement through the setter must happen
     * before test is called.
     */
    TestExecutionOptions testExecutionOptions = new TestExecutionOptions();

    public EntityTester(MessageListener listener){
        this.listener = listener;
    }

    public TestExecutionOptions getTestExecutionOptions() {
        return testExecutionOptions;
    }

    public void setTestExecutionOptions(TestExecutionOptions testExecutionOptions) {
        this.testExecutionOptions = testExecutionOptions;
    }

    /**
     * Returns true when no suites are configured. Otherwise it returns the engine's run result
     * cast to Boolean and unboxed, so a null result would throw NullPointerException here.
     */
    public boolean test(TopLevelEntityExt topLevelEntity, TestReportOptions reportOptions) throws Exception {

        boolean success = true;

        List testSuiteFiles = prepareTestSuiteFiles(topLevelEntity);
        if( testSuiteFiles != null && testSuiteFiles.size() > 0 ){
            List jars = prepareJarList(topLevelEntity);

            URL[] urls = toURLs(jars);

            // The parent is this class's own loader, so the loaded engine can be cast to the
            // TestEngine type seen here. The new loader is also installed as the current thread's
            // context class loader and is not restored by this method.
            URLClassLoader urlClassLoader = new URLClassLoader(urls, EntityTester.class.getClassLoader());
            Thread thread = Thread.currentThread();
            thread.setContextClassLoader(urlClassLoader);
            // The implementation class must be present in one of the listed jars; otherwise
            // loadClass throws ClassNotFoundException out of test. newInstance needs a public
            // no-argument constructor.
            Class testExecutorClass = urlClassLoader.loadClass("com.ixnodor.transform.runtime.test.TestEngineImpl");
            TestEngine testEngine = (TestEngine)testExecutorClass.newInstance();
            testEngine.setTestExecutionOptions(testExecutionOptions);
            testEngine.setReportOptions( reportOptions );
            testEngine.setMessageListener( listener );
            // The engine receives the same path strings that were turned into URLs, not the URLs
            // themselves.
            testEngine.setClasspath( jars );
            testEngine.setTestSuiteFiles(testSuiteFiles);
            success = (Boolean)testEngine.run();
        }
        return success;
    }


    /**
     * Each listed suite file is resolved against the entity's directory. A missing property yields
     * an empty list, which makes test skip execution entirely.
     */
    private List<String> prepareTestSuiteFiles(TopLevelEntityExt topLevelEntity) {

        List<String> propTestSuites = (List<String>)topLevelEntity.getProperty( TESTSUITES_PROPERTY );
        List<String> toRet = new ArrayList<String>();

        if( propTestSuites != null ) {
            for (int i = 0; i < propTestSuites.size(); i++) {
                String testSuiteFile = propTestSuites.get(i);
                String testSuitePath = IOUtil.getAbsolutePath(topLevelEntity.getDirectory(), testSuiteFile);
                toRet.add(testSuitePath);
            }
            return toRet;
        }
        else {
            return toRet;
        }
    }

    /**
     * Builds the list in this order: generated assemblies, test assemblies, dependency paths, then
     * the fixed runtime jars. The four dependency categories go through a Set first, so a name
     * reported by several categories is added once. Assemblies are appended directly and are not
     * de-duplicated.
     */
    private List prepareJarList(TopLevelEntityExt topLevelEntity) {
        GenerationInfo entityInfo = topLevelEntity.getEntityInfo();

        List allJars = new ArrayList();

        addFiles( entityInfo.getAllGeneratedAssemblies(CODE_GENERATOR_PLATFORM, topLevelEntity), allJars);
        addFiles( entityInfo.getAllGeneratedAssemblies(CODE_GENERATOR_PLATFORM, "test-assembly", topLevelEntity), allJars );

        Set allLibraries = new SequencedHashSet();

        Set allDependencies = entityInfo.getAllDependencyNamesByCategory(topLevelEntity, CODE_GENERATOR_PLATFORM, "DEPENDENCY");
        allLibraries.addAll(allDependencies);
        Set allExternalDependencies = topLevelEntity.getEntityInfo().getAllDependencyNamesByCategory(topLevelEntity, CODE_GENERATOR_PLATFORM, "EXTERNAL_DEPENDENCY");
        allLibraries.addAll(allExternalDependencies);

        Set allTestDependencies = entityInfo.getAllDependencyNamesByCategory(topLevelEntity, CODE_GENERATOR_PLATFORM, "TEST-DEPENDENCY");
        Set allTestExternalDependencies = topLevelEntity.getEntityInfo().getAllDependencyNamesByCategory(topLevelEntity, CODE_GENERATOR_PLATFORM, "TEST-EXTERNAL_DEPENDENCY");
        allLibraries.addAll(allTestDependencies);
        allLibraries.addAll(allTestExternalDependencies);

        // Add previously generated Java jars
        for (Iterator iterator = allLibraries.iterator(); iterator.hasNext();) {
            String path = (String) iterator.next();
            allJars.add(path);
        }

        // Runtime libraries from the designer installation
        String libPath = new File( HomeUtils.getHome("designer"), IOUtil.fixPath( "lib/runtime" ) ).getAbsolutePath();
        libPath = IOUtil.canonicalize( libPath );
        allJars.add(new File(libPath, "simplert.jar").getAbsolutePath());
        allJars.add(new File(libPath, "jta.jar").getAbsolutePath());
        allJars.add(new File(libPath, "resourcemanager.jar").getAbsolutePath());
        allJars.add(new File(libPath, "volante-client.jar").getAbsolutePath());
        allJars.add(new File(libPath, "volante-test.jar").getAbsolutePath());

        return allJars;
    }

    private URL[] prepareURLList( TopLevelEntityExt topLevelEntity ) {
        List allJars = prepareJarList(topLevelEntity);

        URL[] urls = toURLs(allJars);
        return urls;
    }

    /**
     * Each path goes through File.toURI, so relative paths resolve against the process's working
     * directory. If conversion throws MalformedURLException, the stack trace is printed and that
     * array slot stays null.
     */
    private URL[] toURLs(List allJars) {
        URL[] urls = new URL[allJars.size()];
        for (int i = 0; i < allJars.size(); i++) {
            String jarFileName = (String) allJars.get(i);
            try {
                URL url = (new File(jarFileName)).toURI().toURL();
                urls[i] = url;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return urls;
    }


    /**
     * Takes each module's name as its file path, in array order.
     */
    private void addFiles(ModuleInfo[] generatedModules, List allJars) {
        for (int i = 0; i < generatedModules.length; i++) {
            ModuleInfo generatedModule = generatedModules[i];
            String fullFileName = generatedModule.getName();
            allJars.add(fullFileName);
        }
    }
}
