/*
 * Checks the first screen after start: the home grid holds this very MIDlet, a title icon, nine
 * non-null icons and three commands, and its back command is of BACK type.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.renteria.portal.immcclient.GambleMIDlet9;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GambleMIDlet9Test {

    @Test
    public void startsOnTheHomeGridWithNineIconsAndItsSoftKeys() throws Exception {
        // Phone.start returns the same MIDlet on every call in one JVM, so this holds even when
        // other tests started it first.
        GambleMIDlet9 midlet = Phone.start();
        LotteryMenu menu = Phone.waitFor(LotteryMenu.class);
        assertSame(midlet, menu.game);
        assertNotNull(menu.titleIcon);
        assertEquals(9, menu.icons.size());
        for (int i = 0; i < 9; i++) {
            assertNotNull("icon " + i, (Image) menu.icons.elementAt(i));
        }
        assertEquals(3, menu.commands.size());
        assertEquals(Command.BACK, menu.backCommand.getCommandType());
    }
}
