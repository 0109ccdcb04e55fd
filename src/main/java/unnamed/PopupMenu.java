/*
 * Draws a vertical list of text rows over a full-screen background image, with the list's bottom
 * edge fixed at screenHeight and its size growing as addItem is called, plus a two-label bar along
 * the bottom of the screen. Up and down (or 2 and 8) move selectedIndex without wrapping. Fire or
 * 5 reports it to the listener in MODE_LISTENER, or to returnCanvas.fireCommand otherwise, and
 * keys 1, 3 and the soft keys switch the display back to returnCanvas. Callers add items and set
 * mode after construction, since the constructor always starts in MODE_RETURN.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class PopupMenu extends Canvas {
    
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public Vector items;
    public int itemX = 2;
    /**
     * Stays -1 until the first addItem sets it to 0.
     */
    public int selectedIndex = -1;
    public int itemColor = 0x000000;
    public static int padding = 2;
    /**
     * Row height is the font height plus padding above and below; e.g. a 14-pixel font gives 18.
     */
    public static int itemHeight = font.getHeight() + (padding * 2);
    public static int barHeight = font.getHeight() + (padding * 2);
    
    /**
     * Y of the menu's bottom edge, taken from the constructor's startY; rows are laid out upward
     * from it by menuHeight.
     */
    public int screenHeight;
    public int menuWidth;
    public int menuHeight;
    
    public BaseCanvas returnCanvas;
    /**
     * Selects how fire is reported; MODE_LISTENER and MODE_RETURN are plain static ints compared
     * by value.
     */
    public int mode;
    public static int MODE_LISTENER = 1;
    public static int MODE_RETURN = 2;
    
    public Image background;
    
    public MIDlet midlet;
    
    public ActivationCallback listener;
    
    /**
     * Width and height are starting sizes that addItem enlarges; startX is not stored.
     */
    public PopupMenu(MIDlet midlet, int startX, int startY, int width, int height, BaseCanvas returnCanvas, Image bgImage, ActivationCallback listener) {        
        mode = MODE_RETURN;
        this.midlet = midlet;
        this.screenHeight = startY;
        this.menuWidth = width;
        this.menuHeight = height;
        items = new Vector();
        if (items.size() > 0) {
            selectedIndex = 0;
        }
        
        setFullScreenMode(true);
        
        this.returnCanvas = returnCanvas;
        this.background = bgImage;
        this.listener = listener;
    }
    
    
    public final int addItem(String text, Image icon) {
        Item item = new Item();
        item.text = text;
        items.addElement(item);
        if (items.size() > 0) {
            selectedIndex = 0;
        }
        // Width grows to fit the widest row; e.g. a 60-pixel text with no icon needs 60 + 4 + 6 =
        // 70, and the icon only counts toward width and is not kept.
        int textWidth = (font.stringWidth(text) + (padding * 2));
        int iconWidth = (icon == null) ? 0 : icon.getWidth();
        int w = textWidth + iconWidth + (padding * 3);
        
        if (w > menuWidth) {
            menuWidth = w;
        }
        // Each item adds one row height, raising the top edge screenHeight - menuHeight by that
        // amount.
        menuHeight += itemHeight;
        repaint(0, screenHeight - menuHeight, menuWidth, menuHeight);
        // The returned index is the row number later passed to the listener or to fireCommand.
        return items.size()-1;
    }
    
    
    private static final class Item {
        String text;
        int x, y;
    }
   
    
    public final void setSelectedIndex(int index) {
        // Out-of-range indexes are ignored, leaving the selection unchanged.
        if (index < items.size() && index >= 0) {
            selectedIndex = index;
            repaint(0, screenHeight - menuHeight, menuWidth, menuHeight);
        }
    }
    
    public final void paint(Graphics g) {
        if (background != null) {
            g.drawImage(background, 0, 0,  Graphics.LEFT | Graphics.TOP);
        }
        g.setFont(font);
        g.setColor(0);
        // With screenHeight 300 and six 18-pixel rows, menuHeight is 108 and the box spans y 192
        // to 300.
        g.fillRect(0, screenHeight  - menuHeight, menuWidth, menuHeight);
        g.setColor(0);
        g.fillRect(1, screenHeight  - menuHeight - 1, menuWidth - 2, menuHeight);
        
        int x, y;
        x = itemX;
        y = screenHeight - menuHeight;
        
        for (int i = 0; i < items.size(); i++) {
        
            Item item = (Item) items.elementAt(i);
            g.setColor(itemColor);
        
            // Row positions are recorded on every paint, stepping down by itemHeight from the top
            // of the box.
            item.x = x;
            item.y = y;
            

            if (selectedIndex == i) {
                g.setColor(0xf52c00);
                g.fillRect(item.x, item.y + 1, menuWidth - 3, itemHeight - 2);
            }
            
            g.setColor(0xffffff);
            g.drawString(item.text, item.x + padding, item.y + padding, Graphics.LEFT | Graphics.TOP);
            
            y += itemHeight;
        }
        
        g.setColor(0);
        // The bar spans the full canvas width at its bottom, independent of screenHeight; the
        // second label is right-aligned 2 pixels from the edge.
        g.fillRect(0, getHeight() - barHeight, getWidth(), barHeight);
        g.setColor(0xffffff);
        g.drawString("\u83dc\u5355", padding, getHeight() - barHeight + padding, Graphics.LEFT | Graphics.TOP);
        g.drawString("\u53d6\u6d88", getWidth() - font.stringWidth("\u53d6\u6d88") - 2, 
            getHeight() - barHeight + padding, Graphics.LEFT | Graphics.TOP);
    }
    
    private boolean isDirectionKey(int keyCode) {
        // getGameAction throws IllegalArgumentException for an invalid key code; the catch treats
        // that as not a direction.
        try {
            if (getGameAction(keyCode) == Canvas.UP 
              || getGameAction(keyCode) == Canvas.DOWN 
              || getGameAction(keyCode) == Canvas.LEFT 
              || getGameAction(keyCode) == Canvas.RIGHT) {
                return true;
            }
        } catch (Exception e) { }
        
        return false;
    }
    
    public final void keyPressed(int keyCode) {
        // Left-side and right-side keys both just show returnCanvas again without reporting any
        // row; a directional key with the same code is handled further down instead.
        if ((keyCode == Canvas.KEY_NUM1 || Math.abs(keyCode) == 21 || keyCode == -6) && !isDirectionKey(keyCode)) {
            // back                
            Display.getDisplay(midlet).setCurrent(returnCanvas);   
            return;
        }
        
        if ((keyCode == Canvas.KEY_NUM3 || Math.abs(keyCode) == 22 || keyCode == -7) && !isDirectionKey(keyCode)) {
            // back                
            Display.getDisplay(midlet).setCurrent(returnCanvas);   
            return;
        }
        
        if (keyCode == Canvas.KEY_NUM2 || getGameAction(keyCode) == Canvas.UP) {
            if ((items.size() > 0) && (selectedIndex >= 1)) {
                selectedIndex--;
                repaint(0, screenHeight - menuHeight, menuWidth, menuHeight);
            }    
        } else if (keyCode == Canvas.KEY_NUM8 || getGameAction(keyCode) == Canvas.DOWN) {
            if ((items.size() > 0) && (selectedIndex < items.size() - 1)) {
                selectedIndex++;
                repaint(0, screenHeight - menuHeight, menuWidth, menuHeight);
            }    
        } else if (getGameAction(keyCode) == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            // Fire does not change the display itself; with no items selectedIndex is still -1,
            // and that value is what gets reported.
            if (mode == MODE_LISTENER) {
                if (listener != null) {
                    listener.onItemSelected(selectedIndex);
                }
            } else {
                returnCanvas.fireCommand(selectedIndex);
            }            
        }
    }
}
