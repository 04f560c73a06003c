import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs DoNotForgetList headless in MicroEmulator on a phone folder of its own, as a user would. */
public abstract class PhoneTestCase {

    /**
     * Each test gets a fresh folder, so every start begins from the default lists.
     */
    @Rule
    public TemporaryFolder phone = new TemporaryFolder();

    protected DoNotForgetList midlet;

    /** The screen acted on last. */
    protected Displayable screen;

    /** What the phone stand-ins printed. */
    protected ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /**
     * The real output, restored after each test, since start replaces it.
     */
    private PrintStream out = System.out;

    /** Starts the MIDlet; a list given here is saved as lst3 before the lists screen is built. */
    protected List start(String title, String... checkedItems) throws Exception {
        // The phone stubs print to System.out; capturing it lets tests check what they printed.
        System.setOut(new PrintStream(printed, true));
        // The file stub takes the phone's folder from this property.
        System.setProperty("siemens.files", phone.getRoot().getPath());
        Headless.main(new String[] {"--usesystemclassloader", "DoNotForgetList"});
        midlet = (DoNotForgetList) MIDletBridge.getCurrentMIDlet();
        if (title != null) {
            CheckList list = new CheckList(midlet);
            list.title = title;
            for (String item : checkedItems) {
                list.addItem(item, true);
            }
            list.saveFile("lst3");
        }
        // Text 3 is the lists screen's title, "Lists" in the tests.
        return (List) shown(DoNotForgetList.getText(3));
    }

    @After
    public void restoreOut() {
        System.setOut(out);
    }

    /** Waits for a screen with this title other than the one acted on last. */
    protected Displayable shown(String title) throws InterruptedException {
        Displayable current = null;
        for (int i = 0; i < 100; i++) {
            current = Display.getDisplay(midlet).getCurrent();
            // Skipping the screen acted on last keeps a title that two screens share, as when a
            // list is reopened, from matching the old one; the wait is at most 100 × 50 ms, 5 s.
            if (current != screen && current != null && title.equals(current.getTitle())) {
                return screen = current;
            }
            Thread.sleep(50);
        }
        fail("waited for " + title + ", shown: " + (current == null ? null : current.getTitle()));
        return null;
    }

    protected void command(int priority) {
        // The MIDlet is sent commands told apart only by priority, so the label is left empty.
        midlet.commandAction(new Command("", Command.SCREEN, priority), screen);
    }

    protected void choose(int row) {
        ((List) screen).setSelectedIndex(row, true);
        midlet.commandAction(List.SELECT_COMMAND, screen);
    }

    protected void enter(String text) {
        ((TextBox) screen).setString(text);
        command(100);
    }

    /** Dismisses the alert shown, through its own listener. */
    protected void dismiss() throws Exception {
        // MIDP's Displayable has no public getter for its listener, so it is read by reflection.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        ((CommandListener) listener.invoke(screen)).commandAction(Alert.DISMISS_COMMAND, screen);
    }

    protected static String[] rows(Displayable list) {
        String[] rows = new String[((List) list).size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((List) list).getString(i);
        }
        return rows;
    }

    /** Whether a row shows the ticked box: the tick crosses pixel (5, 5), the empty box does not. */
    protected static boolean ticked(Displayable list, int row) {
        int[] pixel = new int[1];
        ((List) list).getImage(row).getRGB(pixel, 0, 1, 5, 5, 1, 1);
        // Black in the low 24 bits; the alpha byte is ignored.
        return (pixel[0] & 0xffffff) == 0;
    }

    protected byte[] file(String name) throws IOException {
        return Files.readAllBytes(new File(phone.getRoot(), name).toPath());
    }

    protected void assertRows(Displayable list, String... expected) {
        assertEquals(String.join("|", expected), String.join("|", rows(list)));
    }
}
