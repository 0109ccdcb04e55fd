/*
 * Full-screen canvas that fills the area above the soft-key bar with white, draws a top image, and
 * shows a dark red bottom panel with a warning icon and a message wrapped character by character.
 * The constructor measures the wrapped text with the same rules paint uses and sizes the panel
 * from it, at least 80 pixels; setMessage reuses that measurement. One marker substring in the
 * message adds a green label line under the text, and another changes what FIRE sends to the base
 * class.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class WarningScreen extends BaseCanvas
{
    public String message;
    /**
     * Height in pixels of the bottom panel; set in the constructor and in setMessage.
     */
    public int panelHeight;

    public WarningScreen(MIDlet midlet, String message)
    {
        super(midlet, null, null);
        panelHeight = 80;
        setFullScreenMode(true);
        this.message = message;

        char messageChars[] = message.toCharArray();
        Image imgWarning = ImageUtil.loadImage("warning.png");
        int xPos = imgWarning.getWidth();
        int yPos = 5;

        // Text starts right of the icon and moves to a new line after a '\n' or when x passes
        // width minus the current character's width. Example: with a 20-pixel icon, width 176 and
        // 12-pixel characters, the 13th character brings x to 176, above 164, so each line holds
        // 13 characters.
        for(int index = 0; index < messageChars.length; index++)
        {
            int stringWidth = font.charWidth(messageChars[index]);
            if(messageChars[index] != '\n')
                xPos += stringWidth;
            if(xPos > super.width - stringWidth || messageChars[index] == '\n') 
            {
                xPos = imgWarning.getWidth();
                yPos += font.getHeight();
            }
        }

        // Reserves the extra line on which paint draws the label.
        if(message.indexOf("\u8D44\u8D39\u8BF4\u660E") >= 0)
            yPos += font.getHeight();
        // Example with a 16-pixel font: yPos 37 gives 47, below 80, so the height is 80; yPos 85
        // gives 95, so the height is 85+5+16=106.
        panelHeight = ((yPos + 5) + 5) >= 80 ? (yPos + 5) + font.getHeight() : 80;
    }

    public final void paint(Graphics g)
    {
        try 
        {
            g.setFont(font);
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight() - softKeyBarHeight);
            Image img2 = ImageUtil.loadImage("loading.png");
            g.drawImage(img2, (getWidth() - img2.getWidth()) / 2, 0, 20);
            // The panel is drawn into a new offscreen image on each paint and then placed just
            // above the soft-key bar.
            Image imgBg = Image.createImage(getWidth(), panelHeight);
            Graphics bg = imgBg.getGraphics();
            bg.setColor(0x9a0000);
            bg.setFont(font);
            bg.fillRect(0, 0, imgBg.getWidth(), imgBg.getHeight());
            bg.setColor(0xffffff);
            Image imgWarning = ImageUtil.loadImage("warning.png");
            // Centres the icon vertically in the panel.
            bg.drawImage(imgWarning, 0, (imgBg.getHeight() - imgWarning.getHeight())/2, 20);
            char messageChars[] = message.toCharArray();
            int xPos = imgWarning.getWidth();
            int yPos = 5;
            for(int index = 0; index < messageChars.length; index++)
            {
                int charWidth = font.charWidth(messageChars[index]);
                if(messageChars[index] != '\n')
                {
                    bg.drawChar(messageChars[index], xPos, yPos, 20);
                    xPos += charWidth;
                }
                if(xPos > super.width - charWidth || messageChars[index] == '\n')
                {
                    xPos = imgWarning.getWidth();
                    yPos += font.getHeight();
                }
            }

            if(message.indexOf("\u8D44\u8D39\u8BF4\u660E") >= 0)
            {
                // The label sits one line below the last text line, centred on a green bar that is
                // barHeight tall.
                int barY = yPos + font.getHeight();
                bg.setColor(0x0c9d10);
                bg.fillRect((super.width - font.stringWidth("\u8D44\u8D39\u8BF4\u660E")) / 2, barY, font.stringWidth("\u8D44\u8D39\u8BF4\u660E"), barHeight);
                bg.setColor(0xffffff);
                bg.drawString("\u8D44\u8D39\u8BF4\u660E", (super.width - font.stringWidth("\u8D44\u8D39\u8BF4\u660E")) / 2, barY, 20);
            }
            g.drawImage(imgBg, 0, (getHeight() - softKeyBarHeight) - panelHeight, 20);
            super.paint(g);
        } 
        catch(Exception exception) 
        {
            // A failure such as a missing image leaves the frame partly drawn and skips
            // super.paint.
            return;
        }
    }

    public final void setMessage(String message)
    {
        this.message = message;
        // Measured as the constructor measures it, so the panel fits the new text.
        this.panelHeight = new WarningScreen(this.midlet, message).panelHeight;
        repaint();
        serviceRepaints();
    }

    public final void keyPressed(int keyCode)
    {
        // When the message contains this marker at an index above 0, FIRE is replaced by 21
        // before it reaches the base class.
        if(getGameAction(keyCode) == Canvas.FIRE)
        {
            if(message.indexOf("\u5143/\u6761") > 0)
                keyCode = 21;
        }
        super.keyPressed(keyCode);
    }
}
