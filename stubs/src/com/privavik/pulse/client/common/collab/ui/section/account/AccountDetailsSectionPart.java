// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse.client.common.collab.ui.section.account;

import com.privavik.pulse.client.common.collab.ui.CommonCollabUIServices;
import com.privavik.pulse.client.common.collab.ui.section.LinesSectionPart;
import com.privavik.pulse.client.contrib.ui.blueprint.LazyBlueprint;
import com.privavik.pulse2.client.common.provisioning.user.ClientUser;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The current user and realm, and the sign-in stand-in: sign in as another user id.
 */
public class AccountDetailsSectionPart extends LinesSectionPart {

    public AccountDetailsSectionPart(Composite parent, FormToolkit toolkit) {
        super(parent, toolkit, "Account Details");
    }

    @Override
    protected List<String> lines(LazyBlueprint blueprint) {
        List<String> lines = new ArrayList<String>();
        ClientUser user = CommonCollabUIServices.getInstance().getUser();
        lines.add(user == null ? "Not signed in" : "User: " + user.getID() + (user.isAnonymous() ? " (anonymous)" : ""));
        lines.add("Realm: " + CommonCollabUIServices.getInstance().getActiveRealmID());
        return lines;
    }

    @Override
    protected void createControls(Composite client, LazyBlueprint blueprint) {
        Composite row = toolkit.createComposite(client);
        row.setLayout(new GridLayout(3, false));
        toolkit.createLabel(row, "Sign in as user id:");
        final Text id = toolkit.createText(row, "", SWT.BORDER);
        Button signIn = toolkit.createButton(row, "Sign In", SWT.PUSH);
        signIn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    CommonCollabUIServices.getInstance().signIn(Integer.parseInt(id.getText().trim()), new NullProgressMonitor());
                } catch (NumberFormatException ex) {
                    id.setText("");
                }
            }
        });
    }
}
