/*
 * Helpers shared by the UI tests. Test code runs off the UI thread and hands each step to sync,
 * and waitFor polls a condition through sync. The profile helpers write the key=value data file
 * and the RSS feeds beside it. The finder helpers walk the visible shells to locate controls by
 * type and text, and the action helpers fire SWT events on them.
 */
package com.privavik.pulse.client.targetcfg.collab.ui;

import static org.junit.jupiter.api.Assertions.fail;

import com.privavik.pulse.client.targetcfg.collab.ui.internal.FreelanceTooling;
import com.privavik.pulse.client.targetcfg.collab.ui.jobs.OpenSoftwareAndWorkspaceCenter;
import com.privavik.pulse.client.targetcfg.collab.ui.perspective.SoftwareAndWorkspaceCenterPerspectiveFactory;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Runs test steps on the UI thread, waits for the workbench, finds what the user sees, and writes
 * the stand-in's data file as a user would.
 */
public class TestSupport {

    public static <T> T sync(Callable<T> step) throws Exception {
        // syncCall runs the step on the UI thread and blocks until it returns, passing its
        // exception on to the caller.
        return Display.getDefault().syncCall(step::call);
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // 200 polls with 100 ms sleeps allow about 20 seconds before fail. Only the condition runs
        // on the UI thread, so the UI keeps processing events during the sleeps.
        for (int i = 0; i < 200; i++) {
            if (Boolean.TRUE.equals(sync(condition))) {
                return;
            }
            Thread.sleep(100);
        }
        fail("Timed out waiting for " + what);
    }

    public static Path dataFile() {
        // The path comes from the pulse.data.file system property. Without that property,
        // Paths.get receives null and throws.
        return Paths.get(System.getProperty("pulse.data.file"));
    }

    public static void writeData(String... lines) throws IOException {
        // Each argument becomes one line, and the file is replaced rather than appended to.
        Files.write(dataFile(), Arrays.asList(lines));
    }

    /**
     * A plain profile of an anonymous user with two pending workspace groups and local feeds; later
     * lines override earlier ones.
     */
    public static void writeProfile(String... extra) throws IOException {
        // The feed files sit beside the data file, so the feed properties can name them by file
        // name alone.
        Files.writeString(dataFile().resolveSibling("tips.rss"), "<rss><channel><item><title>Tip one</title>"
                + "<link>http://127.0.0.1:9/tip1</link></item></channel></rss>");
        Files.writeString(dataFile().resolveSibling("news.rss"), "<rss><channel><item><title>News one</title>"
                + "<link>http://127.0.0.1:9/news1</link></item></channel></rss>");
        List<String> lines = new ArrayList<String>(Arrays.asList("blueprint.id=1001", "blueprint.user=7",
                "blueprint.user.anonymous=true", "blueprint.realm=3", "blueprint.title=Java Web Developer",
                "blueprint.version=2.4", "pending.workspace.prefs=editor.tabWidth=4",
                "pending.workspace.projects=web-shop=git", "pending.title.prefs=Shared Preferences",
                "property.com.privavik.pulse.client.tips.rss.feed=tips.rss",
                "property.com.privavik.pulse.client.news.rss.feed=news.rss",
                "property.com.privavik.pulse.client.banner.url=http://127.0.0.1:9/banner",
                "system.com.privavik.pulse.common.portal.freelance.purchase.url=http://127.0.0.1:9/purchase"));
        lines.addAll(Arrays.asList(extra));
        writeData(lines.toArray(new String[0]));
    }

    /**
     * Lets FreelanceTooling read the user anew, as it does once its five minutes have passed.
     */
    public static void expireUserCache() throws Exception {
        Field nextSync = FreelanceTooling.class.getDeclaredField("nextSync");
        nextSync.setAccessible(true);
        // nextSync is static, so it is set with a null target.
        nextSync.set(null, null);
    }

    public static IWorkbenchPage page() {
        // Always the active page of the first workbench window.
        return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
    }

