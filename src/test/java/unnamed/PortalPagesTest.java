/*
 * Walks the portal pages served by the local content server: home grid cells, list links,
 * command_openurl entries, action replies, unknown paths, empty pages, network failures and
 * pausing. Each test begins on the home grid with the request log cleared, so nextRequest reports
 * the request the test caused. Tests that point the HTTP proxy at another port restore the
 * server's port in finally, since every later test in the JVM shares that setting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renteria.portal.immcclient.GambleMIDlet9;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;

public class PortalPagesTest {

    private GambleMIDlet9 midlet;
    /** Kept open for the whole run: closing it would end the cancelled request with an error. */
    private static ServerSocket silent;

    @Before
    public void startOnHome() throws Exception {
        midlet = Phone.start();
        Phone.home();
        Phone.clearRequests();
    }

    private static boolean hasItem(ItemListScreen list, String name, String token) {
        for (int i = 0; i < list.items.size(); i++) {
            UserInfo item = (UserInfo) list.items.elementAt(i);
            // A null token matches only an item without a token, so plain text lines can be asked
            // for by name alone.
            if (name.equals(item.name) && (token == null ? item.token == null : token.equals(item.token))) {
                return true;
            }
        }
        return false;
    }

    /** Moves to the link and opens it with the 5 key. */
    private static void activate(ItemListScreen list, String token) {
        Phone.select(list, token);
        list.keyPressed(Phone.KEY_OPEN);
    }

    private static ItemListScreen openLink(ItemListScreen list, String token) throws Exception {
        activate(list, token);
        // Passing the old list makes the wait skip it and return only the newly loaded page.
        return Phone.waitFor(ItemListScreen.class, list);
    }

    @Test
    public void aDrawResultsCellOpensItsPage() throws Exception {
        Phone.openCell(Phone.home(), 0);
        ItemListScreen list = Phone.waitFor(ItemListScreen.class);
        String request = Phone.nextRequest();
        assertTrue(request, request.startsWith("POST n_kjhdetail.do?catId=11 host=game-server.example online-host=- "));
        // Only the app numbers and version among the header fields are fixed, so just those are
        // checked.
        assertTrue(request, request.contains(" app=140 9 108 version=1 "));
        assertTrue(hasItem(list, "红球：03 08 14 21 27 31 蓝球：09", null));
        assertTrue(hasItem(list, "福彩3D开奖", "n_kjhdetail.do?catId=1"));
        assertTrue(hasItem(list, "------------", null));
        assertTrue(hasItem(list, "银联助力好运彩手机投注", "command_openurl?index.do"));
        assertTrue(hasItem(list, "双色球中二等奖|合买火爆", "command_openurl?ssq.do"));
        assertFalse(hasItem(list, "servertime", "1796889600000"));
        // The list's back command is the controller's shared home command, which commandAction
        // sends home.
        assertSame(MainController.homeCommand, list.backCommand);
    }

    @Test
    public void theProvincePopupOpensTheChosenProvince() throws Exception {
        Phone.openCell(Phone.home(), 8);
        PopupMenu popup = Phone.waitFor(PopupMenu.class);
        // Cell 8 opens a province popup; one step down picks the second row, which requests
        // fujian.
        popup.keyPressed(Phone.KEY_DOWN);
        popup.keyPressed(Phone.KEY_OPEN);
        ItemListScreen list = Phone.waitFor(ItemListScreen.class);
        assertTrue(Phone.nextRequest().startsWith("POST n_provincecat.do?p=fujian "));
        assertTrue(hasItem(list, "福建31选7 第2026143期：05 09 13 18 22 27 30", null));
    }

    @Test
    public void aLinkOnAListPageOpensTheNextPage() throws Exception {
        ItemListScreen first = Phone.openPage(0);
        Phone.clearRequests();
        ItemListScreen next = openLink(first, "n_kjhdetail.do?catId=1");
        assertTrue(Phone.nextRequest().startsWith("POST n_kjhdetail.do?catId=1 "));
        assertTrue(hasItem(next, "开奖号码：5 2 8", null));
        // The right soft key on a list page leads straight back home.
        next.keyPressed(Phone.RIGHT_SOFT);
        Phone.waitFor(LotteryMenu.class);
    }

    @Test
    public void aCommandOpenurlEntryOpensItsPage() throws Exception {
        ItemListScreen first = Phone.openPage(2);
        Phone.clearRequests();
        ItemListScreen next = openLink(first, "command_openurl?ssq.do");
        assertTrue(Phone.nextRequest().startsWith("POST ssq.do "));
        assertTrue(hasItem(next, "参与合买", "n_subscribe.do?catId=11"));
    }

    @Test
    public void aPathTheServerDoesNotKnowShowsItsTextThenHome() throws Exception {
        ItemListScreen list = Phone.openPage(0);
        activate(list, "n_kjhhistory.do?catId=11");
        // The server answers result code 1 with its text, which the client shows as a notice whose
        // 确定 goes home.
        WarningScreen notice = Phone.waitForNotice("页面不存在");
        notice.keyPressed(Phone.LEFT_SOFT);
        Phone.waitFor(LotteryMenu.class);
    }

    @Test
    public void anActionShowsDoneOverTheSameList() throws Exception {
        ItemListScreen list = Phone.openPage(0);
        Phone.clearRequests();
        activate(list, "n_subscribe.do?catId=11");
        WarningScreen notice = Phone.waitForNotice("操作成功");
        assertTrue(Phone.nextRequest().startsWith("POST n_subscribe.do?catId=11 "));
        notice.keyPressed(Phone.LEFT_SOFT);
        // The notice was given this list as its target, so 确定 returns to the same instance, not a
        // reloaded one.
        assertSame(list, Phone.waitFor(ItemListScreen.class));
    }

    @Test
    public void noReplyShowsTheNetworkErrorNotice() throws Exception {
        // Binding then closing a socket yields a port nothing listens on, so the connection is
        // refused and no reply arrives.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Phone.useProxyPort(closed.getLocalPort());
        try {
            Phone.openCell(Phone.home(), 1);
            Phone.waitForNotice("网络连接错误");
        } finally {
            Phone.useProxyPort(Phone.serverPort);
        }
    }

    @Test
    public void aPageWithNoItemsShowsTheFixedEntries() throws Exception {
        ItemListScreen first = Phone.openPage(2);
        ItemListScreen empty = openLink(first, "n_kjhhistory.do?catId=13");
        // A page with no items of its own still lists three entries, among them the betting link.
        assertEquals(3, empty.items.size());
        assertTrue(hasItem(empty, "双色球中二等奖|合买火爆", "command_openurl?ssq.do"));
    }

    @Test
    public void anUnexpectedReplyThenAServerErrorOnTheRetryShowsTheNetworkErrorNotice() throws Exception {
        // First reply: result code 2, which the client retries; the retry gets status 500.
        final int[] replies = {0};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // replies[0] is read and then incremented, so the 0 check is true only on the first
            // request.
            if (replies[0]++ == 0) {
                exchange.sendResponseHeaders(200, 4);
                exchange.getResponseBody().write(new byte[] {0, 0, 0, 2});
            } else {
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.start();
        Phone.useProxyPort(server.getAddress().getPort());
        try {
            Phone.openCell(Phone.home(), 4);
            Phone.waitForNotice("网络连接错误").keyPressed(Phone.LEFT_SOFT);
            // 确定 on the error notice returns to the loading screen it was shown over, and that
            // screen's right soft key cancels to home.
            Phone.waitFor(LoadingCanvas.class).keyPressed(Phone.RIGHT_SOFT);
            Phone.waitFor(LotteryMenu.class);
            // Exactly two requests: the first reply and one retry, with no further retry after the
            // 500.
            assertEquals(2, replies[0]);
        } finally {
            Phone.useProxyPort(Phone.serverPort);
            server.stop(0);
        }
    }

    @Test
    public void cellSevenOpensTheBettingPage() throws Exception {
        Phone.openCell(Phone.home(), 7);
        ItemListScreen list = Phone.waitFor(ItemListScreen.class);
        assertTrue(Phone.nextRequest().startsWith("POST index.do "));
        // Cell 7 requests index.do, the same page showPaymentMenu opens; a tel: link appears as an
        // ordinary item token.
        assertTrue(hasItem(list, "开通咨询", "tel:4000000000"));
    }

    @Test
    public void cancelOnTheLoadingScreenReturnsHome() throws Exception {
        // A proxy that takes the connection and never answers keeps the page loading.
        silent = new ServerSocket(0);
        Phone.useProxyPort(silent.getLocalPort());
        try {
            Phone.openCell(Phone.home(), 2);
            LoadingCanvas loading = Phone.waitFor(LoadingCanvas.class);
            // The right soft key on the loading screen cancels the pending page and goes home.
            loading.keyPressed(Phone.RIGHT_SOFT);
            Phone.waitFor(LotteryMenu.class);
        } finally {
            Phone.useProxyPort(Phone.serverPort);
        }
    }

    @Test
    public void pauseThenStartShowsTheSameScreen() throws Exception {
        ItemListScreen list = Phone.openPage(3);
        MainController controller = midlet.getScreens();
        // Pausing and restarting keeps the controller and redisplays the list that was current.
        midlet.pauseApp();
        midlet.startApp();
        assertSame(controller, midlet.getScreens());
        assertSame(list, Phone.waitFor(ItemListScreen.class));
    }
}
