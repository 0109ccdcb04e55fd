package unnamed;

public final class PacketSender
{
  /**
   * Shared static counter passed to every thread; this class never changes it.
   */
  public static int sequence ;

  public final void send(byte[] paramArrayOfByte, int paramInt,
    LoadingCanvas paramLoadingCanvas, PacketReader paramPacketReader, String paramString)
  {
    HttpPostThread localHttpPostThread = new HttpPostThread(
    		paramPacketReader, paramArrayOfByte, paramLoadingCanvas, 
      sequence, paramInt, paramString);
    localHttpPostThread.start();
  }
}
