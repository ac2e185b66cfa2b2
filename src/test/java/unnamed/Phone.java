package unnamed;

import com.alveren.midp.Alveren;
import com.alveren.ui.ConfirmScreen;
import com.alveren.ui.Screen;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import server.StandInServer;

/**
 * Runs the MIDlet in MicroEmulator headless (system class loader, so the test sees the app's statics) against
 * the stand-in server, and works its keys as a user does. One start per JVM: surefire forks one per test class.
 */
public final class Phone {
    /**
     * Raw key codes handed to the screens' keyPressed.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, CLEAR = -8, UP = -1, DOWN = -2;

    /**
     * Null until startServer. It is static, so that all test classes of the JVM reach the one
     * server.
     */
    public static StandInServer server;

    /** Starts the server (stopped again when reachable is false) and the MIDlet. */
    public static void start(boolean reachable) throws Exception {
        startServer(reachable);
        startMidlet();
    }

    /** Starts the server only, so that a test can set on it what the MIDlet reads at start (/initclient). */
    public static void startServer(boolean reachable) throws Exception {
        // Port 0 lets the server take a free port, which getPort reports.
        server = StandInServer.start(0, new File("stubs/data"));
        // The MIDlet's HTTP goes through these proxy settings to the server. Changing the port is
        // enough to cut the network.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        if (!reachable) {
            // Stops the server after the port is set, so requests go to a port where nothing
            // answers.
            server.stop();
        }
    }

    public static void startMidlet() {
        Thread midlet = new Thread() {
            public void run() {
                Headless.main(new String[] { "--appclassloader", "system", "com.alveren.midp.Alveren" });
            }
        };
        // Daemon, so that the JVM can end while Headless.main still runs.
        midlet.setDaemon(true);
        midlet.start();
    }

    /**
     * Starts the server (unless the test started it to set something first) and the MIDlet, accepts the
     * agreement and the notice, and answers the SMS question.
     */
    public static BrowseScreen startToMainMenu(boolean acceptSms) throws Exception {
        // A test may have started the server already to set things first. A second server would
        // take a new port.
        if (server == null) {
            startServer(true);
        }
        startMidlet();
        agree();
        waitFor(SmsConsentScreen.class);
        // On the first-start consent screen the left soft key accepts SMS and the right one
        // refuses.
        press(acceptSms ? LEFT_SOFT : RIGHT_SOFT);
        return (BrowseScreen) waitFor(BrowseScreen.class);
    }

    /** Back to the main menu with the player stopped and billing closed, as a test begins. */
    public static void home() throws Exception {
        // Closes billing, so a case that set paying on does not make the next case's purchases
        // succeed.
        server.setPaying(server.getTestMsisdn(), false);
        Alveren.getInstance().destroyPlayerManager();
        Alveren.getInstance().displayMainMenu();
        waitFor(BrowseScreen.class);
    }

    /** Accepts the user agreement and the internet notice of a first start. */
    public static void agree() throws Exception {
        waitFor(UserAgreementScreen.class);
        press(LEFT_SOFT);
        waitFor(InternetAccessScreen.class);
        press(LEFT_SOFT);
    }

    /** The screen shown; the app's own Display only (Display.getDisplay here could register a second one). */
    public static Displayable current() {
        // Null until the MIDlet has set its instance and display. waitFor then simply keeps
        // polling.
        return Alveren.getInstance() == null || GlobalState.display == null ? null : GlobalState.display.getCurrent();
    }

    /** Waits up to 30 s for a screen of the type. */
    public static Displayable waitFor(Class type) throws InterruptedException {
        // 300 polls of 100 ms make 30 s.
        for (int i = 0; i < 300; i++) {
            Displayable d = current();
            if (type.isInstance(d)) {
                return d;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the screen; it shows " + current());
    }

    /**
     * Presses the keys on the current screen, one after another, as the phone's keypad does: on the event thread,
     * which also paints, so that a key never comes during a paint.
     */
    public static void press(int... keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            final int key = keys[i];
            onEventThread(new Callable<Object>() {
                public Object call() throws Exception {
                    Displayable d = current();
                    Method m = null;
                    // Walks up the superclasses until one declares keyPressed, since a screen may
                    // inherit it.
                    for (Class c = d.getClass(); m == null; c = c.getSuperclass()) {
                        try {
                            m = c.getDeclaredMethod("keyPressed", int.class);
                        } catch (NoSuchMethodException e) {
                        }
                    }
                    m.setAccessible(true);
                    return m.invoke(d, key);
                }
            });
            // The 300 ms after each key let the screen handle it and repaint before the next key.
            Thread.sleep(300);
        }
    }

    /** Runs the call on the event thread after the events queued there (paints among them) and waits for its end. */
    private static void onEventThread(Callable<Object> call) throws Exception {
        FutureTask<Object> task = new FutureTask<Object>(call);
        // callSerially runs the task after the events already queued.
        GlobalState.display.callSerially(task);
        // get blocks until the call ends, and it rethrows the call's failure wrapped in an
        // ExecutionException.
        task.get();
    }

    /** Presses DOWN until the current screen's scroll offset (the public int field named) stops changing; returns it. */
    public static int scrollToEnd(String offsetField) throws Exception {
        Displayable d = current();
        ((Canvas) d).repaint();
        ((Canvas) d).serviceRepaints(); // the screen measures what it can scroll when it paints
        java.lang.reflect.Field offset = d.getClass().getField(offsetField);
        // At most 40 presses, each compared with the offset before it.
        for (int i = 0; i < 40; i++) {
            int before = offset.getInt(d);
            press(DOWN);
            if (offset.getInt(d) == before) {
                return before;
            }
        }
        throw new AssertionError("scrolling down never stops");
    }

    /** Opens the right soft key's menu of the current screen and fires the entry of the command. */
    public static void menu(Command command) throws Exception {
        // The screen is taken before the menu opens, because its commandItems and selectedEntry
        // describe that menu.
        Screen screen = (Screen) current();
        press(RIGHT_SOFT);
        // At most one DOWN per entry, stopping on the wanted command.
        for (int i = 0; i < screen.commandItems.size && screen.selectedEntry.command != command; i++) {
            press(DOWN);
        }
        if (screen.selectedEntry.command != command) {
            // Closes the menu again, so a failed lookup does not leave it open.
            press(RIGHT_SOFT);
            throw new AssertionError("no menu entry " + command.getLabel());
        }
        press(FIRE);
    }

    /** Fires the command of the current Form whose label is given, as its soft key does (on the event thread). */
    public static void softKey(String label) throws Exception {
        final Displayable d = current();
        // The command list and listener are reached by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        Vector list = (Vector) commands.invoke(d);
        for (int i = 0; i < list.size(); i++) {
            final Command c = (Command) list.elementAt(i);
            // The first command with exactly this label is fired.
            if (c.getLabel().equals(label)) {
                final CommandListener commandListener = (CommandListener) listener.invoke(d);
                onEventThread(new Callable<Object>() {
                    public Object call() {
                        commandListener.commandAction(c, d);
                        return null;
                    }
                });
                Thread.sleep(300);
                return;
            }
        }
        throw new AssertionError("no soft key " + label);
    }

    /** Waits up to 20 s for a ConfirmScreen showing the message. */
    public static ConfirmScreen waitForNotice(String message) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Displayable d = current();
            // The message must be equal, not merely contained.
            if (d instanceof ConfirmScreen && message.equals(((ConfirmScreen) d).message)) {
                return (ConfirmScreen) d;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no notice \"" + message + "\"; the screen shows " + current());
    }

    /** Whether the server got a request containing the text, waiting up to 5 s for it. */
    public static boolean requested(String text) throws InterruptedException {
        // Checks every request logged so far, 50 times at 100 ms. It returns false rather than
        // failing, so callers assert.
        for (int i = 0; i < 50; i++, Thread.sleep(100)) {
            for (String request : server.getRequests()) {
                if (request.indexOf(text) != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Moves a list screen's selection down to the row whose text contains the words, and selects it. */
    public static void choose(String words) throws Exception {
        moveTo(words);
        press(FIRE);
    }

    /** Moves a list screen's selection down to the row whose text contains the words. */
    public static void moveTo(String words) throws Exception {
        BaseListScreen list = (BaseListScreen) current();
        for (int i = 0; i < list.getItemCount(); i++) {
            // The selection only moves down, at most once per row. Rows above the selected one are
            // never found.
            if (rowText(list.getItem(list.selectedIndex)).indexOf(words) != -1) {
                return;
            }
            press(DOWN);
        }
        throw new AssertionError("no row with " + words);
    }

    /** The texts of the current list screen's rows, each ended by '|'. */
    public static String rows() {
        BaseListScreen list = (BaseListScreen) current();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < list.getItemCount(); i++) {
            text.append(rowText(list.getItem(i))).append('|');
        }
        return text.toString();
    }

    public static String rowText(MenuItem row) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < row.items.size; i++) {
            // Only TextItems count, so images add no text. All sub-items are taken as TextItems,
            // and each text is followed by a space.
            if (row.items.get(i) instanceof TextItem) {
                text.append(((TextItem) row.items.get(i)).text).append(' ');
            }
        }
        for (int i = 0; i < row.subItems.size; i++) {
            text.append(((TextItem) row.subItems.get(i)).text).append(' ');
        }
        return text.toString();
    }
}
