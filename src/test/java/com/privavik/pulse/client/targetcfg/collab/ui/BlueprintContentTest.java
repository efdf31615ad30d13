/*
 * UI tests for the Software and Workspace Center's blueprint content. Each test writes a profile
 * to the data file and opens the Center through TestSupport. It then waits for a header text and
 * inspects the visible controls on the UI thread. SecondTab and SecondPart put a second tab beside
 * Subscription, so that listing and selecting tabs can be checked. The AfterEach hook closes the
 * Center perspective, so the next test's openCenter starts from a workbench without it.
 */
package com.privavik.pulse.client.targetcfg.collab.ui;

import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.centerOpen;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.closeCenter;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.dataFile;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.openCenter;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.page;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.pressEnter;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.shown;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.sync;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.visibleControls;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.waitFor;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.waitForText;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.writeProfile;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.privavik.pulse.client.contrib.ui.blueprint.AbstractClientBlueprintTab;
import com.privavik.pulse.client.contrib.ui.blueprint.ClientBlueprintTabFormPart;
import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;
import com.privavik.pulse.client.contrib.ui.blueprint.TransientContext.BlueprintFidelity;
import com.privavik.pulse.client.targetcfg.collab.ui.tab.subscription.SubscriptionTabFormPart;
import com.privavik.pulse.client.targetcfg.collab.ui.view.SoftwareAndWorkspaceBlueprintContent;
import com.privavik.pulse.client.targetcfg.collab.ui.view.SoftwareAndWorkspaceCenter;
import com.privavik.pulse2.client.common.provisioning.ClientBlueprintFreshness;
import com.privavik.pulse2.client.common.provisioning.ClientBlueprintServices;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BlueprintContentTest {

    /**
     * A second Center tab, contributed by the tests' fragment.
     */
    public static class SecondTab extends AbstractClientBlueprintTab {
        /**
         * Every call builds a new SecondPart. The tests expect the resulting tab under the label
         * Second and select it in openTab through the SecondPart class.
         */
        public ClientBlueprintTabFormPart createFormPart() {
            return new SecondPart();
        }
    }

    public static class SecondPart extends ClientBlueprintTabFormPart {
        /**
         * No controls are added, so the tab's page stays empty. The tests only need the tab to
         * exist and be selectable.
         */
        public void createContents(Composite parent) {
        }
    }

    @AfterEach
    void close() throws Exception {
        // Runs after every test, pass or fail, so a Center left open by one test does not carry
        // into the next.
        closeCenter();
    }

    /**
     * Writes the default profile followed by the given override lines, opens the Center, and
     * blocks until a visible control shows header. waitForText fails the test after 200 polls of
     * 100 ms, about 20 seconds.
     */
    static void openCenterOn(String header, String... profile) throws Exception {
        writeProfile(profile);
        openCenter();
        waitForText(header);
    }

    static List<String> tabs() throws Exception {
        // Collects on the UI thread the item labels of each visible CTabFolder, in tree order. A
        // folder inside a hidden parent contributes nothing, because visibleControls skips
        // invisible controls together with their children.
        return sync(() -> {
            List<String> names = new ArrayList<String>();
            for (Control c : visibleControls()) {
                if (c instanceof CTabFolder) {
                    for (CTabItem item : ((CTabFolder) c).getItems()) {
                        names.add(item.getText());
                    }
                }
            }
            return names;
        });
    }

    @Test
    void contentShowsTheProfileItsFeedsAndPendingChanges() throws Exception {
        openCenterOn("Control Your Software");
        // Each text must be on a visible control as soon as the header appears. The version 2.4
        // and the pending line come from the default profile: pending.title.prefs=Shared
        // Preferences with pending.workspace.prefs=editor.tabWidth=4 becomes "Shared Preferences
        // (workspace): editor.tabWidth".
        for (String text : new String[] { "2.4", "Account Details", "Freelance Information", "Tips and Tricks", "In The News",
                "About This Profile", "Pending Changes", "Shared Preferences (workspace): editor.tabWidth" }) {
            assertNotNull(sync(() -> shown(Control.class, text)), text);
        }
        // The feed items are polled rather than asserted once. Their titles Tip one and News one
        // come from the tips.rss and news.rss files that writeProfile puts beside the data file.
        waitFor("the feeds", () -> shown(Hyperlink.class, "Tip one") != null && shown(Hyperlink.class, "News one") != null);
        waitFor("the Run button", () -> shown(Button.class, "Run") != null);
        // Fetches the client's blueprint and polls its transient context until the fidelity is
        // HIGH, so the check does not depend on when the fidelity changes relative to the visible
        // content.
        LazyBlueprint blueprint = LazyBlueprint.goLazy(ClientBlueprintServices.getThisBlueprint(ClientBlueprintFreshness.CLIENTONLY, new NullProgressMonitor()));
        waitFor("high fidelity", () -> blueprint.getTransientContext().getFidelity() == BlueprintFidelity.HIGH);
    }

    @Test
    void headerFollowsTheBrandingAndTheLineup() throws Exception {
        // The header property replaces the default header text. writeProfile then rewrites the
        // whole file, so the second profile drops that property and the open Center must switch to
        // the branding title without being reopened.
        openCenterOn("Our Header", "property.com.privavik.pulse.launcher.software.and.workspace.blueprint.content.header=Our Header");
        writeProfile("blueprint.branding.title=Team Stack");
        waitForText("Manage Team Stack");
        closeCenter();
        // A lineup profile builds the header from the default blueprint title, Java Web Developer.
        openCenterOn("Manage Java Web Developer", "blueprint.lineup=true");
    }

    @Test
    void subscriptionTabIsHiddenForALineupAndItsFreelanceSectionUnderAPrivateLabel() throws Exception {
        openCenterOn("Control Your Software");
        // With the default profile both tabs are present, in this order.
        assertEquals(List.of("Subscription", "Second"), tabs());
        closeCenter();
        openCenterOn("Control Your Software", "system.com.privavik.pulse.common.running.privatelabel=true");
        // Under the private-label system property, Getting Started must be shown while the
        // Freelance Information section is absent.
        assertNotNull(sync(() -> shown(Section.class, "Getting Started")));
        assertNull(sync(() -> shown(Section.class, "Freelance Information")));
        closeCenter();
        openCenterOn("Manage Java Web Developer", "blueprint.lineup=true");
        // Under a lineup the folder holds only the Second item. The Subscription item is not
        // merely hidden, since tabs() lists every item of a visible folder.
        assertEquals(List.of("Second"), tabs());
    }

    @Test
    void openTabSelectsTheTabOfAFormPartClass() throws Exception {
        openCenterOn("Control Your Software");
        // blueprintContent is a private field of the view, so it is read by reflection to call
        // openTab directly on the view found on the page.
        Field field = SoftwareAndWorkspaceCenter.class.getDeclaredField("blueprintContent");
        field.setAccessible(true);
        SoftwareAndWorkspaceBlueprintContent content = (SoftwareAndWorkspaceBlueprintContent) field.get(page().findView(SoftwareAndWorkspaceCenter.ID));
        // Takes the first visible tab folder in tree order as the Center's folder.
        CTabFolder folder = sync(() -> (CTabFolder) visibleControls().stream().filter(c -> c instanceof CTabFolder).findFirst().get());
        // openTab takes a form part class and must select the tab built with that part. Both
        // directions are checked, so a pass cannot come from the folder's default selection.
        sync(() -> { content.openTab(SecondPart.class); return null; });
        assertEquals("Second", sync(() -> folder.getSelection().getText()));
        sync(() -> { content.openTab(SubscriptionTabFormPart.class); return null; });
        assertEquals("Subscription", sync(() -> folder.getSelection().getText()));
    }

    @Test
    void bannerOpensItsUrlThroughTheBrowserSupport() throws Exception {
        // Copies a test icon next to the data file as banner.png. The banner image property below
        // names it by that relative file name.
        Files.copy(getClass().getResourceAsStream("/icons/closecenter.png"), dataFile().resolveSibling("banner.png"),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        openCenterOn("Control Your Software", "property.com.privavik.pulse.client.banner.image=banner.png");
        // The banner is taken to be the first visible Label that has a cursor set.
        Label banner = sync(() -> (Label) visibleControls().stream().filter(c -> c instanceof Label && c.getCursor() != null).findFirst().get());
        // The asserted width of 24 pixels must match the copied icon's width.
        assertEquals(24, (int) sync(() -> banner.getImage().getBounds().width));
        // The opened list is static and shared by all tests, so it is emptied before the click.
        RecordingBrowserSupport.opened.clear();
        // A plain MouseDown on the banner must pass the banner URL from the default profile to the
        // workbench browser support, which records it.
        sync(() -> { banner.notifyListeners(SWT.MouseDown, new Event()); return null; });
        assertEquals(List.of("http://127.0.0.1:9/banner"), RecordingBrowserSupport.opened);
    }

    @Test
    void returnToWorkbenchClosesTheCenter() throws Exception {
        openCenterOn("Control Your Software");
        // The close link is found by its tooltip rather than by a text.
        ImageHyperlink close = sync(() -> (ImageHyperlink) visibleControls().stream()
                .filter(c -> "Return to Workbench".equals(c.getToolTipText())).findFirst().get());
        pressEnter(close);
        // Closing is polled, because the Enter press only starts it.
        waitFor("the Center to close", () -> !centerOpen());
    }
}
