/*
 * Holds a list entry's name, token and endsLine flag, set either by the two-argument constructor
 * or by readFrom, which reads a stream using ImageUtil's length-prefixed strings.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class UserInfo
{
  public String name;
  public String token;
  public int firstRow;
  public int lastRow;
  public int rowHeight;
  public boolean endsLine;
  public boolean selected;

  public UserInfo()
  {
  }

  public UserInfo(String name, boolean endsLine) {
    this.name = name;
    this.endsLine = endsLine;
      
  }

  /**
   * Field order must match the stream: name, token, an ignored int, then the endsLine flag.
   */
  public final void readFrom(DataInputStream paramDataInputStream)
    throws IOException
  {
    // A zero length prefix leaves name or token null.
    this.name = ImageUtil.readString(paramDataInputStream);
    this.token = ImageUtil.readString(paramDataInputStream);
    paramDataInputStream.readInt();
    this.endsLine = paramDataInputStream.readBoolean();
  }
}
