// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common.provisioning.user;

import com.privavik.pulse2.client.common.provisioning.ClientBlueprintServices;
import com.privavik.pulse2.model.FreelanceState;
import com.privavik.pulse2.model.UserEnablementExpiresReason;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * A user with the licence stand-in's answer, which always refuses: a signed-in user's Freelance
 * enablement is expired, never active or a trial, its expiry never in the future; an anonymous
 * user has none. The data file may name the expiry ("licence.expires", yyyy-MM-dd, no later than
 * now; else a second before it was asked), the reason ("licence.reason") and its details
 * ("licence.details").
 */
public class ClientUser {

    private final int id;
    private final boolean anonymous;
    private Date expiresOn;
    private UserEnablementExpiresReason reason;
    private String reasonDetails;

    public ClientUser(int id, boolean anonymous) {
        this.id = id;
        this.anonymous = anonymous;
        if (anonymous) {
            return;
        }
        Properties data = ClientBlueprintServices.readServerData();
        Date now = new Date();
        expiresOn = new Date(now.getTime() - 1000);
        try {
            Date named = new SimpleDateFormat("yyyy-MM-dd").parse(data.getProperty("licence.expires", ""));
            if (named.before(expiresOn)) {
                expiresOn = named;
            }
        } catch (ParseException e) {
            // no date named
        }
        reason = UserEnablementExpiresReason.valueOf(data.getProperty("licence.reason", "TRIALENDED").trim());
        reasonDetails = data.getProperty("licence.details");
    }

    public int getID() {
        return id;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isPlaceholder() {
        return false;
    }

    public boolean isTrial() {
        return false;
    }

    public FreelanceState isFreelance() {
        return anonymous ? FreelanceState.NONE : FreelanceState.EXPIRED;
    }

    public Date getWarnOn() {
        return null;
    }

    public Date getExpiresOn() {
        return expiresOn;
    }

    public UserEnablementExpiresReason getExpiresReason() {
        return reason;
    }

    public String getExpiresReasonDetails() {
        return reasonDetails;
    }
}
