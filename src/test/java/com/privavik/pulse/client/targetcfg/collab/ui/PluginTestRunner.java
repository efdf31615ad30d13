/*
 * Runs as a workbench startup hook. It starts a thread that waits for the earlyStartup jobs and
 * marks testing as started. The thread then finds every *Test class in this bundle, runs them
 * through the JUnit Platform launcher and prints a summary. Finally it closes child shells and
 * marks testing finished so the workbench can close.
 */
package com.privavik.pulse.client.targetcfg.collab.ui;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.LauncherDiscoveryRequest;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.SynchronousBundleListener;

/**
 * Runs the fragment's *Test classes once the workbench is up, then closes it; a failure makes the
 * exit code 1.
 */
public class PluginTestRunner implements IStartup {

    public void earlyStartup() {
        // The tests run on a thread of their own, because they wait on the UI thread and post work
        // to it.
        new Thread(this::runTests, "plug-in tests").start();
    }

    private void runTests() {
        try {
            // Waits for the other startup jobs. An interrupt ends the wait early and restores the
            // interrupt flag.
            Job.getJobManager().join("earlyStartup", null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        PlatformUI.getTestableObject().testingStarting();
        // The bundle's class loader becomes the context loader, so that JUnit can load the test
        // classes found in this bundle.
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        Bundle bundle = FrameworkUtil.getBundle(getClass());
        List<String> classes = new ArrayList<String>();
        Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
        while (entries != null && entries.hasMoreElements()) {
            String path = entries.nextElement().getPath();
            // Turns an entry path into a class name: /com/x/FooTest.class drops the leading slash
            // and the suffix and becomes com.x.FooTest.
            classes.add(path.substring(1, path.length() - ".class".length()).replace('/', '.'));
        }
        LauncherDiscoveryRequestBuilder request = LauncherDiscoveryRequestBuilder.request();
        for (String name : classes) {
            request.selectors(DiscoverySelectors.selectClass(name));
        }
        LauncherDiscoveryRequest discovery = request.build();
        SummaryGeneratingListener listener = new SummaryGeneratingListener();
        LauncherFactory.create().execute(discovery, listener);
        TestExecutionSummary summary = listener.getSummary();
        summary.printFailuresTo(new java.io.PrintWriter(System.out, true), 20);
        System.out.println("Tests: " + summary.getTestsSucceededCount() + " passed, "
                + summary.getTotalFailureCount() + " failed");
        // Finding no tests also counts as a failure. The exit code property is set only when the
        // bundle is stopping, during shutdown.
        if (summary.getTotalFailureCount() > 0 || summary.getTestsFoundCount() == 0) {
            bundle.getBundleContext().addBundleListener(new SynchronousBundleListener() {
                public void bundleChanged(BundleEvent event) {
                    if (event.getType() == BundleEvent.STOPPING) {
                        System.setProperty("eclipse.exitcode", "1");
                    }
                }
            });
        }
        // A dialog left open by a failed test would block the workbench from closing.
        Display.getDefault().syncExec(() -> {
            for (Shell shell : Display.getDefault().getShells()) {
                // Only shells with a parent, such as dialogs, are closed. The workbench window has
                // no parent and stays open.
                if (shell.getParent() != null) {
                    shell.close();
                }
            }
        });
        PlatformUI.getTestableObject().testingFinished();
    }
}
