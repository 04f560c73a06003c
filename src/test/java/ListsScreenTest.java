/*
 * Drives the screen of all lists: adding, renaming and deleting lists and checking the lstN files
 * behind them, handling a list file that cannot be read, saving the settings, and showing help and
 * about before exit. Row n of the screen is read from file lstn, so a deletion moves the later
 * files down by one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs of the lists screen. */
public class ListsScreenTest extends PhoneTestCase {

    @Test
    public void newListIsSavedAtTheEndAndAnEmptyNameSavesNothing() throws Exception {
        start(null);
        command(106);
        shown("New list");
        // An empty name keeps the New list box shown and writes no lst3.
        enter("");
        Thread.sleep(300);
        assertSame(screen, Display.getDisplay(midlet).getCurrent());
        assertFalse(new File(phone.getRoot(), "lst3").exists());

        enter("Garden");
        assertRows(shown("Lists"), "Shopping", "Travel", "Before leaving", "Garden");
        // The fourth list is saved as lst3, numbered by its row.
        assertEquals("Garden", CheckList.readTitle("lst3"));
    }

    @Test
    public void renamedListIsSavedAndShown() throws Exception {
        ((List) start(null)).setSelectedIndex(1, true);
        command(104);
        shown("Rename");
        enter("Holiday");
        assertRows(shown("Lists"), "Shopping", "Holiday", "Before leaving");
        assertEquals("Holiday", CheckList.readTitle("lst1"));
    }

    @Test
    public void deletedListGoesAndTheLaterListsMoveDown() throws Exception {
        // Garden is saved as lst3 by start, giving four lists.
        start("Garden");
        ((List) screen).setSelectedIndex(1, true);
        command(105);
        shown("Delete");
        // Priority 113 on the Delete screen is expected to keep all four lists; 112 then removes
        // Travel.
        command(113);
        assertRows(shown("Lists"), "Shopping", "Travel", "Before leaving", "Garden");

        command(105);
        shown("Delete");
        command(112);
        assertRows(shown("Lists"), "Shopping", "Before leaving", "Garden");
        // Garden moved from lst3 to lst2, and lst3 is gone.
        assertEquals("Garden", CheckList.readTitle("lst2"));
        assertFalse(new File(phone.getRoot(), "lst3").exists());
    }

    @Test
    public void listThatCannotBeReadShowsTheErrorAndIsDeletedWhenOpened() throws Exception {
        start("Garden");
        // An empty lst1 cannot be read: renaming only shows the error, while opening it also
        // removes Travel from the lists.
        Files.write(new File(phone.getRoot(), "lst1").toPath(), new byte[0]);
        ((List) screen).setSelectedIndex(1, true);
        command(104);
        shown("Error");
        command(100);
        shown("Lists");
        choose(1);
        shown("Error");
        command(100);
        assertRows(shown("Lists"), "Shopping", "Before leaving", "Garden");
    }

    @Test
    public void settingsAreSavedAndReadBackAtTheNextStart() throws Exception {
        start(null);
        command(107);
        ((List) shown("Settings")).setSelectedIndex(0, false);
        midlet.commandAction(new Command("", Command.BACK, 99), screen);
        shown("Lists");
        assertTrue(printed.toString().contains("phone: backlight off"));
        assertArrayEquals(new byte[] {0, 1}, file("setup"));

        // Priority 110 ends the MIDlet; the next start uses the same phone folder and so reads the
        // flags back.
        command(110);
        start(null);
        command(107);
        boolean[] flags = new boolean[2];
        ((List) shown("Settings")).getSelectedFlags(flags);
        assertArrayEquals(new boolean[] {false, true}, flags);
    }

    @Test
    public void helpAndAboutReturnToTheListsAndExitEnds() throws Exception {
        List lists = start(null);
        command(108);
        // Help and About are alerts holding texts 27 and 84, About followed by the version line;
        // dismissing each returns the same lists screen object.
        assertEquals(DoNotForgetList.getText(27), ((Alert) shown("Help")).getString());
        dismiss();
        assertSame(lists, shown("Lists"));
        command(109);
        assertEquals(DoNotForgetList.getText(84) + "\n1.9", ((Alert) shown("About")).getString());
        dismiss();
        assertSame(lists, shown("Lists"));

        command(110);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
