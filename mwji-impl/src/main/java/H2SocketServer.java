/*
 * Runs a TCP server on the port given as the first program argument. The constructor binds the
 * ServerSocket; run, on its own thread, accepts connections in a loop and starts a new
 * ClientHandler thread for each. Any exception from accept or from setting up a handler ends the
 * loop and closes the listening socket, while connections already handed off keep running on their
 * own threads.
 */
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class H2SocketServer implements Runnable {
    /**
     * Binding happens in the constructor on the main thread, so a missing argument or a port
     * already in use fails here before the accept thread exists.
     */
    public static void main(String[] args) throws Exception {
        H2SocketServer server = new H2SocketServer(Integer
                .parseInt(args[0]));

        // 建立一个新的线程接收客户端连接
        Thread serverthread = new Thread(server);

        // 用线程的start()方法调用run方法
        serverthread.start();
    }

    private ServerSocket serverSocket;

    private int port;

    // 创建一个新的对象，制定监听端口
    public H2SocketServer(int port) throws IOException {
        this.port = port;
        openServer(port);
    }

    // 打开servserSocket
    public void openServer(int port) throws IOException {
        serverSocket = new ServerSocket(port);
        System.out.println(" h2 server started!");
    }

    // 关闭socket
    public void closeServer() throws Exception {
        // Checks isClosed first, so a second call, such as the one from run's finally block after
        // an earlier close, does nothing.
        if (!serverSocket.isClosed()) {
            serverSocket.close();
            System.out.println("h2 server closed!");
        }
    }

    public void run() {
        try {
            while (true) {
                // 建立客户线程接收客户端发出的信息
                Socket clientSocket = serverSocket.accept();
                clientSocket.setKeepAlive(true);
                System.out.println("有客户连接："
                        + clientSocket.getInetAddress().getHostAddress());
                // If the ClientHandler constructor throws while taking the streams, the exception
                // leaves this loop and shuts down the whole server, not only this connection.
                ClientHandler ch = new ClientHandler(clientSocket);
                Thread newClientThread = new Thread(ch);
                newClientThread.start();
            }
        } catch (Exception e) {
            // 显示其他异常
            System.out.println("服务器出现异常：" + e.toString());
        } finally {
            try {
                System.out.println("服务器退出！");
                closeServer();

            } catch (Exception ioe) {
                ioe.printStackTrace();
            }

        }

    }
}
