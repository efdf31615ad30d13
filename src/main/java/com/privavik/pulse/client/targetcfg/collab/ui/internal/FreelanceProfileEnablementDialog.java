/*
 * Base for dialogs that show a titled, scrollable FormText message with a single Close button.
 * Subclasses supply the title, header message and body markup through the three abstract methods,
 * which createDialogArea calls each time the dialog area is built. getDateString gives subclasses
 * a shared long date-and-time format.
 */
package com.privavik.pulse.client.targetcfg.collab.ui.internal;

import com.privavik.pulse2.common.ui.BrowserServices;
import com.privavik.pulse2.common.ui.CommonUIActivator;
import com.privavik.pulse2.model.properties.SystemOverrideScope;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

public abstract class FreelanceProfileEnablementDialog extends TitleAreaDialog {

  private DateFormat format;
  
  public FreelanceProfileEnablementDialog(Shell parentShell) {
    super(parentShell);
    // Adds maximize, minimize, close, resize and a title bar to the default shell style, so the
    // user can change the fixed initial size.
    setShellStyle (getShellStyle() | SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.RESIZE | SWT.TITLE);
    
    // Long style for both date and time, in the default locale of the JVM.
    format = DateFormat.getDateTimeInstance(
        DateFormat.LONG, DateFormat.LONG);
  }

  protected void createButtonsForButtonBar(Composite parent) {
    // This is the only button and the default one, so pressing Enter closes the dialog.
    createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
  }

  protected Control createDialogArea(Composite parent) {
    Composite dialogArea = (Composite) super.createDialogArea(parent);
    
    setTitle(getDialogTitle());
    setMessage(getDialogMessage());

    setTitleImage(CommonUIActivator.getImage(new SystemOverrideScope(),  "com.privavik.pulse.explorer.image.freelance.logo")); 
    
    Composite messageComposite = new Composite(dialogArea, SWT.NONE);
    messageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    GridLayout layout = new GridLayout(1, false);
    layout.verticalSpacing = 8;
    layout.marginHeight = 8;
    layout.marginWidth = 8;
    messageComposite.setLayout(layout);

    // The body goes in a scrolled FormText that fills the single-column composite; the subclass
    // string is FormText markup using p, li, b and a tags.
    ScrolledFormText text = new ScrolledFormText(messageComposite, SWT.H_SCROLL
        | SWT.V_SCROLL | SWT.BORDER, true);
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    data.heightHint = 220;
    text.getFormText().marginHeight = 4;
    text.getFormText().marginWidth = 8;
    text.setLayoutData(data);
    text.setBackground(new Color (text.getDisplay(), 255, 255, 255));    
    text.setText(determineMessage());
    // Hyperlink activations in the body are passed to a BrowserServices instance.
    text.getFormText().addHyperlinkListener(new BrowserServices());
    
    return dialogArea;
  }
  
  protected abstract String determineMessage();
  protected abstract String getDialogTitle();
  protected abstract String getDialogMessage();
  
  protected String getDateString(Date date) {
    return format.format(date);
  }  
  
  /**
   * Close is routed to cancelPressed, so the dialog closes with the CANCEL return code; other ids
   * get the default handling.
   */
  protected void buttonPressed(int buttonId) {
    if (IDialogConstants.CLOSE_ID == buttonId)
      cancelPressed();
    else
      super.buttonPressed(buttonId);
  }
  
  protected Point getInitialSize() {
    return new Point(450, 450);
  }
}
