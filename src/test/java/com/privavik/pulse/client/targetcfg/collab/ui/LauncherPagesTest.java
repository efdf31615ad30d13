/*
 * Tests of the launcher wizard that the Run button opens to apply pending changes. run writes an
 * empty update site and a profile, opens the Center, fires Run and waits for the Apply Pending
 * Changes shell. Each test then walks the wizard through its button labels and checks the pending
 * changes held in the blueprint's transient context. The last test calls WorkspaceUpdateOperation
 * directly, without the UI.
 */
package com.privavik.pulse.client.targetcfg.collab.ui;

import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.click;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.closeCenter;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.dataFile;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.openCenter;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.shell;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.shown;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.sync;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.waitFor;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.waitForText;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.writeProfile;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;
import com.privavik.pulse.client.contrib.ui.blueprint.PendingChanges;
import com.privavik.pulse.client.targetcfg.contrib.ui.launcherpages.WorkspaceUpdateOperation;
import com.privavik.pulse2.client.common.provisioning.ClientBlueprintFreshness;
import com.privavik.pulse2.client.common.provisioning.ClientBlueprintServices;

import java.nio.file.Files;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.Section;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LauncherPagesTest {

    @AfterEach
    void close() throws Exception {
        closeCenter();
    }

    static LazyBlueprint blueprint() throws Exception {
        // Called at each check rather than kept, so every assertion fetches the blueprint at that
        // moment.
        return LazyBlueprint.goLazy(ClientBlueprintServices.getThisBlueprint(ClientBlueprintFreshness.CLIENTONLY, new NullProgressMonitor()));
    }

    /**
     * Opens the Center on a profile and presses its Run button, which opens the launcher.
     */
    static void run(String... profile) throws Exception {
        // An empty repository file that the updatesites property can name by its relative file
        // name.
        Files.writeString(dataFile().resolveSibling("site.xml"), "<repository/>");
        writeProfile(profile);
        openCenter();
        waitFor("the Run button", () -> shown(Button.class, "Run") != null);
        Button run = sync(() -> shown(Button.class, "Run"));
        // Run is fired through asyncExec rather than sync, because it opens a modal wizard whose
        // open call would block a synchronous step until the wizard closed.
        Display.getDefault().asyncExec(() -> run.notifyListeners(SWT.Selection, new Event()));
        waitFor("the launcher", () -> shell("Apply Pending Changes") != null);
    }

    @Test
    void softwareGoesFirstThenTheWorkspaceUpdatesAreListedAndApplied() throws Exception {
        // A software change, plus the default profile's two workspace groups with the projects
        // group titled Team Projects, must make the launcher start on the combined software and
        // workspace page.
        run("blueprint.id=3003", "blueprint.updatesites=site.xml", "pending.software.tools=git-tools=2.1", "pending.title.projects=Team Projects");
        waitForText("Update Software and Workspace");
        click("Next >");
        waitForText("Update Workspace");
        // The software page was passed without accepting anything, so no software change may be
        // accepted.
        assertFalse(blueprint().getTransientContext().getPendingChanges().hasAcceptedSoftwareChanges());
        // The first control inside the Team Projects section's client must be disabled.
        assertEquals(false, sync(() -> ((org.eclipse.swt.widgets.Composite) shown(Section.class, "Team Projects").getClient()).getChildren()[0].isEnabled()));
        assertTrue(sync(() -> shown(Section.class, "Shared Preferences") != null));
        click("Update");
        waitFor("the launcher to close", () -> shell("Apply Pending Changes") == null);
        // Once applied, nothing is pending and the Run button is gone.
        waitForText("No pending changes");
        assertEquals(null, sync(() -> shown(Button.class, "Run")));
    }

    @Test
    void onlyWorkspaceChangesOpenTheWorkspacePage() throws Exception {
        // With only the default profile's workspace changes, the launcher must open directly on
        // the workspace page.
        run("blueprint.id=3004");
        waitForText("Update Workspace");
        click("Update");
        waitForText("No pending changes");
    }

    @Test
    void aFailedStepShowsItsMessageOnThePage() throws Exception {
        // The update site names a file that does not exist, so reading it fails when the wizard
        // leaves the software page.
        run("blueprint.id=3005", "blueprint.updatesites=missing.xml", "pending.software.tools=git-tools=2.1");
        waitForText("Update Software and Workspace");
        click("Next >");
        // The wizard dialog is stored as its shell's data, which gives access to the current
        // page's error message.
        WizardDialog launcher = sync(() -> (WizardDialog) shell("Apply Pending Changes").getData());
        assertTrue(sync(() -> launcher.getCurrentPage().getErrorMessage()).startsWith("Could not read update site"));
        // The software change stays accepted even though the step failed.
        assertTrue(blueprint().getTransientContext().getPendingChanges().hasAcceptedSoftwareChanges());
        // The test ends with the wizard still open, so it is closed here on the UI thread.
        sync(() -> launcher.close());
    }

    @Test
    void workspaceUpdateOperationResetsThePendingChangesWhenApplyingFails() throws Exception {
        writeProfile("blueprint.id=3006");
        LazyBlueprint blueprint = blueprint();
        PendingChanges before = blueprint.getTransientContext().getPendingChanges();
        IStatus failed = new Status(IStatus.ERROR, "test", "disk full");
        // The apply step passed in returns the error status whatever the monitor.
        WorkspaceUpdateOperation operation = new WorkspaceUpdateOperation(blueprint, monitor -> failed, null, null);
        assertEquals(failed, operation.run(new NullProgressMonitor()));
        PendingChanges after = blueprint.getTransientContext().getPendingChanges();
        // After a failed apply, the pending changes must be a new object that still has accepted
        // workspace changes.
        assertNotSame(before, after);
        assertTrue(after.hasAcceptedWorkspaceChanges());
    }
}