    public static void openCenter() throws Exception {
        // Runs the command handler directly, with a null execution event.
        sync(() -> new OpenSoftwareAndWorkspaceCenter().execute(null));
    }

    public static void closeCenter() throws Exception {
        sync(() -> {
            for (IPerspectiveDescriptor p : page().getOpenPerspectives()) {
                if (p.getId().equals(SoftwareAndWorkspaceCenterPerspectiveFactory.ID)) {
                    // Closes without saving parts and without closing the page.
                    page().closePerspective(p, false, false);
                }
            }
            return null;
        });
    }

    public static boolean centerOpen() {
        // Reads workbench state without sync, so callers must already be on the UI thread, as they
        // are inside sync or a waitFor condition.
        for (IPerspectiveDescriptor p : page().getOpenPerspectives()) {
            if (p.getId().equals(SoftwareAndWorkspaceCenterPerspectiveFactory.ID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The visible controls of every shell, in tree order.
     */
    public static List<Control> visibleControls() {
        List<Control> result = new ArrayList<Control>();
        for (Shell shell : Display.getDefault().getShells()) {
            collect(shell, result);
        }
        return result;
    }

    private static void collect(Control control, List<Control> result) {
        // An invisible control hides its whole subtree, so its children are not visited.
        if (!control.isVisible()) {
            return;
        }
        result.add(control);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                collect(child, result);
            }
        }
    }

    public static String textOf(Control control) {
        try {
            // Calls a public getText if the control's class has one. Controls without it give
            // null, and a null returned by getText comes back as the string "null".
            return String.valueOf(control.getClass().getMethod("getText").invoke(control));
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * The visible control that shows this text (mnemonics aside), or null.
     */
    public static <T extends Control> T shown(Class<T> type, String text) {
        for (Control c : visibleControls()) {
            // String.valueOf guards against textOf returning null. The & is stripped because SWT
            // uses it to mark mnemonics.
            if (type.isInstance(c) && text.equals(String.valueOf(textOf(c)).replace("&", ""))) {
                return type.cast(c);
            }
        }
        return null;
    }

    public static void waitForText(String text) throws Exception {
        // Waits for any visible control whose whole text equals text.
        waitFor("\"" + text + "\"", () -> shown(Control.class, text) != null);
    }

    /**
     * Clicks the visible button that shows this text; a check box changes its state first.
     */
    public static void click(String text) throws Exception {
        sync(() -> {
            // If no such button is shown, this throws on the UI thread and sync passes the failure
            // to the test.
            Button button = shown(Button.class, text);
            // A check box's selection is flipped first, because a synthetic Selection event does
            // not change it.
            if ((button.getStyle() & SWT.CHECK) != 0) {
                button.setSelection(!button.getSelection());
            }
            button.notifyListeners(SWT.Selection, new Event());
            return null;
        });
    }

    /**
     * Presses Enter on a control, as on a focused link.
     */
    public static void pressEnter(Control control) throws Exception {
        sync(() -> {
            Event enter = new Event();
            // SWT reports Enter in key events as a carriage return character.
            enter.character = '\r';
            control.notifyListeners(SWT.KeyDown, enter);
            return null;
        });
    }

    /**
     * Selects the first link of a FormText with the keyboard and presses Enter on it.
     */
    public static void activateFirstLink(FormText text) throws Exception {
        sync(() -> {
            // Tabs up to three times until a link is selected. If none gets selected, Enter is
            // still pressed afterwards.
            for (int i = 0; i < 3 && text.getSelectedLinkHref() == null; i++) {
                text.setFocus();
                text.traverse(SWT.TRAVERSE_TAB_NEXT);
            }
            return null;
        });
        pressEnter(text);
    }

    /**
     * A visible shell whose text is title, or null.
     */
    public static Shell shell(String title) {
        for (Shell shell : Display.getDefault().getShells()) {
            // Only visible shells with an exactly equal title match, and the first one is
            // returned.
            if (shell.isVisible() && title.equals(shell.getText())) {
                return shell;
            }
        }
        return null;
    }
}
