/*
 * A single handler serves every path under /login: /login/isUpdate answers with the newest version
 * code, /login/wxLogin with one id per WeChat code, and any other path checks mobile and password.
 * Answers are status 1 with data, or status 0 with msg. The server takes a free port, so url()
 * gives the port chosen at construction.
 */
package com.melnera.store.backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Stand-in for the store's backend, which can't be had here: an HTTP server on 127.0.0.1 that
 * answers the app's login, WeChat login and update requests from the accounts and the newest
 * version code that its creator gives it.
 */
public class BackendStandIn {

    private final HttpServer server;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();
    private final Map<String, Integer> wxIds = new HashMap<>();
    private int nextId = 1;

    public BackendStandIn(final int newestVersionCode) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = form(exchange);
                String path = exchange.getRequestURI().getPath();
                JSONObject result = new JSONObject();
                result.put("status", 1);
                if (path.equals("/login/isUpdate")) {
                    result.put("data", newestVersionCode);
                } else if (path.equals("/login/wxLogin")) {
                    String code = form.get("code");
                    if (code == null || code.isEmpty()) {
                        result.put("status", 0);
                        result.put("msg", "微信授权码为空");
                    } else {
                        result.put("data", wxId(code));
                    }
                } else {
                    String mobile = form.get("mobile");
                    String password = form.get("password");
                    if (password != null && !password.isEmpty() && password.equals(passwords.get(mobile))) {
                        result.put("data", ids.get(mobile));
                    } else {
                        result.put("status", 0);
                        result.put("msg", "手机号或密码错误");
                    }
                }
                byte[] body = result.toJSONString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    /** Adds an account that logs in with this mobile and password and has this id. */
    public synchronized BackendStandIn account(String mobile, String password, int id) {
        passwords.put(mobile, password);
        ids.put(mobile, id);
        nextId = Math.max(nextId, id + 1);
        return this;
    }

    /** The id of the WeChat user behind this code: the same each time, a new account at first. */
    private synchronized int wxId(String code) {
        Integer id = wxIds.get(code);
        if (id == null) {
            id = nextId++;
            wxIds.put(code, id);
        }
        return id;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** The base URL to give SplashActivity.baseUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
