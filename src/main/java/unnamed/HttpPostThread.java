/*
 * Runs one HTTP POST on its own thread: the body goes out in 512-byte chunks with upload progress,
 * the whole reply is read into memory, and a result header is decoded before the rest goes to a
 * PacketReader. run() calls sendRequest and then parses the reply; when a listener is set, an
 * unexpected result or an aborted transfer leads to retryRequest, which repeats the same steps
 * once and does not retry again. The aborted flag is shared between the progress callbacks, the
 * failure path and the parsing steps, and it stops delivery to the listener. The progress
 * listener's getLimit value picks the phases that report: 0 reports only the upload, 1 reports
 * only the download, and 3 reports both.
 */
package unnamed;

import com.renteria.portal.immcclient.GambleMIDlet9;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpPostThread extends Thread 
{
    private PacketReader listener;
    /**
     * Set from the return value of each reportProgress call and set true on any failure in
     * sendRequest; sendRequest clears it at the start of each attempt.
     */
    public boolean aborted;
    private byte[] requestBody;
    /**
     * Non-null only after an attempt got status 200 and read the whole reply.
     */
    private byte[] responseBody;
    private LoadingCanvas progressListener;
    private int connectionMode;
    /**
     * Used only as the divisor for download progress when the server sends no length; 0 falls back
     * to 10240.
     */
    private int expectedLength;
    /**
     * Stored on each attempt; here it is only compared with 200.
     */
    private int responseCode;
    private String path;

    public HttpPostThread(PacketReader listener, byte[] requestBody, LoadingCanvas progressListener, int connectionMode, int expectedLength, String path) 
    {
        this.aborted = false;
        this.listener = listener;
        this.requestBody = requestBody;
        this.progressListener = progressListener;
        this.connectionMode = connectionMode;
        this.expectedLength = expectedLength;
        this.path = path;
    }

    /**
     * Reply layout: int result, then for results 0 and 1 an int reply code and a string message.
     * Result 1 carries an error text before the payload, and the listener reads the rest from
     * dis.
     */
    public final void run() 
    {
        try 
        {
            // sendRequest leaves responseBody null when the status is not 200 or the connection
            // fails, which routes to the network error notice below.
            this.sendRequest(this.requestBody);
            int result = 1;
            String message = "";
            if(this.responseBody != null)
            {
                ByteArrayInputStream bais2 = new ByteArrayInputStream(this.responseBody);
                DataInputStream dis = new DataInputStream(bais2);
                try 
                {
                    result = dis.readInt();
                } 
                catch (Throwable tr)
                {
                    // A reply shorter than four bytes becomes result -1, which skips the reply
                    // code and, with a listener set, takes the retry branch.
                    result = -1;
                }
                int replyCode;
                // Only results 0 and 1 carry a reply code and a message; any other code leaves
                // replyCode at 0 and message empty.
                if(result == 0 || result == 1)
                {
                    replyCode = dis.readInt();
                    message = ImageUtil.readString(dis);
                }
                else
                    replyCode = 0;
                // With no listener the reply is decoded but dropped, and no retry happens even for
                // an unexpected result.
                if(this.listener != null)
                    if(result != 0) 
                    {
                        if(!this.aborted && result == 1)
                        {
                            this.listener.read(result, message, ImageUtil.readString(dis), replyCode, dis);
                        } 
                        else
                        {
                            try 
                            {
                                dis.close();
                                bais2.close();
                            } 
                            catch (Exception e) 
                            {
                            }
                            // Unexpected result or aborted: try the whole request once more
                            this.retryRequest();
                            return;
                        }
                    }
                    else
                        if(!this.aborted)
                            this.listener.read(result, message, null, replyCode, dis);
                dis.close();
                bais2.close();
            }
            else
                GambleMIDlet9.instance.screens.gambleApp.showCurrentMessage("\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff0c\u7a0d\u540e\u518d\u8bd5\uff01");
            // Reports 100 here only on a clean success; the finally below reports 100 again on
            // every path, including the early return after a retry, so a listener may see 100 more
            // than once.
            if(this.progressListener != null && this.responseBody != null && result == 0 && !this.aborted)
                this.progressListener.reportProgress(100);
        } 
        catch (Exception exception) 
        {
            // Exceptions from the listener or from a truncated reply code end the thread silently;
            // the finally still runs.
            return;
        } 
        finally 
        {
            if(this.progressListener != null)
                this.progressListener.reportProgress(100);
        }
    }

    // Second attempt; unlike run() it does not retry again on an unexpected result
    private void retryRequest() 
    {
        try 
        {
            this.sendRequest(this.requestBody);
            int result = 1;
            String message = "";
            if(this.responseBody != null)
            {
                ByteArrayInputStream bais2 = new ByteArrayInputStream(this.responseBody);
                DataInputStream dis = new DataInputStream(bais2);
                try 
                {
                    result = dis.readInt();
                } 
                catch (Throwable tr)
                {
                    result = -1;
                }
                int replyCode;
                if(result == 0 || result == 1)
                {
                    replyCode = dis.readInt();
                    message = ImageUtil.readString(dis);
                }
                else
                    replyCode = 0;
                if(this.listener != null)
                    if(result != 0) 
                    {
                        // Unlike run(), any result other than 0 and 1, or an aborted transfer, is
                        // dropped here without telling the listener.
                        if(!this.aborted && result == 1)
                            this.listener.read(result, message, ImageUtil.readString(dis), replyCode, dis);
                    }
                    else
                        if(!this.aborted)
                            this.listener.read(result, message, null, replyCode, dis);
                dis.close();
                bais2.close();
            }
            else
                GambleMIDlet9.instance.screens.gambleApp.showCurrentMessage("\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff0c\u7a0d\u540e\u518d\u8bd5\uff01");
            if(this.progressListener != null && this.responseBody != null && result == 0 && !this.aborted)
                this.progressListener.reportProgress(100);
        } 
        catch (Throwable tr2) 
        {
        } 
        // Runs after a caught failure too, and run()'s finally then reports 100 once more.
        if(this.progressListener != null)
            this.progressListener.reportProgress(100);
    }

    private void sendRequest(byte[] requestBody) 
        throws Exception
    {
        HttpConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        // Cleared on each attempt so that an abort or a reply from an earlier try does not carry
        // over into the retry.
        this.aborted = false;
        this.responseBody = null;
        try 
        {
            // Any value other than 1 connects to the server directly.
            if(this.connectionMode == 1) 
            {
                // Go through the gateway proxy and name the real host in X-Online-Host
                conn = (HttpConnection)Connector.open((new StringBuffer()).append("http://10.0.0.172:80/").append(this.path).toString());
                conn.setRequestProperty("X-Online-Host", "game-server.example");
            }
            else
                conn = (HttpConnection)Connector.open((new StringBuffer()).append("http://game-server.example/").append(this.path).toString());
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Length", Integer.toString(requestBody.length));
            conn.setRequestProperty("Connection", "close");
            os = conn.openOutputStream();
            // Example for a 1300-byte body: the chunks at i=0 and i=512 write 512 bytes each and
            // report 0 and 39; at i=1024 the last 276 bytes are written, 99 is reported, and i is
            // set to 1300 so the loop ends.
            for(int i = 0; i < requestBody.length; i += 512)
                if(requestBody.length < i + 512)
                {
                    os.write(requestBody, i, requestBody.length - i);
                    if(this.progressListener != null && (this.progressListener.getLimit() == 0 || this.progressListener.getLimit() == 3))
                    {
                        this.aborted = this.progressListener.reportProgress(99);
                    }
                    i = requestBody.length;
                } 
                else 
                {
                    os.write(requestBody, i, 512);
                    if(this.progressListener != null && (this.progressListener.getLimit() == 0 || this.progressListener.getLimit() == 3))
                    {
                        // The value is computed from the chunk's start offset, so it lags one
                        // chunk; it is capped at 99 so that 100 is left for the end of the
                        // exchange.
                        int percentage = i * 100 / requestBody.length;
                        if(percentage >= 100)
                            percentage = 99;
                        this.aborted = this.progressListener.reportProgress(percentage);
                    }
                }

            this.responseCode = conn.getResponseCode();
            if(this.responseCode == 200) 
            {
                // getLength returns -1 when the server sends no length, and the loop below then
                // reads until the end of the stream.
                int dataLength = (int)conn.getLength();
                is = conn.openInputStream();
                ByteArrayOutputStream baos3 = new ByteArrayOutputStream();
                if(dataLength == -1)
                {
                    byte readBuffer[] = new byte[512];
                    int totalBytesRead = 0;
                    int bytesRead = 0;
                    while((bytesRead = is.read(readBuffer, 0, readBuffer.length)) != -1) 
                    {
                        totalBytesRead += bytesRead;
                        if(this.progressListener != null && (this.progressListener.getLimit() == 1 || this.progressListener.getLimit() == 3))
                        {
                            // Example: with expectedLength 0 and 5120 bytes read, 5120*100/10240
                            // gives 50.
                            int percentage = totalBytesRead * 100 / (this.expectedLength == 0 ? 10240 : this.expectedLength);
                            if(percentage >= 100)
                                percentage = 99;
                            this.aborted = this.progressListener.reportProgress(percentage);
                        }
                        baos3.write(readBuffer, 0, bytesRead);
                    }
                } 
                else 
                {
                    // With a known length, readFully reads each chunk, so an early end of stream
                    // throws and lands in the catch below; this branch reports no progress until
                    // the final 100.
                    DataInputStream dis = new DataInputStream(is);
                    byte temp[] = new byte[512];
                    int remaining = dataLength;
                    while(remaining > 0)
                    {
                        int chunk = remaining < temp.length ? remaining : temp.length;
                        dis.readFully(temp, 0, chunk);
                        baos3.write(temp, 0, chunk);
                        remaining -= chunk;
                    }
                }
                // Limits 1 and 3 both report 100 here, and the result can still set aborted.
                if(this.progressListener != null && this.progressListener.getLimit() == 1)
                    this.aborted = this.progressListener.reportProgress(100);
                else
                    if(this.progressListener != null && this.progressListener.getLimit() == 3)
                        this.aborted = this.progressListener.reportProgress(100);
                // Assigned only after the full read, so a failure partway through leaves it null.
                this.responseBody = baos3.toByteArray();
                baos3.close();
            }
        } 
        catch (Throwable tr) 
        {
            // Any failure, such as a timeout or a short read, marks the attempt aborted and tells
            // the listener with result -1, a fixed text and a null stream.
            this.aborted = true;
            if(this.listener != null)
                try 
                {
                    this.listener.read(-1, "", "\u8fde\u63a5\u5931\u8d25\uff0c\u7a0d\u540e\u518d\u8bd5\uff01", 0, null);
                }
                catch(Exception exception) 
                {
                }
        } 
        finally 
        {
            try 
            {
                // Errors while closing are ignored, and an exception here skips the closes that
                // follow it.
                if(is != null)
                    is.close();
                if(os != null)
                    os.close();
                if(conn != null)
                    conn.close();
            } 
            catch (Exception exception1) 
            {
            }
        }
    }
}
