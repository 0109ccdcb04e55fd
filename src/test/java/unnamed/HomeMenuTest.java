/*
 * Drives the home menu opened by the left soft key, whose rows 0, 1 and 2 lead to the tariff
 * notice, the help notice and the access-point setup, and checks where each leads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class HomeMenuTest {

    private LotteryMenu menu;

    @Before
    public void startOnHome() throws Exception {
        Phone.start();
        menu = Phone.home();
        // Cleared so nextRequest returns only requests this test caused.
        Phone.clearRequests();
    }

    /** Opens the home menu with the left soft key and picks its row. */
    private void chooseFromMenu(int row) throws Exception {
        menu.keyPressed(Phone.LEFT_SOFT);
        PopupMenu popup = Phone.waitFor(PopupMenu.class);
        // Each 8-key press moves one row down from the first.
        for (int i = 0; i < row; i++) {
            popup.keyPressed(Phone.KEY_DOWN);
        }
        popup.keyPressed(Phone.KEY_OPEN);
    }

    @Test
    public void tariffAndHelpShowTheirNoticesThenHome() throws Exception {
        chooseFromMenu(0);
        Phone.waitForNotice("GPRS").keyPressed(Phone.LEFT_SOFT);
        Phone.waitFor(LotteryMenu.class);
        chooseFromMenu(1);
        Phone.waitForNotice("左软键为菜单").keyPressed(Phone.LEFT_SOFT);
        Phone.waitFor(LotteryMenu.class);
    }

    @Test
    public void aNoticeGivenLongerTextGrowsToFitIt() throws Exception {
        chooseFromMenu(0);
        WarningScreen notice = Phone.waitForNotice("GPRS");
        notice.setMessage("1\n2\n3\n4\n5\n6\n7\n8\n9\n10");
        // Ten lines must fit, so the panel is at least ten font heights tall.
        assertTrue(notice.panelHeight >= 10 * BaseCanvas.font.getHeight());
        notice.keyPressed(Phone.LEFT_SOFT);
        Phone.waitFor(LotteryMenu.class);
    }

    private void chooseAccessPoint(int row) throws Exception {
        chooseFromMenu(2);
        WarningScreen setup = Phone.waitForNotice("接入点");
        // The left soft key on the setup notice opens its commands as a popup list, where row 0
        // picks CMWAP and row 1 CMNET.
        setup.keyPressed(Phone.LEFT_SOFT);
        PopupMenu points = Phone.waitFor(PopupMenu.class);
        for (int i = 0; i < row; i++) {
            points.keyPressed(Phone.KEY_DOWN);
        }
        points.keyPressed(Phone.KEY_OPEN);
        Phone.waitForNotice("已设置").keyPressed(Phone.LEFT_SOFT);
        // Opening cell 0 makes one page request, so the caller can read which host the chosen mode
        // used.
        Phone.openCell(Phone.waitFor(LotteryMenu.class), 0);
        Phone.waitFor(ItemListScreen.class);
    }

    @Test
    public void cmwapGoesThroughTheGatewayAndCmnetStraightToTheHost() throws Exception {
        chooseAccessPoint(0);
        String request = Phone.nextRequest();
        // CMWAP addresses the gateway and names the server in X-Online-Host; CMNET below addresses
        // the server directly with no such header.
        assertTrue(request, request.startsWith("POST n_kjhdetail.do?catId=11 host=10.0.0.172 online-host=game-server.example "));
        assertEquals(1, LoginStore.getInstance().connectionMode);

        Phone.home();
        // Cleared again so the CMNET check doesn't read a request left from the CMWAP round.
        Phone.clearRequests();
        chooseAccessPoint(1);
        request = Phone.nextRequest();
        assertTrue(request, request.startsWith("POST n_kjhdetail.do?catId=11 host=game-server.example online-host=- "));
        assertEquals(2, LoginStore.getInstance().connectionMode);
    }
}
