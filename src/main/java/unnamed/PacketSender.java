package unnamed;

public final class PacketSender
{
  /**
   * Connection mode passed to every thread: 1 goes through the CMWAP gateway, any other value
   * straight to the host.
   */
  public static int connectionMode ;

  public final void send(byte[] requestBody, int expectedLength,
    LoadingCanvas progressListener, PacketReader listener, String path)
  {
    new HttpPostThread(
    		listener, requestBody, progressListener, 
      connectionMode, expectedLength, path).start();
  }
}
