/*
 * Round-trips command processor configurations through CommandProcessorXML. Either a configuration
 * built in code is written to a file and read into a fresh configuration, or hand-written XML is
 * read and then written back. Each test checks that a class name or property survives, or that
 * reading goes on past an odd element. write takes either a file path or a StringBuffer, and the
 * static read fills the configuration it is given.
 */
package com.ixnodor.transform.runtime.external;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A command processor configuration written to its file and read back, as the console saves and
 * the processor loads it.
 */
public class CommandProcessorXMLTest {

    /**
     * The rule makes a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void agentAndErrorHandlerClassesSurviveAWriteAndARead() throws Exception {
        CommandProcessorConfigurationImpl config = new CommandProcessorConfigurationImpl();
        // Each config takes its owning configuration, a name, a class name and an empty raw
        // ArrayList.
        config.addAgentDef(new AgentConfig(config, "monitor", "com.example.MonitorAgent", new ArrayList()));
        config.addErrorHandlerConfig(new ErrorHandlerConfig(config, "log", "com.example.LogErrorHandler", new ArrayList()));
        // Only a path; no file exists there yet, and write creates it.
        String file = new File(folder.getRoot(), "commandprocessor.xml").getPath();
        new CommandProcessorXML().write(file, config);

        // Reading into a new configuration shows that the values came from the file and not from
        // the object that was written.
        CommandProcessorConfigurationImpl read = new CommandProcessorConfigurationImpl();
        CommandProcessorXML.read(file, read);
        assertEquals("com.example.MonitorAgent", ((AgentConfig) read.getAgentConfigs().get(0)).getClassName());
        assertEquals("com.example.LogErrorHandler", ((ErrorHandlerConfig) read.getErrorHandlerConfigs().get(0)).getClassName());
    }

    @Test
    public void encryptedPropertiesAreSavedAsTheyWereStored() throws Exception {
        // The same property appears at the top level and inside an InputDef, so the saved text
        // must hold it twice.
        String property = "<property name=\"password\" value=\"c2VjcmV0\" encrypted=\"true\"/>";
        File file = folder.newFile("encrypted.xml");
        Files.write(file.toPath(), ("<commandprocessor>" + property + "<InputDefs><InputDef name=\"in\" type=\"file\">"
            + property + "</InputDef></InputDefs></commandprocessor>").getBytes("UTF-8"));
        CommandProcessorConfigurationImpl read = new CommandProcessorConfigurationImpl();
        CommandProcessorXML.read(file.getPath(), read);
        // Writing into a StringBuffer lets the test inspect the output without a second file.
        StringBuffer saved = new StringBuffer();
        new CommandProcessorXML().write(saved, read);
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of matches; 2 means both properties kept their stored value and their encrypted
        // flag.
        assertEquals(2, saved.toString().split("value=\"c2VjcmV0\" encrypted=\"true\"", -1).length - 1);
    }

    @Test
    public void anEmptyMessageIdentifierClassLeavesTheLaterSectionsRead() throws Exception {
        File file = folder.newFile("emptyclass.xml");
        // An empty Class element sits inside the MessageIdentifier, ahead of InputDefs; reading
        // must not stop at it.
        Files.write(file.toPath(), ("<commandprocessor><MessageIdentifiers><MessageIdentifier name=\"id\"><Class/>"
            + "</MessageIdentifier></MessageIdentifiers><InputDefs><InputDef name=\"in\" type=\"file\"/></InputDefs>"
            + "</commandprocessor>").getBytes("UTF-8"));
        CommandProcessorConfigurationImpl read = new CommandProcessorConfigurationImpl();
        CommandProcessorXML.read(file.getPath(), read);
        // One InputDef read shows that parsing continued past the empty Class.
        assertEquals(1, read.getInputDefConfigs().size());
    }

    @Test
    public void messageIdentifiersAndMessageHandlersSurviveAReadAndAWrite() throws Exception {
        File file = folder.newFile("handlers.xml");
        // The MessageIdentifier gives its class as element text, while the MessageHandler gives it
        // as a Class attribute; both forms must survive.
        Files.write(file.toPath(), ("<commandprocessor><MessageIdentifiers><MessageIdentifier name=\"id\"><Class>java.lang.Object"
            + "</Class></MessageIdentifier></MessageIdentifiers><MessageHandlers><MessageHandler name=\"rec\" "
            + "Class=\"com.example.Recorder\"/></MessageHandlers></commandprocessor>").getBytes("UTF-8"));
        CommandProcessorConfigurationImpl read = new CommandProcessorConfigurationImpl();
        CommandProcessorXML.read(file.getPath(), read);
        // Overwrites the hand-written file with the configuration just read, so the reread below
        // sees only what write produced.
        new CommandProcessorXML().write(file.getPath(), read);

        CommandProcessorConfigurationImpl reread = new CommandProcessorConfigurationImpl();
        CommandProcessorXML.read(file.getPath(), reread);
        assertEquals("java.lang.Object", ((MessageIdentifierConfig) reread.getMessageIdentifierConfigs().get(0)).getClassName());
        assertEquals("com.example.Recorder", ((MessageHandlerConfig) reread.getMessageHandlerConfigs().get(0)).getClassName());
    }

    @Test
    public void anOutputHandlersWriterClassSurvivesAWriteAndARead() throws Exception {
        CommandProcessorConfigurationImpl config = new CommandProcessorConfigurationImpl();
        // The handler class and the writer class are set separately; only the writer class is
        // checked.
        OutputHandlerConfig handler = new OutputHandlerConfig(config, "out", "com.example.FileOutputHandler");
        handler.setWriterClassName("com.example.OrderWriter");
        config.addOutputHandler(handler);
        String file = new File(folder.getRoot(), "writer.xml").getPath();
        new CommandProcessorXML().write(file, config);

        CommandProcessorConfigurationImpl read = new CommandProcessorConfigurationImpl();
        CommandProcessorXML.read(file, read);
        assertEquals("com.example.OrderWriter", ((OutputHandlerConfig) read.getOutputHandlerConfigs().get(0)).getWriterClassName());
    }
}
