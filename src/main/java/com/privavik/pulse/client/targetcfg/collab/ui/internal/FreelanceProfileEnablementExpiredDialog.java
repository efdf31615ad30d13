/*
 * Dialog shown when access has expired, built on the same base as the expiration warning. It adds
 * an optional details row and a statement that the Software and Workspace Center is unavailable
 * until access is re-enabled. Title, header, shell text and body all use the edition label looked
 * up in the stored scope, with "Freelance Team Edition" as the fallback. The date and reason
 * strings are shown exactly as passed in.
 */
package com.privavik.pulse.client.targetcfg.collab.ui.internal;

import com.privavik.pulse2.client.properties.PropertyServices;
import com.privavik.pulse2.model.properties.PropertyScope;

import org.eclipse.swt.widgets.Shell;

public class FreelanceProfileEnablementExpiredDialog extends FreelanceProfileEnablementDialog {

  private String dateString;
  private String reason;
  private String details;
  private PropertyScope scope;
  
  
  public FreelanceProfileEnablementExpiredDialog(Shell parentShell,
      String dateString, String reason, String details, PropertyScope scope) {
    super(parentShell);
    this.dateString = dateString;
    this.reason = reason;
    this.details = details;
    this.scope = scope;
  }
  
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    String freelanceLabel = PropertyServices.getStringProperty ("com.privavik.pulse.client.freelance.label", scope, "Freelance Team Edition");
    // With the fallback label the shell text is "Freelance Team Edition Expired", the same string
    // getDialogTitle returns.
    newShell.setText(freelanceLabel + " Expired");
  }

  protected String getDialogTitle() {
    String freelanceLabel = PropertyServices.getStringProperty ("com.privavik.pulse.client.freelance.label", scope, "Freelance Team Edition");
    return freelanceLabel + " Expired";
  }
  
  protected String getDialogMessage() {    
    String freelanceLabel = PropertyServices.getStringProperty ("com.privavik.pulse.client.freelance.label", scope, "Freelance Team Edition");
    return freelanceLabel + " access is required to use this profile.";
  }

  protected String determineMessage() {
    String freelanceLabel = PropertyServices.getStringProperty ("com.privavik.pulse.client.freelance.label", scope, "Freelance Team Edition");
    // Builds FormText markup in a fixed order: heading, the access paragraph, expiry and reason
    // items, the optional details item, then the feature list and portal link.
    StringBuffer buf = new StringBuffer("<form>");
    buf.append("<p><b>This profile requires ");
    buf.append(freelanceLabel);
    buf.append(" and your access has expired:</b></p>");
    buf.append("<p>Until you re-enable ");
    buf.append(freelanceLabel);
    buf.append(" access for your account, ");
    buf.append("you will not have access to the Software and Workspace Center</p>");
    buf.append("<li bindent=\"10\">Expired on: <b>");
    buf.append(dateString);
    buf.append("</b></li>");
    buf.append("<li bindent=\"10\">Reason: <b>");
    buf.append(reason);
    buf.append("</b></li>");
    // The details row is written only for non-null, non-empty text; for null or "" the form goes
    // straight from the reason item to the features heading.
    if (details != null && details.length() > 0) {
      buf.append("<li bindent=\"10\">Reason details: <b>");
      buf.append(details);
      buf.append("</b></li>");
    }
    buf.append("<p><b>Pulse ");
    buf.append(freelanceLabel);
    buf.append(" gives you:</b></p>");
    buf.append("<li bindent=\"10\">Share profiles and customizations</li>");
    buf.append("<li bindent=\"10\">Share workspace settings with individuals and groups</li>");
    buf.append("<li bindent=\"10\">Enable workspace project consistency across teams</li>");
    buf.append("<li bindent=\"10\">All this for $6 per month, $60 per year (best value)</li>");
    buf.append("<li bindent=\"10\">Visit the <a href=\"");
    // URL and link text come from portal properties in the same scope, read with no fallback
    // value.
    buf.append(PropertyServices.getStringProperty("com.privavik.pulse.common.portal.freelance.url", scope));
    buf.append("\">");
    buf.append(PropertyServices.getStringProperty("com.privavik.pulse.common.portal.freelance.label", scope));
    buf.append("</a> to learn more or to purchase</li>");
    buf.append("</form>");
    return buf.toString();
  }
}
