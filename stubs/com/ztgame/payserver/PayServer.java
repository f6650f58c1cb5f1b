/*
 * Stand-in for the publisher's pay server that PayModule calls: not rebuilt; a small HTTP server
 * on a loopback port. It answers the YSDK balance query for an open id (every account holds 0
 * until a test's own call credits it), creates orders, and on a delivery notice takes the order's
 * amount off the account's balance. It keeps each request's parameters for tests to read.
 */
package com.ztgame.payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves HTTP on a loopback port picked by the system, and reads parameters only from the URL
 * query, never the body. Handling is synchronized on the instance, so balances, orders and the
 * request log change one request at a time. Order ids count up from YS100001.
 */
public class PayServer {

    private final HttpServer server;
    private final Map<String, BigDecimal> balances = new HashMap<String, BigDecimal>();
    private final Map<String, String[]> orders = new HashMap<String, String[]>();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<String, List<Map<String, String>>>();
    private int orderCount;

    public PayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** Base address, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void credit(String openId, double yuan) {
        balances.put(openId, balance(openId).add(BigDecimal.valueOf(yuan)));
    }

    public synchronized BigDecimal balance(String openId) {
        BigDecimal balance = balances.get(openId);
        return balance == null ? BigDecimal.ZERO : balance;
    }

    /** The parameters of every request to this path, oldest first. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = requests.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if (!requests.containsKey(path)) {
            requests.put(path, new ArrayList<Map<String, String>>());
        }
        requests.get(path).add(params);
        int status = 200;
        String body;
        if (path.startsWith("/special/ysdk-query/")) {
            body = "{\"code\":0,\"balance\":" + balance(params.get("openid")).toPlainString() + "}";
        } else if (path.equals("/service/create")) {
            String orderId = "YS" + (100000 + ++orderCount);
            orders.put(orderId, new String[]{params.get("openid"), params.get("amount")});
            body = "{\"code\":0,\"order_id\":\"" + orderId + "\"}";
        } else if (path.startsWith("/service/notify/ysdk/") || path.startsWith("/service/notify/ysdkguangdiantong/")) {
            String orderId = params.get("order_id");
            String[] order = orders.get(orderId);
            // An order is delivered only when the balance covers its amount. For example, a
            // balance of 6 and an order of 10 leave -4, which gives 402 and keeps the order open.
            BigDecimal left = order == null ? null : balance(order[0]).subtract(new BigDecimal(order[1]));
            if (order == null) {
                status = 404;
                body = "{\"code\":1,\"msg\":\"no such order\"}";
            } else if (left.signum() < 0) {
                status = 402;
                body = "{\"code\":2,\"msg\":\"balance too low\"}";
            } else {
                orders.remove(orderId);
                balances.put(order[0], left);
                body = "{\"code\":0,\"order_id\":\"" + orderId + "\"}";
            }
        } else {
            status = 404;
            body = "{\"code\":1,\"msg\":\"not found\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
