import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Sending a list by SMS, as a list or as text, and receiving one. */
public class SmsTest extends PhoneTestCase {

    private static String letters(char c, int count) {
        char[] text = new char[count];
        Arrays.fill(text, c);
        return new String(text);
    }

    /** The outbox's messages of one kind, in the order they were sent. */
    private File[] outbox(String kind) {
        File[] sent = new File(phone.getRoot(), "outbox").listFiles((dir, name) -> name.endsWith(kind));
        // Sorts by the count before the dash as a number, so 10-0815.txt follows 2-0815.txt
        // instead of coming before it as a name sort would put it.
        Arrays.sort(sent, (a, b) -> Integer.parseInt(a.getName().split("-")[0]) - Integer.parseInt(b.getName().split("-")[0]));
        return sent;
    }

    private String[] texts() throws Exception {
        File[] sent = outbox(".txt");
        String[] texts = new String[sent.length];
        for (int i = 0; i < sent.length; i++) {
            texts[i] = new String(Files.readAllBytes(sent[i].toPath()), "UTF-8");
        }
        return texts;
    }

    private void checkBreadAndButter() throws Exception {
        // Opens Shopping and ticks rows 0 and 2, Bread and Butter, then goes back to the lists
        // screen, so the list holds two ticked items.
        choose(0);
        shown("Shopping");
        choose(0);
        choose(2);
        command(113);
        shown("Lists");
    }

    /** Sends the list in this row of the lists screen; an alias is asked for a binary SMS. */
    private void send(int row, int type, String alias, int parts) throws Exception {
        ((List) screen).setSelectedIndex(row, true);
        // Priority 102 asks for the kind of message; row 0, a binary SMS, then asks for a name,
        // while row 1, text, does not.
        command(102);
        shown("Send as");
        choose(type);
        if (alias != null) {
            shown("Name / number");
            enter(alias);
        }
        // The title of the number prompt carries the count of parts, so waiting for it checks that
        // count.
        shown("Send " + parts + " SMS to ");
        enter("0815");
        shown("Sent");
        dismiss();
        shown("Lists");
    }

    /** Copies the binary parts sent into the inbox, and waits for the list to come in. */
    private Displayable receive(int row, String title) throws Exception {
        for (File part : outbox(".bin")) {
            Files.copy(part.toPath(), new File(phone.getRoot(), "inbox/" + part.getName()).toPath());
        }
        shown("List received");
        dismiss();
        List lists = (List) shown("Lists");
        // The received list is expected as a new row, already selected.
        assertEquals(row, lists.getSelectedIndex());
        choose(row);
        return shown(title);
    }

    @Test
    public void listSentAsBinarySmsComesInAsANewList() throws Exception {
        String alias = "Bob, who lives upstairs and waters the plants on Sundays";
        new File(phone.getRoot(), "inbox").mkdirs();
        start(null);
        checkBreadAndButter();

        // The long alias makes the binary message take two parts, the second a full 140 bytes; the
        // alias is stored in the file alias as UTF-16BE.
        send(0, 0, alias, 2);
        assertEquals(2, outbox(".bin").length);
        assertEquals(140, outbox(".bin")[1].length());
        assertEquals(alias, new String(file("alias"), "UTF-16BE"));
        command(102);
        shown("Send as");
        choose(0);
        // Byte 28 is the first byte after the 28-byte header of a part.
        assertEquals(2, Files.readAllBytes(outbox(".bin")[0].toPath())[28]);
        // The name prompt offers the stored alias; changing it and leaving with priority 113 still
        // stores Bob.
        assertEquals(alias, ((TextBox) shown("Name / number")).getString());
        ((TextBox) screen).setString("Bob");
        command(113);
        shown("Send as");
        assertEquals("Bob", new String(file("alias"), "UTF-16BE"));
        command(113);
        shown("Lists");

        // The received list is titled by the sent list's title and the alias it was sent with,
        // holds only the two ticked items, both ticked, and makes the phone vibrate.
        Displayable received = receive(3, "Shopping " + alias);
        assertRows(received, "Bread", "Butter");
        assertTrue(ticked(received, 0) && ticked(received, 1));
        assertTrue(printed.toString().contains("phone: vibrate"));
    }

