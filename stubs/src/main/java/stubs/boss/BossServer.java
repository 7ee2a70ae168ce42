/*
 * 替身：BOSS 的 HTTP 服务端与 Web 服务服务端（一个程序）。
 * HTTP：POST /TOUPPER，应答为请求体的大写（GBK）。
 * Web 服务：XFire 的 XFireHttpServer（Jetty 6）在 /Invoker 发布 Invoker 服务，invoke(data) 应答 data 的大写；
 * 名字空间与 WSConnectionFactory 一样取服务地址 http://127.0.0.1:端口/Invoker。
 * 用法: java stubs.boss.BossServer [HTTP端口 [WS端口]]，缺省 18089、18090（样例名字服务表中的地址）
 */
package stubs.boss;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.xfire.XFire;
import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.server.http.XFireHttpServer;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;

public class BossServer {

    /** Invoker 服务的实现 */
    public static class ToUpperInvoker {
        public String invoke(String data) {
            return data.toUpperCase();
        }
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 18090;
        start(httpPort, wsPort);
        System.out.println("BOSS 服务端替身: http://127.0.0.1:" + httpPort + "/TOUPPER , http://127.0.0.1:" + wsPort
                + "/Invoker");
    }

    public static void start(int httpPort, int wsPort) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.createContext("/TOUPPER", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] answer = new String(exchange.getRequestBody().readAllBytes(), "GBK").toUpperCase()
                        .getBytes("GBK");
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=GBK");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        http.start();

        XFire xfire = XFireFactory.newInstance().getXFire();
        Service service = new ObjectServiceFactory(xfire.getTransportManager()).create(ToUpperInvoker.class,
                "Invoker", "http://127.0.0.1:" + wsPort + "/Invoker", null);
        xfire.getServiceRegistry().register(service);
        XFireHttpServer ws = new XFireHttpServer(xfire);
        ws.setPort(wsPort);
        ws.start();
    }
}
