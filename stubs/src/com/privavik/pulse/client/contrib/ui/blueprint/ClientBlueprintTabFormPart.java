// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.contrib.ui.blueprint;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.AbstractFormPart;

/**
 * The form part of a Center tab; its contents are built on the tab's first selection.
 */
public abstract class ClientBlueprintTabFormPart extends AbstractFormPart {

    private CTabItem tab;

    public CTabItem getTab() {
        return tab;
    }

    public void setTab(CTabItem tab) {
        this.tab = tab;
    }

    public abstract void createContents(Composite parent);
}
