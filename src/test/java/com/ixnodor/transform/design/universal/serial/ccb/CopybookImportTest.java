/*
 * Covers three ways a COBOL copybook becomes a message. The first parses copybook text straight
 * into a message's fields format. The second creates the message through the console designer's
 * registered format, then saves it, reopens it, generates Java and parses a record. The third
 * drives the Designer window's import menu. Copybook lines are built as 80-column cards with
 * sequence numbers on both sides. The window test runs main in a separate process, which answers
 * the dialogs on the event thread and prints one line that the test looks for in the process
 * output.
 */
package com.ixnodor.transform.design.universal.serial.ccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.app.ConsoleDesigner;
import com.ixnodor.transform.design.ccb.CCBExternalMessage;
import com.ixnodor.transform.design.ccb.CCBFieldsFormat;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.composer.VolanteComposer;
import com.ixnodor.transform.design.loader.FormatManager;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.encoding.EncodingType;
import com.ixnodor.transform.runtime.AbstractMessage;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.TransformContextImpl;

import static com.ixnodor.transform.design.ui.DesignerCartridgeSessionTest.answer;
import static com.ixnodor.transform.design.ui.DesignerCartridgeSessionTest.visit;
import static com.ixnodor.transform.design.ui.DesignerCartridgeSessionTest.waitFor;

import com.ixnodor.transform.design.app.PermManager;
import com.ixnodor.transform.design.ui.DesignElementUI;
import com.ixnodor.transform.design.ui.DesignerCartridgeSessionTest;
import com.ixnodor.transform.design.ui.DesignerHostFrame;
import com.ixnodor.transform.design.ui.DesignerPanel;
import com.ixnodor.transform.design.ui.ElementPropertiesPanel;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.Assume;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * COBOL: a copybook imported into the message definition of a COBOL copybook message; that
 * message in a cartridge of the console designer, saved, reopened and run; the message made by the
 * Designer window's Import COBOL Copybook action.
 */
