// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.common.collab.ui.section.general;

import com.privavik.pulse.client.common.collab.ui.section.LinesSectionPart;
import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AboutThisProfileSectionPart extends LinesSectionPart {

    public AboutThisProfileSectionPart(Composite parent, FormToolkit toolkit) {
        super(parent, toolkit, "About This Profile");
    }

    @Override
    protected List<String> lines(LazyBlueprint blueprint) {
        List<String> lines = new ArrayList<String>();
        if (blueprint != null) {
            lines.add("Profile: " + blueprint.getBranding().getTitle() + " (" + blueprint.getPrimaryID() + ")");
            lines.add("Version: " + blueprint.getOneMetaPublicVersion());
            lines.add("Owner: user " + blueprint.getUserID());
            lines.add("Update sites: " + blueprint.getUpdateSiteURIs().size());
        }
        return lines;
    }
}
