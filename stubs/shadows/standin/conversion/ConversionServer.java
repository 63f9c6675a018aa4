package standin.conversion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the offers conversion server, on loopback (127.0.0.1, a free port). POST /store
 * records an appstore open (adId, appName of the app showing the offer, targetBundleId, imageName,
 * splitGroup, affiliateRedirectUrl) and answers {"id": n}. POST /start answers the latest open
 * from the same adId whose targetBundleId is the starting app's appName as a conversion
 * {"sourceId": <that open's appName>, "imageName", "splitGroup"}, or {} when there is none. Any
 * other path answers 404. Every request is kept as "<path> <body>".
 */
public final class ConversionServer {

    private final HttpServer server;
    private final List<String> requests = new ArrayList<String>();
    private final List<JSONObject> opens = new ArrayList<JSONObject>();

    public ConversionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        String text = body.toString("UTF-8");
        int status = 200;
        JSONObject reply = new JSONObject();
        try {
            synchronized (this) {
                requests.add(path + " " + text);
                if (!"POST".equals(exchange.getRequestMethod())) {
                    status = 405;
                } else if (path.equals("/store")) {
                    opens.add(new JSONObject(text));
                    reply.put("id", String.valueOf(opens.size()));
                } else if (path.equals("/start")) {
                    JSONObject start = new JSONObject(text);
                    for (JSONObject open : opens) {
                        if (open.getString("adId").equals(start.getString("adId"))
                                && open.getString("targetBundleId").equals(start.getString("appName"))) {
                            reply = new JSONObject().put("sourceId", open.getString("appName"))
                                    .put("imageName", open.opt("imageName")).put("splitGroup", open.opt("splitGroup"));
                        }
                    }
                } else {
                    status = 404;
                }
            }
        } catch (JSONException e) {
            status = 400;
        }
        byte[] out = reply.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }
}
