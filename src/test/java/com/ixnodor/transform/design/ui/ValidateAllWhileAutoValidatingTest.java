/*
 * The test writes a cartridge of MESSAGES internal messages, each with two rules that fail
 * validation, runs this class's main in a child process through
 * DesignerCartridgeSessionTest.runSession, and matches the lines the child printed. The main opens
 * the cartridge in a designer window, opens the first message's rules in their editor, and waits
 * until they are flagged. It then runs a loop ten times: clear the validations, fire Validate All,
 * and wait for that run to end. Finally it clears once more and waits for the flag to come back.
 * Every read of panel state goes through onEventThread, and every wait goes through waitFor.
 */
package com.ixnodor.transform.design.ui;

import static com.ixnodor.transform.design.ui.DesignerCartridgeSessionTest.waitFor;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;

/**
 * Build > Validate All, whose own thread writes each task to the message window, started again and
 * again while the auto-validator validates the edited validation rules on the event thread every
 * second and writes their tasks to the same window: each run ends with the whole cartridge's tasks,
 * and the auto-validator still flags the edited rules afterwards. The window session runs in a
 * process of its own (this class's main), as DesignerCartridgeSessionTest runs it; it needs a
 * display (xvfb-run).
 */
public class ValidateAllWhileAutoValidatingTest {

    /**
     * The number of messages in the generated cartridge; the last one, Order599, is the one whose
     * tasks show that a Validate All run has reached the end of the cartridge.
     */
    private static final int MESSAGES = 600;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 300000)
    public void validateAllEndsWhileTheAutoValidatorTicks() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Each message's rules give an error (a formula rule without a formula) and a warning (a
        // rule whose pattern matches no field), so each run writes to the window in both styles.
        StringBuilder car = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<cartridge xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" version=\"5.1.0\" name=\"Orders\" type=\"Cartridge\">\n<version>1.0</version>\n");
        for (int i = 0; i < MESSAGES; i++) {
            car.append("<internalmessage name=\"Order").append(i).append("\" type=\"InternalMessage\"><version>1.0</version><normalizedformat><fields>")
                    .append("<field xsi:type=\"InternalMessageFieldType\"><name>orderId</name><type>String</type><length>-1</length></field>")
                    .append("<field xsi:type=\"InternalMessageFieldType\"><name>amount</name><type>String</type><length>-1</length></field>")
                    .append("</fields></normalizedformat><validationrules name=\"Default\" type=\"ValidationRules\">")
                    .append("<fieldvalidation><name>E1</name><fieldname>orderId</fieldname><formula><![CDATA[]]></formula><severity>error</severity><error-code>E1</error-code></fieldvalidation>")
                    .append("<fieldvalidation><name>W1</name><fieldname>none*</fieldname><formula><![CDATA[true]]></formula><severity>error</severity><error-code>W1</error-code></fieldvalidation>")
                    .append("</validationrules></internalmessage>\n");
        }
        File file = new File(tmp.newFolder("cartridges"), "Orders.car");
        Files.write(file.toPath(), car.append("</cartridge>\n").toString().getBytes(StandardCharsets.UTF_8));
        // The cartridge path is the child's only argument, read in main as args[0]; the returned
        // output is everything the child printed.
        String out = DesignerCartridgeSessionTest.runSession(tmp, getClass(), file.getPath()).toString();
        // The three lines must appear in this order: flagged before the runs, all ten runs ended,
        // flagged again after the final clear.
        assertTrue(out, out.contains("FLAGGED\nVALIDATED ALL 10 TIMES\nFLAGGED\n"));
    }

    // ---- The child process ----

    /** Runs read on the event thread; fails after a minute when the event thread does not answer. */
    private static <T> T onEventThread(Callable<T> read) throws Exception {
        // invokeLater runs the task on the event thread; get waits at most 60 seconds, throws
        // TimeoutException past that, and passes on anything read throws wrapped in an
        // ExecutionException.
        FutureTask<T> task = new FutureTask<>(read);
        SwingUtilities.invokeLater(task);
        return task.get(60, TimeUnit.SECONDS);
    }

    private static InternalMessage message(Cartridge car, String name) {
        // findFirst().get() throws NoSuchElementException when no message has that name.
        return (InternalMessage) car.getInternalMessages().stream().filter(m -> name.equals(((InternalMessage) m).getName())).findFirst().get();
    }

    public static void main(String[] args) throws Exception {
        DesignerHostFrame frame = DesignerCartridgeSessionTest.startWindow();
        DesignerPanel panel = frame.getDesignerPanel();
        try {
            SwingUtilities.invokeLater(() -> panel.openElementByName(args[0]));
            // The root element is read until the opened file has become a Cartridge; before that
            // the supplier yields null.
            Cartridge car = waitFor(() -> panel.getRootElement() instanceof Cartridge ? (Cartridge) panel.getRootElement() : null);
            IDesignElement edited = message(car, "Order0").getValidationRules();
            IDesignElement last = message(car, "Order" + (MESSAGES - 1)).getValidationRules();
            // The edited rules open in their editor; the auto-validator flags them every second.
            onEventThread(() -> panel.openDesignElement(edited, null, null));
            // Each poll is itself an event-thread read, so the task list is never read while the
            // event thread is changing it.
            waitFor(() -> onEventThread(() -> !panel.designerTaskList.getValidationTasks(edited).isEmpty()));
            System.out.println("FLAGGED");
            Action validateAll = panel.getAction("BUILD_VALIDATE_ALL");
            for (int run = 0; run < 10; run++) {
                // Clearing before each run means the wait below can succeed only on tasks written
                // by this run, not by the previous one.
                onEventThread(() -> {
                    panel.clearValidations();
                    validateAll.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "validateall"));
                    return null;
                });
                // Ended: its thread is gone and the task list holds the last message's tasks too.
                waitFor(() -> onEventThread(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof WaitCursorTaskThread)
                        && !panel.designerTaskList.getValidationTasks(last).isEmpty()));
            }
            System.out.println("VALIDATED ALL 10 TIMES");
            onEventThread(() -> {
                panel.clearValidations();
                return null;
            });
            waitFor(() -> onEventThread(() -> !panel.designerTaskList.getValidationTasks(edited).isEmpty()));
            System.out.println("FLAGGED");
        } catch (Throwable e) {
            // Failures go to standard output, the stream the parent collects, so they show up in
            // the failed assertion's message.
            e.printStackTrace(System.out);
        } finally {
            System.out.flush();
            // flush comes first because halt ends the JVM at once, without flushing or running
            // shutdown hooks, even while Swing threads are still alive.
            Runtime.getRuntime().halt(0);
        }
    }
}
