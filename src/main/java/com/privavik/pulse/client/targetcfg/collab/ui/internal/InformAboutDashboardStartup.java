/*
 * Startup hook that waits for the workbench to settle and then offers the Software and Workspace
 * Center. A UIJob reschedules itself every 500 ms until the workbench has windows, the intro part
 * is not visible, and there is an active window. It stops early if any page already shows the
 * Center perspective. Once ready, it schedules a license check and, unless the skip preference is
 * set, a background job that reads the offer property. That job shows a workspace-settings dialog
 * on the first launch with a workspace configuration, and the dashboard dialog otherwise. Both
 * dialogs are posted to the display thread and open the Center on OK.
 */
package com.privavik.pulse.client.targetcfg.collab.ui.internal;

import com.privavik.pulse.client.targetcfg.collab.ui.jobs.CheckLicensesAndNotifyJob;
import com.privavik.pulse.client.targetcfg.collab.ui.jobs.OpenSoftwareAndWorkspaceCenter;
import com.privavik.pulse.client.targetcfg.collab.ui.perspective.SoftwareAndWorkspaceCenterPerspectiveFactory;
import com.privavik.pulse2.client.common.provisioning.ClientBlueprintFreshness;
import com.privavik.pulse2.client.common.provisioning.ClientBlueprintServices;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprint;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprintRequirement;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprintWorkspaceConfiguration;
import com.privavik.pulse2.client.properties.BinaryCache;
import com.privavik.pulse2.client.properties.PropertyServices;
import com.privavik.pulse2.model.properties.SystemOverrideScope;

import java.util.SortedSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.progress.UIJob;

public class InformAboutDashboardStartup implements IStartup {

    /**
     * Preference key set to true when the user ticks the checkbox. While it is set, the offer job
     * is not scheduled, although the license check still runs.
     */
    public static final String DASHBOARD_SKIP = "com.privavik.pulse.targetcfg.notify.dashboard.skip";
    /**
     * Preference key that stays false until the first offer evaluation with a preference store. It
     * is then set and saved, marking later launches.
     */
    public static final String SUBSEQUENT_LAUNCH = "com.privavik.pulse.targetcfg.notify.dashboard.subsequent.launch";

    /**
     * Hands the waiting to a UIJob, so all workbench queries in checkForDialogNotification run on
     * the UI thread.
     */
    public void earlyStartup() {
        Job waitForWorkbench = new WorkspaceWaitAndDashboardNotifyJob("dashboard");
        waitForWorkbench.setSystem(true);
        waitForWorkbench.setUser(false);
        waitForWorkbench.schedule();
    }
    
    private class WorkspaceWaitAndDashboardNotifyJob extends UIJob {

        
        private WorkspaceWaitAndDashboardNotifyJob(String name) {
            super(name);
        }


        public IStatus runInUIThread(IProgressMonitor monitor) {
            checkForDialogNotification();
            return Status.OK_STATUS;
        }

        /**
         * Polls for readiness by rescheduling itself with a 500 ms delay and returning. It
         * proceeds to scheduling follow-up jobs only when every check passes or one of them
         * throws.
         */
        protected void checkForDialogNotification() {

            if ((PlatformUI.getWorkbench() == null) || (PlatformUI.getWorkbench().getWorkbenchWindows() == null)) {
                schedule(500);
                return;
            }

            try {
                IWorkbenchWindow[] workbenchWindows = PlatformUI.getWorkbench().getWorkbenchWindows();
                for (IWorkbenchWindow workbenchWindow : workbenchWindows) {
                    IWorkbenchPage[] pages = workbenchWindow.getPages();
                    for (IWorkbenchPage page : pages) {
                        // If the Center perspective is already open on any page, it returns
                        // without scheduling either follow-up job, the license check included.
                        if ((page.getPerspective() != null)
                                && (page.getPerspective().getId().equals(SoftwareAndWorkspaceCenterPerspectiveFactory.ID))) return;
                    }
                }
                // While the intro part is visible, it keeps waiting so the offer does not appear
                // over the welcome screen.
                if (PlatformUI.getWorkbench().getIntroManager() != null && PlatformUI.getWorkbench().getIntroManager().getIntro() != null) {
                    IIntroSite site = PlatformUI.getWorkbench().getIntroManager().getIntro().getIntroSite();
                    if (site != null) {
                        IViewSite vSite = site.getAdapter(IViewSite.class);
                        if (vSite != null) {
                            IWorkbenchPage cPage = site.getPage();
                            if (cPage != null && cPage.isPartVisible(vSite.getPart())) {
                                schedule(500);
                                return;
                            }
                        }
                    }
                }
                if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null) {
                    schedule(500);
                    return;
                }
            } catch (Exception e) {
                Logger.getLogger(InformAboutDashboardDialog.class.getName()).log(Level.WARNING, "Unexpected error waiting for startup of workbench", e);
            }

            // The license check is scheduled before the skip preference is read, so it runs even
            // when the user opted out of the dashboard offer.
            Job checkForExpiredLicenses = new CheckLicensesAndNotifyJob();
            checkForExpiredLicenses.setUser(false);
            checkForExpiredLicenses.setSystem(true);
            checkForExpiredLicenses.schedule();

            IPreferenceStore preferenceStore = CollabUIActivator.getDefault().getPreferenceStore();
            if (preferenceStore != null) {
                if (preferenceStore.getBoolean(DASHBOARD_SKIP)) {
                    return;
                }
            }

