/*
 * Drives three startup notices through the real UI: the offer from
 * InformAboutDashboardStartup.earlyStartup to open the Center, its first-launch workspace
 * configuration offer, and the expired-licence notice from CheckLicensesAndNotifyJob. Each test
 * writes a profile, starts the code under test, and then finds shells by title and clicks buttons
 * through TestSupport. A shell that should appear is polled for with waitFor; a shell that should
 * not appear needs a fixed sleep. The preference store is shared across tests, so each test first
 * resets the offer flags and afterwards closes the Center.
 */
package com.privavik.pulse.client.targetcfg.collab.ui.internal;

import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.activateFirstLink;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.centerOpen;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.click;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.closeCenter;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.expireUserCache;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.shell;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.sync;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.waitFor;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.writeProfile;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privavik.pulse.client.targetcfg.collab.ui.RecordingBrowserSupport;
import com.privavik.pulse.client.targetcfg.collab.ui.jobs.CheckLicensesAndNotifyJob;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormText;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StartupNoticesTest {

    /**
     * This is the activator's store, so values written by one test stay for the next; laterLaunch
     * resets them before each test.
     */
    private final IPreferenceStore store = CollabUIActivator.getDefault().getPreferenceStore();

    /**
     * Clearing DASHBOARD_SKIP lets the offer show. Setting SUBSEQUENT_LAUNCH keeps the
     * first-launch workspace offer away unless a test sets it back to false.
     */
    @BeforeEach
    void laterLaunch() {
        store.setValue(InformAboutDashboardStartup.DASHBOARD_SKIP, false);
        store.setValue(InformAboutDashboardStartup.SUBSEQUENT_LAUNCH, true);
    }

    @AfterEach
    void close() throws Exception {
        // A Center left open would suppress the offer in the next test, as
        // offerIsSkippedWhenItsPropertyIsFalseOrTheCenterShows shows.
        closeCenter();
    }

    static void press(String shellTitle, String button) throws Exception {
        waitFor(shellTitle, () -> shell(shellTitle) != null);
        click(button);
    }

    /**
     * Absence cannot be polled for, so the test waits a fixed 3 seconds for the startup code to
     * act before checking that no shell has that title. A shell that appeared after that wait
     * would not be noticed.
     */
    static void noShellFor(String title) throws Exception {
        Thread.sleep(3000);
        assertNull(sync(() -> shell(title)));
    }

    @Test
    void offerOpensTheCenterAndIsNotShownAgainWhenDeclinedForGood() throws Exception {
        writeProfile();
        new InformAboutDashboardStartup().earlyStartup();
        press("Go to the Software and Workspace Center?", "Don't show this message again");
        press("Go to the Software and Workspace Center?", "Show Center");
        waitFor("the Center", () -> centerOpen());
        assertTrue(store.getBoolean(InformAboutDashboardStartup.DASHBOARD_SKIP));
        closeCenter();
        new InformAboutDashboardStartup().earlyStartup();
        noShellFor("Go to the Software and Workspace Center?");
    }

    @Test
    void offerIsSkippedWhenItsPropertyIsFalseOrTheCenterShows() throws Exception {
        // Setting the offer property to false suppresses the offer. After an empty profile is
        // written, an open Center suppresses it as well.
        writeProfile("property.com.privavik.pulse.client.show.dashboard.offer=false");
        new InformAboutDashboardStartup().earlyStartup();
        noShellFor("Go to the Software and Workspace Center?");
        writeProfile();
        com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.openCenter();
        new InformAboutDashboardStartup().earlyStartup();
        noShellFor("Go to the Software and Workspace Center?");
    }

    @Test
    void workspaceConfigurationIsOfferedOnTheFirstLaunchOnly() throws Exception {
        // With SUBSEQUENT_LAUNCH false and the workspace configuration property set, the workspace
        // shell appears in place of the ordinary offer. The second call, with the same profile,
        // gets the ordinary offer, so the workspace offer is not made twice.
        writeProfile("blueprint.workspace.configuration=true");
        store.setValue(InformAboutDashboardStartup.SUBSEQUENT_LAUNCH, false);
        new InformAboutDashboardStartup().earlyStartup();
        press("Workspace Configuration Ready to Apply", "Show Center");
        waitFor("the Center", () -> centerOpen());
        closeCenter();
        new InformAboutDashboardStartup().earlyStartup();
        press("Go to the Software and Workspace Center?", "No Thanks");
    }

    /**
     * The user cache is expired so that the newly written licence lines are read. The job is run
     * and joined, and the one-second sleep leaves time for a notice that is opened after the job
     * ends. The method returns the shell with the given title, or null if there is none.
     */
    static Shell licenceNotice(String title, String... profile) throws Exception {
        writeProfile(profile);
        expireUserCache();
        Job job = new CheckLicensesAndNotifyJob();
        job.schedule();
        job.join();
        Thread.sleep(1000);
        return sync(() -> shell(title));
    }

    @Test
    void expiredFreelanceLicenceIsToldToASignedInUserOfAFreelanceProfile() throws Exception {
        // The profile has a signed-in user, the FREELANCE enablement, a label, and a portal URL.
        // The link is only recorded by RecordingBrowserSupport, never fetched.
        Shell notice = licenceNotice("Team Plan Expired", "blueprint.user.anonymous=false", "blueprint.enablements=FREELANCE",
                "property.com.privavik.pulse.client.freelance.label=Team Plan",
                "property.com.privavik.pulse.common.portal.freelance.url=http://127.0.0.1:9/portal",
                "property.com.privavik.pulse.common.portal.freelance.label=portal", "licence.expires=2026-01-31",
                "licence.reason=RENEWALNEEDED", "licence.details=Card declined");
        assertNotNull(notice);
        // The shell's data holds the dialog, so it is cast to get the message.
        String message = ((FreelanceProfileEnablementExpiredDialog) sync(() -> notice.getData())).determineMessage();
        // The expected date is formatted with FreelanceTooling.getStringDate, so the test follows
        // that format instead of fixing the text.
        String expiry = FreelanceTooling.getStringDate(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2026-01-31"));
        // The reason RENEWALNEEDED appears as "Payment Renewal Required", the same text
        // getReasonDetails gives. The details line is shown as given.
        for (String shown : new String[] { "<b>" + expiry + "</b>", "<b>Payment Renewal Required</b>", "<b>Card declined</b>" }) {
            assertTrue(message.contains(shown), shown);
        }
        // Takes the first ScrolledFormText among the visible controls and gets its FormText, which
        // holds the portal link.
        FormText text = sync(() -> ((org.eclipse.ui.forms.widgets.ScrolledFormText) com.privavik.pulse.client.targetcfg.collab.ui.TestSupport
                .visibleControls().stream().filter(c -> c instanceof org.eclipse.ui.forms.widgets.ScrolledFormText).findFirst().get()).getFormText());
        // Clearing the recorded URLs makes sure the check sees only the link activated here.
        RecordingBrowserSupport.opened.clear();
        activateFirstLink(text);
        assertTrue(RecordingBrowserSupport.opened.contains("http://127.0.0.1:9/portal"), RecordingBrowserSupport.opened.toString());
        // The lambda returns null because sync takes a lambda that returns a value.
        sync(() -> {
            notice.close();
            return null;
        });
    }

    @Test
    void noLicenceNoticeForAnAnonymousUserOrAProfileWithoutFreelance() throws Exception {
        assertNull(licenceNotice("Freelance Team Edition Expired", "blueprint.enablements=FREELANCE"));
        assertNull(licenceNotice("Freelance Team Edition Expired", "blueprint.user.anonymous=false"));
    }
}
