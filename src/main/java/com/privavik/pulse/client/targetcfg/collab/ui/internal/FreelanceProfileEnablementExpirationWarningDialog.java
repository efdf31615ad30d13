/*
 * Warning dialog for access that is about to expire. It fills the base dialog's title, header and
 * body from the expiry date string, reason text and property scope given to the constructor. Each
 * text method looks up the edition's display label in that scope, falling back to "Freelance Team
 * Edition", so the label is read afresh for every string rather than stored.
 */
package com.privavik.pulse.client.targetcfg.collab.ui.internal;

import com.privavik.pulse2.client.properties.PropertyServices;
import com.privavik.pulse2.model.properties.PropertyScope;

import org.eclipse.swt.widgets.Shell;

public class FreelanceProfileEnablementExpirationWarningDialog extends FreelanceProfileEnablementDialog {

  private String dateString;
  private String reason;
  private PropertyScope scope;
  
  public FreelanceProfileEnablementExpirationWarningDialog(Shell parentShell, String dateString, String reason, PropertyScope scope) {
    super(parentShell);
    this.dateString = dateString;
    this.reason = reason;
    this.scope = scope;
  }

  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    // With the fallback label the shell text reads "Freelance Team Edition Expiration Warning".
    String freelanceLabel = PropertyServices.getStringProperty ("com.privavik.pulse.client.freelance.label", scope, "Freelance Team Edition");
    newShell.setText(freelanceLabel + " Expiration Warning");
  }

  protected String getDialogTitle() {
    String freelanceLabel = PropertyServices.getStringProperty ("com.privavik.pulse.client.freelance.label", scope, "Freelance Team Edition");
    return "Your " + freelanceLabel + " Access Will Expire";
  }
  
  protected String getDialogMessage() {
    String freelanceLabel = PropertyServices.getStringProperty ("com.privavik.pulse.client.freelance.label", scope, "Freelance Team Edition");
    return "Renew your " + freelanceLabel + " access to avoid interruption of usage.";
  }
  
  protected String determineMessage() {
    String freelanceLabel = PropertyServices.getStringProperty ("com.privavik.pulse.client.freelance.label", scope, "Freelance Team Edition");
    // The body is a FormText form with bold paragraph headings and bindent list items under them;
    // dateString and reason are inserted as given, so they are expected to be already formatted
    // for display.
    StringBuffer buf = new StringBuffer("<form>");
    buf.append("<p><b>This profile requires ");
    buf.append(freelanceLabel);
    buf.append(" access and your access will expire soon:</b></p>");
    buf.append("<li bindent=\"10\">Expiration time: <b>");
    buf.append(dateString);
    buf.append("</b></li>");
    buf.append("<li bindent=\"10\">Reason: <b>");
    buf.append(reason);
    buf.append("</b></li>");    
    buf.append("<p><b>Pulse ");
    buf.append(freelanceLabel);
    buf.append(" gives you:</b></p>");
    buf.append("<li bindent=\"10\">Share profiles and customizations</li>");
    buf.append("<li bindent=\"10\">Share workspace settings with individuals and groups</li>");
    buf.append("<li bindent=\"10\">Enable workspace project consistency across teams</li>");
    buf.append("<li bindent=\"10\">All this for $6 per month, $60 per year (best value)</li>");
    buf.append("<li bindent=\"10\">Visit the <a href=\"");
    // The portal link's URL and its visible text come from two further properties in the same
    // scope, looked up without a fallback.
    buf.append(PropertyServices.getStringProperty("com.privavik.pulse.common.portal.freelance.url", scope));
    buf.append("\">");
    buf.append(PropertyServices.getStringProperty("com.privavik.pulse.common.portal.freelance.label", scope));
    buf.append("</a> to learn more or to purchase</li>");
    buf.append("</form>");
    return buf.toString();
  }
}
