/*
 * Serves one accepted socket. It repeatedly reads a request into a buffer and takes a 12-byte
 * service code from it; for one recognised code it answers with fixed-width, tab-separated records
 * encoded as GBK. Each reply reuses the request's first 86 bytes as its header. Once the body is
 * built, a return-code byte at offset 80 and a 5-byte length at offset 2 are patched in.
 * writeString lays down each padded field and returns the next offset, so the body is built by
 * chaining its result, and writeH2Len has to run last because it needs the final offset. The loop
 * ends when the client closes its side or an exception occurs, and the socket is then closed.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;

/**
 * Holds only the socket and its two streams, so one instance serves exactly one connection, on
 * whatever thread runs it.
 */
class ClientHandler implements Runnable {

    /**
     * Takes both streams from the socket once; if either call throws IOException, it reaches the
     * caller and no handler object is created.
     */
    public ClientHandler(Socket clientSocket) throws IOException {
        this.clientSocket = clientSocket;

        clientReader = new DataInputStream(clientSocket.getInputStream());
        clientWriter = new DataOutputStream(clientSocket.getOutputStream());
    }

    
    private synchronized void debugData(byte[] b, int start, int len) {
        System.out.println("包长度：" + len);
        System.out.println(new String(b));
    }

    /**
     * Decodes len bytes from start as GBK; if the charset is unsupported it returns the marker
     * string "ERROR ENCODE" instead of throwing. Example: run passes start 28 and len 12, so
     * request bytes 28..39, padding spaces included, form the service code.
     */
    private String readString(byte[] b, int start, int len) throws Exception {
        String str = "N/A";
        try {
            str = new String(b, start, len, "GBK");
        } catch (UnsupportedEncodingException e) {
            str = "ERROR ENCODE";
        }
        return(str);
    }

    /**
     * Writes str as a fixed-width GBK field: it copies the encoded bytes at start, fills up to
     * maxlen with spaces (0x20) and returns start + maxlen, the first byte after the field.
     * Example: "长沙" encodes to 4 GBK bytes, so at start 86 with maxlen 40 it fills 86..89, pads
     * 90..125 and returns 126. An empty string yields 40 spaces. The returned offset depends only
     * on maxlen, not on the encoded length.
     */
    private int writeString(byte[] b, int start, int maxlen, String str) throws Exception{
        byte[] tbytes = str.getBytes("GBK");
        for(int i = 0; i < tbytes.length; i++){
            b[start+i] = tbytes[i];
        }
        // pad the rest of the field with spaces
        for(int i = tbytes.length; i < maxlen; i++){
            b[start+i] = 0x20;
        }

        return(start+maxlen);
    }
    /**
     * Writes the reply length as decimal text into the 5-byte field at offsets 2..6, padded with
     * spaces on the right, so 680 becomes "680" plus two spaces; it also logs the value.
     */
    private void writeH2Len(byte[] b, int len) throws Exception {
        String ll = String.valueOf(len);
        System.out.println("ll:" + ll);
        writeString(b, 2, 5, ll);
    }

    /**
     * Treats the bytes returned by each read() call as one request message; both 20480-byte
     * buffers are allocated once per connection and reused for every message on it.
     */
    public void run() {
        
        int  datagramPacketLen;
        byte[] packets = new byte[20480];
        byte[] outpackets = new byte[20480];

        try
        {
            while (true)
            {
                // Number of bytes this read delivered, at most 20480; -1 means the client closed
                // its end, which ends the loop.
                datagramPacketLen = clientReader.read(packets);
                if( datagramPacketLen==-1 ){
                    System.out.println("有客户退出:" + clientSocket.getInetAddress().getHostAddress());
                    break;
                }
                System.out.println("接收到"+datagramPacketLen+"长度的数据:" + clientSocket.getInetAddress().getHostAddress());
                System.out.println(new String(packets,0,datagramPacketLen, "GBK"));

                // 初始化报文
                for(int i = 0; i < 86; i++){
                    // Copies the request's first 86 bytes so the reply carries the same header;
                    // offsets 2..6 and 80 are overwritten later, and the body starts at offset 86.
                    outpackets[i] = packets[i];
                }

                // Only an exact match of the constant below produces a reply; any other code gets
                // no answer, and the loop goes back to waiting for the next message.
                String servicecode = readString(packets, 28, 12);
                System.out.println("调用服务：" + servicecode);

                // Body write position: each writeString returns the next free byte, and each
                // separator store advances it by one more.
                int poffset = 86;
                // Two replies are written back to back on the same stream: first one record with
                // return code "0", then two records with return code "1".
                if("102081102000".equals(servicecode)){
                    // Each record is 19 fixed-width fields totalling 575 bytes, with a tab (0x09)
                    // after every field but the last. Here the last field is followed by 0x1A, so
                    // the record takes 575 + 18 + 1 = 594 bytes.
                    poffset = writeString(outpackets, poffset, 40, "长沙"); // Contact
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 10, "5550000000"); // Phone
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 60, "demo_user"); // MailBox
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 20, "钻石大客户"); // Customer Level
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 20, "最高");
                    outpackets[poffset++] = 0x09;

