/*
 * Hosts the Software and Workspace Center view, where a StackLayout switches between a loading
 * page, a failure or expired-license page, and the center content built by
 * SoftwareAndWorkspaceBlueprintContent. createPartControl shows the loading page and starts a
 * background job that makes sure the target configuration UI bundle is running, then loads the
 * content or shows the license page. In the UI thread it also finds the workbench page to track.
 * That page is shared by the close links, the perspective listener and dispose. The listener
 * closes the center perspective when that page leaves it, and the cool bar and perspective bar are
 * hidden or restored through reflective calls on the window.
 */
package com.privavik.pulse.client.targetcfg.collab.ui.view;

import com.privavik.pulse.client.contrib.ui.widget.ReflectedLabel;
import com.privavik.pulse.client.targetcfg.collab.ui.internal.FreelanceTooling;
import com.privavik.pulse.client.targetcfg.collab.ui.jobs.OpenSoftwareAndWorkspaceCenter;
import com.privavik.pulse.client.targetcfg.collab.ui.perspective.SoftwareAndWorkspaceCenterPerspectiveFactory;
import com.privavik.pulse2.client.properties.PropertyServices;
import com.privavik.pulse2.common.ui.BrowserServices;
import com.privavik.pulse2.model.properties.SystemOverrideScope;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

@SuppressWarnings("restriction")
public class SoftwareAndWorkspaceCenter extends ViewPart {
	
	/**
	 * Also used by checkRightPerspective to find and hide this view on its page.
	 */
	public static final String ID = "com.privavik.pulse.client.targetcfg.collab.ui.view.controlcenter";

	/**
	 * Shared by every page switch: whichever control is topControl is the one shown once
	 * stackComposite is laid out.
	 */
	private StackLayout stack;
	/**
	 * Kept so that retry can bring the loading page back after the failure page is disposed.
	 */
	private Composite loading;
	private Composite stackComposite;
	/**
	 * Progress text on the loading page. It is also passed to blueprintContent.initialize, which
	 * receives it during loading.
	 */
	private ReflectedLabel label;
	/**
	 * Background shared by every page, so they all match.
	 */
	private Color white;
	/**
	 * Set by initializeControlCenter before createControlCenterControl reads it.
	 */
	private SoftwareAndWorkspaceBlueprintContent blueprintContent;
    private IPerspectiveListener perspectiveListener;
    /**
     * The page whose perspective changes are watched. It is found in createPartControl and
     * reassigned when the license page is shown. While it is null, the close links do nothing.
     */
    private IWorkbenchPage interestingPage;

