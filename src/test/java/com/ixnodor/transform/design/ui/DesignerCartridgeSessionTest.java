package com.ixnodor.transform.design.ui;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DesignerTask;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.composer.VolanteComposer;
import com.ixnodor.transform.design.persistence.PersistenceManager;
import com.ixnodor.transform.swing.JDropDownButton;

/**
 * A session in the Designer's main window, started as the Launcher starts it (DesignerMain's
 * licence check is not passed), with the add-ins of designer.xml: a new cartridge is created
 * through the New Cartridge dialog, an internal message is added through the cartridge's New
 * Internal Message action, its Internal Format opens in the editor that designer.xml registers
 * for it and gets a field there through its tool bar's Add Field button, and one without a name, which the validation of the edited
 * element flags; the cartridge is saved, closed and opened again, and saved as a copy once a
 * mapping's message is gone, which writes nothing; a DTD imported into the message's database
 * table leaves its fields; Refresh References, which saves first, then opens nothing. The session runs in a process of its own (this class's main)
 * with a designer home in a temporary folder; it needs a display (xvfb-run).
 */
public class DesignerCartridgeSessionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aNewCartridgeWithAMessageIsSavedAndOpenedAgain() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        StringBuilder out = runSession(tmp, getClass(), tmp.newFolder("cartridges").getPath());
        assertTrue(out.toString(), out.toString().contains("ADDIN DataGeneratorAddin\n"));
        assertTrue(out.toString(), out.toString().contains("SAVED internalmessage Quote\nOPENED Quotes [Quote"));
        assertTrue(out.toString(), out.toString().contains("EDITOR NormalizedFormatUI\nADD FIELD BUTTON 16x16\n"));
        assertTrue(out.toString(), out.toString().contains("\nFLAGGED DF1006\n"));
        assertTrue(out.toString(), out.toString().contains("SAVED FIELDS [Price, ]\n"));
        assertTrue(out.toString(), out.toString().contains("OPENED FIELDS [Price, ]\n"));
        assertTrue(out.toString(), out.toString().contains("SAVED AS false false\n"));
        assertTrue(out.toString(), out.toString().contains("TABLE FIELDS 3 3\n"));
        assertTrue(out.toString(), out.toString().contains("REFRESH OPEN ERROR false\n"));
    }

    /**
     * Runs main of the given class in a process of its own, with a designer home made of the
     * shipped configuration in a temporary folder, and returns what it prints.
     */
    public static StringBuilder runSession(TemporaryFolder tmp, Class<?> main, String... args) throws Exception {
        File home = tmp.newFolder("designer");
        StringBuilder path = new StringBuilder();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            path.append(path.length() > 0 ? File.pathSeparator : "").append(new File(entry).getAbsolutePath());
        }
        // The Designer's configuration (exception and formula settings).
        Path config = new File("src/main/config").toPath();
        try (Stream<Path> files = Files.walk(config)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = home.toPath().resolve("config").resolve(config.relativize(file).toString());
                if (!Files.isDirectory(file)) {
                    Files.createDirectories(copy.getParent());
                    Files.copy(file, copy);
                }
            }
        }
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Ddesigner.home=" + home.getPath(), "-cp", path.toString(), main.getName()));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(home).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                out.append(line).append('\n');
            }
        }
        process.waitFor();
        return out;
    }

    // ---- The child process ----

    public static <T> T waitFor(Callable<T> found) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            T value = found.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        throw new IllegalStateException("timed out");
    }

    public static void visit(Container container, Consumer<Component> visitor) {
        for (Component child : container.getComponents()) {
            visitor.accept(child);
            if (child instanceof Container) {
                visit((Container) child, visitor);
            }
        }
    }

    /** Waits for the dialog with this title, lets fill set its fields, then presses the button. */
    public static void answer(String title, Consumer<Dialog> fill, String button) throws Exception {
        Dialog dialog = waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof Dialog && title.equals(((Dialog) window).getTitle())) {
                    return (Dialog) window;
                }
            }
            return null;
        });
        SwingUtilities.invokeAndWait(() -> {
            fill.accept(dialog);
            visit(dialog, c -> {
                if (c instanceof AbstractButton && button.equals(((AbstractButton) c).getText()) && dialog.isShowing()) {
                    ((AbstractButton) c).doClick();
                }
            });
        });
    }

    /**
     * Adds a field by clicking the editor's tool bar button whose tool tip is Add Field, as a user
     * does, and types its name into the name cell it opens.
     */
    private static void addField(NormalizedFormatUI editor, String name) {
        DataFormatUIPanel fields = editor.normalizedFormatUI;
        List<AbstractButton> add = new ArrayList<>();
        visit(fields, c -> {
            if (c instanceof AbstractButton && c.isShowing() && "Add Field".equals(((AbstractButton) c).getToolTipText())) {
                add.add((AbstractButton) c);
            }
        });
        System.out.println("ADD FIELD BUTTON " + add.get(0).getIcon().getIconWidth() + "x" + add.get(0).getIcon().getIconHeight());
        add.get(0).doClick();
        visit(fields, c -> {
            if (c instanceof JTable && ((JTable) c).isEditing()) {
                ((JTextComponent) ((JTable) c).getEditorComponent()).setText(name);
                ((JTable) c).getCellEditor().stopCellEditing();
            }
        });
    }

    /** Starts the Designer window as Launcher's main does and waits until it shows. */
    static DesignerHostFrame startWindow() throws Exception {
        Launcher.initDir();
        new Launcher().init();
        DesignerHostFrame frame = waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof DesignerHostFrame) {
                    return (DesignerHostFrame) window;
                }
            }
            return null;
        });
        return frame;
    }

    public static void main(String[] args) throws Exception {
        String folder = args[0];
        DesignerHostFrame frame = startWindow();
        DesignerPanel panel = frame.getDesignerPanel();
        try {
            // An add-in of designer.xml, looked up by its name as the data generator's callers do.
            System.out.println("ADDIN " + panel.getAddin("Data Generator").getClass().getSimpleName());
            SwingUtilities.invokeLater(() -> panel.newEntity("Cartridge"));
            answer("New Cartridge", dialog -> visit(dialog, c -> {
                if (c instanceof NewCartridgePanel) {
                    ((NewCartridgePanel) c).nameTextField.setText("Quotes");
                    ((NewCartridgePanel) c).locationTextField.setText(folder);
                }
            }), "OK");
            File car = new File(folder, "Quotes.car");
            waitFor(() -> panel.getRootElement() instanceof Cartridge && car.isFile());

            // The explorer's New drop-down, and in its list New Internal Message, as a user picks it.
            Method list = JDropDownButton.class.getDeclaredMethod("getPopupMenu");
            list.setAccessible(true);
            SwingUtilities.invokeLater(() -> visit(frame, c -> {
                if (c instanceof JDropDownButton && c.isShowing()) {
                    try {
                        visit((JPopupMenu) list.invoke(c), item -> {
                            if (item instanceof AbstractButton && "New Internal Message ...".equals(((AbstractButton) item).getText())) {
                                ((AbstractButton) item).doClick();
                            }
                        });
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }));
            answer("New Internal Message", dialog -> visit(dialog, c -> {
                if (c instanceof JTextField) {
                    ((JTextField) c).setText("Quote");
                }
            }), "OK");
            waitFor(() -> ((Cartridge) panel.getRootElement()).getInternalMessages().toString().startsWith("[Quote"));
            InternalMessage quote = (InternalMessage) ((Cartridge) panel.getRootElement()).getInternalMessages().get(0);
            SwingUtilities.invokeAndWait(() -> panel.openDesignElement(quote.getNormalizedFormat(), null, null));
            DesignElementUI editor = waitFor(() -> {
                DesignElementUI shown = (DesignElementUI) ((ElementPropertiesPanel) panel.getDesignElementWindow()).getDesignElementUI();
                return shown.getDesignElement() == quote.getNormalizedFormat() ? shown : null;
            });
            System.out.println("EDITOR " + editor.getClass().getSimpleName());
            SwingUtilities.invokeAndWait(() -> addField((NormalizedFormatUI) editor, "Price"));
            SwingUtilities.invokeAndWait(() -> addField((NormalizedFormatUI) editor, ""));
            waitFor(() -> panel.designerTaskList.getValidationTasks().stream().anyMatch(t -> "DF1006".equals(((DesignerTask) t).getCode())));
            System.out.println("FLAGGED DF1006");
            SwingUtilities.invokeAndWait(() -> panel.onSave());
            String saved = new String(Files.readAllBytes(car.toPath()), StandardCharsets.UTF_8);
            System.out.println("SAVED " + (saved.contains("<internalmessage name=\"Quote\"") ? "internalmessage Quote" : saved));

            IDesignElement created = panel.getRootElement();
            // Nothing is modified after the save, so closing asks nothing: the file written by Save
            // is what is opened again.
            SwingUtilities.invokeLater(() -> panel.closeActiveElement());
            waitFor(() -> !panel.isElementOpen());
            SwingUtilities.invokeLater(() -> panel.openElementByName(car.getPath()));
            IDesignElement opened = waitFor(() -> panel.getRootElement() != created && panel.getRootElement() instanceof Cartridge
                    ? panel.getRootElement() : null);
            System.out.println("OPENED " + opened.getName() + " " + ((Cartridge) opened).getInternalMessages());
            System.out.println("OPENED FIELDS " + ((InternalMessage) ((Cartridge) opened).getInternalMessages().get(0))
                    .getNormalizedFormat().getFields());
            System.out.println("SAVED FIELDS " + (saved.contains("<name>Price</name>") && saved.contains("<name></name>") ? "[Price, ]" : saved));

            // Save As of the cartridge once a mapping's message is gone: the consistency error is
            // shown, and nothing is written or reported saved.
            CartridgePerspective perspective = (CartridgePerspective) panel.getPerspective("Cartridge");
            VolanteComposer composer = perspective.getComposer();
            File copy = new File(folder, "Copy.car");
            FutureTask<Boolean> saveAs = new FutureTask<>(() -> {
                IDesignElement gone = composer.createInternalMessage((Cartridge) opened, "Gone");
                composer.createMapping((Cartridge) opened, "QuoteToGone", "Quote", "Gone");
                composer.deleteNode(gone);
                return perspective.onSaveAs(opened, copy.getPath());
            });
            SwingUtilities.invokeLater(saveAs);
            answer("Save Error", dialog -> { }, "Close");
            System.out.println("SAVED AS " + saveAs.get(60, TimeUnit.SECONDS) + " " + copy.exists());

            // Quote's database table given a DTD's structure by the import wizard, which replaces
            // fields by default: the table keeps its fields, as a DTD gives no database table.
            File dtd = new File(folder, "Note.dtd");
            Files.write(dtd.toPath(), "<!ELEMENT Note (#PCDATA)>".getBytes(StandardCharsets.UTF_8));
            PersistenceManager manager = ((InternalMessage) ((Cartridge) opened).getInternalMessages().get(0)).createPersistenceManager(false);
            int tableFields = manager.getDatabaseTableFormat().getFieldCount();
            SwingUtilities.invokeAndWait(() -> {
                // as the Create Persistence Designer action shows it in the explorer
                panel.getExplorer().updateNode(manager.getInternalMessage(), false);
                panel.openDesignElement(manager.getDatabaseTableDesignElement(), null, null);
            });
            SwingUtilities.invokeLater(() -> visit(frame, c -> {
                if (c instanceof AbstractButton && c.isShowing() && "Import Field Structure".equals(((AbstractButton) c).getToolTipText())) {
                    ((AbstractButton) c).doClick();
                }
            }));
            answer("Import Options", dialog -> visit(dialog, c -> {
                if (c instanceof AbstractButton && "Import field structure from DTD".equals(((AbstractButton) c).getText())) {
                    ((AbstractButton) c).doClick();
                }
            }), "Next");
            answer("DTD Import", dialog -> visit(dialog, c -> {
                if (c instanceof JTextField && c.isShowing()) {
                    ((JTextField) c).setText(dtd.getPath());
                }
            }), "Finish");
            SwingUtilities.invokeAndWait(() -> { }); // the import has ended
            System.out.println("TABLE FIELDS " + tableFields + " " + manager.getDatabaseTableFormat().getFieldCount());

            // Refresh References while the consistency error stands: the save's error is shown,
            // and the temporary file that the save did not write is not opened.
            SwingUtilities.invokeLater(() -> perspective.dispatchAction("RELOAD_REFERENCE"));
            answer("Save Error", dialog -> { }, "Close");
            SwingUtilities.invokeAndWait(() -> { });
            System.out.println("REFRESH OPEN ERROR " + Stream.of(Window.getWindows())
                    .anyMatch(w -> w.isShowing() && w instanceof Dialog && "Open Error".equals(((Dialog) w).getTitle())));
        } catch (Throwable e) {
            e.printStackTrace(System.out);
        } finally {
            System.out.flush();
            Runtime.getRuntime().halt(0);
        }
    }
}
