/*
 * Drives the app's screens from one shared controller: it builds the home grid once and reuses it,
 * opens portal pages as new list screens, and shows notices, the access-point choice, the farewell
 * screen and the SMS confirm. Each of these screens, and each list screen passed to bindScreen,
 * reports its commands to commandAction, which tells them apart by object identity and sends
 * anything unmatched home. Two fields link calls: noticeTargets maps a notice to the screen its 确定
 * returns to, and smsUrl must be set by showSmsConfirm before the send command reads it.
 */
package unnamed;

import com.renteria.portal.immcclient.GambleMIDlet9;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

/**
 * Screen controller: builds the home grid once, opens portal pages, shows notices and the home
 * menu's screens, and is the command listener of every list page and notice.
 */
public final class MainController implements CommandListener {

    /**
     * Shared as one static instance that list screens use as their back command; commandAction has
     * no branch for it, so it falls through to home.
     */
    public static Command homeCommand = new Command("首页", Command.BACK, 1);

    public MIDlet midlet;
    public GambleMIDlet9 gambleApp;
    /**
     * Pages opened through checkActivation; sent as the state field of every request.
     */
    public int counter = 0;

    /**
     * Created on the first showHome and kept, so every later return home shows the same grid.
     */
    private LotteryMenu home;
    /**
     * Holds paths from pushHistory; bindScreen with clearHistory set empties it.
     */
    private Vector history = new Vector();
    /**
     * Where each notice's 确定 leads; a notice without an entry leads home.
     */
    private Hashtable noticeTargets = new Hashtable();
    /**
     * Set by showSmsConfirm and read when its send command fires; a later confirm overwrites it.
     */
    private String smsUrl;

    /**
     * commandAction matches these by reference, so a screen reaches the intended branch only if it
     * carries these exact objects.
     */
    private Command okCommand = new Command("确定", Command.OK, 1);
    private Command backCommand = new Command("返回", Command.BACK, 1);
    private Command exitCommand = new Command("退出", Command.EXIT, 1);
    private Command sendCommand = new Command("发送", Command.OK, 1);
    private Command cmwapCommand = new Command("CMWAP", Command.ITEM, 1);
    private Command cmnetCommand = new Command("CMNET", Command.ITEM, 1);

    public MainController(MIDlet midlet, GambleMIDlet9 gambleApp) {
        this.midlet = midlet;
        this.gambleApp = gambleApp;
        try {
            // If the record store can't be read, the exception is dropped and the client keeps
            // whatever mode it already had.
            gambleApp.getApiClient().setConnectionMode(LoginStore.getInstance().connectionMode);
        } catch (RecordStoreException e) {
        }
    }

    public final void showHome() {
        if (home == null) {
            home = new LotteryMenu(midlet, ImageUtil.loadImage("titlelogo.png"), gambleApp);
        }
        Display.getDisplay(midlet).setCurrent(home);
    }

    public final void showNotice(String message, Displayable next) {
        WarningScreen screen = new WarningScreen(midlet, message);
        screen.addCommand(okCommand);
        screen.setCommandListener(this);
        // A null next is not stored, so the notice's 确定 finds no entry and goes home.
        if (next != null) {
            noticeTargets.put(screen, next);
        }
        Display.getDisplay(midlet).setCurrent(screen);
    }

    /**
     * Opens a portal page from home: the loading screen shows until the list replaces it.
     */
    public final void checkActivation(String path) {
        ItemListScreen screen = new ItemListScreen(midlet, this, this, gambleApp, -1, true);
        screen.loadUrl(path);
        counter++;
    }

    public final void bindScreen(ItemListScreen screen, boolean clearHistory) {
        screen.setCommandListener(this);
        if (clearHistory) {
            history.removeAllElements();
        }
    }

    public final void pushHistory(String path) {
        history.addElement(path);
    }

    public final void handleMenuItem(UserInfo item) {
        String openUrl = "command_openurl?";
        // Only tokens with the prefix are acted on; for example "command_openurl?ssq.do" opens
        // "ssq.do", while any other token is ignored here.
        if (item.token.startsWith(openUrl)) {
            checkActivation(item.token.substring(openUrl.length()));
        }
    }

    public final void showPaymentMenu() {
        checkActivation("index.do");
    }

    public final void showAboutMenu() {
        showNotice("资费说明：本软件免费下载使用，不收取信息费；浏览时产生的GPRS流量费由运营商按标准收取。", null);
    }

    public final void showHelpMenu() {
        showNotice("软件帮助：\n2/4/6/8键或方向键移动，5键或确定键打开；\n左软键为菜单，右软键返回或退出。", null);
    }

    public final void showNetworkSetup() {
        WarningScreen screen = new WarningScreen(midlet, "请选择接入点：\nCMWAP（经网关）\nCMNET（直接连接）");
        screen.addCommand(cmwapCommand);
        screen.addCommand(cmnetCommand);
        screen.addCommand(backCommand);
        screen.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(screen);
    }

    public final void openAnnouncement() {
        WarningScreen screen = new WarningScreen(midlet, "感谢您的使用，欢迎再次光临！");
        screen.addCommand(exitCommand);
        screen.addCommand(backCommand);
        screen.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(screen);
    }

    public final void showSmsConfirm(String title, String shortCode, String body) {
        smsUrl = "sms:" + shortCode + "?body=" + body;
        WarningScreen screen = new WarningScreen(midlet, title + "\n发送至" + shortCode + "，通信费0.1元/条");
        screen.addCommand(sendCommand);
        screen.addCommand(backCommand);
        screen.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(screen);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // Removing the entry both finds the target and stops the map from holding on to
            // notices already answered.
            Displayable next = (Displayable) noticeTargets.remove(d);
            if (next == null) {
                showHome();
            } else {
                Display.getDisplay(midlet).setCurrent(next);
            }
        } else if (c == cmwapCommand) {
            setNetworkMode(1, "CMWAP");
        } else if (c == cmnetCommand) {
            setNetworkMode(2, "CMNET");
        } else if (c == sendCommand) {
            try {
                // If the platform can't handle the sms: URL it throws ConnectionNotFoundException,
                // and a failure notice is shown instead.
                gambleApp.platformRequest(smsUrl);
                showNotice("短信已发送", null);
            } catch (ConnectionNotFoundException e) {
                showNotice("发送失败", null);
            }
        } else if (c == exitCommand) {
            gambleApp.quit();
        } else {
            // Back, the shared home command and any other unmatched command all return to the home
            // grid.
            showHome();
        }
    }

    /**
     * Mode 1 goes through the CMWAP gateway, mode 2 straight to the host; the mode is saved so
     * the next start applies it.
     */
    private void setNetworkMode(int mode, String name) {
        // Applied to the live client first, so the next request already uses it; a failed save is
        // ignored and the confirming notice still shows.
        gambleApp.getApiClient().setConnectionMode(mode);
        try {
            LoginStore.getInstance().setConnectionMode(mode);
        } catch (RecordStoreException e) {
        }
        showNotice("接入点已设置为" + name, null);
    }
}
