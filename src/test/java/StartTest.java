/*
 * Checks that the first start shows the three default lists and saves each one's items in lst0 to
 * lst2.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest extends PhoneTestCase {

    @Test
    public void firstStartShowsTheThreeDefaultListsAndSavesTheirItems() throws Exception {
        List lists = start(null);

        assertRows(lists, DoNotForgetList.getText(42), DoNotForgetList.getText(82), DoNotForgetList.getText(70));
        for (int k = 0; k < 3; k++) {
            CheckList saved = new CheckList(midlet);
            saved.loadFile("lst" + k);
            // Row k of the table gives the item count at index 0 and the items' text keys from
            // index 2.
            int[] keys = DoNotForgetList.langKeyTable[k];
            assertEquals(keys[0], saved.size());
            for (int i = 0; i < keys[0]; i++) {
                assertEquals(DoNotForgetList.getText(keys[2 + i]), saved.getString(i));
            }
        }
    }
}
