// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.common.collab.ui;

import com.privavik.pulse.client.common.collab.ui.actions.IRunLazyBlueprintAction;
import com.privavik.pulse2.client.common.provisioning.ClientBlueprintServices;
import com.privavik.pulse2.client.common.provisioning.user.ClientUser;
import com.privavik.pulse2.client.properties.PropertyServices;
import com.privavik.pulse2.client.targetcfg.ui.PulseActivator;
import com.privavik.pulse2.model.properties.PropertyScope;
import com.privavik.pulse2.model.properties.SystemOverrideScope;

import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The client's session: realm, current user, change-user handler, run action; and the sign-in
 * stand-in. The data file's blueprint owner ("blueprint.user") is anonymous when
 * "blueprint.user.anonymous" is true, until the user signs in as someone.
 */
public class CommonCollabUIServices {

    private static final CommonCollabUIServices instance = new CommonCollabUIServices();

    private volatile int userID = -1;
    private int realmID;
    private IChangeUserHandler changeUserHandler;
    private IRunLazyBlueprintAction runAction;
    private final Set<IUserChangedListener> userChangedListeners = new CopyOnWriteArraySet<IUserChangedListener>();
    private final Set<Integer> signedIn = new CopyOnWriteArraySet<Integer>();

    public static CommonCollabUIServices getInstance() {
        return instance;
    }

    /**
     * Signs in anonymously as the data file's blueprint owner when no user is signed in.
     */
    public static void checkAnonymousLogin(IProgressMonitor monitor) throws CoreException {
        if (instance.userID >= 0) {
            return;
        }
        Properties data = ClientBlueprintServices.readServerData();
        if (data.getProperty("blueprint.user") == null) {
            throw new CoreException(new Status(IStatus.ERROR, PulseActivator.PLUGIN_ID, "The server has no user to sign in as"));
        }
        instance.userID = Integer.parseInt(data.getProperty("blueprint.user").trim());
    }

    public ClientUser getUser() {
        if (userID < 0) {
            return null;
        }
        Properties data = ClientBlueprintServices.readServerData();
        boolean anonymous = !signedIn.contains(userID)
                && String.valueOf(userID).equals(data.getProperty("blueprint.user", "").trim())
                && Boolean.parseBoolean(data.getProperty("blueprint.user.anonymous", "false").trim());
        return new ClientUser(userID, anonymous);
    }

    /**
     * The sign-in stand-in: migrates an anonymous user's profiles, then changes the user.
     */
    public void signIn(int newUserID, IProgressMonitor monitor) {
        ClientUser current = getUser();
        String token = "user-" + newUserID;
        signedIn.add(newUserID);
        if (current != null && current.isAnonymous()) {
            changeUserHandler.migrateUser(current.getID(), newUserID, token, monitor);
        }
        changeUserHandler.changeUser(newUserID, token, monitor);
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getActiveRealmID() {
        return realmID;
    }

    public void setActiveRealmID(int realmID) {
        this.realmID = realmID;
    }

    public PropertyScope getRealmScope() {
        return new PropertyScope("realm.", new SystemOverrideScope());
    }

    public void setChangeUserHandler(IChangeUserHandler handler) {
        changeUserHandler = handler;
    }

    public void setRunLazyBlueprintAction(IRunLazyBlueprintAction action) {
        runAction = action;
    }

    public IRunLazyBlueprintAction getRunLazyBlueprintAction() {
        return runAction;
    }

    public Set<IUserChangedListener> getUserChangedListeners() {
        return userChangedListeners;
    }

    public boolean runningPrivateLabel() {
        return PropertyServices.getBooleanProperty("com.privavik.pulse.common.running.privatelabel", new SystemOverrideScope(), false);
    }
}
