package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class UserInfo
{
  public String name;
  public String token;
  public int level;
  public int score;
  public int flags;
  public boolean remember;
  public boolean online;

  public UserInfo()
  {
  }

  public UserInfo(String paramString, boolean paramBoolean) {
    this.name = paramString;
    this.remember = paramBoolean;
      
  }

  /**
   * Field order must match the stream: name, token, an ignored int, then the remember flag.
   */
  public final void readFrom(DataInputStream paramDataInputStream)
    throws IOException
  {
    this.name = ImageUtil.readString(paramDataInputStream);
    this.token = ImageUtil.readString(paramDataInputStream);
    paramDataInputStream.readInt();
    this.remember = paramDataInputStream.readBoolean();
  }
}
