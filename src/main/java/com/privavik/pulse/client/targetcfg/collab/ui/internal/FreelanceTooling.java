/*
 * Static helpers that decide whether freelance-licensed features should be turned off, and that
 * keep a cached copy of the current client user. getUser refreshes that cache through sync at most
 * once every five minutes; when no user is known, sync falls back to an anonymous login and the
 * user ID stored in this client's blueprint. needsWarnLicense and isExpiredLicense compare server
 * time against the user's warning and expiry dates, and use local time when server time is
 * unavailable. shouldDisableFreelanceFeatures combines blueprintNeedsFreelance with
 * isExpiredLicense, but it reads the cached user field directly, so its answer depends on an
 * earlier getUser call having filled it.
 */
package com.privavik.pulse.client.targetcfg.collab.ui.internal;

import com.privavik.pulse.client.common.collab.ui.CommonCollabUIServices;
import com.privavik.pulse2.client.common.exec.SessionServices;
import com.privavik.pulse2.client.common.provisioning.ClientBlueprintFreshness;
import com.privavik.pulse2.client.common.provisioning.ClientBlueprintServices;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprint;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprintEnablements;
import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprintProperties;
import com.privavik.pulse2.client.common.provisioning.user.ClientUser;
import com.privavik.pulse2.client.properties.PropertyServices;
import com.privavik.pulse2.client.targetcfg.ui.TargetConfigurationDebug;
import com.privavik.pulse2.model.FreelanceState;
import com.privavik.pulse2.model.UserEnablementExpiresReason;
import com.privavik.pulse2.model.UserEnablementType;
import com.privavik.pulse2.model.properties.SystemOverrideScope;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class FreelanceTooling {

    /**
     * Created lazily on first use; always go through getLogger rather than reading this field.
     */
    private static Logger logger;

    private static final int ONE_MINUTE = 1000 * 60;
    /**
     * 300,000 ms, which is the minimum gap between two syncs of the cached user.
     */
    private static final int CACHE_TIMEOUT = ONE_MINUTE * 5;
    /**
     * Null until the first sync, which makes needsSync report true on the very first getUser call.
     */
    private static Date nextSync = null;
    /**
     * Cached result of the last sync. It is null when no user could be obtained, and callers of
     * getUser must handle that.
     */
    private static ClientUser user = null;

    /**
     * Refreshes the cached user from the collaboration services. If none is set, it performs an
     * anonymous login and then adopts the user ID from this client's blueprint. A failed login
     * returns early and leaves user null.
     */
    private static void sync() {
        debug("Sync started");
        // The deadline is set before any work is attempted, so a failed sync is not retried until
        // the timeout passes. For example, a sync at time t makes the next one due after t +
        // 300,000 ms.
        nextSync = new Date(new Date().getTime() + CACHE_TIMEOUT);
        user = CommonCollabUIServices.getInstance().getUser();
        if (user == null) {
            try {
                CommonCollabUIServices.checkAnonymousLogin(new NullProgressMonitor());
            } catch (OperationCanceledException oce) {
                getLogger().log(Level.SEVERE, "Anonymous login was canceled", oce);
                user = null;
                debug(oce);
                return;
            } catch (CoreException ce) {
                getLogger().log(Level.SEVERE, "Could not perform anonymous login at this time", ce);
                user = null;
                debug(ce);
                return;
            }

            // Any Throwable from loading the blueprint or setting the ID is swallowed and logged
            // only in debug mode. In that case user stays null.
            try {
                ClientBlueprint blueprint = ClientBlueprintServices.getThisBlueprint(ClientBlueprintFreshness.CLIENTONLY, new NullProgressMonitor());
                CommonCollabUIServices instance = CommonCollabUIServices.getInstance();
                instance.setUserID(blueprint.getUserID());
                user = instance.getUser();
            } catch (Throwable e) {
                debug(e);
            }
        }


        debug("Sync finished");
    }

    /**
     * Uses the default locale's LONG date and LONG time styles.
     */
    public static String getStringDate(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(date);
    }

    /**
     * True before the first sync and once the current time is strictly past nextSync.
     */
    private static boolean needsSync() {
        if (nextSync == null || new Date().after(nextSync)) return true;
        return false;
    }


    /**
     * Returns true only for a trial user, or a user whose freelance state is ACTIVE, once the
     * current time is past the warning date. A missing user, or missing expiry data, gives false.
     */
    public static boolean needsWarnLicense(ClientUser clientUser) {
        Date currentServerTime = SessionServices.getServerTime();
        if (clientUser == null) {
            debug(MessageFormat.format("Unable to check for license expiration warning date: {0}", "Could not get user"));
            return false;
        }
        if (!clientUser.isTrial() && !FreelanceState.ACTIVE.equals(clientUser.isFreelance())) {
            debug(MessageFormat.format("Unable to check for license expiration warning date: {0}", "User is not trial or have an active enablement"));
            return false;
        }
        // The fallback to local time applies only after the user checks, because server time was
        // fetched up front.
        if (currentServerTime == null) {
            debug(MessageFormat.format("Unable to check for license expiration warning date: {0}", "Unable to get server time, using local system time"));
            currentServerTime = new Date(System.currentTimeMillis());
        }
        Date warnDate = clientUser.getWarnOn();
        if (warnDate == null) {
            debug(MessageFormat.format("Unable to check for license expiration warning date: {0}", "WarnOn date not set for user " + clientUser.getID()));
            if (clientUser.getExpiresOn() == null) {
                debug(MessageFormat.format("Unable to check for license expiration warning date: {0}", "User expiresOn date is null"));
                return false;
            }
            // With no stored warning date, one is derived as expiry minus four calendar days in
            // the default time zone. Example: expiry on day 20 at noon gives a warning on day 16
            // at noon, so a server time on day 17 returns true.
            Calendar cal = Calendar.getInstance();
            cal.setTime(clientUser.getExpiresOn());
            cal.add(Calendar.DATE, -4);
            warnDate = new Date(cal.getTimeInMillis());
            debug(MessageFormat.format("Unable to check for license expiration warning date: {0}", "Calculated warnOn date since User does not have one."));
        }
        // after is strict, so a time exactly equal to the warning date returns false.
        return currentServerTime.after(warnDate);
    }


    /**
     * Any missing input (user or expiry date) returns false, so an unknown state is treated as not
     * expired. These problems are logged at WARNING whether or not debug mode is on.
     */
    public static boolean isExpiredLicense(ClientUser clientUser) {
        Date currentServerTime = SessionServices.getServerTime();
        if (clientUser == null) {
            getLogger().log(Level.WARNING, MessageFormat.format("Unable to check for expired license: {0}", "Could not get user"));
            return false;
        }
        Date expiryDate = clientUser.getExpiresOn();
        if (expiryDate == null) {
            getLogger().log(Level.WARNING, MessageFormat.format("Unable to check for expired license: {0}", "Unable to get user license expiration date"));
            return false;
        }
        if (currentServerTime == null) {
            getLogger().log(Level.WARNING, MessageFormat.format("Unable to check for expired license: {0}", "Unable to get server time, using local system time"));
            currentServerTime = new Date(System.currentTimeMillis());
        }
        // Strict comparison: the license counts as expired only after the expiry instant, not at
        // it.
        return currentServerTime.after(expiryDate);
    }

    /**
     * Checks run in order: the private-label system property, a null blueprint, an orphaned
     * blueprint, the bypass property, and then the required enablements. The first check that
     * decides returns, and only a required FREELANCE enablement yields true.
     */
    public static boolean blueprintNeedsFreelance(ClientBlueprint blueprint) {
        // When this system property is true, enforcement is skipped entirely.
        if (PropertyServices.getBooleanProperty("com.privavik.pulse.common.running.privatelabel", new SystemOverrideScope(), false)) {
            debug("Client is not Private Label");
            return false;
        }
        if (blueprint == null) {
            getLogger().log(Level.WARNING, MessageFormat.format("Unable to check license expiration: {0}", "ClientBlueprint is null."));
            return false;
        }
        if (blueprint.isOrphanedFromServer()) {
            getLogger().log(Level.WARNING, MessageFormat.format("Unable to check license expiration: {0}", "Blueprint is orphaned from server."));
            return false;
        }
        ClientBlueprintProperties props = blueprint.getMergedRequirement(ClientBlueprintProperties.class);
        if (props != null) {
            debug("got ClientBlueprintProperties");
            // Exact, case-sensitive match on "true". Any other value, including "TRUE", does not
            // bypass enforcement.
            if ("true".equals(props.getProperty("com.privavik.pulse.common.bypass.freelance.enforcement"))) {
                return false;
            }
            debug("ClientBlueprintProperties don't contain property to bypass freelance enforcement");
        } else {
            debug("ClientBlueprintProperties are null");
        }
        ClientBlueprintEnablements enabledFeatures = blueprint.getMergedRequirement(ClientBlueprintEnablements.class);
        if (enabledFeatures != null) {
            Set<UserEnablementType> requiredEnablements = enabledFeatures.getRequiredEnablements();
            // A non-null set decides the result here. A null set, or no enablements requirement at
            // all, falls through to false.
            if (requiredEnablements != null) {
                debug("blueprint does not require freelance");
                return requiredEnablements.contains(UserEnablementType.FREELANCE);
            }
        } else {
            debug("blueprint does not contain enablements");
        }
        return false;
    }

    /**
     * Any enum constant not listed keeps the default text. A null reason makes the enum switch
     * throw NullPointerException.
     */
    public static String getReasonDetails(UserEnablementExpiresReason reason) {
        String result = "Your Trial Has Expired";
        switch (reason) {
            case AUTORENEWALFAILED:
                result = "Automatic Renewal Failed";
                break;
            case RENEWALNEEDED:
                result = "Payment Renewal Required";
                break;
            case TRIALENDED:
                result = "Your Trial Has Expired";
                break;
        }
        return result;
    }

    /**
     * True only when the blueprint requires FREELANCE and the cached user's license has expired.
     * Failure to load the blueprint returns false, so features stay enabled.
     */
    public static boolean shouldDisableFreelanceFeatures() {
        ClientBlueprint blueprint;
        try {
            blueprint = ClientBlueprintServices.getThisBlueprint(ClientBlueprintFreshness.CLIENTONLY, new NullProgressMonitor());
        } catch (CoreException ce) {
            getLogger().log(Level.SEVERE, "Could not get this blueprint", ce);
            return false;
        }

        if (blueprintNeedsFreelance(blueprint)) {
            // Uses the cached field without syncing. If it is null, isExpiredLicense returns
            // false.
            if (isExpiredLicense(user)) return true;
        }
        return false;
    }

    /**
     * Syncs lazily when the cache is empty or older than CACHE_TIMEOUT, then returns the cached
     * user, which may be null.
     */
    public static ClientUser getUser() {
        if (needsSync()) {
            sync();
        }
        return user;
    }

    /**
     * Logs only when TargetConfigurationDebug.DEBUG is set. Messages go out at INFO with a
     * class-name prefix.
     */
    private static void debug(String message) {
        if (!TargetConfigurationDebug.DEBUG) return;
        getLogger().log(Level.INFO, "FreelanceTooling - " + message);
    }

    /**
     * Logs the throwable at WARNING, using its message as the log text, and only in debug mode.
     */
    private static void debug(Throwable t) {
        if (!TargetConfigurationDebug.DEBUG) return;
        getLogger().log(Level.WARNING, t.getMessage(), t);
    }

    private static Logger getLogger() {
        if (logger == null) {
            logger = Logger.getLogger(FreelanceTooling.class.getName());
        }
        return logger;
    }

}
