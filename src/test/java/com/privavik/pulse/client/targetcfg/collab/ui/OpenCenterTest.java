/*
 * Checks that the Help menu entry opens the Center. The test confirms the plug-in bundle is active
 * and fires the menu item as a click would. It then polls until the active page shows the Center
 * perspective and holds the Center view.
 */
package com.privavik.pulse.client.targetcfg.collab.ui;

import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.closeCenter;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.page;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.sync;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.privavik.pulse.client.targetcfg.collab.ui.internal.CollabUIActivator;
import com.privavik.pulse.client.targetcfg.collab.ui.perspective.SoftwareAndWorkspaceCenterPerspectiveFactory;
import com.privavik.pulse.client.targetcfg.collab.ui.view.SoftwareAndWorkspaceCenter;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

class OpenCenterTest {

    @AfterEach
    void close() throws Exception {
        closeCenter();
    }

    /**
     * Clicks Help > Software and Workspace Center in the workbench window's menu bar.
     */
    static void clickHelpMenuItem() throws Exception {
        // The whole menu walk runs in one UI-thread step, because menus may only be touched on
        // that thread.
        sync(() -> {
            for (MenuItem top : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar().getItems()) {
                // Menu texts may contain & mnemonic markers, which are removed before comparing.
                if (top.getText().replace("&", "").equals("Help")) {
                    Menu help = top.getMenu();
                    // The Help menu is sent a Show event before its items are read, so that items
                    // filled in on show are present.
                    help.notifyListeners(SWT.Show, null);
                    for (MenuItem item : help.getItems()) {
                        if (item.getText().replace("&", "").equals("Software and Workspace Center")) {
                            item.notifyListeners(SWT.Selection, null);
                            // The true value only satisfies the Callable. A missing item ends in
                            // an AssertionError, which sync passes to the test.
                            return true;
                        }
                    }
                }
            }
            throw new AssertionError("No Help > Software and Workspace Center");
        });
    }

    @Test
    void helpMenuSwitchesToTheCenterPerspectiveWithItsView() throws Exception {
        assertEquals(Bundle.ACTIVE, Platform.getBundle(CollabUIActivator.PLUGIN_ID).getState());
        clickHelpMenuItem();
        waitFor("the Center perspective", () -> SoftwareAndWorkspaceCenterPerspectiveFactory.ID.equals(page().getPerspective().getId())
                && page().findView(SoftwareAndWorkspaceCenter.ID) != null);
    }
}
