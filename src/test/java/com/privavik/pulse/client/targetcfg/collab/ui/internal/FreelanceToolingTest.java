/*
 * Tests the static licence and blueprint rules of FreelanceTooling, and the text and shell of the
 * expiration warning dialog. The licence checks get ClientUser subclasses whose getters return
 * fixed values. The blueprint check first writes profile lines through TestSupport.writeProfile
 * and then reads a client-only blueprint. The dialog is built and closed on the SWT display thread
 * through sync, opened with asyncExec, and found again by the title of its shell.
 */
package com.privavik.pulse.client.targetcfg.collab.ui.internal;

import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.shell;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.sync;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.waitFor;
import static com.privavik.pulse.client.targetcfg.collab.ui.TestSupport.writeProfile;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.privavik.pulse2.client.common.provisioning.ClientBlueprintFreshness;
import com.privavik.pulse2.client.common.provisioning.ClientBlueprintServices;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprint;
import com.privavik.pulse2.client.common.provisioning.user.ClientUser;
import com.privavik.pulse2.model.FreelanceState;
import com.privavik.pulse2.model.UserEnablementExpiresReason;
import com.privavik.pulse2.model.properties.SystemOverrideScope;

import java.util.Date;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

class FreelanceToolingTest {

    /**
     * Milliseconds in one day: 24 * 60 * 60 * 1000 = 86,400,000. The long literal makes the
     * product a long from the first step.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * A licence the licence stand-in never grants, made here for the rules alone.
     */
    static ClientUser licence(boolean trial, FreelanceState state, Date warnOn, Date expiresOn) {
        return new ClientUser(42, false) {
            public boolean isTrial() {
                return trial;
            }

            public FreelanceState isFreelance() {
                return state;
            }

            public Date getWarnOn() {
                return warnOn;
            }

            public Date getExpiresOn() {
                return expiresOn;
            }
        };
    }

    /**
     * Gives a time offset from the moment of the call, so negative days lie in the past. The
     * product is cast to long after multiplying, so 3.9 days gives 336,960,000 ms.
     */
    static Date inDays(double days) {
        return new Date(System.currentTimeMillis() + (long) (days * DAY));
    }

    /**
     * null never warns, and an EXPIRED user is not warned even though its expiry is a day ahead.
     * An ACTIVE user with no expiry date is not warned either.
     */
    @Test
    void warnsOnlyActiveOrTrialLicencesPastTheirWarnDateOrFourDaysBeforeExpiry() {
        assertFalse(FreelanceTooling.needsWarnLicense(null));
        assertFalse(FreelanceTooling.needsWarnLicense(licence(false, FreelanceState.EXPIRED, null, inDays(1))));
        assertFalse(FreelanceTooling.needsWarnLicense(licence(false, FreelanceState.ACTIVE, null, null)));
        // 3.9 and 4.1 days fall on either side of the four-day threshold. The 0.1-day margin (2.4
        // hours) absorbs the time that passes between building the date and checking it.
        assertTrue(FreelanceTooling.needsWarnLicense(licence(false, FreelanceState.ACTIVE, null, inDays(3.9))));
        assertFalse(FreelanceTooling.needsWarnLicense(licence(false, FreelanceState.ACTIVE, null, inDays(4.1))));
        // A trial whose warn date is already past is warned even though its expiry is 30 days
        // away.
        assertTrue(FreelanceTooling.needsWarnLicense(licence(true, FreelanceState.NONE, inDays(-1), inDays(30))));
        // A NONE-state trial whose expiry is only two days away is not warned while its warn date
        // is still ahead. For such a trial the four-day rule does not apply; only the warn date
        // counts.
        assertFalse(FreelanceTooling.needsWarnLicense(licence(true, FreelanceState.NONE, inDays(1), inDays(2))));
    }