	@Override
	public void createPartControl(final Composite parent) {
		stackComposite = new Composite(parent, SWT.NONE);
		stack = new StackLayout();
		stack.marginWidth = 0;
		stack.marginHeight = 0;
		stackComposite.setLayout(stack);
		stackComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true
				, true));

		// Built first and made topControl below, so something is visible while the background job
		// runs.
		loading = new Composite(stackComposite, SWT.NONE);
		white = new Color(parent.getDisplay(), 255, 255, 255);
		loading.setBackground(white);
		GridLayout gl;
		loading.setLayout(gl = new GridLayout(1, false));
		gl.verticalSpacing = 10;
		label = new ReflectedLabel(loading, SWT.CENTER);
		// Doubles the font height, for example 9 pt becomes 18 pt.
		growFont(label, 2, false);
		label.setBackground(white);
		label
				.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true));
		// The percentages are fixed steps: 20% here, and 25% once initializeControlCenter has
		// started the bundle.
		label.setText("Loading Software and Workspace Center... 20%");

		Hyperlink link = new Hyperlink(loading, SWT.NONE);
		link.setUnderlined(true);
		link.setBackground(white);
		link.setText("Close Center");
		link.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
                if(interestingPage!=null) {
                    // Closes the page's current perspective without saving parts and without
                    // closing the page.
                    interestingPage.closePerspective( interestingPage.getPerspective(), false, false );
                }
			}
		});
		link.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true));

		stack.topControl = loading;
		// Runs off the UI thread so that starting the bundle and initializing content do not block
		// the workbench.
		Job job = new Job("Initialize Control Control") {
			@Override
			public IStatus run(IProgressMonitor monitor) {
				Bundle targetCfgUiBundle = Platform
						.getBundle("com.privavik.pulse2.client.targetcfg.ui");
				if (targetCfgUiBundle != null) {
					if (targetCfgUiBundle.getState() != Bundle.ACTIVE) {
						try {
							// START_TRANSIENT leaves the bundle's persistent autostart setting
							// unchanged.
							targetCfgUiBundle.start(Bundle.START_TRANSIENT);
						} catch (BundleException e) {
							// A start failure is only logged here; initializeControlCenter starts
							// the bundle again, and any failure there is reported on a failure
							// page.
							Logger.getLogger(SoftwareAndWorkspaceCenter.this.getClass().getName()).log(
									Level.SEVERE,
									"Could not start targetcfg ui", e);
						}
					}
				}
				// The license is checked in the job thread. The license page creates widgets, so
				// it is built through asyncExec on the UI thread.
				if (FreelanceTooling.shouldDisableFreelanceFeatures()) {
					Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            // The view may have been closed while the licence was checked.
                            if (stackComposite.isDisposed()) {
                                return;
                            }
                            displayExpiredLicenseControl();
                        }
                    });
				} else {
					// Called directly in the job thread; it posts its own UI work.
					initializeControlCenter();
				}
				return Status.OK_STATUS;
			}
		};
		// A system job is not shown in the progress UI.
		job.setSystem(true);
		job.schedule();

        perspectiveListener = new CenterPerspectiveListener();
        interestingPage = null;
        // Tries three sources in order: the active window's active page, then the first page of
        // the window whose shell hosts this view, then the first page of the first window.
        UIJob findPageJob = new UIJob("FindPage") {
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                if(PlatformUI.getWorkbench().getActiveWorkbenchWindow()!=null) {
                    interestingPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();        
                }
                
                if(interestingPage == null) {
                    interestingPage = inferPage( PlatformUI.getWorkbench(), parent.getShell() );
                }
                
                if(interestingPage == null) {
                    if (PlatformUI.getWorkbench().getWorkbenchWindows().length>0 &&
                            PlatformUI.getWorkbench().getWorkbenchWindows()[0].getPages().length>0) {
                        interestingPage = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getPages()[0];
                    }
                }
                
                if(interestingPage== null) {
                    // With no page found, the job is scheduled again after 100 ms, and it keeps
                    // retrying until a page is found.
                    schedule(100);
                } else {
                    // Tracks the page and hides the cool bar and perspective bar only when the page
                    // is already in the center perspective; elsewhere checkRightPerspective asks.
                    if(interestingPage.getPerspective().getId().equals(SoftwareAndWorkspaceCenterPerspectiveFactory.ID)) {
                        // The listener goes on the page's window, so closeCenter runs when that
                        // page switches away from the center perspective.
                        interestingPage.getWorkbenchWindow().addPerspectiveListener(perspectiveListener);
                        setBarVisibility(false);
                    }
                }
                return Status.OK_STATUS;
            } 
        };
        // The first attempt runs immediately and synchronously in the UI thread; only the retries
        // go through the job scheduler.
        findPageJob.runInUIThread( new NullProgressMonitor() );
        
        // Deferred so that the question dialog opens after the part has finished being created.
        Display.getCurrent().asyncExec( new Runnable() {
            public void run() {
                checkRightPerspective();
            }
        } );
	}

    /**
     * Matches windows by equality of their shell with the view's shell and returns that window's
     * first page. Returns null when no window matches or the matching window has no pages.
     */
    private IWorkbenchPage inferPage(IWorkbench workbench, Shell shell) {
        
        for( IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
            if(window!=null && window.getShell()!=null && window.getShell().equals( shell )) {
                if(window.getPages().length>0) {
                    return window.getPages()[0];
                }
            }
        }
        return null;
    }

    /**
     * Runs in a background job, both from createPartControl and from the retry button. Any
     * exception from starting the bundle or initializing the content becomes a failure page
     * instead of escaping the job.
     */
    protected void initializeControlCenter() {
		try {
			Bundle ui = Platform
					.getBundle("com.privavik.pulse2.client.targetcfg.ui");
			ui.start(Bundle.START_TRANSIENT);
			// syncExec waits for the label update before the longer initialization begins.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					label
							.setText("Loading Software and Workspace Center... 25%");
				}
			});
			blueprintContent = new SoftwareAndWorkspaceBlueprintContent();
			blueprintContent.initialize(label);
			// Widgets can only be created on the UI thread. The dispose check covers the view
			// being closed while initialization ran.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (stackComposite.isDisposed()) {
						return;
					}
					createControlCenterControl();
				}
			});
		} catch (final Exception e) {
			e.printStackTrace();
			String fmsg = e.getMessage();
			// Matched by class-name suffix, so any exception class whose name ends in
			// PopulateException shows the generic server message instead of its own.
			if (e.getClass().getName().endsWith("PopulateException")) {
				fmsg = "The server could not be contacted at this time";
			}
			final String finalMsg = fmsg;
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (stackComposite.isDisposed()) {
						return;
					}
					createFailureLoadingControl(finalMsg, false);
				}
			});
		}
	}

	/**
	 * Only the first FontData is used, and the height is truncated. For example, 9 pt scaled by
	 * 1.3 gives 11.7, which becomes 11. The new font is disposed with the control.
	 */
	private void growFont(Control c, double scale, boolean bold) {
		Font font = c.getFont();
		FontData fontData = font.getFontData()[0];
		final Font grown = new Font(font.getDevice(), fontData.getName(),
				(int) (fontData.getHeight() * scale), bold ? fontData
						.getStyle()
						| SWT.BOLD : fontData.getStyle());
		c.setFont(grown);
		c.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				grown.dispose();
			}
		});
	}

	/**
	 * Builds a form-text paragraph with the expiry date and a purchase link taken from a property,
	 * which is empty when unset. It schedules a UI job that tracks the active page, then shows the
	 * paragraph as an HTML failure page.
	 */
	private void displayExpiredLicenseControl() {
		final String WEB_URL_FREELANCE_PURCHASE_URL = "com.privavik.pulse.common.portal.freelance.purchase.url";
		// Shows "Unknown" when there is no user; otherwise the expiry date in the default locale's
		// date-time format.
		String expiryDate = FreelanceTooling.getUser() == null ? "Unknown"
				: DateFormat.getDateTimeInstance().format(
						FreelanceTooling.getUser().getExpiresOn());
		String expiredLicenseUrl = PropertyServices.getStringProperty(
				WEB_URL_FREELANCE_PURCHASE_URL, new SystemOverrideScope(), "");
		StringBuffer htmlText = new StringBuffer();
		htmlText.append("<form><p>");
		htmlText.append(MessageFormat.format(
				"You can not access the Software and Workspace Center. <br />Your license expired on {0},<br /> If you'd like to renew your license please visit ",
				expiryDate));
		htmlText.append("<a href=\"");
		htmlText.append(expiredLicenseUrl);
		htmlText.append("\">");
		htmlText.append("here");
		htmlText.append("</a>.</p></form>");
		UIJob findPageJob = new UIJob("FindPage4ExpiredLicense") {
				@Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    // With no active window, the page is left as it was and no listener is added.
                    if(PlatformUI.getWorkbench().getActiveWorkbenchWindow()==null) {
                        return Status.OK_STATUS;
                    }
                    IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    // Replaces any page found earlier by createPartControl.
                    interestingPage = win.getActivePage();
                    if(interestingPage.getPerspective().getId().equals(SoftwareAndWorkspaceCenterPerspectiveFactory.ID)) {
                        // A listener is created only if none exists yet.
                        if(perspectiveListener == null) {
                            perspectiveListener = new CenterPerspectiveListener();
                        }
                        win.addPerspectiveListener( perspectiveListener );
                    }
                    return Status.OK_STATUS;
                } 
		};
		// Scheduled rather than run directly, so the page lookup happens after the failure page
		// below is built.
		findPageJob.schedule();
		createFailureLoadingControl(htmlText.toString(), true);
	}

	/**
	 * Adds a new page to the stack and makes it the top control. The page has a heading, the
	 * message, a retry button and a close link. The message is shown either as form text with live
	 * links or as a plain label in parentheses.
	 */
	private void createFailureLoadingControl(String message, boolean isHtml) {
		final Composite composite = new Composite(stackComposite, SWT.NONE);
		composite.setBackground(white);
		composite.setLayout(new GridLayout(1, false));
		ReflectedLabel text = new ReflectedLabel(composite, SWT.CENTER);
		// Scales the font by 1.3, for example 10 pt becomes 13 pt.
		growFont(text, 1.3, false);
		text.setBackground(white);
		text
				.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true));
		text.setText("Software and Workspace Center is currently not available");

		if (isHtml) {
			FormText htmlWidget = new FormText(composite, SWT.NO_FOCUS);
			htmlWidget.setBackground(white);
			htmlWidget.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false,
					false));
			// parseTags is true and expandURLs is false, so the message is read as form markup and
			// its links come only from its anchor tags.
			htmlWidget.setText(message, true, false);
			// Clicks on the links go to BrowserServices.
			htmlWidget.addHyperlinkListener(new BrowserServices());
		} else {
			Label lastKnownError = new Label(composite, SWT.CENTER);
			lastKnownError.setBackground(white);
			lastKnownError.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
					false, false));
			// For example, a message "timeout" is shown as "(timeout)".
			lastKnownError.setText("(" + message + ")");
		}

		Button retry = new Button(composite, SWT.FLAT | SWT.BORDER);
		retry.setText("Retry loading Software and Workspace Center");
		retry.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));

		retry.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Shows the loading page again in place of this page, then reruns initialization in
				// a background job.
				label.setText("Loading Software and Workspace Center... 20%");
				stack.topControl = loading;
				stackComposite.layout(true);
				// Disposed only after the loading page is made the top control, so the stack never
				// points at a disposed control.
				composite.dispose();
				Job job = new Job("LoadingCC") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						// Runs the same initialization as the first load, again off the UI thread.
						initializeControlCenter();
						return Status.OK_STATUS;
					}
				};
				job.setSystem(true);
				job.schedule();
			}
		});

		Hyperlink link = new Hyperlink(composite, SWT.NONE);
		link.setUnderlined(true);
		link.setBackground(white);
		link.setText("Close Center");
		link.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
                if(interestingPage!=null) {
                    interestingPage.closePerspective( interestingPage.getPerspective(), false, false );
                }
			}
		});
		// Same behavior as the close link on the loading page.
		link.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true));

		stack.topControl = composite;
		stackComposite.layout(true);
	}

	/**
	 * Runs on the UI thread after initialization. The license is checked again here, so the
	 * expired page is shown even when the content has loaded.
	 */
	protected void createControlCenterControl() {
		if (stackComposite.isDisposed()) {
			return;
		}

		if (FreelanceTooling.shouldDisableFreelanceFeatures()) {
			if (!stackComposite.isDisposed()) {
				displayExpiredLicenseControl();
			}
			return;
		}

		stack.topControl = blueprintContent
				.createControlCenterControl(stackComposite);
		// A null result leaves the stack with no top control and skips the relayout.
		if (stack.topControl == null) {
			return;
		}
		stackComposite.layout(true);
	}

	@Override
	public void setFocus() {
		stackComposite.setFocus();
	}

	@Override
    public void dispose() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench!=null && !workbench.isClosing()) {
            // The listener was added to the tracked page's window.
            IWorkbenchWindow window = interestingPage == null ? null : interestingPage.getWorkbenchWindow();
            if(window!=null && !window.getShell().isDisposed()) {
                window.removePerspectiveListener(perspectiveListener);
                try {
                    setBarVisibility(true);
                } catch (Throwable t) {
                }
            }
        }
        super.dispose();
    }

    /**
     * Both callbacks react only to the tracked page, and close the center when that page shows any
     * other perspective.
     */
    private final class CenterPerspectiveListener implements IPerspectiveListener {
        public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
            if(page==interestingPage) {
                if(!perspective.getId().equals(SoftwareAndWorkspaceCenterPerspectiveFactory.ID)) {
                    closeCenter();
                }
            }
        }
        public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
            if (page == interestingPage) {
                if (!perspective.getId().equals(
                        SoftwareAndWorkspaceCenterPerspectiveFactory.ID)) {
                    closeCenter();
                }
            }
        }
    }
	
    /**
     * Deferred with asyncExec so that the perspective is not closed inside the listener callback
     * that reported the change.
     */
    public void closeCenter() {
        Display.getDefault().asyncExec( new DelayedPerspectiveClose() );
    }

    /**
     * Closes every open center perspective on the tracked page, without saving parts or closing
     * the page.
     */
    private final class DelayedPerspectiveClose implements Runnable {
        public void run() {
            for( IPerspectiveDescriptor p : interestingPage.getOpenPerspectives()) {
                if(p.getId().equals(SoftwareAndWorkspaceCenterPerspectiveFactory.ID)) {
                    interestingPage.closePerspective( p, false, false );
                }
            }
        }
    }

	/**
	 * If this view's page is not in the center perspective, offers to switch. On yes, this view is
	 * hidden from the page and the open command is run with no event.
	 */
	private void checkRightPerspective() {
		IWorkbenchPage page = getSite().getPage();
		IPerspectiveDescriptor perspective = page.getPerspective();
		if (!perspective.getId().equals(SoftwareAndWorkspaceCenterPerspectiveFactory.ID)) {
			if (MessageDialog
					.openQuestion(getSite().getShell(),
							"Open Perspective for Control Center?",
							"The Software and Workspace Center is designed to be used in it's own perspective.  Would you like to switch to the correct perspective now?")) {
				try {
					page.hideView(page
							.findView(SoftwareAndWorkspaceCenter.ID));
					// Runs the open command with no execution event; an ExecutionException is only
					// printed.
					new OpenSoftwareAndWorkspaceCenter().execute(null);
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Reads both bar states reflectively. It calls the setters and relays out the shell only when
     * at least one state differs from the wanted value. For example, when hiding with the cool bar
     * visible and the perspective bar hidden, both setters are still called.
     */
    private void setBarVisibility(boolean visible) {
        IWorkbenchWindow window = getSite().getWorkbenchWindow();
        boolean coolbar = invokeGetter(window, "getCoolBarVisible");
        boolean perspective = invokeGetter(window, "getPerspectiveBarVisible");
        if(coolbar!=visible || perspective!=visible) {
            invokeSetter(window, "setCoolBarVisible", visible);
            invokeSetter(window, "setPerspectiveBarVisible", visible);
            window.getShell().layout();
        }
    }

    /**
     * Looks up a public method that takes one boolean on the window's runtime class. If the method
     * is absent or the call fails, nothing happens.
     */
    private void invokeSetter(IWorkbenchWindow window, String name, boolean value) {
        try {
            Method method = window.getClass().getMethod(name, new Class[] { boolean.class });
            method.invoke(window, new Object[] { value });
        } catch (Exception e) {
        }
    }

    /**
     * Returns false when the getter is missing or throws. In that case setBarVisibility(true)
     * treats the bar as hidden and calls the setters.
     */
    private boolean invokeGetter(IWorkbenchWindow window, String name) {
        try {
            Method method = window.getClass().getMethod(name, new Class[0]);
            return (Boolean) method.invoke(window, new Object[0]);
        } catch (Exception e) {
            return false;
        }
    }
	
}
