// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.contrib.ui.sizzle;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A title-bar section of the Center.
 */
public class SizzleSection extends Section {

    public SizzleSection(Composite parent, int style) {
        super(parent, style);
    }
}