    /**
     * The licence counts as expired only in the last case, which has both the EXPIRED state and an
     * expiry date in the past. A missing user, a missing date and a future date all give false.
     */
    @Test
    void expiredOnlyWithAKnownExpiryInThePast() {
        assertFalse(FreelanceTooling.isExpiredLicense(null));
        assertFalse(FreelanceTooling.isExpiredLicense(licence(false, FreelanceState.ACTIVE, null, null)));
        assertFalse(FreelanceTooling.isExpiredLicense(licence(false, FreelanceState.ACTIVE, null, inDays(1))));
        assertTrue(FreelanceTooling.isExpiredLicense(licence(false, FreelanceState.EXPIRED, null, inDays(-1))));
    }

    @Test
    void reasonTextDefaultsToTheTrialText() {
        assertEquals("Automatic Renewal Failed", FreelanceTooling.getReasonDetails(UserEnablementExpiresReason.AUTORENEWALFAILED));
        assertEquals("Payment Renewal Required", FreelanceTooling.getReasonDetails(UserEnablementExpiresReason.RENEWALNEEDED));
        assertEquals("Your Trial Has Expired", FreelanceTooling.getReasonDetails(UserEnablementExpiresReason.TRIALENDED));
        // CANCELED has no text of its own and gets the same text as TRIALENDED.
        assertEquals("Your Trial Has Expired", FreelanceTooling.getReasonDetails(UserEnablementExpiresReason.CANCELED));
    }

    /**
     * Replaces the profile with the given lines, so calling it with no arguments writes an empty
     * profile. The blueprint is then read with CLIENTONLY freshness and a monitor that reports
     * nothing.
     */
    static ClientBlueprint blueprint(String... profile) throws Exception {
        writeProfile(profile);
        return ClientBlueprintServices.getThisBlueprint(ClientBlueprintFreshness.CLIENTONLY, new NullProgressMonitor());
    }

    @Test
    void freelanceIsNeededOnlyByAServerBlueprintThatRequiresIt() throws Exception {
        // An empty profile does not need Freelance, and neither does null. The FREELANCE
        // enablement alone makes it needed, and adding blueprint.orphaned=true turns the answer
        // back to false.
        assertFalse(FreelanceTooling.blueprintNeedsFreelance(null));
        assertFalse(FreelanceTooling.blueprintNeedsFreelance(blueprint()));
        assertTrue(FreelanceTooling.blueprintNeedsFreelance(blueprint("blueprint.enablements=FREELANCE")));
        assertFalse(FreelanceTooling.blueprintNeedsFreelance(blueprint("blueprint.enablements=FREELANCE", "blueprint.orphaned=true")));
    }

    @Test
    void warningDialogNamesTheLabelDateAndReason() throws Exception {
        // The label property under the system. prefix supplies the "Team Plan" wording in both the
        // dialog title and the shell title.
        writeProfile("system.com.privavik.pulse.client.freelance.label=Team Plan");
        // The dialog is built inside sync because SWT widgets must be created on the display
        // thread.
        FreelanceProfileEnablementExpirationWarningDialog dialog = sync(() -> new FreelanceProfileEnablementExpirationWarningDialog(
                Display.getDefault().getActiveShell(), "May 1, 2027", "Payment Renewal Required", new SystemOverrideScope()));
        String message = dialog.determineMessage();
        // The message wraps the date and the reason in <b> tags. Passing the message as the
        // failure text shows the whole string when a check fails.
        assertTrue(message.contains("<b>May 1, 2027</b>") && message.contains("<b>Payment Renewal Required</b>"), message);
        assertEquals("Your Team Plan Access Will Expire", dialog.getDialogTitle());
        // open is queued with asyncExec so that the test thread is not held while the dialog runs.
        // The test then polls for the shell, whose title differs from the dialog title checked
        // above.
        Display.getDefault().asyncExec(dialog::open);
        waitFor("the warning", () -> shell("Team Plan Expiration Warning") != null);
        // Closes the dialog on the display thread so that its shell cannot be found by later
        // tests.
        sync(() -> dialog.close());
    }
}