    @Test
    public void listReceivedAfterAListWasDeletedIsShown() throws Exception {
        new File(phone.getRoot(), "inbox").mkdirs();
        start(null);
        // Travel, row 1, is deleted after the send, so the received list lands at row 2 after the
        // two lists left.
        send(0, 0, "Bob", 1);
        ((List) screen).setSelectedIndex(1, true);
        command(105);
        shown("Delete");
        command(112);
        shown("Lists");
        receive(2, "Shopping Bob");
    }

    @Test
    public void messageThatIsNoWholeListShowsTheErrorAndSavesNothing() throws Exception {
        new File(phone.getRoot(), "inbox").mkdirs();
        start(null);
        checkBreadAndButter();
        send(0, 0, "Bob", 1);
        byte[] part = Files.readAllBytes(outbox(".bin")[0].toPath());
        // With byte 28 changed to 3 the single part is no whole list: the error alert holds text
        // 21 and the three lists stay as they were.
        part[28] = 3;
        Files.write(new File(phone.getRoot(), "inbox/1.bin").toPath(), part);
        assertEquals(DoNotForgetList.getText(21), ((Alert) shown("Error")).getString());
        dismiss();
        assertRows(shown("Lists"), "Shopping", "Travel", "Before leaving");
    }

    @Test
    public void listSentAsTextHoldsTheTitleAndTheCheckedItems() throws Exception {
        start(null);
        checkBreadAndButter();

        send(0, 1, null, 1);
        // A text message holds the title, an empty line and the ticked items, one a line.
        assertArrayEquals(new String[] {"Shopping\n\nBread\nButter"}, texts());
    }

    @Test
    public void emptyNumberKeepsTheEntryAndOverTenPartsShowTheError() throws Exception {
        String[] items = new String[130];
        Arrays.fill(items, letters('x', 20));
        // Long, saved as lst3 with 130 ticked items of 20 letters each, is too long to send as
        // text later in this test.
        start("Long", items);
        command(102);
        shown("Send as");
        choose(1);
        shown("Send 1 SMS to ");
        // An empty number shows an alert with text 18 over the prompt, and dismissing it returns
        // to the same prompt.
        enter("");
        assertEquals(DoNotForgetList.getText(18), ((Alert) shown("Name / number")).getString());
        dismiss();
        shown("Send 1 SMS to ");
        command(113);
        shown("Send as");
        command(113);
        shown("Lists");

        ((List) screen).setSelectedIndex(3, true);
        command(102);
        shown("Send as");
        choose(1);
        // Sending Long as text shows an Error form with text 40 instead of a number prompt.
        assertEquals(DoNotForgetList.getText(40), ((StringItem) ((Form) shown("Error")).get(0)).getText());
    }

    @Test
    public void listFillingTheLastBytesOfAPartIsSentWhole() throws Exception {
        new File(phone.getRoot(), "inbox").mkdirs();
        // Two ticked items of 46 letters each take two binary parts and must arrive whole in the
        // new row 4.
        start("T82", letters('a', 46), letters('b', 46));
        send(3, 0, "Bob", 2);
        assertRows(receive(4, "T82 Bob"), letters('a', 46), letters('b', 46));
    }

    @Test
    public void itemThatFillsATextMessageExactlyIsSent() throws Exception {
        start("T", letters('a', 133), "second");
        send(3, 1, null, 2);
        // Each text message repeats the title and the blank line; the 133-letter item fills the
        // first message, so second goes into its own.
        assertArrayEquals(new String[] {"T\n\n" + letters('a', 133), "T\n\nsecond"}, texts());
    }

    @Test(timeout = 30000)
    public void textThatGsmCannotEncodeIsSplitAgainIntoShortMessages() throws Exception {
        // U+0416 and U+0436 are in neither table of StringConverter, so text holding them cannot
        // be encoded in GSM and is sent in shorter messages.
        start("T", letters('a', 45), letters('b', 45), letters('c', 45), "\u0416\u0436\u0436\u0436",
                letters('d', 45), letters('e', 45), letters('f', 45), letters('\u0436', 34));
        send(3, 1, null, 7);
        // Seven messages: the item with those characters joins the c item, and the 34 letters
        // U+0436 go in a message of their own.
        assertArrayEquals(new String[] {"T\n\n" + letters('a', 45), "T\n\n" + letters('b', 45),
                "T\n\n" + letters('c', 45) + "\n\u0416\u0436\u0436\u0436", "T\n\n" + letters('d', 45),
                "T\n\n" + letters('e', 45), "T\n\n" + letters('f', 45),
                "T\n\n" + letters('\u0436', 34)}, texts());
    }
}
