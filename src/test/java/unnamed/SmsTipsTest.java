/*
 * Checks the SMS tip flow from home cell 6: the first popup row leads to a confirm notice with the
 * short code and per-message fee, FIRE on it makes exactly one sms: request to the device, and the
 * back key returns home with none. Device requests are caught from MicroEmulator's log by keeping
 * every logged message that contains sms:.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

public class SmsTipsTest {

    /** What MicroEmulator, as the device, was asked to handle. */
    private static final Vector deviceRequests = new Vector();

    static {
        // Registered once when the class loads; start() empties the list before each test so
        // counts stay per test.
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                String message = event.getMessage();
                if (message != null && message.indexOf("sms:") >= 0) {
                    deviceRequests.addElement(message);
                }
            }
        });
    }

    private WarningScreen confirmFirstTip() throws Exception {
        Phone.openCell(Phone.home(), 6);
        Phone.waitFor(PopupMenu.class).keyPressed(Phone.KEY_OPEN);
        return Phone.waitForNotice("元/条");
    }

    @Before
    public void start() throws Exception {
        Phone.start();
        deviceRequests.removeAllElements();
    }

    @Test
    public void fireOnTheConfirmSendsTheTipRequest() throws Exception {
        WarningScreen confirm = confirmFirstTip();
        confirm.keyPressed(confirm.getKeyCode(Canvas.FIRE));
        Phone.waitForNotice("已发送");
        long end = System.currentTimeMillis() + 5000;
        // The log line can arrive after the sent notice, so the check waits up to 5 seconds for
        // it.
        while (deviceRequests.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1, deviceRequests.size());
        assertTrue((String) deviceRequests.firstElement(), ((String) deviceRequests.firstElement()).endsWith("sms:121141001630230?body=#103#1125"));
    }

    @Test
    public void backOnTheConfirmReturnsHomeAndSendsNothing() throws Exception {
        confirmFirstTip().keyPressed(Phone.RIGHT_SOFT);
        Phone.waitFor(LotteryMenu.class);
        // Gives a late request time to be logged before asserting that none came.
        Thread.sleep(300);
        assertTrue(deviceRequests.isEmpty());
    }
}
