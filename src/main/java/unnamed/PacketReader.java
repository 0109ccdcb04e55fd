/*
 * Callback contract for consuming a reply's status fields and remaining data stream.
 */
package unnamed;

import java.io.DataInputStream;

public interface PacketReader {
    public void read(int result, String message, String errorText, int replyCode, DataInputStream in) throws Exception ;
}