            Job checkPreferences = new CheckDashboardPreferencesAndNotifyJob();
            checkPreferences.setUser(false);
            checkPreferences.setSystem(true);
            checkPreferences.schedule();

            return;
        }
    }

    /**
     * Runs as a background Job off the UI thread, so both dialogs are posted with
     * Display.asyncExec instead of being opened here.
     */
    private class CheckDashboardPreferencesAndNotifyJob extends Job {
        private CheckDashboardPreferencesAndNotifyJob() {
            super("Offer Software and Workspace Center");
        }

        protected IStatus run(IProgressMonitor monitor) {
            try {
                ClientBlueprint thisBlueprint = ClientBlueprintServices.getThisBlueprint(ClientBlueprintFreshness.CLIENTONLY,
                        new NullProgressMonitor());

                // The system-scope value, default true, applies only without a blueprint. When a
                // blueprint exists, its property scope replaces that value outright.
                boolean showDashboardOffer = PropertyServices.getBooleanProperty("com.privavik.pulse.client.show.dashboard.offer",
                        new SystemOverrideScope(), true);
                
                if (thisBlueprint != null) {
                    showDashboardOffer = PropertyServices.getBooleanProperty("com.privavik.pulse.client.show.dashboard.offer", thisBlueprint
                            .getPropertyScope(), true);
                }

                if (showDashboardOffer) {
                    // Blocks this background job until the binary cache reports initialization,
                    // before any dialog is posted.
                    BinaryCache.waitForInitialization();
                    
                    IPreferenceStore preferenceStore = CollabUIActivator.getDefault().getPreferenceStore();

                    if (preferenceStore != null) {
                        // The first-launch flag is set and saved before any dialog opens, so the
                        // workspace-settings dialog is offered at most once. Example: first launch
                        // with a workspace configuration shows that dialog, and the second launch
                        // shows the dashboard dialog.
                        if (!preferenceStore.getBoolean(SUBSEQUENT_LAUNCH)) {
                            preferenceStore.setValue(SUBSEQUENT_LAUNCH, true);
                            CollabUIActivator.getDefault().savePluginPreferences();
                            
                            if (thisBlueprint != null) {
                                boolean hasWorkspaceConfiguration = false;
                                // Scans every merged requirement, and the presence of any
                                // ClientBlueprintWorkspaceConfiguration selects the
                                // workspace-settings dialog.
                                SortedSet<ClientBlueprintRequirement> requirements = thisBlueprint.getMergedRequirements(true);
                                for (ClientBlueprintRequirement requirement : requirements) {
                                    if (requirement instanceof ClientBlueprintWorkspaceConfiguration) {
                                        hasWorkspaceConfiguration = true;
                                    }
                                }
                                
                                if (hasWorkspaceConfiguration) {
                                    Display.getDefault().asyncExec(new ShowWorkspaceSettingsDialog());
                                    return Status.OK_STATUS;
                                }
                            }
                        }
                    }
                    
                    // Reached on later launches, on a first launch without a workspace
                    // configuration, and when the preference store is null.
                    Display.getDefault().asyncExec(new ShowDashboardNotificationDialog(preferenceStore));
                    return Status.OK_STATUS;
                }
            } catch (Exception e) {
                Logger.getLogger(InformAboutDashboardDialog.class.getName()).log(Level.WARNING,
                    "Unable to determine if dialog should be shown; skipping this launch", e);
            }
            return Status.OK_STATUS;
        }

    }

    /**
     * Runs on the display thread. It opens the dashboard dialog on the active window's shell,
     * stores the skip preference if the box was ticked, and then opens the Center when OK was
     * chosen.
     */
    private final class ShowDashboardNotificationDialog implements Runnable {
        private final IPreferenceStore prefs;

        public ShowDashboardNotificationDialog(IPreferenceStore prefs) {
            this.prefs = prefs;
        }

        public void run() {
            InformAboutDashboardDialog dialog = new InformAboutDashboardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getShell());
            boolean shouldOpenDashboard = dialog.open() == Dialog.OK;
            // The skip choice is saved whether the user pressed Show Center or No Thanks.
            if (dialog.dontShowAgain) {
                prefs.setValue(DASHBOARD_SKIP, true);
                CollabUIActivator.getDefault().savePluginPreferences();
            }
            if (shouldOpenDashboard) {
                try {
                    OpenSoftwareAndWorkspaceCenter center = new OpenSoftwareAndWorkspaceCenter();
                    center.execute(null);
                } catch (Exception e) {
                    Logger.getLogger(InformAboutDashboardDialog.class.getName()).log(Level.WARNING,
                        "Unable to switch to software and workspace center.", e);
                }
            }
        }
    }

    /**
     * Same flow as the dashboard dialog, minus any skip handling. This dialog has no checkbox, so
     * nothing is written to preferences.
     */
    private final class ShowWorkspaceSettingsDialog implements Runnable {

        public void run() {
            InformAboutWorkspaceSettingsDialog dialog = new InformAboutWorkspaceSettingsDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getShell());
            boolean shouldOpenDashboard = dialog.open() == Dialog.OK;

            if (shouldOpenDashboard) {
                try {
                    OpenSoftwareAndWorkspaceCenter center = new OpenSoftwareAndWorkspaceCenter();
                    center.execute(null);
                } catch (Exception e) {
                    Logger.getLogger(InformAboutDashboardDialog.class.getName()).log(Level.WARNING,
                        "Unable to switch to software and workspace center.", e);
                }
            }
        }
    }


}
