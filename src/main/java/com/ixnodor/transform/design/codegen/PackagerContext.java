/*
 * Abstract base for a packaging run. Subclasses keep the generated files, the named processing and
 * packaging commands, and a packages map whose values are PackageBuilders; execute() produces
 * ModuleInfo results. Commands passed to addAllPackagingCommand are only held in a list until
 * finish(). finish() then hands each held command to every builder in the packages map at that
 * moment, so it must follow creation of all packages. Processor and PackageBuilder each gather
 * commands whose prepareCommand receives that processor or builder.
 */
package com.ixnodor.transform.design.codegen;

import com.ixnodor.transform.design.ModuleInfo;
import com.ixnodor.transform.util.ExecutableCommand;
import com.ixnodor.transform.util.MessageListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract class PackagerContext {
    public static interface ProcessingCommand {
        void prepareCommand(PackagerContext.Processor procx) throws IOException;
    }

    public static interface Processor {
        void addProcessingCommand(PackagerContext.ProcessingCommand command);

        ExecutableCommand prepareCommand() throws IOException;

        void executeCommand(MessageListener messageListener) throws IOException;
    }

    public static interface PackagingCommand {
        void prepareCommand(PackageBuilder builder) throws IOException;
    }

    public static interface PackageBuilder {
        void addPackagingCommand(PackagingCommand command);

        ExecutableCommand prepareCommand() throws IOException;
    }

    public abstract void addGeneratedFile(String relativePath);

    public abstract void addGeneratedFile(String relativePath, String pkgName);

    public abstract Map getGeneratedFiles();

    public abstract void createProcessingCommand(String name, Properties props);

    public abstract void addProcessingCommand(String name, PackagerContext.ProcessingCommand processingCommand);

    public abstract void createPackagingCommand(String name, Properties props);

    public abstract void addPackagingCommand(String name, PackagerContext.PackagingCommand publishCommand);

    public abstract ModuleInfo[] execute() throws BuildException;

    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    public abstract Map getPackagesMap();

    public abstract String getPackageWorkingDirectory(String key);

    public void addAllPackagingCommand(PackagingCommand command) {
        this.allPackagingCommands.add(command);
    }

    /**
     * Calling finish twice gives every builder each held command again.
     */
    public void finish() {
        for (int i = 0; i < allPackagingCommands.size(); i++) {
            PackagingCommand packagingCommand = (PackagingCommand) allPackagingCommands.get(i);
            addAllPackagingCommand0(packagingCommand);
        }
    }

    private void addAllPackagingCommand0(PackagerContext.PackagingCommand command) {
        // Each map value is cast to PackageBuilder, so a value of any other type raises
        // ClassCastException.
        Map map = getPackagesMap();
        Iterator iterator = map.values().iterator();
        while (iterator.hasNext()) {
            PackageBuilder packageBuilder = (PackageBuilder) iterator.next();
            packageBuilder.addPackagingCommand(command);
        }
    }

    /**
     * Kept in registration order, which is the order in which each builder receives them.
     */
    private List allPackagingCommands = new ArrayList();
    /**
     * Stays null until setMessageListener is called.
     */
    MessageListener listener;
}
