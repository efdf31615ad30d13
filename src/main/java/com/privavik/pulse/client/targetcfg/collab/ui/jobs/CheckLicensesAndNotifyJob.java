/*
 * Runs as a hidden background job that, once the workbench plugin is initialized, shows a license
 * expiry dialog to a signed-in user whose blueprint needs freelance tooling. run re-schedules
 * itself every 500 ms until PulseActivator reports it is initialized, then ensures a login, loads
 * the client blueprint into the shared field and fetches the user. It hands the dialog work to
 * LicenseMessage through Display.asyncExec, because dialogs have to be opened on the SWT UI thread
 * rather than on the job's thread. Every exit returns OK_STATUS except a missing user, which
 * returns a WARNING status.
 */
package com.privavik.pulse.client.targetcfg.collab.ui.jobs;

import com.privavik.pulse.client.common.collab.ui.CommonCollabUIServices;
import com.privavik.pulse.client.targetcfg.collab.ui.internal.CollabUIActivator;
import com.privavik.pulse.client.targetcfg.collab.ui.internal.FreelanceProfileEnablementExpirationWarningDialog;
import com.privavik.pulse.client.targetcfg.collab.ui.internal.FreelanceProfileEnablementExpiredDialog;
import com.privavik.pulse.client.targetcfg.collab.ui.internal.FreelanceTooling;
import com.privavik.pulse2.client.common.provisioning.ClientBlueprintFreshness;
import com.privavik.pulse2.client.common.provisioning.ClientBlueprintServices;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprint;
import com.privavik.pulse2.client.common.provisioning.user.ClientUser;
import com.privavik.pulse2.client.targetcfg.ui.PulseActivator;
import com.privavik.pulse2.model.properties.PropertyScope;
import com.privavik.pulse2.model.properties.SystemOverrideScope;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CheckLicensesAndNotifyJob extends Job {
    private enum MessageType {
        EXPIRED, 
        WARNING
    };

    /**
     * Per-instance logger; each failure in run is logged here at SEVERE and then ends the run
     * quietly.
     */
    private Logger logger = Logger.getLogger(CheckLicensesAndNotifyJob.class.getName());
    
    /**
     * Set by each run before it is read, and only used within that run to get the freelance
     * decision and the property scope.
     */
    private ClientBlueprint blueprint = null;

    public CheckLicensesAndNotifyJob() {
        super("CheckLicensesAndNotify");
        // A system job is kept out of the progress views, so the check gives no visible feedback
        // unless a dialog is shown.
        setSystem(true);
    }

    public IStatus run(IProgressMonitor monitor) {
        if (!PulseActivator.getDefault().isInitialized()) {
            // Returning OK ends this run; the copy scheduled 500 ms later repeats the same check,
            // so the job polls until initialization is done.
            schedule(500);
            return Status.OK_STATUS;
        }
        
        // ensure authenticated identity
        try {
            CommonCollabUIServices.checkAnonymousLogin(new NullProgressMonitor());
        } catch (OperationCanceledException e) {
            logger.log(Level.SEVERE, "Anonymous login canceled.", e);
            return Status.OK_STATUS;
        } catch (CoreException e) {
            logger.log(Level.SEVERE, "Could not perform anonymous login at this time", e);
            return Status.OK_STATUS;
        }
        
        try {
            blueprint = ClientBlueprintServices.getThisBlueprint(ClientBlueprintFreshness.CLIENTONLY, new NullProgressMonitor());
        } catch (CoreException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            return Status.OK_STATUS;
        }
        
        ClientUser user = FreelanceTooling.getUser();
        if (user == null) {
            // The only non-OK result; the reason is fixed text placed into the {0} slot of the
            // message.
            return new Status(IStatus.WARNING, CollabUIActivator.PLUGIN_ID, MessageFormat.format("Unable to check for license expiration warning date: {0}", "Unable to get ClientUser."));

        } else if (user.isAnonymous() || user.isPlaceholder()) {
            // nothing to do for anonymous user
            logger.log(Level.INFO, "Anonymous User, no need for freelance check");
            return Status.OK_STATUS;
        }

        if (!FreelanceTooling.blueprintNeedsFreelance(blueprint))
            return Status.OK_STATUS;

        // Expired is checked before the warning, so a user who meets both gets only the expired
        // dialog, and at most one dialog is queued per run.
        if (FreelanceTooling.isExpiredLicense(user)) {
            Display.getDefault().asyncExec(new LicenseMessage(MessageType.EXPIRED, user, blueprint.getPropertyScope()));
            return Status.OK_STATUS;
            
        } else if (FreelanceTooling.needsWarnLicense(user)){
            Display.getDefault().asyncExec(new LicenseMessage(MessageType.WARNING, user, blueprint.getPropertyScope()));
            return Status.OK_STATUS;
        }

        // Reached only when neither dialog was queued.
        monitor.done();
        
        return Status.OK_STATUS;
    }

    /**
     * Carries the user and scope captured on the job thread so the dialog can be built later on
     * the UI thread.
     */
    private class LicenseMessage implements Runnable {

        private MessageType type;
        private ClientUser user;
        private PropertyScope scope;
        
        public LicenseMessage(MessageType type, ClientUser user, PropertyScope scope) {
            this.type = type;
            this.user = user;
            this.scope = scope;
            // A null blueprint scope is replaced with a SystemOverrideScope, so both dialogs
            // always receive a non-null scope.
            if (this.scope == null) 
                this.scope = new SystemOverrideScope();
        }

        public void run() {
            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            
            switch (type) {
            case EXPIRED:
                runExpired(shell);
                break;
            case WARNING:
                runWarning(shell);
                break;
            }
        }
        
        private void runWarning(Shell shell) {
            String expiredDate = FreelanceTooling.getStringDate(user.getExpiresOn());
            String expiredReason = FreelanceTooling.getReasonDetails(user.getExpiresReason());
            FreelanceProfileEnablementExpirationWarningDialog dialog = new FreelanceProfileEnablementExpirationWarningDialog(shell, expiredDate, expiredReason, scope);
            dialog.open();
        }
        
        private void runExpired(Shell shell) {
            String expiredDate = FreelanceTooling.getStringDate(user.getExpiresOn());
            String expiredReason = FreelanceTooling.getReasonDetails(user.getExpiresReason());
            // Only the expired dialog gets the free-text details, and null details become an empty
            // string before reaching it.
            String expiredReasonDetails = user.getExpiresReasonDetails() != null ? user.getExpiresReasonDetails() : "";
            FreelanceProfileEnablementExpiredDialog dialog = new FreelanceProfileEnablementExpiredDialog(shell, expiredDate, expiredReason, expiredReasonDetails, scope);
            dialog.open();
        }
    }
}
