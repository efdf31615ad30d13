/*
 * UI tests for the Center view's states: the failure page when the data file is missing, the
 * not-available page for an expired licence, the question shown when the view opens outside its
 * perspective, and the workbench bars while the Center is open. Each test drives the view through
 * TestSupport helpers, and the AfterEach hook closes the Center perspective.
 */
package com.privavik.pulse.client.targetcfg.collab.ui;

import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.activateFirstLink;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.centerOpen;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.click;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.closeCenter;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.dataFile;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.expireUserCache;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.openCenter;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.page;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.pressEnter;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.shell;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.shown;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.sync;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.visibleControls;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.waitFor;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.waitForText;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.writeProfile;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privavik.pulse.client.targetcfg.collab.ui.internal.FreelanceTooling;
import com.privavik.pulse.client.targetcfg.collab.ui.perspective.SoftwareAndWorkspaceCenterPerspectiveFactory;
import com.privavik.pulse.client.targetcfg.collab.ui.view.SoftwareAndWorkspaceCenter;

import java.nio.file.Files;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CenterViewTest {

    @AfterEach
    void close() throws Exception {
        closeCenter();
    }

    @Test
    void failurePageRetriesOnceTheDataIsBack() throws Exception {
        // With the data file gone, loading the metadata fails, so the failure page appears in
        // place of the content.
        Files.deleteIfExists(dataFile());
        openCenter();
        waitForText("(Could not retrieve metadata for installed software; unable to proceed.)");
        // The profile is restored before the retry, so the retry must load it and show the content
        // header.
        writeProfile();
        click("Retry loading Software and Workspace Center");
        waitForText("Control Your Software");
    }

    @Test
    void closeCenterOnTheFailurePageClosesThePerspective() throws Exception {
        Files.deleteIfExists(dataFile());
        openCenter();
        waitForText("Software and Workspace Center is currently not available");
        // Close Center is activated with an Enter key press, as from the keyboard.
        pressEnter(sync(() -> shown(Hyperlink.class, "Close Center")));
        waitFor("the Center to close", () -> !centerOpen());
    }

    @Test
    void expiredLicenceShowsThePurchaseLinkInsteadOfTheContent() throws Exception {
        // A named user with the FREELANCE enablement. Expiring the cache and calling getUser
        // reloads that user from this profile before the Center opens.
        writeProfile("blueprint.user.anonymous=false", "blueprint.enablements=FREELANCE");
        expireUserCache();
        FreelanceTooling.getUser();
        openCenter();
        waitForText("Software and Workspace Center is currently not available");
        // The first visible FormText carries the purchase link, and the content header must not be
        // shown alongside it.
        FormText text = sync(() -> (FormText) visibleControls().stream().filter(c -> c instanceof FormText).findFirst().get());
        assertNull(sync(() -> shown(Control.class, "Control Your Software")));
        RecordingBrowserSupport.opened.clear();
        // Activating the link must pass the purchase URL from the default profile to the recording
        // browser support.
        activateFirstLink(text);
        waitFor("the purchase link", () -> RecordingBrowserSupport.opened.contains("http://127.0.0.1:9/purchase"));
    }

    @Test
    void viewOpenedInAnotherPerspectiveAsksToSwitch() throws Exception {
        writeProfile();
        // showView opens the view inside the current perspective rather than the Center's, which
        // must make the view ask whether to switch.
        sync(() -> page().showView(SoftwareAndWorkspaceCenter.ID));
        waitFor("the question", () -> shell("Open Perspective for Control Center?") != null);
        click("Yes");
        waitFor("the Center perspective", () -> SoftwareAndWorkspaceCenterPerspectiveFactory.ID.equals(page().getPerspective().getId()));
        // The one-second pause gives a repeated question time to appear, which the next assertion
        // rules out.
        Thread.sleep(1000);
        assertNull(sync(() -> shell("Open Perspective for Control Center?")));
        assertTrue(sync(() -> centerOpen()));
    }

    @Test
    void centerHidesTheBarsAndClosesWhenItsPageMovesOn() throws Exception {
        writeProfile();
        openCenter();
        waitForText("Control Your Software");
        IWorkbenchWindow window = page().getWorkbenchWindow();
        // getCoolBarVisible is not part of IWorkbenchWindow, so it is invoked by reflection on the
        // window's class. The Center must hide the cool bar.
        assertEquals(false, sync(() -> window.getClass().getMethod("getCoolBarVisible").invoke(window)));
        sync(() -> {
            // Switching the page to the resource perspective must close the Center perspective and
            // make the cool bar visible again.
            page().setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId("org.eclipse.ui.resourcePerspective"));
            return null;
        });
        waitFor("the Center to close", () -> !centerOpen());
        assertTrue((Boolean) sync(() -> window.getClass().getMethod("getCoolBarVisible").invoke(window)));
    }
}
