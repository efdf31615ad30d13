// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.common.collab.ui.section.account;

import com.privavik.pulse.client.common.collab.ui.CommonCollabUIServices;
import com.privavik.pulse.client.common.collab.ui.section.LinesSectionPart;
import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;
import com.privavik.pulse2.client.common.provisioning.user.ClientUser;
import com.privavik.pulse2.model.FreelanceState;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The licence stand-in's answer for the current user.
 */
public class FreelanceInformationSectionPart extends LinesSectionPart {

    public FreelanceInformationSectionPart(Composite parent, FormToolkit toolkit) {
        super(parent, toolkit, "Freelance Information");
    }

    @Override
    protected List<String> lines(LazyBlueprint blueprint) {
        List<String> lines = new ArrayList<String>();
        ClientUser user = CommonCollabUIServices.getInstance().getUser();
        if (user == null || user.isFreelance() == FreelanceState.NONE) {
            lines.add("No Freelance enablement");
            return lines;
        }
        lines.add("Freelance for user " + user.getID() + ": " + user.isFreelance());
        lines.add("Expired on: " + DateFormat.getDateTimeInstance().format(user.getExpiresOn()));
        lines.add("Reason: " + user.getExpiresReason());
        return lines;
    }
}
