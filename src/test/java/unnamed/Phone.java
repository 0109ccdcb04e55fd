package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.renteria.portal.immcclient.GambleMIDlet9;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test harness: starts the content-server stand-in as its own process, points HTTP at it through
 * the proxy settings, and runs the MIDlet once per JVM in MicroEmulator's headless mode.
 */
public final class Phone {

    /**
     * The key codes the app's screens take as the left and right soft keys.
     */
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int KEY_DOWN = Canvas.KEY_NUM8;
    public static final int KEY_OPEN = Canvas.KEY_NUM5;

    /** The port of the stand-in, which the app reaches as its HTTP proxy. */
    public static int serverPort;
    /** One line per request the stand-in saw. */
    private static final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
    private static GambleMIDlet9 midlet;

    private Phone() {
    }

    /**
     * One MIDlet per JVM: later calls return the first one, so tests share its state.
     */
    public static synchronized GambleMIDlet9 start() throws Exception {
        if (midlet != null) {
            return midlet;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        final Process server = new ProcessBuilder(java, "stubs/ContentServer.java", "0").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        // The first line has to announce the port before anything else is read. For example,
        // "listening on 45123" gives port 45123.
        String first = out.readLine();
        if (first == null || !first.startsWith("listening on ")) {
            fail("stand-in did not start: " + first);
        }
        serverPort = Integer.parseInt(first.substring("listening on ".length()));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    requests.add(line);
                }
            } catch (Exception e) {
            }
        });
        // Daemon threads don't keep the JVM alive after the tests end.
        reader.setDaemon(true);
        reader.start();
        // Every HTTP connection the app makes goes through this proxy, whatever host it names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        useProxyPort(serverPort);

        // Record stores are kept in memory, so a saved access point does not outlast the JVM.
        Thread emulator = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
            "com.renteria.portal.immcclient.GambleMIDlet9"}));
        emulator.setDaemon(true);
        emulator.start();
        // instance is read only after the home grid is on screen.
        waitFor(LotteryMenu.class);
        midlet = GambleMIDlet9.instance;
        return midlet;
    }

    public static void useProxyPort(int port) {
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public static Displayable current() {
        try {
            // getDisplay throws before the MIDlet is registered; null lets the callers keep
            // polling.
            return Display.getDisplay(GambleMIDlet9.instance).getCurrent();
        } catch (RuntimeException notRegisteredYet) {
            return null;
        }
    }

    /** Waits until the current screen is of the given type, and returns it. */
    public static <T> T waitFor(Class<T> type) throws InterruptedException {
        return waitFor(type, null);
    }

    /** Waits until a screen of the given type other than before is current, and returns it. */
    public static <T> T waitFor(Class<T> type, Displayable before) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Displayable shown = current();
            // isShown skips a screen that is set but not yet on screen. before keeps the old page
            // from matching while a new one of the same type loads.
            if (type.isInstance(shown) && shown != before && shown.isShown()) {
                return type.cast(shown);
            }
            Thread.sleep(20);
        }
        fail("no " + type.getSimpleName() + " shown; current is " + current());
        return null;
    }

    /** Waits until a notice with the given text in its message is current. */
    public static WarningScreen waitForNotice(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Displayable shown = current();
            // Matches any part of the message; gives up after 15 seconds.
            if (shown instanceof WarningScreen && ((WarningScreen) shown).message.indexOf(text) >= 0) {
                return (WarningScreen) shown;
            }
            Thread.sleep(20);
        }
        fail("no notice with " + text + "; current is " + current());
        return null;
    }

    /** The next request line the stand-in printed. */
    public static String nextRequest() throws InterruptedException {
        String line = requests.poll(15, TimeUnit.SECONDS);
        assertNotNull("the stand-in saw no request", line);
        return line;
    }

    public static void clearRequests() {
        requests.clear();
    }

    /** Shows the home grid as its controller does and waits for it. */
    public static LotteryMenu home() throws Exception {
        start().getScreens().showHome();
        return waitFor(LotteryMenu.class);
    }

    /** Opens the home grid cell at index (0..8) with the 6 and 5 keys. */
    public static void openCell(LotteryMenu menu, int index) {
        // Steps left with 4 back to cell 0, then right with 6 index times. For example, index 7
        // takes seven presses.
        while (menu.selectedIndex > 0) {
            menu.keyPressed(Canvas.KEY_NUM4);
        }
        for (int i = 0; i < index; i++) {
            menu.keyPressed(Canvas.KEY_NUM6);
        }
        menu.keyPressed(KEY_OPEN);
    }

    /** Lays a list page out as the device's paint would, then moves down until the link is selected. */
    public static void select(ItemListScreen list, String token) {
        // Painted first so the items' selected flags are set; tries at most 40 moves down.
        list.paint(Image.createImage(list.getWidth(), list.getHeight()).getGraphics());
        for (int moves = 0; moves < 40; moves++) {
            for (int i = 0; i < list.items.size(); i++) {
                UserInfo item = (UserInfo) list.items.elementAt(i);
                if (item.selected && token.equals(item.token)) {
                    return;
                }
            }
            list.keyPressed(KEY_DOWN);
            list.paint(Image.createImage(list.getWidth(), list.getHeight()).getGraphics());
        }
        fail("link " + token + " not reached");
    }

    /** Opens the page of a home grid cell and waits until its items are in. */
    public static ItemListScreen openPage(int cell) throws Exception {
        openCell(home(), cell);
        return waitFor(ItemListScreen.class);
    }
}
