/*
 * Shows a full-screen 3x3 grid of nine icons, moves a selection through it with the keypad or the
 * directional keys, and acts on the selected cell when fire or 5 is pressed. Each paint renders
 * the grid into the offscreen image menuIcon, which is later handed to PopupMenu as its backdrop.
 * Cells 0 to 5 and cell 7 go straight to screens reached through game.getScreens(). Cells 6 and 8
 * open a PopupMenu in listener mode whose choice comes back through onItemSelected, which reads
 * selectedIndex to tell the two popups apart. The four soft-key commands are routed through
 * commandAction.
 */
package unnamed;

import com.renteria.portal.immcclient.GambleMIDlet9;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class LotteryMenu extends BaseCanvas implements CommandListener, ActivationCallback {
    
    /**
     * Grid icons in row-major cell order; drawMenu reads exactly indices 0 to 8, so the vector
     * must hold nine images.
     */
    public Vector icons; 
    /**
     * Row-major cell index from 0 to 8, where cell i sits in row i / 3 and column i % 3;
     * onItemSelected also relies on it still naming the cell whose popup is open.
     */
    public int selectedIndex = 0;
    public Command exitCommand;
    public Command infoCommand;
    public Command helpCommand;
    public Command networkCommand;
    public GambleMIDlet9 game;
    
    public LotteryMenu(MIDlet m, Image bg, GambleMIDlet9 gm) {
        // Passes null as the second base-canvas argument and bg as the background image.
        super(m, null, bg);
        
        setFullScreenMode(true);
        icons = new Vector();
        // Insertion order fixes each icon's cell, and therefore the request path or popup that
        // fire opens for it.
        icons.addElement(ImageUtil.loadImage("ssq.png"));
        icons.addElement(ImageUtil.loadImage("3d.png"));
        icons.addElement(ImageUtil.loadImage("qlc.png"));
        icons.addElement(ImageUtil.loadImage("dongfang.png"));
        icons.addElement(ImageUtil.loadImage("dlt.png"));
        icons.addElement(ImageUtil.loadImage("pl3.png"));
        icons.addElement(ImageUtil.loadImage("pl5.png"));
        icons.addElement(ImageUtil.loadImage("qxc.png"));
        icons.addElement(ImageUtil.loadImage("other.png"));
        
        infoCommand = new Command("\u8d44\u8d39\u8bf4\u660e", Command.ITEM, 1);
        helpCommand = new Command("\u8f6f\u4ef6\u5e2e\u52a9", Command.ITEM, 1);
        networkCommand = new Command("\u914d\u7f6e\u7f51\u7edc", Command.ITEM, 1);
        exitCommand = new Command("\u9000\u51fa", Command.BACK, 1);
        this.game = gm;
        // Commands are only attached in showNotify; here the canvas just registers itself to
        // receive them.
        setCommandListener(this);   
        
        // Sizes cached here are read again on every paint, because full-screen mode can change the
        // canvas size.
        width = getWidth();
        height = getHeight();
    }
    
    public final void showNotify() {
        setFullScreenMode(true);
        // Starts from an empty inherited commands vector each time the canvas becomes visible, so
        // the four commands below are added once per showing rather than piling up.
        commands.removeAllElements();
                
        addCommand(infoCommand);
        addCommand(helpCommand);
        addCommand(networkCommand);
        addCommand(exitCommand);
    }
    
    public final void paint(Graphics g) {
        width = getWidth();
        height = getHeight();        
        drawMenu(g);
    }
    
    private void drawMenu(Graphics g) {
        // A fresh offscreen image is built each time and kept in menuIcon, so a popup opened later
        // shows the grid as last drawn behind it.
        menuIcon = Image.createImage(width, height);
        Graphics mg = menuIcon.getGraphics();
        mg.setFont(font);
        mg.setColor(0);
        mg.fillRect(0, 0, width, height);

        // Height left for the grid after the title bar and the soft key bar.
        int menuHeight = height - titleBarHeight - softKeyBarHeight;
        int startY = titleBarHeight;
            
        
        // lay out a 3x3 grid of cells between the title bar and the soft key bar
        Vector rects = new Vector();
        // Integer division; e.g. width 240 and menuHeight 270 give 80 by 90 cells, and any
        // remainder pixels on the right or bottom stay blank.
        int rWidth = width / 3;
        int rHeight = menuHeight / 3;
        int xOffset = 0;
        int yOffset = startY;        
        
        for (int i = 0; i < 9; i++) {
            GridCell rect = new GridCell();
            rect.x = xOffset;
            rect.y = yOffset;
            rect.height = rHeight;
            rect.width = rWidth;
            
            // After every third cell the cursor wraps to the next row: at i = 2 yOffset moves down
            // by rHeight and xOffset returns to 0, so cell 3 starts the second row at x 0.
            if ((i + 1) % 3 == 0) {
                yOffset += rHeight;
                xOffset = 0;
            } else {
                xOffset += rWidth;
            }
            
            rects.addElement(rect);
        }
        
        for (int i = 0; i < 9; i++) {
            GridCell rect = (GridCell) rects.elementAt(i);
            Image icon = (Image) this.icons.elementAt(i);
            Image finalIcon = null;
            // The selected icon is composited onto the icon.png frame at offset (1, 1), in a new
            // image the size of the frame.
            if (i == selectedIndex) {                
                Image bg = ImageUtil.loadImage("icon.png");
                Image temp = Image.createImage(bg.getWidth(), bg.getHeight());
                Graphics t = temp.getGraphics();
                t.drawImage(bg, 0, 0, Graphics.LEFT | Graphics.TOP);
                t.drawImage(icon, 1, 1, Graphics.LEFT | Graphics.TOP);
                finalIcon = temp;
            } else {
                finalIcon = icon;
            }
            
            // Centering uses the plain icon's size, so the composed image's top-left lands where
            // the plain icon would; e.g. an 80-wide cell and a 48-wide icon give offsetX 16.
            int offsetX = (rect.width - icon.getWidth()) / 2;
            int offsetY = (rect.height - icon.getHeight()) / 2;
            mg.drawImage(finalIcon, rect.x + offsetX, rect.y + offsetY, Graphics.LEFT | Graphics.TOP);
        
        }
        
        // The base canvas draws onto the offscreen image after the grid, so its output lies on
        // top; only then is the finished image copied to the screen with a single drawImage.
        super.paint(mg);
        g.drawImage(menuIcon, 0, 0, Graphics.LEFT | Graphics.TOP);  
    }
    
    /**
     * Moves selectedIndex or dispatches, then always repaints. Left and right step linearly
     * through 0 to 8 and stop at the ends, so left from cell 3 lands on cell 2 at the end of the
     * row above. Up and down move by 3 and are ignored in the top or bottom row; e.g. up from 4
     * goes to 1, while up from 1 does nothing.
     */
    public final void keyPressed(int keyCode) {
        // soft keys go to the base canvas unless they map to a direction
        if ((keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3 || 
            Math.abs(keyCode) == 21 || Math.abs(keyCode) == 22 ||
            keyCode == -6 || keyCode == -7) && !isNavigationKey(keyCode)) {
            super.keyPressed(keyCode);
        } else if (keyCode == Canvas.KEY_NUM4 || getGameAction(keyCode) == Canvas.LEFT) {
            if (selectedIndex != 0) {
                selectedIndex--;
            }
        } else if (keyCode == Canvas.KEY_NUM6 || getGameAction(keyCode) == Canvas.RIGHT) {
            if (selectedIndex != 8) {
                selectedIndex++;
            }
        } else if  (keyCode == Canvas.KEY_NUM2 || getGameAction(keyCode) == Canvas.UP) {
            if (selectedIndex != 0 && selectedIndex != 1 && selectedIndex != 2) {
                selectedIndex -= 3;
            }
        } else if  (keyCode == Canvas.KEY_NUM8 || getGameAction(keyCode) == Canvas.DOWN) {
            if (selectedIndex != 6 && selectedIndex != 7 && selectedIndex != 8) {
                selectedIndex += 3;
            }
        } else if (getGameAction(keyCode) == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            // Cells 0 to 5 each pass their own relative request path, differing only in catId, to
            // checkActivation; nothing else happens here.
            if (selectedIndex == 0) {
                game.getScreens().checkActivation("n_kjhdetail.do?catId=11");
            } else if (selectedIndex == 1) {
                game.getScreens().checkActivation("n_kjhdetail.do?catId=1");
            } else if (selectedIndex == 2) {
                game.getScreens().checkActivation("n_kjhdetail.do?catId=13");
            } else if (selectedIndex == 3) {
                game.getScreens().checkActivation("n_kjhdetail.do?catId=15");
            } else if (selectedIndex == 4) {
                game.getScreens().checkActivation("n_kjhdetail.do?catId=1007");
            } else if (selectedIndex == 5) {
                game.getScreens().checkActivation("n_kjhdetail.do?catId=1005");
            } else if (selectedIndex == 6) {
                // Opens a popup whose bottom edge sits at the top of the soft key bar and whose
                // size starts at zero and grows with each addItem; menuIcon is its backdrop and
                // this canvas is both its return target and its listener.
                PopupMenu menu = new PopupMenu(midlet, 0, getHeight() - BaseCanvas.softKeyBarHeight, 
                    0, 0, this, menuIcon, this);
                // The constructor sets MODE_RETURN, so listener mode must be set here for fire to
                // reach onItemSelected instead of fireCommand.
                menu.mode = PopupMenu.MODE_LISTENER;
                menu.addItem("3D\u7cbe\u900910\u6ce8\u53ca\u6761\u4ef6", null);
                menu.addItem("3D\u7ec4\u9009\u590d\u5f0f6\u7801\u538b\u7f29", null);
                menu.addItem("3D\u76f4\u9009\u590d\u5f0f54321\u7801", null);
                menu.addItem("\u53cc\u8272\u7403\u7ea2\u6295\u6ce8\u653b\u7565", null);
                menu.addItem("\u53cc\u8272\u7403\u7ea2\u7cbe\u9009\u51b3\u6740", null);
                menu.addItem("\u53cc\u8272\u7403\u84dd\u9636\u68af\u7f29\u6c34", null);
                // The six items line up by index with the six branches of onItemSelected for cell
                // 6.
                Display.getDisplay(midlet).setCurrent(menu);  
            } else if (selectedIndex == 7) {
                game.getScreens().showPaymentMenu();
            } else if (selectedIndex == 8) {
                // Same setup as cell 6, with six items matching the cell 8 branches of
                // onItemSelected.
                PopupMenu menu = new PopupMenu(midlet, 0, getHeight() - BaseCanvas.softKeyBarHeight, 
                    0, 0, this, menuIcon, this);
                menu.mode = PopupMenu.MODE_LISTENER;
                menu.addItem("\u4e0a\u6d77\u5f69\u79cd", null);
                menu.addItem("\u798f\u5efa\u5f69\u79cd", null);
                menu.addItem("\u5e7f\u4e1c\u5f69\u79cd", null);
                menu.addItem("\u6c5f\u82cf\u5f69\u79cd", null);
                menu.addItem("\u6d59\u6c5f\u5f69\u79cd", null);
                menu.addItem("\u66f4\u591a\u5f69\u79cd", null);
                Display.getDisplay(midlet).setCurrent(menu);
            }
        }
        // Repaints after every key, including keys that changed nothing.
        repaint();
    }
    
    /**
     * Each of the four commands maps to one screen call; the back-type exitCommand opens the
     * announcement screen rather than ending the MIDlet here.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == networkCommand) {
            game.getScreens().showNetworkSetup();          
        } else if (c == exitCommand) {
            game.getScreens().openAnnouncement();
        } else if (c == infoCommand) {
            game.getScreens().showAboutMenu();
        } else if (c == helpCommand) {
            game.getScreens().showHelpMenu();
        }
    }

    /**
     * Called by the popup with the chosen row; selectedIndex still names the grid cell that opened
     * it, since the grid receives no keys while the popup is current. Unmatched indexes, including
     * the -1 an empty popup reports, do nothing.
     */
    public final void onItemSelected(int index) {
        if (selectedIndex == 8) {
            // Rows 0 to 5 of the cell 8 popup map to fixed request paths, five with a p parameter
            // and the last without one.
            if (index == 0) {
                game.getScreens().checkActivation("n_provincecat.do?p=shanghai");
            } else if (index == 1) {
                game.getScreens().checkActivation("n_provincecat.do?p=fujian");
            } else if (index == 2) {
                game.getScreens().checkActivation("n_provincecat.do?p=guangdong");
            } else if (index == 3) {
                game.getScreens().checkActivation("n_provincecat.do?p=jiangshu");
            } else if (index == 4) {
                game.getScreens().checkActivation("n_provincecat.do?p=zhejiang"); 
            } else if (index == 5) {
                game.getScreens().checkActivation("n_morecat.do");
            }
        } else if (selectedIndex == 6) {
            // Builds the third showSmsConfirm argument as separator, a three-digit code,
            // afterSeparator and cost; with shortCode as set here the equals check fails,
            // afterSeparator stays "#", and row 0 yields "#103#1125".
            String separator = "#";
            String shortCode = "121141001630230";
            String afterSeparator = "#";
            if (shortCode.equals("106653668")) {
                afterSeparator = "_";
            }
            String cost = "1125";
            // Rows 0 to 2 use codes 103 to 105 and rows 3 to 5 use 202 to 204, each with its own
            // title text and the same shortCode.
            if (index == 0) {
                game.getScreens().showSmsConfirm("\u3010\u514d\u8d39\u3011\u70b9\u64ad[\u535a\u5f69\u5bfc\u5e08]3D\u7cbe\u900910\u6ce8\u53ca\u7cbe\u51c6\u6761\u4ef6\u63a8\u8350", 
                    shortCode,
                    separator + "103" + afterSeparator + cost);
            } else if (index == 1) {
                game.getScreens().showSmsConfirm("\u3010\u514d\u8d39\u3011\u70b9\u64ad[\u535a\u5f69\u5bfc\u5e08]3D\u7ec4\u9009\u590d\u5f0f6\u7801\u538b\u7f29\u53ca\u72ec\u80c6\u9884\u6d4b", 
                    shortCode,
                    separator + "104" + afterSeparator + cost);
            } else if (index == 2) {
                game.getScreens().showSmsConfirm("\u3010\u514d\u8d39\u3011\u70b9\u64ad[\u9648\u4e00\u5200]3D\u76f4\u9009\u590d\u5f0f54321\u7801\u538b\u7f29", 
                    shortCode,
                    separator + "105" + afterSeparator + cost);
            } else if (index == 3) {
                game.getScreens().showSmsConfirm("\u3010\u514d\u8d39\u3011\u70b9\u64ad[\u6d41\u661f\u96e8]\u53cc\u8272\u7403\u7ea2\u6295\u6ce8\u653b\u7565", 
                    shortCode,
                    separator + "202" + afterSeparator + cost); 
            } else if (index == 4) {
                game.getScreens().showSmsConfirm("\u3010\u514d\u8d39\u3011\u70b9\u64ad[\u6d41\u661f\u96e8]\u53cc\u8272\u7403\u7ea2\u7cbe\u9009\u51b3\u6740", 
                    shortCode,
                    separator + "203" + afterSeparator + cost);
            } else if (index == 5) {
                game.getScreens().showSmsConfirm("\u3010\u514d\u8d39\u3011\u70b9\u64ad[\u98de\u96e8]\u53cc\u8272\u7403\u84dd\u9636\u68af\u7f29\u6c34", 
                    shortCode,
                    separator + "204" + afterSeparator + cost);
            }       
        }
    }
    
}
