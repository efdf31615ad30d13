// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.common.ui;

import java.net.URL;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

/**
 * Opens links through the workbench's browser support.
 */
public class BrowserServices extends HyperlinkAdapter {

    public static void openURL(URL url) throws PartInitException {
        PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(url);
    }

    @Override
    public void linkActivated(HyperlinkEvent e) {
        try {
            openURL(new URL(String.valueOf(e.getHref())));
        } catch (Exception ex) {
            PulseLog.log("Unable to open " + e.getHref(), ex);
        }
    }
}
