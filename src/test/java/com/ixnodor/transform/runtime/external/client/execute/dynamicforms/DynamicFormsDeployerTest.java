package com.ixnodor.transform.runtime.external.client.execute.dynamicforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.runtime.external.client.execute.Execute;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Execute -dynamicforms:port deploys the forms helper in Jetty in a JVM of its own, with the sample
 * cartridge on its class path (and not the tests' REST descriptors); the helper looks the
 * cartridge's message up through the runtime server, which refuses without a runtime licence, and
 * the helper answers that refusal. A byte on the deployer's input stops it.
 */
public class DynamicFormsDeployerTest {

    /** Deploys with the Execute option on a free port, GETs the path and stops the deployer; gives status, body, output. */
    public static String[] deployAndGet(String option, String path) throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> !entry.endsWith("test-classes")).collect(Collectors.joining(File.pathSeparator));
        Process deployer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                classPath, Execute.class.getName(), option + ":" + port).redirectErrorStream(true).start();
        try {
            for (int tries = 0;; tries++) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
                    int status = connection.getResponseCode();
                    InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
                    deployer.getOutputStream().write('\n');
                    deployer.getOutputStream().flush();
                    String printed = new String(deployer.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                    assertEquals(printed, 0, deployer.waitFor());
                    return new String[] { String.valueOf(status), text, printed };
                } catch (ConnectException e) {
                    if (tries > 300 || !deployer.isAlive()) {
                        throw new IOException(new String(deployer.getInputStream().readAllBytes(), StandardCharsets.UTF_8), e);
                    }
                    Thread.sleep(100);
                }
            }
        } finally {
            deployer.destroyForcibly();
        }
    }

    @Test
    public void theHelperAnswersTheRuntimesLicenceRefusal() throws Exception {
        String[] answer = deployAndGet("-dynamicforms", "/dynamicformshelper/Order");
        assertEquals(answer[1], "403", answer[0]);
        assertTrue(answer[1], answer[1].contains("License file is either invalid, or not available"));
        assertTrue(answer[2], answer[2].contains("No REST Services Found"));
        assertTrue(answer[2], answer[2].contains("Server stopped"));
    }
}
