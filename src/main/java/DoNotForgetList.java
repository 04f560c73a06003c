/*
 * Keeps named checklists in numbered files, one list per file, and lets the user browse, edit,
 * merge, delete and send them; lists that arrive through the phone connection are saved as new
 * files. Every user command reaches commandAction, which chooses the next screen from the current
 * screenId and the command's priority. showScreen first runs commitState, which saves what the
 * screen being left holds, and then runs buildScreen, which creates the new Displayable. Screens
 * share state through several fields: store (the open list), selectedIndex (its file number),
 * choiceIndex (the send type), and recordList, textBox and alert, which are reused by several
 * screens. All texts come from a language table that loadLanguage reads into langData and getText
 * decodes, so the table must be loaded before any screen is built.
 */
import com.siemens.mp.game.Light;
import com.siemens.mp.game.Vibrator;
import com.siemens.mp.io.Connection;
import com.siemens.mp.io.ConnectionListener;
import com.siemens.mp.io.File;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class DoNotForgetList extends MIDlet implements CommandListener, ConnectionListener {

    private static final int WELCOME_SCREEN = 1;

    private static final int SETTINGS_SCREEN = 3;

    static final int RECORDS_SCREEN = 2;

    private static final int NEW_ITEM_SCREEN = 7;

    /**
     * Id of the screen on show; commandAction and commitState both dispatch on it, so it must
     * change only through showScreen or buildScreen.
     */
    private int screenId;

    /**
     * Reused by the records, settings, send type and merge screens, so what its selected index
     * means depends on screenId.
     */
    private List recordList;

    /**
     * Number n of the open list's file, prefix plus n; it is -1 until a list is chosen and is set
     * from the records list by commitState.
     */
    private int selectedIndex;

    /**
     * List currently open; the edit, new list, items and merge paths replace it with a fresh
     * CheckList.
     */
    private CheckList store;

    /**
     * Language table without its two-byte length header; it stays null when no language file could
     * be read.
     */
    public static byte[] langData;

    private int spareCounter;

    private int spareFlag;

    private static final int ITEMS_SCREEN = 1000;

    private static final int EDIT_NAME_SCREEN = 4;

    private static final int DELETE_LIST_SCREEN = 5;

    private static final int NEW_LIST_SCREEN = 6;

    private static final int SEND_TYPE_SCREEN = 8;

    private static final int SEND_NUMBER_SCREEN = 9;

    private static final int ALIAS_SCREEN = 15;

    private static final int ERROR_REC_SCREEN = 16;

    private static final int DELETE_ITEM_SCREEN = 13;

    private static final int MERGE_LIST_SCREEN = 11;

    private static final int INTRO_SCREEN = 17;

    private static final int CREDITS_SCREEN = 18;

    private static final int EXIT_ERROR_SCREEN = 21;

    private static final int SEND_TYPE_SCREEN_2 = 23;

    private static final int SEND_NUMBER_SCREEN_2 = 24;

    private static final int ALIAS_SCREEN_2 = 25;

    private static final int MERGE_LIST_SCREEN_2 = 28;

    private static final int EDIT_ITEM_NAME_SCREEN = 10;

    /**
     * Command ids are passed as command priorities, and commandAction tells commands apart only by
     * getPriority, so two commands on one screen must not share a priority.
     */
    private static final int CMD_BACK = 99;

    private static final int CMD_OK = 100;

    private static final int CMD_CANCEL = 113;

    private static final int CMD_SEND = 102;

    private static final int CMD_MERGE = 103;

    private static final int CMD_SETTINGS = 107;

    private static final int CMD_DONE = 112;

    private static final int CMD_SELECT_ALL = 114;

    private static final int CMD_INVERT = 115;

    private static final int CMD_EXIT = 110;

    private static final int CMD_CREDITS = 109;

    private static final int CMD_INTRO = 108;

    private static final int CMD_NEW_REC = 106;

    private static final int CMD_EDIT_REC = 104;

    private static final int CMD_DEL_REC = 105;

    /**
     * Lists live in files named by this prefix plus 0, 1, 2 and so on; every listing stops at the
     * first missing number, so the numbers must stay without gaps.
     */
    private static final String RECORD_STORE_FILE_PREFIX = "lst";

    private static final String ALIAS_FILE = "alias";

    /**
     * A language is read from this path plus the locale and ".lng".
     */
    private static final String LANG_PATH = "resource:lang/";

    /**
     * When this file is missing, the start counts as a first run; startApp creates it at once.
     */
    private static final String FIRST_RUN_FILE = "first";

    /**
     * Holds two bytes, one per entry of settings, where 1 means on.
     */
    private static final String SETTINGS_FILE = "setup";

    private TextBox textBox;

    // [0] = backlight, [1] = vibration on incoming list
    private boolean settings[] = {
        true, true
    };

    public Form form;

    private Alert alert;

    /**
     * Last number typed; it is offered as the default text the next time a number is asked for.
     */
    private String phoneNumber;

    /**
     * Send type chosen on the send type screen: 0 asks for the alias before the number, 1 goes
     * straight to the number. It is also passed to store.send and getPartCount.
     */
    private int choiceIndex;

    /**
     * True only on a first run until the records screen has created the default lists.
     */
    private boolean firstRun;

    // Default lists: item count, title text id, then the text ids of the items
    static int[][] langKeyTable = {
        {
            16, 42, 12, 37, 79, 43, 45, 30, 2, 46, 52, 53, 54, 5, 24, 51, 34, 57
        },

        {
            12, 82, 33, 22, 1, 80, 31, 9, 69, 81, 68, 67, 11, 56
        },

        {
            15, 70, 7, 44, 61, 6, 15, 83, 25, 41, 55, 23, 60, 48, 74, 8, 86
        }
    };

    /**
     * Alias text as typed on the alias screen; it stays null until loaded from its file or
     * entered.
     */
    public String aliasText;

    /**
     * File number of the list received last; the next records screen selects it and resets this to
     * -1.
     */
    private int pendingIndex = -1;

    /**
     * Tries the phone's locale first, then English; if neither table loads, the app ends, because
     * getText cannot work without langData.
     */
    public DoNotForgetList() {
        store = new CheckList(this);
        selectedIndex = -1;

        loadLanguage(System.getProperty("microedition.locale"));
        if (langData == null) {

            loadLanguage("en");
            if (langData == null) {

                destroyApp(true);
            }
        }

        // One alert with no timeout is shared by all messages, so each use sets its title and text
        // again.
        alert = new Alert(null);
        alert.setTimeout(Alert.FOREVER);

        firstRun = false;
    }

    /**
     * Checks file access, marks a first run, loads the alias and settings, applies the backlight
     * setting, shows the welcome screen and registers for incoming data.
     */
    public void startApp() {

        try {
            // The result is not used: the call only tests whether file access works at all, and an
            // exception shows the error screen whose command ends the app.
            File.exists(ALIAS_FILE);
        } catch (Exception e) {
            showScreen(EXIT_ERROR_SCREEN);
            return;
        }

        try {
            // A negative result means the file is missing; the empty file is written at once, so
            // later starts are not first runs, while firstRun stays true until the records screen
            // uses it.
            if (File.exists(FIRST_RUN_FILE) < 0) {
                firstRun = true;

                File firstRunFile = new File();
                firstRunFile.close(firstRunFile.open(FIRST_RUN_FILE));
            }
        } catch (Exception e) {
            showScreen(EXIT_ERROR_SCREEN);
            return;
        }

        loadAlias();

        loadSettings();

        if (settings[0]) {
            Light.setLightOn();
        }

        showScreen(WELCOME_SCREEN);

        // Data that arrives on this connection is passed to receiveData.
        Connection con = new Connection("SMS:0815:17632367");

        con.setListener(this);
    }

    public void pauseApp() {
    }

    /**
     * The unconditional flag is ignored; the app always ends.
     */
    public void destroyApp(boolean unconditional) {

        this.notifyDestroyed();
    }

    /**
     * When the file is missing, both settings keep their default of true. A failed read leaves the
     * array all zero, so both settings become false. Any byte other than 1 counts as off.
     */
    private void loadSettings() {

        File settingsFile = new File();

        if (File.exists(SETTINGS_FILE) < 0) {
            return;
        }
        byte[] settingStore = new byte[2];
        try {
            int filedesc = settingsFile.open(SETTINGS_FILE);
            settingsFile.read(filedesc, settingStore, 0, settingStore.length);
            settingsFile.close(filedesc);
        } catch (Exception ex) {
        }
        for (int i = 0; i < settingStore.length; i++) {
            if (settingStore[i] == 1) {
                settings[i] = true;
            } else {
                settings[i] = false;
            }
        }
    }

    /**
     * Only the byte 1 or 0 is written per setting, which matches what loadSettings reads back.
     */
    private void saveSettings() {

        File settingsFile = new File();
        byte[] settingStore = new byte[2];
        for (int i = 0; i < settingStore.length; i++) {
            if (settings[i]) {
                settingStore[i] = 1;
            } else {
                settingStore[i] = 0;
            }
        }
        try {
            // Nothing is written unless more than two bytes are free; the old file then stays, and
            // failures pass without any message.
            if (File.spaceAvailable() <= settingStore.length) {
                return;
            }
            int filedesc = settingsFile.open(SETTINGS_FILE);
            settingsFile.write(filedesc, settingStore, 0,
                    settingStore.length);
            settingsFile.close(filedesc);
        } catch (Exception ex) {
        }
    }

    /**
     * Vibrates when settings[1] is on, parses the data into a separate CheckList so the open list
     * is left untouched, stores it under the first free file number and reports the result with an
     * alert over the current screen.
     */
    public void receiveData(byte[] data) {

        if (settings[1]) {
            Vibrator.triggerVibrator(100);
        }

        CheckList s = new CheckList(this);
        try {
            s.loadFromBytes(data);
        } catch (Exception e) {
            // A message that is not a whole list is not saved.
            alert.setTitle(getText(20));
            alert.setString(getText(21));
            // Rebuilding the current screen with the alert in front also runs commitState, so what
            // that screen holds is saved first.
            showScreen(screenId, true);
            return;
        }

        int index = firstRun ? 3 : 0;
        // Received lists are stored at the first index that is not taken; on the first run, after
        // the three default slots, which are not created yet.
        while (File.exists(RECORD_STORE_FILE_PREFIX + index) > 0) {
            index++;
        }
        // Set before saving, so that the next records screen highlights the received list.
        pendingIndex = index;
        if (s.saveFile(RECORD_STORE_FILE_PREFIX + index) < 0) {
            alert.setTitle(getText(20));
            alert.setString(getText(19));
            showScreen(screenId, true);
        } else {
            alert.setTitle(getText(29));
            alert.setString(getText(36));
            showScreen(screenId, true);
        }
    }

    /**
     * The meaning of a command depends on screenId. Most branches end in showScreen, whose
     * commitState saves the screen being left before the next one is built.
     */
    public void commandAction(Command cmd, Displayable d) {

        switch (screenId) {

            case RECORDS_SCREEN: {
                // The implicit list's select command has priority 0, so it opens the items screen;
                // commitState in showScreen first copies the highlighted row into selectedIndex,
                // which the items screen then loads.
                if (cmd.getPriority() < 100) {

                    showScreen(ITEMS_SCREEN);
                } else {
                    switch (cmd.getPriority()) {

                        case CMD_SEND: {
                            showScreen(SEND_TYPE_SCREEN);
                        }
                        break;

                        case CMD_MERGE: {
                            showScreen(MERGE_LIST_SCREEN);
                        }
                        break;

                        case CMD_EDIT_REC: {
                            showScreen(EDIT_NAME_SCREEN);
                        }
                        break;

                        case CMD_DEL_REC: {
                            showScreen(DELETE_LIST_SCREEN);
                        }
                        break;

                        case CMD_NEW_REC: {
                            showScreen(NEW_LIST_SCREEN);
                        }
                        break;

                        case CMD_SETTINGS: {
                            showScreen(SETTINGS_SCREEN);
                        }
                        break;

                        case CMD_INTRO: {
                            showScreen(INTRO_SCREEN);
                        }
                        break;

                        case CMD_CREDITS: {
                            showScreen(CREDITS_SCREEN);
                        }
                        break;

                        case CMD_EXIT: {
                            destroyApp(true);
                        }
                        break;
                    }
                }
            }
            break;

            case SETTINGS_SCREEN: {
                // The flags themselves are read and saved by commitState when the screen is left.
                if (cmd.getCommandType() == Command.BACK) {
                    showScreen(RECORDS_SCREEN);
                }
            }
            break;

            case EDIT_NAME_SCREEN: {
                if (cmd.getPriority() == CMD_CANCEL) {

                    showScreen(RECORDS_SCREEN);
                } else if (cmd.getPriority() == CMD_OK) {
                    // An empty name keeps the old title; store was loaded for this list when the
                    // edit screen was built.
                    String s = textBox.getString();
                    if (s.length() != 0) {
                        store.title = s;
                        store.saveFile(RECORD_STORE_FILE_PREFIX + selectedIndex);
                    }
                    showScreen(RECORDS_SCREEN);
                }
            }
            break;

            case DELETE_LIST_SCREEN: {
                if (cmd.getPriority() == CMD_DONE) {
                    // selectedIndex was taken from the records list when that screen was left, so
                    // the highlighted list is deleted.
                    deleteRecord();
                    showScreen(RECORDS_SCREEN);
                } else if (cmd.getPriority() == CMD_CANCEL) {
                    showScreen(RECORDS_SCREEN);
                }
            }
            break;

            case NEW_LIST_SCREEN: {
                if (cmd.getPriority() == CMD_OK) {
                    String s = textBox.getString();
                    if (s.length() != 0) {
                        store = new CheckList(this);
                        store.title = s;
                        // The new list takes the number recordList.size(), which is the first free
                        // one because numbers have no gaps; for example, with lst0 to lst2
                        // present, size 3 gives lst3. An empty name leaves this screen open.
                        if (store.saveFile(RECORD_STORE_FILE_PREFIX + recordList.size()) < 0) {
                            alert.setTitle(getText(20));
                            alert.setString(getText(19));
                            showScreen(RECORDS_SCREEN, true);
                        } else {
                            selectedIndex = recordList.size();
                            showScreen(RECORDS_SCREEN);
                        }
                    }
                } else if (cmd.getPriority() == CMD_CANCEL) {

                    showScreen(RECORDS_SCREEN);
                }
            }
            break;

            case NEW_ITEM_SCREEN: {
                if (cmd.getPriority() == CMD_OK) {
                    String s = textBox.getString();
                    if (s.length() != 0) {
                        // On an empty entry the list is still saved, but the screen stays open;
                        // only a non-empty entry returns to the items screen.
                        store.insertItem(s, true);
                    }
                    if (store.saveFile(RECORD_STORE_FILE_PREFIX + selectedIndex) < 0) {
                        alert.setTitle(getText(20));
                        alert.setString(getText(19));
                        showScreen(RECORDS_SCREEN, true);
                    } else if (s.length() != 0) {
                        showScreen(ITEMS_SCREEN);
                    }
                } else if (cmd.getPriority() == CMD_CANCEL) {

                    showScreen(ITEMS_SCREEN);
                }
            }
            break;

            case SEND_TYPE_SCREEN:
            case SEND_TYPE_SCREEN_2: {
                // The plain ids start from the records screen and the ids ending in 2 start from
                // the items screen, so each send flow returns to the screen it began on.
                choiceIndex = recordList.getSelectedIndex();
                if (cmd.getPriority() == CMD_CANCEL) {

                    if (screenId == SEND_TYPE_SCREEN) {
                        showScreen(RECORDS_SCREEN);
                    } else {
                        showScreen(ITEMS_SCREEN);
                    }
                } else if (choiceIndex == 0) {

                    if (screenId == SEND_TYPE_SCREEN) {
                        showScreen(ALIAS_SCREEN);
                    } else {
                        showScreen(ALIAS_SCREEN_2);
                    }
                } else if (choiceIndex == 1) {

                    if (screenId == SEND_TYPE_SCREEN) {
                        showScreen(SEND_NUMBER_SCREEN);
                    } else {
                        showScreen(SEND_NUMBER_SCREEN_2);
                    }
                }
            }
            break;

            case SEND_NUMBER_SCREEN:
            case SEND_NUMBER_SCREEN_2: {
                if (cmd.getPriority() == CMD_OK) {
                    String s = textBox.getString();
                    // An empty number rebuilds the same number screen with an alert in front of
                    // it.
                    if ((s == null) || (s.length() <= 0)) {
                        alert.setTitle(getText(16));
                        alert.setString(getText(18));
                        if (screenId == SEND_NUMBER_SCREEN) {
                            showScreen(SEND_NUMBER_SCREEN, true);
                        } else {
                            showScreen(SEND_NUMBER_SCREEN_2, true);
                        }
                    } else {
                        phoneNumber = s;
                        int[] result = null;
                        if (phoneNumber != null) {
                            // send returns null on failure, which leads to the error screen; -1 in
                            // its first entry returns without a message, and any other value
                            // brings the success alert.
                            result = store.send(choiceIndex, phoneNumber);
                        }
                        if (result == null) {

                            showScreen(ERROR_REC_SCREEN);
                        } else if (result[0] != -1) {
                            alert.setTitle(getText(10));
                            alert.setString(getText(66));
                            if (screenId == SEND_NUMBER_SCREEN) {
                                showScreen(RECORDS_SCREEN, true);
                            } else {
                                showScreen(ITEMS_SCREEN, true);
                            }
                        } else if (result[0] == -1) {

                            if (screenId == SEND_NUMBER_SCREEN) {
                                showScreen(RECORDS_SCREEN);
                            } else {
                                showScreen(ITEMS_SCREEN);
                            }
                        }
                    }
                } else if (cmd.getPriority() == CMD_CANCEL) {
                    // Cancel returns one step back: to the alias screen when the alias path was
                    // chosen, otherwise to the send type screen.
                    if (choiceIndex == 0) {

                        if (screenId == SEND_NUMBER_SCREEN) {
                            showScreen(ALIAS_SCREEN);
                        } else {
                            showScreen(ALIAS_SCREEN_2);
                        }
                    } else {
                        if (screenId == SEND_NUMBER_SCREEN) {
                            showScreen(SEND_TYPE_SCREEN);
                        } else {
                            showScreen(SEND_TYPE_SCREEN_2);
                        }
                    }
                }
            }
            break;

            case EDIT_ITEM_NAME_SCREEN: {
                if (cmd.getPriority() == CMD_OK) {

                    String s = textBox.getString();
                    // The rename is written to the list's file at once.
                    if (s != null) {
                        store.renameSelected(s);
                        store.saveFile(RECORD_STORE_FILE_PREFIX + selectedIndex);
                    }
                    showScreen(ITEMS_SCREEN);
                } else if (cmd.getPriority() == CMD_CANCEL) {

                    showScreen(ITEMS_SCREEN);
                }
            }
            break;

            case MERGE_LIST_SCREEN:
            case MERGE_LIST_SCREEN_2: {
                if (cmd.getPriority() == CMD_CANCEL) {
                    if (screenId == MERGE_LIST_SCREEN) {
                        showScreen(RECORDS_SCREEN);
                    } else {
                        showScreen(ITEMS_SCREEN);
                    }
                } else {
                    // The list picked in the chooser is loaded, the items of the open list are
                    // merged into it, and the result is saved under the picked list's number; the
                    // open list's own file is not changed.
                    store = new CheckList(this);

                    // the list being edited is left out of the chooser
                    int index = recordList.getSelectedIndex();
                    // For example, with selectedIndex 1 the chooser shows lst0, lst2 and lst3;
                    // picking row 1 gives index 2, which is lst2.
                    if (index >= selectedIndex) {
                        index++;
                    }
                    store.loadFile(RECORD_STORE_FILE_PREFIX + index);
                    store.mergeItems(RECORD_STORE_FILE_PREFIX + selectedIndex);
                    store.saveFile(RECORD_STORE_FILE_PREFIX + index);
                    showScreen(RECORDS_SCREEN);
                }
            }
            break;

            case DELETE_ITEM_SCREEN: {
                if (cmd.getPriority() == CMD_DONE) {
                    store.removeSelected();
                    store.saveFile(RECORD_STORE_FILE_PREFIX + selectedIndex);
                    showScreen(ITEMS_SCREEN);
                } else if (cmd.getPriority() == CMD_CANCEL) {
                    showScreen(ITEMS_SCREEN);
                }
            }
            break;

            case ALIAS_SCREEN:
            case ALIAS_SCREEN_2:
                // Both commands leave through showScreen, whose commitState stores and saves the
                // typed alias, on cancel as well.
                if (cmd.getPriority() == CMD_CANCEL) {
                    if (screenId == ALIAS_SCREEN) {
                        showScreen(SEND_TYPE_SCREEN);
                    } else {
                        showScreen(SEND_TYPE_SCREEN_2);
                    }
                } else if (cmd.getPriority() == CMD_OK) {
                    if (screenId == ALIAS_SCREEN) {
                        showScreen(SEND_NUMBER_SCREEN);
                    } else {
                        showScreen(SEND_NUMBER_SCREEN_2);
                    }
                }
                break;

            case ERROR_REC_SCREEN: {
                // Any command on the error form returns to the records list.
                showScreen(RECORDS_SCREEN);
            }
            break;

            case EXIT_ERROR_SCREEN: {
                destroyApp(true);
            }
            break;

            case ITEMS_SCREEN:
                // Priority 0 is the list's own select action, which toggles the highlighted item;
                // the change is saved when the screen is left, by commitState.
                if (cmd.getPriority() == 0) {
                    store.toggleSelected();
                } else if (cmd.getPriority() == CMD_SEND) {
                    showScreen(SEND_TYPE_SCREEN_2);
                } else if (cmd.getPriority() == CMD_MERGE) {
                    showScreen(MERGE_LIST_SCREEN_2);
                } else if (cmd.getPriority() == CMD_EDIT_REC && store.size() > 0) {
                    showScreen(EDIT_ITEM_NAME_SCREEN);
                } else if (cmd.getPriority() == CMD_DEL_REC && store.size() > 0) {
                    showScreen(DELETE_ITEM_SCREEN);
                } else if (cmd.getPriority() == CMD_NEW_REC) {
                    showScreen(NEW_ITEM_SCREEN);
                } else if (cmd.getPriority() == CMD_CANCEL) {

                    showScreen(RECORDS_SCREEN);
                } else if (cmd.getPriority() == CMD_SELECT_ALL) {
                    // Rebuilding the items screen saves the changed list first through commitState
                    // and then loads it again from its file, so the display shows the change.
                    store.selectAll();
                    showScreen(ITEMS_SCREEN);
                } else if (cmd.getPriority() == CMD_INVERT) {
                    store.invertSelection();
                    showScreen(ITEMS_SCREEN);
                }
                break;
        }
    }

    /**
     * commitState must run while screenId still names the screen being left; showing the same id
     * saves that screen's state and then builds it anew.
     */
    public void showScreen(int id) {
        commitState();
        screenId = id;
        buildScreen(false);
    }

    /**
     * With withAlert true, the shared alert is shown first and the screen follows once the alert
     * is dismissed.
     */
    public void showScreen(int id, boolean withAlert) {
        commitState();
        screenId = id;
        buildScreen(withAlert);
    }

    /**
     * Copies what the screen being left holds into fields or files; screens not listed here keep
     * nothing.
     */
    private void commitState() {

        switch (screenId) {
            case RECORDS_SCREEN: {
                selectedIndex = recordList.getSelectedIndex();
            }
            break;

            case SETTINGS_SCREEN: {
                // Fills settings in the order the entries were added: backlight first, then
                // vibration. The backlight setting takes effect at once.
                recordList.getSelectedFlags(settings);
                if (settings[0]) {
                    Light.setLightOn();
                } else {
                    Light.setLightOff();
                }
                saveSettings();
            }
            break;

            case SEND_TYPE_SCREEN:
            case SEND_TYPE_SCREEN_2: {
                choiceIndex = recordList.getSelectedIndex();
            }
            break;

            case ALIAS_SCREEN:
            case ALIAS_SCREEN_2: {
                aliasText = textBox.getString();
                saveAlias();
            }
            break;

            case ITEMS_SCREEN: {
                // The whole open list is written back, which is how toggles, select all and invert
                // become lasting.
                store.saveFile(RECORD_STORE_FILE_PREFIX + selectedIndex);
            }
            break;
        }
    }

    /**
     * Creates the Displayable for screenId. Branches that fail call showScreen themselves and
     * leave screen null, so nothing is set at the end of this method.
     */
    private void buildScreen(boolean withAlert) {
        Displayable screen = null;
        switch (screenId) {

            case WELCOME_SCREEN: {
                screen = new SplashScreen(this);
            }
            break;

            case RECORDS_SCREEN: {
                // Resets the send type, so the send type screen starts on its first option.
                choiceIndex = 0;
                recordList = new List(getText(3), List.IMPLICIT);
                // Only on a first run are default lists created, and only those whose files are
                // missing; firstRun is cleared right after, so a deleted default list does not
                // come back.
                for (int defaultLists = 0; defaultLists < langKeyTable.length; defaultLists++) {
                    if (File.exists(RECORD_STORE_FILE_PREFIX + defaultLists) < 0) {
                        if (firstRun) {
                            createDefaultRecord(defaultLists);
                        }
                    }
                }
                firstRun = false;

                int index = 0;
                // Lists are counted from lst0 up to the first missing number; only each file's
                // title is read.
                while (File.exists(RECORD_STORE_FILE_PREFIX + index) >= 0) {
                    recordList.append(CheckList.readTitle(RECORD_STORE_FILE_PREFIX + index), null);
                    index++;
                }
                recordList.addCommand(new Command(getText(26), Command.SCREEN, CMD_INTRO));
                recordList.addCommand(new Command(getText(50), Command.SCREEN, CMD_SETTINGS));
                recordList.addCommand(new Command(getText(0), Command.SCREEN, CMD_CREDITS));
                recordList.addCommand(new Command(getText(58), Command.SCREEN, CMD_EXIT));
                recordList.addCommand(new Command(getText(59), Command.SCREEN, CMD_EDIT_REC));
                recordList.addCommand(new Command(getText(13), Command.SCREEN, CMD_DEL_REC));
                recordList.addCommand(new Command(getText(47), Command.SCREEN, CMD_NEW_REC));
                recordList.addCommand(new Command(getText(63), Command.SCREEN, CMD_SEND));
                recordList.addCommand(new Command(getText(76), Command.SCREEN, CMD_MERGE));

                // select a list that has just been received
                if (pendingIndex > 0) {
                    selectedIndex = pendingIndex;
                    pendingIndex = -1;
                }
                // The range check is needed because selectedIndex can be -1 or lie past the end
                // after a delete.
                if ((selectedIndex >= 0) && (selectedIndex < recordList.size())) {
                    recordList.setSelectedIndex(selectedIndex, true);
                }

                recordList.setCommandListener(this);
                screen = recordList;
            }
            break;

            case SETTINGS_SCREEN: {
                recordList = new List(getText(50), List.MULTIPLE);
                recordList.append(getText(28), null);
                recordList.append(getText(71), null);
                recordList.addCommand(new Command(getText(4), Command.BACK, CMD_BACK));
                recordList.setCommandListener(this);
                // The two entries match the two settings, so the flag array fits the list.
                recordList.setSelectedFlags(settings);
                screen = recordList;
            }
            break;

            case EDIT_NAME_SCREEN: {
                store = new CheckList(this);
                // A list that cannot be loaded leads to the error screen instead of the name
                // editor.
                if (store.loadFile(RECORD_STORE_FILE_PREFIX + selectedIndex)) {
                    textBox = new TextBox(getText(59), store.title, 20, TextField.ANY);
                    textBox.addCommand(new Command(getText(4), Command.BACK, CMD_CANCEL));
                    textBox.addCommand(new Command(getText(49), Command.SCREEN, CMD_OK));
                    textBox.setCommandListener(this);
                    screen = textBox;
                } else {
                    showScreen(ERROR_REC_SCREEN);
                }
            }
            break;

            case DELETE_LIST_SCREEN:
            case DELETE_ITEM_SCREEN: {
                form = new Form(getText(13));
                form.addCommand(new Command(getText(4), Command.BACK, CMD_CANCEL));
                form.addCommand(new Command(getText(85), Command.SCREEN, CMD_DONE));
                form.setCommandListener(this);
                form.append(getText(14));
                screen = form;
            }
            break;

            case NEW_LIST_SCREEN: {
                store = new CheckList(this);
                // A fresh CheckList gives the default title shown as the initial text.
                textBox = new TextBox(getText(35), store.title, 20, TextField.ANY);
                textBox.addCommand(new Command(getText(4), Command.BACK, CMD_CANCEL));
                textBox.addCommand(new Command(getText(49), Command.SCREEN, CMD_OK));
                textBox.setCommandListener(this);
                screen = textBox;
            }
            break;

            case NEW_ITEM_SCREEN: {
                textBox = new TextBox(getText(17), null, 20, TextField.ANY);
                textBox.addCommand(new Command(getText(4), Command.BACK, CMD_CANCEL));
                textBox.addCommand(new Command(getText(49), Command.SCREEN, CMD_OK));
                textBox.setCommandListener(this);
                screen = textBox;
            }
            break;

            case SEND_TYPE_SCREEN:
            case SEND_TYPE_SCREEN_2: {
                recordList = new List(getText(65), List.IMPLICIT);
                recordList.addCommand(new Command(getText(4), Command.BACK, CMD_CANCEL));
                recordList.append(getText(77), null);
                recordList.append(getText(78), null);
                recordList.setCommandListener(this);
                // Restores the earlier choice when the user comes back to this screen.
                recordList.setSelectedIndex(choiceIndex, true);
                screen = recordList;
            }
            break;

            case SEND_NUMBER_SCREEN:
            case SEND_NUMBER_SCREEN_2: {
                // The list is cleared and reloaded from its file, so the message count is taken
                // from the saved list.
                store.clear();

                store.loadFile(RECORD_STORE_FILE_PREFIX + selectedIndex);
                int listLength = store.getPartCount(choiceIndex);
                // More than 10 messages blocks sending: the form's only command has the cancel id,
                // so it leads back. Otherwise the count appears in the text box title.
                if (listLength > 10) {
                    form = new Form(getText(20));
                    form.append(getText(40));
                    form.addCommand(new Command(getText(49), Command.BACK, CMD_CANCEL));
                    form.setCommandListener(this);
                    screen = form;
                } else {
                    textBox = new TextBox(getText(63) + " " + listLength + " " + getText(72) + " ",
                            phoneNumber, 42, TextField.PHONENUMBER);
                    textBox.addCommand(new Command(getText(4), Command.BACK, CMD_CANCEL));
                    textBox.addCommand(new Command(getText(49), Command.SCREEN, CMD_OK));
                    textBox.setCommandListener(this);
                    screen = textBox;
                }
            }
            break;

            case EDIT_ITEM_NAME_SCREEN: {
                textBox = new TextBox(getText(59),
                        store.getString(store.getSelectedIndex()),
                        20, TextField.ANY);
                textBox.addCommand(new Command(getText(4), Command.BACK, CMD_CANCEL));
                textBox.addCommand(new Command(getText(49), Command.SCREEN, CMD_OK));
                textBox.setCommandListener(this);
                screen = textBox;
            }
            break;

            case MERGE_LIST_SCREEN:
            case MERGE_LIST_SCREEN_2: {
                recordList = new List(getText(62), List.IMPLICIT);
                recordList.addCommand(new Command(getText(4), Command.BACK, CMD_CANCEL));
                // The open list is left out of the chooser; commandAction shifts the chosen row
                // back to a file number.
                for (int index = 0; File.exists(RECORD_STORE_FILE_PREFIX + index) >= 0; index++) {
                    if (index != selectedIndex) {
                        recordList.append(CheckList.readTitle(RECORD_STORE_FILE_PREFIX + index), null);
                    }
                }
                recordList.setCommandListener(this);
                screen = recordList;
            }
            break;

            case ALIAS_SCREEN:
            case ALIAS_SCREEN_2: {
                // The alias may be up to 70 characters long.
                textBox = new TextBox(getText(16), aliasText, 70, TextField.ANY);
                textBox.addCommand(new Command(getText(4), Command.BACK, CMD_CANCEL));
                textBox.addCommand(new Command(getText(49), Command.SCREEN, CMD_OK));
                textBox.setCommandListener(this);
                screen = textBox;
            }
            break;

            case ERROR_REC_SCREEN:
            case EXIT_ERROR_SCREEN: {
                form = new Form(getText(20));
                form.addCommand(new Command(getText(49), Command.SCREEN, CMD_OK));
                form.setCommandListener(this);

                form.append(getText(21));
                screen = form;
            }
            break;

            case INTRO_SCREEN:
                alert.setTitle(getText(26));
                alert.setString(getText(27));
                screen = alert;

                // screenId is set back to the records screen, so commands after the alert are
                // handled as for the records list, which is not rebuilt.
                screenId = RECORDS_SCREEN;
                break;

            case CREDITS_SCREEN:
                alert.setTitle(getText(0));
                alert.setString(getText(84)
                        + "\n" + "1.9");

                screen = alert;

                screenId = RECORDS_SCREEN;
                break;

            case ITEMS_SCREEN: {
                choiceIndex = 0;
                store = new CheckList(this);
                // If the file cannot be read, the list is deleted and the later lists move down.
                // screenId is set first so that the nested call's commitState does not save the
                // empty list over the list that has just moved into this number.
                if (!store.loadFile(RECORD_STORE_FILE_PREFIX + selectedIndex)) {
                    deleteRecord();
                    screenId = RECORDS_SCREEN;
                    showScreen(ERROR_REC_SCREEN);
                    return;
                }
                // The CheckList is itself the displayable, so its commands and listener are set on
                // it directly.
                store.addCommand(new Command(getText(4), Command.BACK, CMD_CANCEL));
                store.addCommand(new Command(getText(59), Command.SCREEN, CMD_EDIT_REC));
                store.addCommand(new Command(getText(13), Command.SCREEN, CMD_DEL_REC));
                store.addCommand(new Command(getText(63), Command.SCREEN, CMD_SEND));
                store.addCommand(new Command(getText(76), Command.SCREEN, CMD_MERGE));
                store.addCommand(new Command(getText(47), Command.SCREEN, CMD_NEW_REC));
                store.addCommand(new Command(getText(38), Command.SCREEN, CMD_SELECT_ALL));
                store.addCommand(new Command(getText(39), Command.SCREEN, CMD_INVERT));
                store.setCommandListener(this);
                screen = store;
            }
            break;
        }
        if (screen != null) {
            if (withAlert) {

                Display.getDisplay(this).setCurrent(alert, screen);
            } else {
                Display.getDisplay(this).setCurrent(screen);
            }
        }
    }

    /**
     * For row 0, {16, 42, 12, ...}, the title is getText(42) and the 16 items are getText(12)
     * through getText(57). Missing texts fall back to "lst0" or "lst_entr" plus the item's
     * position.
     */
    private void createDefaultRecord(int index) {
        CheckList list = new CheckList(this);
        int[] langKeys = langKeyTable[index];
        list.title = getText(langKeys[1]);
        if (list.title == null) {
            list.title = RECORD_STORE_FILE_PREFIX + index;
        }
        int itemCount = langKeys[0];
        for (int counter = 0; counter < itemCount; counter++) {
            String itemText = getText(langKeys[2 + counter]);
            if (itemText == null) {
                itemText = "lst_entr" + counter;
            }
            list.addItem(itemText, false);
        }
        list.saveFile(RECORD_STORE_FILE_PREFIX + index);
    }

    public void loadLanguage(String language) {
        try {
            // Any failure, such as a missing file, leaves langData unchanged, so the constructor
            // can try another language.
            InputStream in = Connector.openInputStream(LANG_PATH + language + ".lng");

            // little-endian total length, including these two bytes
            byte[] b = new byte[2];
            in.read(b, 0, 2);
            // Adding 0x100 and taking the remainder turns a signed byte into 0 to 255; for
            // example, bytes 0x34 0x12 give 0x1234, which is 4660 including the header, so 4658
            // bytes follow.
            int length = ((b[1] + 0x100) % 0x100 << 8) | ((b[0] + 0x100) % 0x100);
            length -= 2;

            b = new byte[length];
            // The table is kept only if a single read returns all of it; a short read leaves
            // langData as it was.
            if (in.read(b) == length) {
                langData = b;
            }
            in.close();
        } catch (Exception ex) {
        }
    }

    // Text table: byte 0 is the encoding (0 = platform, 1 = UTF-16LE, 2 = UTF-8),
    // followed by little-endian start offsets of the texts.
    public static String getText(int textNum) {

        // After the increment, text n starts at the offset in bytes 2n+3 and 2n+4 and ends at the
        // next offset; for n = 0, bytes 3 and 4 give the start and bytes 5 and 6 the end. Offsets
        // count from the start of langData.
        textNum++;

        int offsetEnd = (((langData[(textNum * 2) + 4] + 0x100) % 0x100 << 8)
                | ((langData[(textNum * 2) + 3] + 0x100) % 0x100));
        int offsetStart = (((langData[(textNum * 2) + 2] + 0x100) % 0x100 << 8)
                | ((langData[(textNum * 2) + 1] + 0x100) % 0x100));

        byte[] text = new byte[offsetEnd - offsetStart];
        System.arraycopy(langData, offsetStart, text, 0, text.length);

        switch (langData[0]) {

            case 0: {

                return new String(text, 0, text.length);
            }

            case 1: {

                // Pairs the bytes low first; an odd last byte is dropped.
                StringBuffer sb = new StringBuffer(text.length / 2);
                for (int index = 0; index < text.length - 1; index += 2) {
                    sb.append((char) (((text[index + 1] + 0x100) % 0x100 << 8) | ((text[index] + 0x100) % 0x100)));
                }
                return sb.toString();
            }

            case 2: {

                // readUTF expects a two-byte big-endian length in front, so one is built from
                // text.length; a decoding error falls through and returns null.
                byte[] data = new byte[text.length + 2];
                data[0] = (byte) (text.length >>> 8);
                data[1] = (byte) text.length;
                System.arraycopy(text, 0, data, 2, text.length);
                DataInputStream utf8 = new DataInputStream(
                        new ByteArrayInputStream(data));

                try {
                    return utf8.readUTF();
                } catch (Exception ex) {
                }
            }
        }
        // An unknown encoding byte, or a failed UTF-8 decode, gives null; createDefaultRecord
        // checks for this, while most other callers use the result as it is.
        return null;
    }

    /**
     * Deletes the selected list and renames each following file one number down; for example,
     * deleting lst1 out of lst0 to lst3 renames lst2 to lst1 and lst3 to lst2. Any exception stops
     * the shifting and is not reported.
     */
    private void deleteRecord() {

        try {

            File.delete(RECORD_STORE_FILE_PREFIX + selectedIndex);

            // move the following lists down by one
            int index = selectedIndex + 1;
            while (File.exists(RECORD_STORE_FILE_PREFIX + index) >= 0) {
                File.rename(RECORD_STORE_FILE_PREFIX + index, RECORD_STORE_FILE_PREFIX + (index - 1));
                index++;
            }
        } catch (Exception ex) {
        }
    }

    private void saveAlias() {
        File aliasFile = new File();
        // Each character is stored as two bytes, high byte first; for example, 'A' (0x0041)
        // becomes 0x00 0x41. loadAlias reads this back.
        byte[] aliasBytes = new byte[aliasText.length() * 2];
        char[] chars = aliasText.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            aliasBytes[2 * i] = (byte) ((chars[i] >> 8) & 0xff);
            aliasBytes[(2 * i) + 1] = (byte) (chars[i] & 0xff);
        }
        try {
            // Deleted first, as writing does not shorten a longer old alias.
            if (File.exists(ALIAS_FILE) >= 0) {
                File.delete(ALIAS_FILE);
            }
            int filedesc = aliasFile.open(ALIAS_FILE);
            aliasFile.write(filedesc, aliasBytes, 0, aliasBytes.length);
            aliasFile.close(filedesc);
        } catch (Exception ex) {
        }
    }

    /**
     * If the file cannot be opened or read, aliasText keeps its value, which is null at start.
     * Pairs of bytes form characters high byte first, and an odd last byte is ignored.
     */
    private void loadAlias() {
        int filedesc = 0;
        File aliasFile = new File();
        byte[] aliasBytes = null;
        try {
            filedesc = aliasFile.open(ALIAS_FILE);

            int fileLength = aliasFile.length(filedesc);
            aliasBytes = new byte[fileLength];

            aliasFile.read(filedesc, aliasBytes, 0, aliasBytes.length);

            aliasFile.close(filedesc);
        } catch (Exception ex) {
            return;
        }
        char[] chars = new char[aliasBytes.length / 2];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (((aliasBytes[i * 2] + 256) % 256) << 8 | ((aliasBytes[(i * 2) + 1] + 256) % 256));
        }

        aliasText = new String(chars);
    }
}
