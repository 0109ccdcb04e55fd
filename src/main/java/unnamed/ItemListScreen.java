/*
 * Shows a server-supplied list of text items on a full-screen canvas, wrapping each item's text
 * across display rows and letting the user move a row cursor and act on items that carry a token.
 * loadUrl or loadFrom sends a request through the app's API client, with this screen as the
 * reader, and puts a LoadingCanvas on the display. read() then parses the reply into items,
 * appends fixed entries and shows the screen. Each paint stores firstRow, lastRow and rowHeight on
 * the items. totalHeight, itemAtCursor, highlightIndex and the left/right helpers rely on those
 * stored rows, so navigation always works from the layout of the most recent paint.
 */
package unnamed;

import com.renteria.portal.immcclient.GambleMIDlet9;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The PacketReader interface is how the API client hands the reply to a request back to read().
 */
public final class ItemListScreen
  extends BaseCanvas
  implements PacketReader
{
  public Vector items;
  /**
   * Cursor position as a display row, not an item index; up and down keys keep it between 0 and
   * rowCount.
   */
  public int selectedIndex;
  /**
   * Index of the last display row laid out by the latest paint; it bounds downward cursor
   * movement.
   */
  public int rowCount;
  /**
   * Set while a request is in flight; read() takes the previous screen from it and clears it once
   * the loading canvas is cancelled.
   */
  public LoadingCanvas loadingScreen;
  /**
   * Bound to this screen at construction and later given the page URL when a reply asks for it to
   * be remembered.
   */
  public MainController navigator;
  public String pageUrl;
  /**
   * Receives command_ items on FIRE; when null, gambleApp handles them instead.
   */
  public MainController itemHandler;
  public GambleMIDlet9 gambleApp;
  public boolean pendingFlag;
  
  public ItemListScreen(MIDlet midlet, MainController navigator, MainController itemHandler, GambleMIDlet9 gambleApp, int index, boolean clearHistory)
  {
    super(midlet, null, null);
    this.selectedIndex = 0;
    this.pendingFlag = false;
    setFullScreenMode(true);
    this.navigator = navigator;
    if (navigator != null) {
      navigator.bindScreen(this, clearHistory);
    }
    this.itemHandler = itemHandler;
    this.gambleApp = gambleApp;
    // Height of the strip that paint fills at the very top after undoing the scroll translation.
    this.titleBarHeight = 2;
  }
  
  public final void setItems(Vector items)
  {
    this.items = items;
    // Only a first item that carries a token starts out selected; otherwise nothing is selected
    // until the cursor moves.
    if ((this.items != null) && (this.items.size() > 0))
    {
      this.selectedIndex = 0;
      UserInfo testItem = (UserInfo)this.items.firstElement();
      if ((testItem.token != null) && (!testItem.token.equals(""))) {
        testItem.selected = true;
      }
    }
    for (int i = 0; i < this.items.size(); i++) {
      this.items.elementAt(i);
    }
    addCommand(MainController.homeCommand);
  }
  
  public final void paint(Graphics g)
  {
    try
    {
      int screenWidth = getWidth();
      int screenHeight = getHeight();
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setFont(BaseCanvas.font);
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), screenHeight);
      g.setColor(16777215);
      int defaultY = 0;
      // height up to the cursor line, measured with the layout of the previous paint
      int cursorY = totalHeight();
      // Scroll only once the cursor bottom comes within 20 pixels of the soft-key bar. With
      // screenHeight 320, bar 30, cursorY 400 and titleBarHeight 2, defaultY is 320-30-400-2-30 =
      // -142, so the cursor bottom lands at 258, 62 pixels above the screen edge.
      if (cursorY > screenHeight - BaseCanvas.softKeyBarHeight - 20) {
        defaultY = screenHeight - BaseCanvas.softKeyBarHeight - cursorY - this.titleBarHeight - 30;
      }
      g.translate(0, defaultY);
      

      int currentRow = 0;
      int x = BaseCanvas.padding * 2;
      int y = this.titleBarHeight + BaseCanvas.padding;
      UserInfo prevItem = null;
      UserInfo nowItem = null;
      if (this.items != null) {
        // Rows whose top lies below the soft-key bar after translation are not laid out, so
        // firstRow and lastRow of items further down keep values from an earlier paint.
        for (int i = 0; (i < this.items.size()) && (y + g.getTranslateY() <= screenHeight - BaseCanvas.softKeyBarHeight); i++)
        {
          UserInfo item = (UserInfo)this.items.elementAt(i);
          if ((item.name != null) && (!item.name.equals("")))
          {
            // An item with endsLine set ends its line; the next named item starts at the left
            // margin one row lower, using the row height stored on the previous item.
            if ((nowItem != null) && (nowItem.endsLine))
            {
              currentRow++;
              x = BaseCanvas.padding * 2;
              y += (nowItem != null ? nowItem.rowHeight : BaseCanvas.barHeight);
            }
            prevItem = nowItem;
            
            nowItem = item;
            // Line numbers here are display rows, not item indexes: firstRow is the first row an
            // item occupies and lastRow the last, so a wrapped item spans several rows.
            int startLine = currentRow;
            
            nowItem.rowHeight = BaseCanvas.barHeight;
            String text = nowItem.name;
            if ((nowItem.token != null) && (!nowItem.token.equals("")))
            {
              // Because this runs before the text is wrapped, currentRow is still the item's start
              // row. highlightIndex therefore compares against firstRow values stored by the
              // previous paint.
              if (this.selectedIndex == currentRow) {
                highlightIndex(this.selectedIndex);
              }
              g.setColor(255);
            }
            else
            {
              g.setColor(this.titleColor);
            }
            g.setFont(BaseCanvas.font);
            
            StringBuffer tempBuffer = new StringBuffer();
            // draw the text character by character, wrapping to a new line when it gets too wide
            for (int c = 0; (c < text.length()) && (y + g.getTranslateY() <= screenHeight - BaseCanvas.softKeyBarHeight); c++)
            {
              // Two linked items that follow each other on the same line are separated by one
              // space, so their highlighted areas do not touch.
              if ((c == 0) && (x != 2 * BaseCanvas.padding) && (prevItem.token != null) && (!prevItem.token.equals("")) && 
                (nowItem.token != null) && (!nowItem.token.equals(""))) {
                tempBuffer.append(" ");
              }
              tempBuffer.append(text.charAt(c));
              // Wrap once the pending text reaches the right margin, unless this is the item's
              // last character. The character that caused the overflow stays on the line being
              // flushed.
              if ((x + BaseCanvas.font.stringWidth(tempBuffer.toString()) >= screenWidth - 4 * BaseCanvas.padding) && (c < text.length() - 1))
              {
                if ((tempBuffer.length() > 0) && (!tempBuffer.equals(" ")))
                {
                  // Rows scrolled above the top edge are not drawn, but they still advance
                  // currentRow and y so that row numbers stay consistent.
                  if (y + g.getTranslateY() > 0)
                  {
                    // Selected marks the item under the cursor; it gets a filled background and
                    // plain white text, while other linked items are drawn in a distinct colour.
                    if (nowItem.selected)
                    {
                      g.setColor(826640);
                      g.fillRect(x, BaseCanvas.padding + y, BaseCanvas.font.stringWidth(tempBuffer.toString()), BaseCanvas.barHeight);
                    }
                    if ((nowItem.token != null) && (!nowItem.token.equals("")) && (!nowItem.selected)) {
                      g.setColor(16771413);
                    } else {
                      g.setColor(16777215);
                    }
                    g.drawString(tempBuffer.toString(), x, y + BaseCanvas.padding, 20);
                  }
                  tempBuffer.delete(0, tempBuffer.length());
                  x = BaseCanvas.padding * 2;
                  currentRow++;
                  y += BaseCanvas.barHeight;
                }
              }
              else if ((c == text.length() - 1) && (tempBuffer.length() > 0))
              {
                // Flush the tail of the item's text. x then advances past it, so the next item
                // continues on the same line unless this item ends the line.
                if (y + g.getTranslateY() > 0)
                {
                  if (nowItem.selected)
                  {
                    g.setColor(826640);
                    g.fillRect(x, BaseCanvas.padding + y, 
                      BaseCanvas.font.stringWidth(tempBuffer.toString()), 
                      BaseCanvas.barHeight - 2 * BaseCanvas.padding);
                  }
                  if ((nowItem.token != null) && (!nowItem.token.equals("")) && (!nowItem.selected)) {
                    g.setColor(16771413);
                  } else {
                    g.setColor(16777215);
                  }
                  g.drawString(tempBuffer.toString(), x, y + BaseCanvas.padding, 
                    20);
                }
                x += BaseCanvas.font.stringWidth(tempBuffer.toString());
                tempBuffer.delete(0, tempBuffer.length());
              }
            }
            // These stored rows drive cursor positioning, scrolling and left/right movement until
            // the next paint overwrites them.
            nowItem.firstRow = startLine;
            nowItem.lastRow = currentRow;
          }
        }
      }
      g.setFont(BaseCanvas.font);
      g.setColor(16711680);
      
      // The cursor marker sits at the left margin, centred in the row whose bottom is cursorY. Its
      // height is taken from the cursor item's rowHeight when an item spans the cursor row.
      UserInfo cursorItem = itemAtCursor();
      if (cursorItem != null) {
        g.drawImage(ImageUtil.getDotImage(), 0, cursorY - cursorItem.rowHeight + (cursorItem.rowHeight - ImageUtil.getArrowImage().getHeight()) / 2, 20);
      } else {
        g.drawImage(ImageUtil.getDotImage(), 0, cursorY - BaseCanvas.barHeight + (BaseCanvas.barHeight - ImageUtil.getArrowImage().getHeight()) / 2, 20);
      }
      // Since layout stops at the soft-key bar, rowCount is the last row reached on screen, not
      // necessarily the last row of the list.
      this.rowCount = currentRow;
      
      // The translation is undone before the title strip and base canvas parts are drawn, so those
      // do not scroll.
      g.translate(0, -defaultY);
      
      g.setColor(675080);
      g.fillRect(0, 0, getWidth(), this.titleBarHeight);
      

      super.paint(g);
    }
    catch (Exception localException) {}
  }
  
  private int findNextIndex(int index)
  {
    // With nothing selected, the cursor moves one row down and selects whichever item starts on
    // that row, token or not. If none starts there, the incremented row is returned with nothing
    // selected.
    int currentIndex = findSelectedIndex();
    int result = index;
    if ((currentIndex < 0) && (result < this.rowCount + 2))
    {
      result++;
      for (int i = 0; i < this.items.size(); i++)
      {
        UserInfo item = (UserInfo)this.items.elementAt(i);
        if (item.firstRow == result)
        {
          item.selected = true;
          return result;
        }
      }
    }
    // With a selection, it is cleared. If the selected item starts on the cursor row, the next
    // linked item after it is selected and its firstRow returned. For example, selected item 3
    // starting on row 2 with linked item 5 starting on row 4 returns 4. Otherwise the row is
    // returned unchanged with nothing selected, so the next press takes the first branch.
    if (currentIndex >= 0)
    {
      UserInfo preItem = (UserInfo)this.items.elementAt(currentIndex);
      preItem.selected = false;
      if ((preItem.firstRow == index) && (currentIndex < this.items.size() - 1)) {
        for (int i = currentIndex + 1; i < this.items.size(); i++)
        {
          UserInfo item = (UserInfo)this.items.elementAt(i);
          if ((item.token != null) && (!item.token.equals("")))
          {
            item.selected = true;
            return item.firstRow;
          }
        }
      }
    }
    return result;
  }
  
  /**
   * Mirror of findNextIndex for moving left; on a match it returns the firstRow of the earlier
   * linked item.
   */
  private int findPrevIndex(int index)
  {
    int result = index;
    int currentIndex = findSelectedIndex();
    // Unlike moving right, this branch only selects an item that carries a token.
    if ((currentIndex < 0) && (result >= 1))
    {
      result--;
      for (int i = 0; i < this.items.size(); i++)
      {
        UserInfo item = (UserInfo)this.items.elementAt(i);
        if ((item.firstRow == result) && 
          (item.token != null) && (!item.token.equals("")))
        {
          item.selected = true;
          return result;
        }
      }
    }
    if (currentIndex >= 0)
    {
      UserInfo preItem = (UserInfo)this.items.elementAt(currentIndex);
      preItem.selected = false;
      // When the cursor sits on a wrapped row of the selected item rather than its first row, the
      // selection is dropped and the row kept.
      if (preItem.firstRow == index) {
        for (int i = currentIndex - 1; i >= 0; i--)
        {
          UserInfo item = (UserInfo)this.items.elementAt(i);
          if ((item.token != null) && (!item.token.equals("")))
          {
            item.selected = true;
            return item.firstRow;
          }
        }
      }
    }
    return result;
  }
  
  /**
   * Keeps the current selection if it already starts on the given row; otherwise clears it and
   * selects the first linked item starting on that row. If no linked item starts there, nothing
   * stays selected.
   */
  private void highlightIndex(int index)
  {
    int currentIndex = findSelectedIndex();
    UserInfo item = null;
    if (currentIndex >= 0)
    {
      item = (UserInfo)this.items.elementAt(currentIndex);
      if (item.firstRow == index) {
        return;
      }
    }
    if (item != null) {
      item.selected = false;
    }
    for (int i = 0; i < this.items.size(); i++)
    {
      item = (UserInfo)this.items.elementAt(i);
      if (item.firstRow == index) {
        if ((item.token != null) && (!item.token.equals("")))
        {
          item.selected = true;
          return;
        }
      }
    }
  }
  
  /**
   * The selected item is the first one with selected set, so at most one item is expected to carry
   * the flag.
   */
  private int findSelectedIndex()
  {
    if (this.items != null) {
      for (int i = 0; i < this.items.size(); i++)
      {
        UserInfo item = (UserInfo)this.items.elementAt(i);
        if (item.selected) {
          return i;
        }
      }
    }
    return -1;
  }
  
  public final void keyPressed(int keyCode)
  {
    if (!isShown()) {
      return;
    }
    // These keys go to BaseCanvas handling unless isNavigationKey claims them, in which case they
    // fall through to the cursor branches below.
    if (((keyCode == Canvas.KEY_NUM1) || (keyCode == Canvas.KEY_NUM3) || (Math.abs(keyCode) == 21) || (Math.abs(keyCode) == 22) || (keyCode == -6) || (keyCode == -7)) && 
      (!isNavigationKey(keyCode))) {
      super.keyPressed(keyCode);
    } else if ((keyCode == Canvas.KEY_NUM2) || (getGameAction(keyCode) == Canvas.UP)) {
      if (this.selectedIndex > 0) {
        this.selectedIndex -= 1;
      }
      highlightIndex(this.selectedIndex);
      repaint();
    } else if ((keyCode == Canvas.KEY_NUM8) || (getGameAction(keyCode) == Canvas.DOWN)) {
      // The cursor may move past the last item's start row up to rowCount, and then no item may be
      // selected.
      if (this.selectedIndex < this.rowCount) {
        this.selectedIndex += 1;
        highlightIndex(this.selectedIndex);
      }
      repaint();
    } else if ((keyCode == Canvas.KEY_NUM5) || (getGameAction(keyCode) == Canvas.FIRE)) {
      int index = findSelectedIndex();
      if (index >= 0)
      {
        UserInfo item = (UserInfo)this.items.elementAt(index);
        if ((item.token != null) && (!item.token.equals("")))
        {
          // Tokens are dispatched by prefix. tel: goes to the platform, and a refused call shows a
          // message. command_ goes to the handlers. Anything else is loaded as a URL into a new
          // screen.
          if (item.token.startsWith("tel:")) {
            try
            {
              this.midlet.platformRequest(item.token);
            }
            catch (Exception e)
            {
              this.gambleApp.showCurrentMessage("呼叫被拒绝");
            }
          } else if (item.token.startsWith("command_")) {
            if (this.itemHandler != null) {
              this.itemHandler.handleMenuItem(item);
            } else {
              this.gambleApp.handleResult(item, this);
            }
          } else {
            ImageUtil.loadImage("titlelogo.png");
            ItemListScreen next = new ItemListScreen(this.midlet, this.navigator, this.itemHandler, this.gambleApp, -1, false);
            // Passing this as the loading canvas's previous screen lets the new screen show a
            // reply message over the current one.
            next.loadFrom(this, item.token);
          }
        }
      }
    } else if ((keyCode == Canvas.KEY_NUM4) || (getGameAction(keyCode) == Canvas.LEFT)) {
      this.selectedIndex = findPrevIndex(this.selectedIndex);
      repaint();
    } else if ((keyCode == Canvas.KEY_NUM6) || (getGameAction(keyCode) == Canvas.RIGHT)) {
      this.selectedIndex = findNextIndex(this.selectedIndex);
      repaint();
    }
  }
  
  public final void loadUrl(String url)
  {
    try
    {
      // The request is sent before the loading canvas is shown; this screen serves as both the
      // reader and the screen to return to.
      this.pageUrl = url;
      this.loadingScreen = new LoadingCanvas(this.midlet, this, null, 3);
      this.gambleApp.getApiClient().send(this, this.loadingScreen, url);
      
      Display.getDisplay(this.midlet).setCurrent(this.loadingScreen);
    }
    catch (Exception localException) {}
  }
  
  private void loadFrom(BaseCanvas canvas, String url)
  {
    try
    {
      // Clears the title icon on the fresh screen; read() clears it again when a request fails.
      this.titleIcon = null;
      this.pageUrl = url;
      this.loadingScreen = new LoadingCanvas(this.midlet, canvas, null, 3);
      this.gambleApp.getApiClient().send(this, this.loadingScreen, url);
      
      Display.getDisplay(this.midlet).setCurrent(this.loadingScreen);
    }
    catch (Exception localException) {}
  }
  
  public final void read(int result, String message, String errorText, int replyCode, DataInputStream in)
    throws Exception
  {
    // The screen the request came from, or this screen when no request was started here.
    BaseCanvas previousScreen = (this.loadingScreen == null) ? this : this.loadingScreen.previousScreen;
    if ((Display.getDisplay(this.midlet).getCurrent() instanceof LoadingCanvas))
    {
      LoadingCanvas tempCanvas = (LoadingCanvas)Display.getDisplay(this.midlet).getCurrent();
      tempCanvas.cancel();
      this.loadingScreen = null;
    }
    // On failure, the old items stay in place and a dialog shows errorText, or a fixed message
    // when none is given.
    if (result != 0)
    {
      this.titleIcon = null;
      if (errorText == null) {
        this.gambleApp.showDialog("出现错误，情稍后再试！", null);
      } else {
        this.gambleApp.showDialog(errorText, null);
      }
      return;
    }
    // Reply code 419 means the request succeeded without a list, so only a message is shown,
    // over the screen the request was started from.
    if (replyCode == 419)
    {
      this.gambleApp.showMessage("操作成功", previousScreen);
      
      return;
    }
    // The reply body is read in this order: an ignored flag, the remember flag, the title, an item
    // count, then that many items.
    in.readBoolean();
    boolean remember = in.readBoolean();
    

    String title = ImageUtil.readString(in);
    if ((title != null) && (!title.equals(""))) {
      setTitle(title);
    }
    int count = in.readInt();
    // A page with no items still gets the fixed entries below.
    this.items = new Vector(count);
    for (int i = 0; i < count; i++)
    {
      UserInfo item = new UserInfo();
      item.readFrom(in);
      // A servertime item is never listed. Its token must parse as a long, otherwise
      // NumberFormatException leaves read() before the screen is shown.
      if ((item.name != null) && (item.name.equals("servertime"))) {
        Long.parseLong(item.token);
      } else {
        this.items.addElement(item);
      }
    }
    if ((this.items != null) && (this.items.size() > 0))
    {
      this.selectedIndex = 0;
      UserInfo testItem = (UserInfo)this.items.firstElement();
      if ((testItem.token != null) && (!testItem.token.equals(""))) {
        testItem.selected = true;
      }
    }
    // The fixed trailer is a separator with no token and two command_ entries, which FIRE routes
    // to itemHandler or gambleApp.
    UserInfo item = new UserInfo("------------", true);
    this.items.addElement(item);
    item = new UserInfo("银联助力好运彩手机投注", true);
    item.token = "command_openurl?index.do";
    this.items.addElement(item);
    item = new UserInfo("双色球中二等奖|合买火爆", true);
    item.token = "command_openurl?ssq.do";
    this.items.addElement(item);
    if (remember) {
      this.navigator.pushHistory(this.pageUrl);
    }
    Display.getDisplay(this.midlet).setCurrent(this);
    repaint();
    addCommand(MainController.homeCommand);
  }
  
  /**
   * Returns the pixel offset of the bottom of the cursor row, rebuilding positions from the
   * firstRow and lastRow saved by the previous paint.
   */
  private int totalHeight()
  {
    // The worked example uses rowHeight 20 and titleBarHeight 2. Item A on row 0 adds 20, giving
    // 22. Item B also on row 0 shares A's last row and adds nothing. With the cursor on row 0,
    // item C starting on row 1 ends the walk with 22, the bottom of row 0.
    if (this.items == null) {
      return 0;
    }
    int totalHeight = this.titleBarHeight;
    UserInfo prevItem = null;
    for (int i = 0; i < this.items.size(); i++)
    {
      UserInfo item = (UserInfo)this.items.elementAt(i);
      if ((item.name != null) && (!item.name.equals("")))
      {
        // Items are assumed to come in row order, so the first item starting after the cursor ends
        // the walk.
        if (item.firstRow > this.selectedIndex) {
          return totalHeight;
        }
        // The cursor lies inside this item, so only whole rows up to it are counted. A linked
        // wrapped item that starts on a fresh line counts the cursor row too.
        if (this.selectedIndex < item.lastRow)
        {
          if ((item.token != null) && (!item.token.equals("")) && 
            (item.lastRow > item.firstRow) && (prevItem != null) && (item.firstRow != prevItem.lastRow)) {
            return totalHeight + item.rowHeight * (this.selectedIndex - item.firstRow + 1);
          }
          return totalHeight + item.rowHeight * (this.selectedIndex - item.firstRow);
        }
        // An item starting on the row where the previous one ended shares that row, so the row is
        // not counted twice.
        if ((prevItem != null) && (prevItem.lastRow == item.firstRow))
        {
          if (item.lastRow > item.firstRow) {
            totalHeight += item.rowHeight * (item.lastRow - item.firstRow);
          }
        }
        else {
          totalHeight += item.rowHeight * (item.lastRow - item.firstRow + 1);
        }
        prevItem = item;
      }
    }
    return totalHeight;
  }
  
  /**
   * Returns the item starting on the cursor row. Otherwise it returns the item that starts before
   * the cursor row and is followed by one starting after it. It returns null when the cursor row
   * is beyond the start of the last item.
   */
  private UserInfo itemAtCursor()
  {
    if (this.items == null) {
      return null;
    }
    for (int i = 0; i < this.items.size(); i++)
    {
      UserInfo item = (UserInfo)this.items.elementAt(i);
      if (item.firstRow == this.selectedIndex) {
        return item;
      }
      if ((item.firstRow < this.selectedIndex) && (i != this.items.size() - 1))
      {
        UserInfo next = (UserInfo)this.items.elementAt(i + 1);
        if (next.firstRow > this.selectedIndex) {
          return item;
        }
      }
    }
    return null;
  }
}
