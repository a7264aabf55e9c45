// Stand-in for the app's login server (GET /app/logincheckinter.do?uname=&pwd=), which can't be had here.
// Users come from stubs/users.txt, "id name password" a line; the query is uname=NAME&pwd=MD5(password), as Index sends it.
// Start beside the app: java -cp target/classes stubs/LoginServer.java 8089
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.syvador.tool.MD5;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class LoginServer {
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/logincheckinter.do", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = URLDecoder.decode(String.valueOf(exchange.getRequestURI().getRawQuery()), "UTF-8");
                String answer = "{\"str\":\"err\"}";
                for (String line : Files.readAllLines(Paths.get("stubs/users.txt"), StandardCharsets.UTF_8)) {
                    String[] user = line.trim().split("\\s+");
                    if (user.length == 3 && query.equals("uname=" + user[1] + "&pwd=" + MD5.encryption(user[2]))) {
                        answer = "{\"str\":\"ok\",\"id\":\"" + user[0] + "\"}";
                    }
                }
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("login stand-in on 127.0.0.1:" + start(Integer.parseInt(args[0])).getAddress().getPort());
    }
}
