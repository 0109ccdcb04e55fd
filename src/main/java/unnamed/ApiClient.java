/*
 * Builds a binary request header and hands it to a PacketSender together with a URL path that
 * carries the session id when one is set. The header holds the midlet's state and app id, two
 * fixed ints, the protocol version and an empty string. The constructor sets protocol version 1,
 * touches the LoginStore singleton while ignoring any failure, and calls the nonce generator.
 * setConnectionMode writes a static PacketSender field, so it changes the mode for every sender,
 * not only this client's.
 */
package unnamed;

import com.renteria.portal.immcclient.GambleMIDlet9;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

public final class ApiClient
{
    private PacketSender sender;
    /**
     * Written as the fifth int of every request header; set to 1 in the constructor and not
     * changed elsewhere here.
     */
    private int protocolVersion;
    /**
     * While null or empty, appendSessionId returns the path unchanged.
     */
    private String sessionId = null;
    private GambleMIDlet9 midlet;

    public ApiClient(GambleMIDlet9 midlet)
    {
        protocolVersion = 1;
        this.midlet = midlet;
        sender = new PacketSender();
        try
        {
            LoginStore.getInstance();
        }
        catch(Exception exception)
        {
        }
        generateNonce();
    }

    private static byte[] generateNonce()
    {
        byte[] nonce = new byte[16];
        Random random = new Random();
        // Each of the 16 bytes keeps only the low four bits of a random int, so every value lies
        // in 0..15.
        for(int i = 0; i < nonce.length; i++)
            nonce[i] = (byte)(random.nextInt() & 0xf);

        return nonce;
    }

    public final void send(PacketReader listener, LoadingCanvas progressListener, String s)
        throws Exception
    {
        // Layout: five big-endian ints (state, app id, 9, 108, version), then a string written by
        // ImageUtil.writeString; the bytes are taken before the streams are closed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeInt(midlet.getState());
        dos.writeInt(midlet.getAppId());
        dos.writeInt(9);
        dos.writeInt(108);
        dos.writeInt(protocolVersion);
        ImageUtil.writeString(dos, getEmptyExtra());
        byte data[] = baos.toByteArray();
        dos.close();
        baos.close();
        sender.send(data, 0, progressListener, listener, appendSessionId(s));
    }

    public final void setConnectionMode(int connectionMode)
    {
        // The field is static, so this affects every PacketSender, not only this client's.
        PacketSender.connectionMode = connectionMode;
    }

    private String appendSessionId(String methodPath)
    {
        if(sessionId == null || sessionId.equals("")) return methodPath;
        // Example: with session "abc", "game/bet?x=1" becomes "game/bet;jsessionid=abc?x=1", while
        // a path with no '?' just gets ";jsessionid=abc" appended.
        if(methodPath.indexOf("?") < 0)
            return (new StringBuffer()).append(methodPath).append(";jsessionid=").append(sessionId).toString();
        int queryIndex = methodPath.indexOf("?");
        String path = methodPath.substring(0, queryIndex);
        String query = methodPath.substring(queryIndex);
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(path);
        urlBuffer.append(";jsessionid=");
        urlBuffer.append(sessionId);
        urlBuffer.append(query);
        return urlBuffer.toString();
    }

    private static String getEmptyExtra()
    {
        return "";
    }
}
