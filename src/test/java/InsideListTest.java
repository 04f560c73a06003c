/*
 * Drives the screen of one list through the emulated phone and checks which rows show ticked
 * boxes, in what order, and that changes stay after the list is left and reopened. Each test
 * starts from the default lists, where Shopping holds 16 items with Bread at row 0 and Milk at row
 * 1, and Travel holds 12; the checks on row counts build on those numbers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** The jobs inside a list, opened by choosing its row on the lists screen. */
public class InsideListTest extends PhoneTestCase {

    /**
     * Choosing a row on the lists screen opens that list; shown then waits until a screen with the
     * title replaces the one acted on last.
     */
    private Displayable open(int row, String title) throws Exception {
        choose(row);
        return shown(title);
    }

    /**
     * Counts the rows whose box reads as ticked by the pixel test of ticked, so a list of 16 rows
     * with one tick gives 1.
     */
    private int tickedCount(Displayable list) {
        int count = 0;
        for (int i = 0; i < ((List) list).size(); i++) {
            count += ticked(list, i) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void checkingShowsTheBoxAndIsSavedWhenTheListIsLeft() throws Exception {
        start(null);
        Displayable list = open(0, "Shopping");
        choose(1);
        assertTrue(ticked(list, 1));
        choose(1);
        assertFalse(ticked(list, 1));
        choose(2);
        assertTrue(ticked(list, 2));
        // Priority 113 is expected to leave the list for the lists screen; reopening reads it
        // back, and the ticked Butter, which stood at row 2, now comes first.
        command(113);
        shown("Lists");

        list = open(0, "Shopping");
        assertEquals("Butter", rows(list)[0]);
        assertTrue(ticked(list, 0));
        assertEquals(1, tickedCount(list));
    }

    @Test
    public void newItemStandsFirstCheckedAndAnEmptyTextAddsNothing() throws Exception {
        start(null);
        open(0, "Shopping");
        command(106);
        shown("New item");
        // An empty text must keep the New item box on screen; the wait gives the MIDlet time to
        // switch, so the check is not made before any switch could happen.
        enter("");
        Thread.sleep(300);
        assertSame(screen, Display.getDisplay(midlet).getCurrent());

        enter("Jam");
        Displayable list = shown("Shopping");
        // The 16 default items plus Jam, which is added ticked at the top.
        assertEquals(17, rows(list).length);
        assertEquals("Jam", rows(list)[0]);
        assertTrue(ticked(list, 0));
    }

    @Test
    public void renamedItemIsSavedAndShown() throws Exception {
        start(null);
        ((List) open(0, "Shopping")).setSelectedIndex(1, true);
        command(104);
        assertEquals("Milk", ((TextBox) shown("Rename")).getString());
        enter("Oat milk");
        assertEquals("Oat milk", rows(shown("Shopping"))[1]);
        command(113);
        shown("Lists");
        assertEquals("Oat milk", rows(open(0, "Shopping"))[1]);
    }

    @Test
    public void renameAndDeleteDoNothingInAnEmptyList() throws Exception {
        start("Empty");
        Displayable list = open(3, "Empty");
        // With no rows, the rename and delete commands must open no screen, so after the wait the
        // same list is still current.
        command(104);
        command(105);
        Thread.sleep(300);
        assertSame(list, Display.getDisplay(midlet).getCurrent());
    }

    @Test
    public void deletedItemGoes() throws Exception {
        start(null);
        ((List) open(1, "Travel")).setSelectedIndex(1, true);
        command(105);
        shown("Delete");
        command(112);
        Displayable list = shown("Travel");
        // Travel loses its row 1 after the confirmation with priority 112, so 12 rows become 11
        // and the next item moves up.
        assertEquals(11, rows(list).length);
        assertEquals("Wallet", rows(list)[1]);
    }

    @Test
    public void invertAndSelectAllAreSavedAndShown() throws Exception {
        start(null);
        open(0, "Shopping");
        choose(0);
        // Bread, ticked at row 0, is the only ticked item before command 115; after it the other
        // 15 are ticked and Bread, now unticked, is last, so unticked rows are expected below
        // ticked ones.
        command(115);
        Displayable list = shown("Shopping");
        assertEquals(15, tickedCount(list));
        assertEquals("Bread", rows(list)[15]);
        assertFalse(ticked(list, 15));

        // Command 114 ticks every row, 16 of 16, and the count must survive leaving and reopening.
        command(114);
        assertEquals(16, tickedCount(shown("Shopping")));
        command(113);
        shown("Lists");
        assertEquals(16, tickedCount(open(0, "Shopping")));
    }

    /** Merges the list being edited into the chooser's row, then opens the list merged into. */
    private Displayable mergeInto(int choice, int row, String title) throws Exception {
        // The chooser offers Shopping and Before leaving but not Travel, the list open while this
        // helper runs.
        command(103);
        assertRows(shown("Merge into"), "Shopping", "Before leaving");
        choose(choice);
        shown("Lists");
        Displayable merged = open(row, title);
        // Each merge must end with 17 rows led by Bread and Passport, with exactly those two
        // ticked: Bread, already in Shopping, is ticked there rather than added a second time.
        assertEquals(17, rows(merged).length);
        assertEquals("Bread|Passport", rows(merged)[0] + "|" + rows(merged)[1]);
        assertEquals(2, tickedCount(merged));
        return merged;
    }

    @Test
    public void mergeChecksOrAddsTheCheckedItemsInTheChosenList() throws Exception {
        start(null);
        open(1, "Travel");
        // Ticks Travel's first row and adds Bread, which comes in ticked, so Travel holds the two
        // ticked items that both merges carry over.
        choose(0);
        command(106);
        shown("New item");
        enter("Bread");
        shown("Travel");
        command(113);
        shown("Lists");

        mergeInto(0, 0, "Shopping");
        command(113);
        shown("Lists");
        // Travel still holds its ticked items after the first merge, so it is merged again, this
        // time into the list at row 2.
        open(1, "Travel");
        mergeInto(1, 2, "Before leaving");
    }
}