public class CopybookImportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Columns 1-6 and 73-80 hold sequence numbers, which the import leaves out. */
    private static String card(String text) {
        // Builds an 80-column card: six sequence digits, the text padded with spaces to 66
        // characters for columns 7 to 72, eight identification characters, then the platform line
        // separator. Text longer than 66 characters is not cut, so it would push the
        // identification past column 80.
        return String.format("000100%-66sCUSTREC1%n", text);
    }

    /**
     * Five top-level items sit under the 01 group. The "*" card is a comment, and ORDER-LINE
     * repeats 1 to 10 times according to LINE-COUNT, with its DEPENDING ON clause carried over to
     * the next card.
     */
    private static final String COPYBOOK = card(" 01  CUSTOMER-RECORD.")
        + card("*   CUSTOMER KEY")
        + card("     05  CUST-ID           PIC 9(8).")
        + card("     05  CUST-NAME         PIC X(30).")
        + card("     05  BALANCE           PIC S9(7)V99 COMP-3.")
        + card("     05  LINE-COUNT        PIC 99.")
        + card("     05  ORDER-LINE OCCURS 1 TO 10 TIMES")
        + card("             DEPENDING ON LINE-COUNT.")
        + card("         10  ITEM-CODE     PIC X(6).");

    @Test
    public void copybookFieldsBecomeTheMessageFields() throws Exception {
        CCBExternalMessage message = new CCBExternalMessage();
        CCBFieldsFormat fieldsFormat = (CCBFieldsFormat) message.getFieldsFormat();
        // Reads the in-memory text with a simple serialization context, filling the message's
        // fields format.
        new UniversalFieldsFormatCCB().read(fieldsFormat, new StringReader(COPYBOOK), new FormatManager.SimpleSerializationContext());

        DataFormat format = fieldsFormat.getDataFormat();
        // The 01 group adds no field of its own, and ITEM-CODE lives inside the ORDER-LINE
        // section, so five fields remain.
        assertEquals(5, format.getFieldCount());
        UniversalDataField id = (UniversalDataField) format.getField("CUST-ID");
        assertEquals(DataTypeConstants.DESIGNER_INT_TYPE, id.getType());
        assertEquals(8, id.getFieldTypeOption().getLength());
        // The comment card's text, with a line end, becomes the description of the item that
        // follows it.
        assertEquals("CUSTOMER KEY\n", id.getDescription());
        UniversalDataField balance = (UniversalDataField) format.getField("BALANCE");
        assertEquals(DataTypeConstants.DESIGNER_DOUBLE_TYPE, balance.getType());
        assertEquals(EncodingType.Packed_Decimal, balance.getEncoding());
        // Nine digits plus the sign make ten half-bytes, packed into five bytes.
        assertEquals(5, balance.getFieldTypeOption().getLength());
        DataFieldSection lines = (DataFieldSection) format.getField("ORDER-LINE");
        // The occurrence bounds come from OCCURS 1 TO 10, and the section's elementary items are
        // Universal fields too.
        assertEquals(1, lines.getMinOccurs());
        assertEquals(10, lines.getMaxOccurs());
        assertTrue(lines.getSectionFormat().getField("ITEM-CODE") instanceof UniversalDataField);
    }

    /**
     * A COBOL copybook message created through the registered "COBOL Copybook" format of
     * the console designer and filled from a copybook file, as its import does; the cartridge saved
     * and opened again as that message with its fields and copybook settings, and a record of the
     * copybook's layout parsed through the Java generated for it.
     */
    @Test
    public void copybookMessageIsSavedReopenedAndParsesARecord() throws Exception {
        // The same designer setup as the Universal test: home, configuration and a user
        // configuration with the compiled classes on the JAVA classpath, all set before the
        // composer is created.
        System.setProperty("designer.home", new File("src/main").getAbsolutePath());
        System.setProperty("designer.config", new File("src/main/config").getAbsolutePath());
        File userConfig = tmp.newFolder("user");
        Files.write(new File(userConfig, "designer.cfg").toPath(),
                ("[JAVA]\nclasspath=" + new File("target/classes").getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("designer.user.config", userConfig.getAbsolutePath());
        VolanteComposer composer = (VolanteComposer) ConsoleDesigner.createComposer();
        File book = tmp.newFile("account.cpy");
        // Record layout: ACCT-NO is 4 digits, OWNER is 8 characters, and BALANCE is 5 digits with
        // two implied decimals plus a separate trailing sign character, 18 characters in all.
        Files.write(book.toPath(), (card(" 01  ACCOUNT.") + card("     05  ACCT-NO    PIC 9(4).")
                + card("     05  OWNER      PIC X(8).") + card("     05  BALANCE    PIC S9(3)V99 SIGN TRAILING SEPARATE.")).getBytes(StandardCharsets.UTF_8));

        Cartridge cat = composer.createCartridge("Accounts");
        // The cartridge file name is set before the message is created and is reused for saving
        // and opening; Accounts.jar is expected in the java folder beside it.
        cat.setCartridgeFileName(new File(tmp.getRoot(), "Accounts.car").getPath());
        CCBExternalMessage message = (CCBExternalMessage) composer.createExternalMessage(cat, "Account", "COBOL Copybook", new HashMap());
        CCBFieldsFormat fieldsFormat = (CCBFieldsFormat) message.getFieldsFormat();
        // The copybook path is recorded in the copybook settings, which the reopened message must
        // still carry.
        fieldsFormat.getCCbSettings().setCcbFileName(book.getPath());
        // Reads the copybook file itself by path, this time with the composer's serialization
        // context.
        new UniversalFieldsFormatCCB().read(fieldsFormat, book.getPath(), composer.createSerializationContext());
        assertEquals(0, composer.validateCartridge(cat));
        composer.saveCartridge(cat, cat.getCartridgeFileName());

        Cartridge back = composer.openCartridge(cat.getCartridgeFileName());
        CCBExternalMessage opened = (CCBExternalMessage) back.getElements().get(0);
        // The reopened element is again a copybook message of the registered standard.
        assertEquals("COBOL Copybook", opened.getStandard());
        DataFormat fields = opened.getFieldsFormat().getDataFormat();
        assertEquals("[ACCT-NO, OWNER, BALANCE]", fields.getFields().toString());
        assertEquals(8, ((UniversalDataField) fields.getField("OWNER")).getFieldTypeOption().getLength());
        assertEquals(book.getPath(), ((CCBFieldsFormat) opened.getFieldsFormat()).getCCbSettings().getCcbFileName());

        JavaCGHelper.getJavaCodeGeneratorOptions(back).setEJB(false);
        assertTrue(composer.generateCode(back, "Java/EJB"));
        File jar = new File(tmp.getRoot(), "java/Accounts.jar");
        try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader())) {
            AbstractMessage account = (AbstractMessage) loader.loadClass("com.evsano.external.account.AccountExternalMessage")
                    .getDeclaredConstructor().newInstance();
            // "0042" gives 42; "SMITH   " comes back without its trailing spaces; "00150-" is
            // 001.50 with a minus sign, so the result is -1.5 as a Double.
            DataObject record = ((ExternalObject) account.parse("0042SMITH   00150-".getBytes(StandardCharsets.UTF_8),
                    new TransformContextImpl())).getData();
            assertEquals(Integer.valueOf(42), record.getField("ACCT-NO"));
            assertEquals("SMITH", record.getField("OWNER"));
            assertEquals(Double.valueOf(-1.5), record.getField("BALANCE"));
        }
    }

    /**
     * In the Designer window, behind the licence check (the session gives itself the
     * permissions that the console designer's tools hold by default), Tools > Import > Import
     * COBOL Copybook on a new cartridge runs the format's importer: its settings dialog takes the
     * copybook, and the new message, shown in its registered editor, has the copybook's fields.
     */
    @Test
    public void theWindowsCopybookImporterMakesAMessageWithTheCopybooksFields() throws Exception {
        // Skipped where no display exists, since this test opens a real window.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        File book = tmp.newFile("order.cpy");
        Files.write(book.toPath(), (card(" 01  ORDER.") + card("     05  ORDER-NO   PIC 9(6).")
                + card("     05  ITEM       PIC X(10).")).getBytes(StandardCharsets.UTF_8));
        // The cartridges folder and the copybook path become the arguments of main, which runs as
        // its own process; its printed output is checked below.
        String out = DesignerCartridgeSessionTest.runSession(tmp, getClass(), tmp.newFolder("cartridges").getPath(), book.getPath()).toString();
        // Passes only if main reached its final print, naming both copybook fields and the editor
        // class.
        assertTrue(out, out.contains("IMPORTED [ORDER-NO, ITEM] in CCBExternalMessageUI\n"));
    }

    /**
     * Searches the menu tree depth first and returns the first item whose text matches exactly, or
     * null when none does.
     */
    private static JMenuItem menuItem(MenuElement menu, String text) {
        if (menu instanceof JMenuItem && text.equals(((JMenuItem) menu).getText())) {
            return (JMenuItem) menu;
        }
        for (MenuElement item : menu.getSubElements()) {
            JMenuItem found = menuItem(item, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The window session of the test above, in a process of its own. */
    public static void main(String[] args) throws Exception {
        // The configuration folder is derived from designer.home, which the launching process must
        // supply.
        System.setProperty("designer.config", new File(System.getProperty("designer.home"), "config").getPath());
        DesignerHostFrame frame = new DesignerHostFrame();
        DesignerPanel panel = frame.getDesignerPanel();
        PermManager permissions = new PermManager();
        permissions.addPermissions("volante.composer.*", null);
        panel.setPermissions(permissions);
        panel.init();
        SwingUtilities.invokeLater(() -> frame.setVisible(true));
        try {
            // Showing the frame and creating the cartridge are queued on the event thread, so this
            // thread stays free to answer the modal dialogs they open.
            SwingUtilities.invokeLater(() -> panel.newEntity("Cartridge"));
            List<JTextField> fields = new ArrayList<>();
            // Text fields are collected in visiting order; once the second one is reached, the
            // first gets the name Orders and the second gets the cartridge folder.
            answer("New Cartridge", dialog -> visit(dialog, c -> {
                if (c instanceof JTextField) {
                    fields.add((JTextField) c);
                }
                if (fields.size() == 2 && c == fields.get(1)) {
                    fields.get(0).setText("Orders");
                    fields.get(1).setText(args[0]);
                }
            }), "OK");
            // Waits until the new cartridge is the root element and its file exists in the chosen
            // folder.
            waitFor(() -> panel.getRootElement() instanceof Cartridge && new File(args[0], "Orders.car").isFile());
            List<JMenuItem> items = new ArrayList<>();
            // The menu bar is searched on the event thread and the matching item is kept. The
            // click is then queued, because it opens the settings dialog that answer must reply
            // to.
            SwingUtilities.invokeAndWait(() -> visit(frame, c -> {
                if (c instanceof JMenuBar) {
                    items.add(menuItem((JMenuBar) c, "Import COBOL Copybook ..."));
                }
            }));
            SwingUtilities.invokeLater(() -> items.get(0).doClick());
            answer("COBOL Copybook Import Settings", dialog -> visit(dialog, c -> {
                // Only fields whose class is exactly JTextField are filled; the class comparison
                // skips its subclasses.
                if (c.getClass() == JTextField.class) {
                    ((JTextField) c).setText(args[1]);
                }
            }), "OK");
            // The supplier yields null until the cartridge has its first element, which is the
            // imported message.
            CCBExternalMessage message = waitFor(() -> ((Cartridge) panel.getRootElement()).getElements().isEmpty() ? null
                    : (CCBExternalMessage) ((Cartridge) panel.getRootElement()).getElements().get(0));
            // Waits until the properties window shows an editor for that same message instance.
            DesignElementUI editor = waitFor(() -> {
                DesignElementUI shown = (DesignElementUI) ((ElementPropertiesPanel) panel.getDesignElementWindow()).getDesignElementUI();
                return shown.getDesignElement() == message ? shown : null;
            });
            // This line, with the field list and the editor class name, is what the test looks
            // for.
            System.out.println("IMPORTED " + message.getFieldsFormat().getDataFormat().getFields() + " in "
                    + editor.getClass().getSimpleName());
        } catch (Throwable e) {
            // Any failure is printed to standard output, so it appears in the output the test
            // reports.
            e.printStackTrace(System.out);
        } finally {
            // Flushed first because halt ends the process at once, without shutdown hooks,
            // whatever windows or threads are still running.
            System.out.flush();
            Runtime.getRuntime().halt(0);
        }
    }
}
