/*
 * Full-screen canvas base that draws its own title and soft-key bars and handles commands itself.
 * addCommand keeps ordinary commands in a list and holds one BACK command apart. keyPressed maps
 * key 1 (or codes ±21 and -6) to the list: it fires a lone command or opens a PopupMenu of all
 * labels. It maps key 3 (or ±22 and -7) to the back command. Either key pressed while a PopupMenu
 * is current just returns to this canvas. paint labels the bottom bar with the list command on the
 * left and the back command on the right.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class BaseCanvas extends Canvas
{
  public int titleColor = 0;

  public int height;

  public int width;

  public MIDlet midlet;

  public Vector commands;

  public Image menuIcon;

  public Image titleIcon;

  public Command backCommand;

  public String title;

  public CommandListener commandListener;

  public static int padding = 2;

  /**
   * Stays 0 without a title icon; otherwise it is the icon height plus 2 * padding.
   */
  public int titleBarHeight;

  public int offsetX;

  public int offsetY;

  public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  /**
   * Font height plus 2 pixels of padding above and below.
   */
  public static int barHeight = font.getHeight() + padding * 2;

  private String subtitle;

  public static Font softKeyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  public static int softKeyBarHeight = softKeyFont.getHeight() + padding * 
      2;

  public BaseCanvas(MIDlet midlet, String title, Image titleIcon)
  {
    setFullScreenMode(true);
    this.titleBarHeight = 0;
    this.midlet = midlet;
    this.title = title;
    this.titleIcon = titleIcon; //标题的图片
    if (titleIcon != null) {
      this.titleBarHeight = (titleIcon.getHeight() + padding * 2);
    }
    this.commands = new Vector();

    this.width = getWidth();
    this.height = getHeight();

  }

  public final boolean isNavigationKey(int keyCode)
  {
    try
    {
      // getGameAction throws on codes the device does not map, so such keys count as
      // non-navigation.
      return ((getGameAction(keyCode) == Canvas.UP) || (getGameAction(keyCode) == Canvas.DOWN) || (getGameAction(keyCode) == Canvas.LEFT || (getGameAction(keyCode) == Canvas.RIGHT)));
    }
    catch (Exception localException) {
    }
    return false;
  }

  /**
   * Duplicates are dropped by identity or by equal label; a BACK-type command is kept
   * apart as the right soft key instead of joining the list.
   */
  public void addCommand(Command paramCommand)
  {
    if (paramCommand == null) {
      return;
    }
    for (int i = 0; i < this.commands.size(); i++) {
      Command command = (Command)this.commands.elementAt(i);
      if (paramCommand == command) {
        return;
      }
      // Labels are compared, so of two distinct commands with the same label only the first is
      // kept.
      if (paramCommand.getLabel().equals(command.getLabel())) {
        return;
      }
    }
    if (paramCommand.getCommandType() == Command.BACK)
      this.backCommand = paramCommand;
    else
      this.commands.addElement(paramCommand);
  }

  /**
   * Only the list is searched, so a command held as backCommand stays in place.
   */
  public void removeCommand(Command paramCommand) {
    if (paramCommand == null) {
      return;
    }
    this.commands.removeElement(paramCommand);
  }

  public void setCommandListener(CommandListener paramCommandListener) {
    this.commandListener = paramCommandListener;
  }

  /**
   * The index must lie within the list and a listener must be set; a null or empty list does
   * nothing.
   */
  public final void fireCommand(int index) {
    if ((this.commands == null) || (this.commands.size() == 0)) {
      return;
    }
    Command command = (Command)this.commands.elementAt(index);
    this.commandListener.commandAction(command, this);
  }

  public void keyPressed(int keyCode)
  {
    if (!isShown()) {
      return;
    }
    if ((keyCode == Canvas.KEY_NUM1) || (Math.abs(keyCode) == 21) || (keyCode == -6)) {
      Display localDisplay = Display.getDisplay(this.midlet);
      if ((localDisplay.getCurrent() instanceof PopupMenu)) {
        Display.getDisplay(this.midlet).setCurrent(this);
        return;
      }
      // With two or more commands, a popup anchored at the top of the soft-key bar lists them.
      if (this.commands.size() > 1) {
        PopupMenu localPopupMenu = new PopupMenu(this.midlet, 
          0, 
          getHeight() - softKeyBarHeight, 
          0, 
          0, 
          this, 
          this.menuIcon, null);
        // Items are added in list order, so popup position i matches the index fireCommand takes.
        for (int i = 0; i < this.commands.size(); i++) {
          localPopupMenu.addItem(((Command)this.commands.elementAt(i)).
              getLabel(), null);
        }
        Display.getDisplay(this.midlet).setCurrent(localPopupMenu);
        return;
      }
      // A single command fires straight away, with no popup.
      if (this.commands.size() > 0) {
        Command localCommand = (Command)this.commands.elementAt(0);
        this.commandListener.commandAction(localCommand, this);
      }

    }
    else if ((keyCode == Canvas.KEY_NUM3) || (Math.abs(keyCode) == 22) || (keyCode == -7)) {
      System.out.println("key code 2=" + keyCode + " back command=" + 
        this.backCommand + " listener=" + this.commandListener);
      Display localDisplay = Display.getDisplay(this.midlet);
      if ((localDisplay.getCurrent() instanceof PopupMenu)) {
        Display.getDisplay(this.midlet).setCurrent(this);
        return;
      }
      // The back key does nothing unless both a listener and a back command exist.
      if ((this.commandListener != null) & (this.backCommand != null)) {
        this.commandListener.commandAction(this.backCommand, this);
      }
    } else {
      super.keyPressed(keyCode);
    }
  }

  public void paint(Graphics g)
  {
    // Height is re-read on each paint, while width keeps the value captured in the constructor.
    this.height = getHeight();
    g.translate(offsetX, offsetY);
    g.setFont(font);
    //有标题的图片

  if (this.titleIcon != null) {
    // The title bar is drawn only when a title icon exists: a band of titleBarHeight is filled,
    // then the icon is drawn at x 1, centered vertically.
    g.setColor(0xad3333);
    g.fillRect(0, 0, this.width, this.titleBarHeight);
    if ((this.titleIcon == null) && (this.title != null) && 
      (!this.title.equals(""))) {
      g.setColor(this.titleColor);
      g.drawString(this.title == null ? "" : this.title, 
        10 + padding * 2, 
        (this.titleBarHeight - font.getHeight()) / 2, 
        20);
    } else {
      g.drawImage(this.titleIcon, 				 
        1, 
       (this.titleBarHeight - this.titleIcon.getHeight()) / 2, 
        20);
    }
  }
    // The soft-key bar is a black strip of softKeyBarHeight along the bottom, with white text
    // drawn over it.
    g.setColor(0);
    g.fillRect(0, this.height - softKeyBarHeight,
      this.width, softKeyBarHeight);
    g.setFont(font);
    g.setColor(16777215);
    if ((this.commands != null) && (this.commands.size() > 0)) {
      String str;
      // Several commands show a fixed menu label; a single command shows its own label.
      if (this.commands.size() > 1) {
        str = "菜单";
      } else {
        Command command = (Command)this.commands.elementAt(0);
        str = command.getLabel();
      }
      g.drawString(str, 
        padding, 
        this.height - softKeyBarHeight + 
        padding, 
        20);
    }

    if (this.backCommand != null) {
      // Right-aligned with a 2-pixel margin: a width of 176 and a 40-pixel label give x = 134.
      int i = this.width - 
        font.stringWidth(this.backCommand.getLabel()) - 
        2;
      g.drawString(this.backCommand.getLabel(), 
        i, 
        this.height - softKeyBarHeight + 
        padding, 
        20);
    }

    if ((this.subtitle != null) && (!this.subtitle.equals(""))) {
      int j = font.stringWidth(this.subtitle);
      // Centered: x = (width - text width) / 2.
      int k = (getWidth() - j) / 2;
      g.drawString(this.subtitle, 
        k, 
        this.height - softKeyBarHeight + 
        padding, 
        20);
    }
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTitle() {
    return this.title;
   }
}
