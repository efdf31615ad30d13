package com.privavik.pulse.client.targetcfg.collab.ui;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Display;

/**
 * Runs test steps on the UI thread, waits for the workbench, and writes the stand-in's data file
 * as a user would.
 */
public class TestSupport {

    public static <T> T sync(Callable<T> step) throws Exception {
        return Display.getDefault().syncCall(step::call);
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (Boolean.TRUE.equals(sync(condition))) {
                return;
            }
            Thread.sleep(100);
        }
        fail("Timed out waiting for " + what);
    }

    public static void writeData(String... lines) throws IOException {
        Files.write(Paths.get(System.getProperty("pulse.data.file")), java.util.Arrays.asList(lines));
    }
}
