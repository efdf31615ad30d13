// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.contrib.ui.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;

/**
 * A label that can take any font and colour.
 */
public class ReflectedLabel extends CLabel {

    public ReflectedLabel(Composite parent, int style) {
        super(parent, style);
    }

    public ReflectedLabel(Composite parent) {
        this(parent, SWT.NONE);
    }
}
