/*
 * Exercises the H2 socket connection in three cases. Through H2SocketServer and a delaying relay,
 * merged reply packets must still yield every record. Against a hand-built single-packet server, a
 * failure packet that arrives in two pieces must be reassembled. A routed connection must hold a
 * Socket and close without logged errors. The relay and stub server threads swallow their
 * exceptions.
 */
import static org.junit.Assert.*;

import com.ralsarex.syscomp.SampleDb;
import com.ralsarex.syscomp.mwji.Connection;
import com.ralsarex.syscomp.mwji.ConnectionFactory;
import com.ralsarex.syscomp.mwji.Marshalling;
import com.ralsarex.syscomp.mwji.MarshallingFactory;
import com.ralsarex.syscomp.mwji.impl.ContextNaming;
import com.ralsarex.syscomp.mwji.impl.H2Connection;
import com.ralsarex.syscomp.mwji.impl.H2ConnectionFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * H2SocketServer 在 18087 端口；h2addr 指向的 18088 端口是一个转发器，
 * 它把服务端的两个应答包攒在一起发出，客户端一次读到两个包
 */
public class H2SocketTest {

  @BeforeClass
  public static void startServer() throws Exception {
    SampleDb.load();
    H2SocketServer.main(new String[] { "18087" });
    // Each accepted client gets its own upstream socket to 18087 and two pump threads, one per
    // direction.
    final ServerSocket relay = new ServerSocket(18088);
    Thread accept = new Thread() {
      public void run() {
        try {
          while (true) {
            Socket client = relay.accept();
            Socket server = new Socket("127.0.0.1", 18087);
            pump(client.getInputStream(), server.getOutputStream(), 0);
            // Sleeping 500 ms before every read of the server side lets consecutive replies pile
            // up, so one read and one write carry them together.
            pump(server.getInputStream(), client.getOutputStream(), 500);
          }
        } catch (Exception e) {
        }
      }
    };
    // A daemon thread keeps the endless accept loop from holding the JVM open.
    accept.setDaemon(true);
    accept.start();
  }

  static void pump(final InputStream in, final OutputStream out, final long delay) {
    Thread t = new Thread() {
      public void run() {
        try {
          byte[] buf = new byte[65536];
          int n;
          // pause always returns true; it puts the sleep before each read inside the loop
          // condition, and a delay of 0 forwards at once.
          while (pause(delay) && (n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
          }
        } catch (Exception e) {
        }
      }

      boolean pause(long ms) throws InterruptedException {
        Thread.sleep(ms);
        return true;
      }
    };
    t.setDaemon(true);
    t.start();
  }

  @Test
  public void testMainReceivesAllRecords() throws Exception {
    StringWriter log = new StringWriter();
    Logger.getLogger(H2Connection.class).addAppender(new WriterAppender(new PatternLayout("%m%n"), log));
    H2ConnectionFactory.main(new String[0]);
    String out = log.toString();
    // Starts at the last 返回参数： line; if none was logged, substring(-1) throws and the test fails.
    String result = out.substring(out.lastIndexOf("返回参数："));
    assertTrue(result, result.contains("MailBox=[demo_user, demo_user, test_user]"));
    assertTrue(result, result.contains("CustLevel=[钻石大客户, 钻石大客户, 钻石大客户]"));
    assertTrue(out.endsWith("X_RESULTCODE=0\n"));
    assertFalse(out.contains("非法"));
  }

  @Test
  public void testFailurePacketSplitAcrossReads() throws Exception {
    // 失败应答（flag=0，末包，错误码 E0001）分两次到达
    final ServerSocket server = new ServerSocket(0);
    new Thread() {
      public void run() {
        try {
          // Builds 86 spaces with a few bytes set. The first 40 bytes go out, then the other 46
          // after 300 ms, so the client's first read sees only part of the packet.
          byte[] p = new byte[86];
          Arrays.fill(p, (byte) ' ');
          System.arraycopy("86".getBytes(), 0, p, 2, 2);
          p[27] = '0';
          p[80] = '1';
          System.arraycopy("E0001".getBytes(), 0, p, 81, 5);
          OutputStream out = server.accept().getOutputStream();
          out.write(p, 0, 40);
          Thread.sleep(300);
          out.write(p, 40, 46);
        } catch (Exception e) {
        }
      }
    }.start();
    // The connection from the no-argument factory call gets its socket set directly, bypassing
    // routing.
    H2Connection conn = (H2Connection) new H2ConnectionFactory(new Properties()).getConnection();
    conn.setPhysicalConn(new Socket("127.0.0.1", server.getLocalPort()));
    Marshalling in = MarshallingFactory.newInstance(new HashMap());
    // Each h2Heads entry has the form name:rest, so the part before the first colon becomes an
    // input name with an empty value.
    for (Object head : H2ConnectionFactory.h2Heads) {
      in.set(((String) head).split(":")[0], "");
    }
    Marshalling out = MarshallingFactory.newInstance(new HashMap());
    conn.invoke("getUserInfoCDMA", in, out);
    // E0001 sits in bytes 81 to 85, inside the second piece, so it appears only if the reader
    // waited for that piece.
    assertEquals("E0001", out.get("X_RESULTCODE", 0));
    server.close();
  }

  @Test
  public void testRouteGivesPooledConnection() throws Exception {
    ConnectionFactory factory = ContextNaming.getConnectionFactory("getUserInfoCDMA", "0731");
    Connection conn = factory.getConnection("getUserInfoCDMA", "0731");
    assertTrue(((H2Connection) conn).getPhysicalConn() instanceof Socket);
    StringWriter errors = new StringWriter();
    WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), errors);
    // The ERROR threshold records only errors, so the empty-string assert fails on any error that
    // the factory logger writes during closeConnection or close.
    appender.setThreshold(Level.ERROR);
    Logger.getLogger(H2ConnectionFactory.class).addAppender(appender);
    factory.closeConnection(conn);
    conn.close();
    assertEquals("", errors.toString());
  }
}
