/*
 * Tests of user changes in the Center: an anonymous user signing in from the content page,
 * changeUser setting the user and notifying the listeners, and migrateUser moving a blueprint from
 * one user to another.
 */
package com.privavik.pulse.client.targetcfg.collab.ui;

import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.closeCenter;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.openCenter;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.shown;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.sync;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.waitForText;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.writeProfile;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.privavik.pulse.client.common.collab.ui.CommonCollabUIServices;
import com.privavik.pulse.client.common.collab.ui.IUserChangedListener;
import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;
import com.privavik.pulse.client.targetcfg.collab.ui.view.SoftwareAndWorkspaceBlueprintContent;
import com.privavik.pulse2.client.common.provisioning.ClientBlueprintFreshness;
import com.privavik.pulse2.client.common.provisioning.ClientBlueprintServices;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ChangeUserTest {

    @AfterEach
    void close() throws Exception {
        closeCenter();
    }

    @Test
    void anAnonymousUserSigningInSeesTheProfileAsTheirs() throws Exception {
        writeProfile("blueprint.id=4001");
        openCenter();
        // User 7 of the default profile is marked anonymous, so the header shows it that way.
        waitForText("User: 7 (anonymous)");
        sync(() -> {
            // The first visible Text field is taken as the user id field. Sign In is then fired
            // with a Selection event in the same UI-thread step.
            Text id = (Text) TestSupport.visibleControls().stream().filter(c -> c instanceof Text).findFirst().get();
            id.setText("42");
            shown(Button.class, "Sign In").notifyListeners(SWT.Selection, new Event());
            return null;
        });
        // After signing in, the user line, the owner line and the freelance status must all name
        // user 42.
        waitForText("User: 42");
        waitForText("Owner: user 42");
        waitForText("Freelance for user 42: EXPIRED");
    }

    @Test
    void changeUserSetsTheUserAndTellsTheListeners() {
        List<Integer> told = new ArrayList<Integer>();
        // The listener records each user id it is told, so the check covers both the call and its
        // argument.
        IUserChangedListener listener = told::add;
        CommonCollabUIServices.getInstance().getUserChangedListeners().add(listener);
        try {
            new SoftwareAndWorkspaceBlueprintContent().changeUser(43, "token", new NullProgressMonitor());
        } finally {
            CommonCollabUIServices.getInstance().getUserChangedListeners().remove(listener);
        }
        assertEquals(43, CommonCollabUIServices.getInstance().getUserID());
        // Exactly one notification, carrying 43, is expected.
        assertEquals(List.of(43), told);
    }

    @Test
    void migrateUserMovesEachBlueprintOfTheExistingUser() throws Exception {
        writeProfile("blueprint.id=4002", "blueprint.user=50");
        LazyBlueprint blueprint = LazyBlueprint.goLazy(ClientBlueprintServices.getThisBlueprint(ClientBlueprintFreshness.CLIENTONLY, new NullProgressMonitor()));
        // Migrating from user 50, the profile's owner, to 51 must move the blueprint to 51.
        new SoftwareAndWorkspaceBlueprintContent().migrateUser(50, 51, "token", new NullProgressMonitor());
        assertEquals(51, blueprint.getUserID());
        // A second migration from 50 leaves the blueprint at 51, because it no longer belongs to
        // 50.
        new SoftwareAndWorkspaceBlueprintContent().migrateUser(50, 52, "token", new NullProgressMonitor());
        assertEquals(51, blueprint.getUserID());
    }
}
