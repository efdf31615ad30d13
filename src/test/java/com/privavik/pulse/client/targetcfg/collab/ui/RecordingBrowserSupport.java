/*
 * Browser support for the tests that records each URL it is asked to open as a string in the
 * static opened list, without showing any page. Tests clear the list before an action and then
 * check its contents.
 */
package com.privavik.pulse.client.targetcfg.collab.ui;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.ui.browser.AbstractWebBrowser;
import org.eclipse.ui.browser.AbstractWorkbenchBrowserSupport;
import org.eclipse.ui.browser.IWebBrowser;

/**
 * The workbench's browser support in the tests: it records the URLs it is asked to open.
 */
public class RecordingBrowserSupport extends AbstractWorkbenchBrowserSupport {

    /**
     * A copy-on-write list, because URLs are added on the UI thread while tests read the list from
     * the test thread.
     */
    public static final List<String> opened = new CopyOnWriteArrayList<String>();

    public IWebBrowser createBrowser(int style, String browserId, String name, String tooltip) {
        // Style, name and tooltip are ignored, so every browser created here records the same way.
        return createBrowser(browserId);
    }

    public IWebBrowser createBrowser(String browserId) {
        return new AbstractWebBrowser(browserId) {
            public void openURL(URL url) {
                opened.add(url.toString());
            }
        };
    }
}
