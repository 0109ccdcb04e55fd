/*
 * Static helpers that read and write length-prefixed UTF-8 strings on data streams and load images
 * as mutable copies cached by resource name, plus two small images built once on first use.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil
{
  
  private static Image dotImage;
  private static Image arrowImage;
  private static Hashtable imageCache;

  static {
    imageCache = new Hashtable();
  }

  private ImageUtil()
  {
  }

  public static String readString(DataInputStream paramDataInputStream) {
    try {
      // A 4-byte length leads the bytes: 0 reads as null and a negative length as "", so an empty
      // string written by writeString reads back as null.
      int i = paramDataInputStream.readInt();
      if (i == 0)
        return null;
      if (i < 0)
        return "";
      // Bytes are read in chunks of at most 1024, so the buffer does not grow with the declared
      // length.
      byte[] buffer = new byte[Math.min(i, 1024)];
      ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
      int remaining = i;
      while (remaining > 0) {
        int n = Math.min(remaining, buffer.length);
        paramDataInputStream.readFully(buffer, 0, n);
        out.write(buffer, 0, n);
        remaining -= n;
      }

      return new String(out.toByteArray(), "UTF-8");
    }
    catch (IOException localIOException)
    {
    }
    // Any read failure yields "" rather than an exception.
    return "";
  }

  public static void writeString(DataOutputStream paramDataOutputStream, String paramString)
  {
    try {
      if (paramString == null) {
        paramString = "";
      }
      byte[] arrayOfByte = paramString.getBytes("UTF-8");
      paramDataOutputStream.writeInt(arrayOfByte.length);
      paramDataOutputStream.write(arrayOfByte);
    }
    catch (IOException localIOException)
    {
    }
  }

  public static Image getArrowImage()  //指示的图片
  {
    try {
      if (arrowImage != null)
        return arrowImage;
      // The arrow is a 3x6 mutable copy of arrow.png with the source shifted 3 pixels left, so it
      // shows source columns 3 to 5.
      Image tmpImage = Image.createImage("/arrow.png");
    	  
      arrowImage = Image.createImage(3, 6);
      Graphics  tmpGraphics = arrowImage.getGraphics();
      tmpGraphics.drawImage(tmpImage, 
    		  -3, 
    		           0, 20);
 
    	  
      return arrowImage;
    }
    catch (Exception localException)
    {
    }
    return null;
  }

  //根据路径取图片
  public static Image loadImage(String paramString)
  {
    try {
      Image image = (Image)imageCache.get(paramString);
      if (image != null) {
        return image;
      }
      Image image1 = Image.createImage(new StringBuffer().append("/").append(paramString).toString());
      // Each resource is copied into a mutable image of the same size before it is cached.
      image = Image.createImage(image1.getWidth(), image1.getHeight());
      Graphics localGraphics = image.getGraphics();
      localGraphics.drawImage(image1, 0, 0,  20);

        // These two names are reloaded on every call instead of being cached.
        if((!paramString.equals("left_menu.png")) && (!paramString.equals(
          "right_menu.png"))) {
            imageCache.put(paramString, image);
            }

    return image;
    }

    catch (Exception localException)
    {
    }
    return null;
  }

  public static Image getDotImage()
  {
    if (dotImage == null) {
      // A 4x4 square filled with a fixed background color, then a white circle drawn over it.
      dotImage = Image.createImage(4, 4); //创建图像
      Graphics g = dotImage.getGraphics();
      g.setColor(0xa4d08);
      g.fillRect(0, 0, dotImage.getWidth(), dotImage.getHeight());
      g.setColor(16777215);
      g.fillArc(0, 0, 4, 4, 0, 360);
    }
    return dotImage;
  }

}
