/*
 * Checks that quitting from home ends the MIDlet: the right soft key shows the farewell notice,
 * its left soft key fires exit, and the loop polls every 20 ms for up to 15 seconds until
 * MicroEmulator no longer has a context for it.
 */
package unnamed;

import com.renteria.portal.immcclient.GambleMIDlet9;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** In a JVM of its own: the MIDlet does not come back. */
public class ExitTest {

    @Test
    public void exitThenExitDestroysTheMidlet() throws Exception {
        GambleMIDlet9 midlet = Phone.start();
        Phone.home().keyPressed(Phone.RIGHT_SOFT);
        Phone.waitForNotice("感谢").keyPressed(Phone.LEFT_SOFT);
        long end = System.currentTimeMillis() + 15000;
        while (MIDletBridge.getMIDletContext(midlet) != null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet is still running");
            }
            Thread.sleep(20);
        }
    }
}