                    poffset = writeString(outpackets, poffset, 6, "");
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 60, ""); // invoice title
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 18, ""); // invoice #
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 20, ""); // withholding level
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 18, "");
                    outpackets[poffset++] = 0x09;

                    poffset = writeString(outpackets, poffset, 60, ""); // tel
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 60, ""); // mobile
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 6, "");
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 60, ""); // address
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 20, ""); // billing type
                    outpackets[poffset++] = 0x09;

                    poffset = writeString(outpackets, poffset, 60, ""); // email
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 21, ""); // fax
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 6, ""); // zipcode
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 10, ""); // create date
                    outpackets[poffset++] = 0x1A;
                    // The return code sits inside the copied header at offset 80, so it can be set
                    // at any point before the write.
                    writeString(outpackets, 80, 1, "0"); // RETCODE
                    // Runs only after the body is complete because it needs the final offset; for
                    // this reply poffset is 86 + 594 = 680.
                    writeH2Len(outpackets, poffset);
                    System.out.println("发送长度"+poffset+"数据:" + new String(outpackets, 0, poffset));
                    // Sends exactly poffset bytes, header included; later bytes of the buffer are
                    // not sent.
                    clientWriter.write(outpackets, 0, poffset);

                    
                    // Restarts the body at 86 for the second reply; the header bytes, including
                    // the length field just written, stay until overwritten below.
                    poffset = 86;
                    poffset = writeString(outpackets, poffset, 40, "长沙"); // Contact
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 10, "5550000000"); // Phone
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 60, "demo_user"); // MailBox
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 20, "钻石大客户"); // Customer Level
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 20, "最高");
                    outpackets[poffset++] = 0x09;

                    poffset = writeString(outpackets, poffset, 6, "");
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 60, ""); // invoice title
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 18, ""); // invoice #
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 20, ""); // withholding level
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 18, "");
                    outpackets[poffset++] = 0x09;

                    poffset = writeString(outpackets, poffset, 60, ""); // tel
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 60, ""); // mobile
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 6, "");
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 60, ""); // address
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 20, ""); // billing type
                    outpackets[poffset++] = 0x09;

                    poffset = writeString(outpackets, poffset, 60, ""); // email
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 21, ""); // fax
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 6, ""); // zipcode
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 10, ""); // create date
                    // Ends the first record with CR LF instead of 0x1A so the second record
                    // follows on a new line in the same body; this record takes 575 + 18 + 2 = 595
                    // bytes.
                    outpackets[poffset++] = 0x0D;
                    outpackets[poffset++] = 0x0A;
                    poffset = writeString(outpackets, poffset, 40, "长沙"); // Contact
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 10, "5550000000"); // Phone
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 60, "test_user"); // MailBox
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 20, "钻石大客户"); // Customer Level
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 20, "最高");
                    outpackets[poffset++] = 0x09;

                    poffset = writeString(outpackets, poffset, 6, "");
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 60, ""); // invoice title
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 18, ""); // invoice #
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 20, ""); // withholding level
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 18, "");
                    outpackets[poffset++] = 0x09;

                    poffset = writeString(outpackets, poffset, 60, ""); // tel
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 60, ""); // mobile
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 6, "");
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 60, ""); // address
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 20, ""); // billing type
                    outpackets[poffset++] = 0x09;

                    poffset = writeString(outpackets, poffset, 60, ""); // email
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 21, ""); // fax
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 6, ""); // zipcode
                    outpackets[poffset++] = 0x09;
                    poffset = writeString(outpackets, poffset, 10, ""); // create date
                    // Replaces the "0" written for the first reply; the header was not recopied in
                    // between.
                    writeString(outpackets, 80, 1, "1"); // RETCODE
                    outpackets[poffset++] = 0x1A;
                    // The second reply is 86 + 595 + 594 = 1275 bytes, so the length field becomes
                    // "1275" plus one space.
                    writeH2Len(outpackets, poffset);
                    System.out.println("发送长度"+poffset+"数据:" + new String(outpackets, 0, poffset));
                    clientWriter.write(outpackets, 0, poffset);
                }
            }
        }
        catch (SocketException se)
        {
            // A SocketException is only logged; on both catch paths the finally block still closes
            // the socket.
            System.out.println("Socket异常！"+se.getMessage());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closing the socket also closes the two streams taken from it; a failure here is
            // ignored because the handler is ending anyway.
            try { clientSocket.close(); } catch (IOException e) { }
        }
    }

    /**
     * Set once by the constructor; the streams belong to this socket and are not closed
     * separately.
     */
    private Socket clientSocket = null;
    private DataInputStream clientReader = null;
    private DataOutputStream clientWriter = null;
}
