/*
 * Waiting screen for a load. The constructor adds a BACK-type cancel command and starts a worker
 * thread. Every 2 seconds the worker steps animationFrame through 1 to 4 and repaints; after 30
 * seconds it posts a timeout notice and sets cancelled. The loader learns of a cancel through the
 * return value of reportProgress. Cancelling returns to previousScreen, or goes home when that
 * screen is null or an ItemListScreen.
 */
package unnamed;

import com.renteria.portal.immcclient.GambleMIDlet9;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class LoadingCanvas extends BaseCanvas
  implements CommandListener
{
  /**
   * Volatile because the worker thread, the UI thread and the loader all read or set it.
   */
  private volatile boolean cancelled;

  public BaseCanvas previousScreen;

  private int limit;

  private int progress;

  private LoadTask loadTask;

  public Thread worker;

  public long startTime = System.currentTimeMillis();

  /**
   * Its BACK type makes addCommand keep it as backCommand, so its label is drawn at the right of
   * the soft-key bar.
   */
  public static Command cancelCommand = new Command("取消", Command.BACK, 1);

  private static String loadingText = "Loading...请稍候";

  public int animationFrame = 1;

  public LoadingCanvas(MIDlet midlet, BaseCanvas previousScreen, LoadTask task, int limit)
  {
    super(midlet, null, null);
    this.previousScreen = previousScreen;
    this.loadTask = task;
    this.limit = limit;
    addCommand(cancelCommand);
    setCommandListener(this);
    setFullScreenMode(true);

    this.worker = new Thread(new Runnable(){
        private LoadingCanvas view= LoadingCanvas.this;

      public final void run() {
        // The loop ends once cancelled is set, whether by timeout, cancel() or the command.
        while ((this.view != null) && (!LoadingCanvas.this.cancelled)){

          this.view.repaint();
          try {
            LoadingCanvas.this.animationFrame = (LoadingCanvas.this.animationFrame < 
              4 ? LoadingCanvas.this.animationFrame + 1 : 
              1);
            // Repaints only the 60-pixel strip above the soft-key bar, where paint places the
            // progress image.
            this.view.repaint(0, LoadingCanvas.this.getHeight() - 
              softKeyBarHeight - 60, 
              LoadingCanvas.this.getWidth(), 60);
            Thread.sleep(2000L);
          }
          catch (InterruptedException localInterruptedException) {
          }
          long l = (System.currentTimeMillis() - LoadingCanvas.this.startTime) / 1000L;
          // The timeout is checked after each 2-second sleep, so the notice comes within about 2
          // seconds after the 30-second mark.
          if (l >= 30L) {
            ((GambleMIDlet9)LoadingCanvas.this.midlet).screens.
              showNotice("连接超时，请稍后再试！", 
              null);
            LoadingCanvas.this.cancelled = true;
          }
        }
      }

    });

    this.worker.start();
  }

  public final int getLimit()
  {
    return this.limit;
  }

  public final boolean reportProgress(int percentage) {
    // progress starts at 0 and a negative value, once stored, stops further updates; the return
    // tells the loader whether to stop.
    if (this.progress >= 0) {
      this.progress = percentage;
    }
    return this.cancelled;
  }

  public final void paint(Graphics paramGraphics)
  {
    try {
      int j;
      int i = j = 0;

      int k = getHeight();
      paramGraphics.setFont(BaseCanvas.font);
      paramGraphics.setColor(16777215);
      paramGraphics.fillRect(0, 
        0, 
        getWidth(), 
        getHeight() - BaseCanvas.softKeyBarHeight);

      Image localImage1 = ImageUtil.loadImage("loading.png");

      paramGraphics.drawImage(localImage1, 
        (getWidth() - localImage1.getWidth()) / 2, 
        0, 
        20);
      // The strip image is 240 pixels tall but is drawn 60 pixels above the soft-key bar, which
      // super.paint then draws over, so only its top 60 pixels show.
      Image localImage2 = Image.createImage(getWidth(),240);//创建图像

      Graphics localGraphics = localImage2.getGraphics();
      localGraphics.setFont(BaseCanvas.font);
      localGraphics.setColor(10092544);
      localGraphics.fillRect(0, 0, localImage2.getWidth(), 
        localImage2.getHeight());

      localGraphics.setColor(16777215);
      String str = loadingText;
      localGraphics.drawString(str, 
        (getWidth() - BaseCanvas.font.stringWidth(str)) / 2, 
        j + 5, 
        20);
      localGraphics.drawRect(10, 
        i + j + 5 + BaseCanvas.font.getHeight() + 5, 
        getWidth() - 20, 
        10);

      localGraphics.setColor(16707222);
      // Fill width is (width - 20) * animationFrame / 4; a width of 176 at frame 3 gives 156 * 3 /
      // 4 = 117.
      localGraphics.fillRect(10, 
        i + j + 5 + BaseCanvas.font.getHeight() + 5, 
        (getWidth() - 20) * this.animationFrame / 
        4, 
        10);

      paramGraphics.drawImage(localImage2, 
        0, 
        k - BaseCanvas.softKeyBarHeight - 
        60, 
        20);

      super.paint(paramGraphics);
    } catch (Exception localException) {
    }
  }

  public final void sizeChanged(int newWidth, int newHeight) {
    if (this.previousScreen != null)
      this.previousScreen.repaint();
  }

  public final void cancel()
  {
    this.cancelled = true;
  }

  public final void commandAction(Command paramCommand, Displayable paramDisplayable) {
    // Set first so the worker loop and the loader stop before the screen changes.
    this.cancelled = true;
    if (((this.previousScreen instanceof ItemListScreen)) || 
      (this.previousScreen == null)) {
      ((GambleMIDlet9)this.midlet).screens.showHome();
      return;
    }

    Display.getDisplay(this.midlet).setCurrent(this.previousScreen);
  }

}
