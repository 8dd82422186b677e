/*
 * Stand-in for the app's servers (the login server on port 17001, the business server on 18000 and
 * the file server on 80), which can't be had here: one JDK HTTP server that answers by path, with
 * real logic on in-memory state. The JVM proxy setting (http.proxyHost/http.proxyPort) sends the
 * app's requests for the fixed addresses here. Replies use the envelope that BaseBean parses.
 */
package com.zenvenor.finddoctor.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {

    /** one server path; returns the reply's data (Reply for a full envelope) */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** a full envelope, for failures and replies with their own message */
    public static class Reply {
        final Map<String, Object> body = new LinkedHashMap<String, Object>();

        Reply(boolean success, int code, String message, Object data) {
            body.put("success", success);
            body.put("code", code);
            body.put("message", message);
            body.put("data", data);
        }
    }

    /** thrown by a route to answer with a failure */
    public static class Failure extends RuntimeException {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static Reply ok(String message, Object data) {
        return new Reply(true, 200, message, data);
    }

    public static Failure fail(String message) {
        return new Failure(500, message);
    }

    static final Gson GSON = new Gson();
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
    private int nextId = 1000;
    private HttpServer server;

    private final AccountRoutes accounts;

    public Backend() {
        accounts = new AccountRoutes(this);
        new SettingRoutes(this);
        new ContentRoutes(this);
        new OrderListRoutes(this);
        new MusicRoutes(this);
        new ProfileRoutes(this);
        new BankRoutes(this);
        new EarningRoutes(this);
        new OrderRoutes(this);
        new DoctorRoutes(this);
        new VideoRoutes(this);
    }

    /** the last sms code sent to the mobile, as the log prints it */
    public String smsCode(String mobile) {
        return AccountRoutes.smsCode(this, mobile);
    }

    /** a user as registration makes one, for tests and the start command */
    public Map<String, Object> addUser(int type, String mobile, String password) {
        return accounts.addUser(type, mobile, password);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    // ---- state: tables of rows, each row a map of the fields the app's beans read ----

    public synchronized List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> table = tables.get(name);
        if (table == null) {
            table = new ArrayList<Map<String, Object>>();
            tables.put(name, table);
        }
        return table;
    }

    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    /** adds the row with a new "id" unless it has one */
    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        if (!row.containsKey("id")) {
            row.put("id", newId());
        }
        table(table).add(row);
        return row;
    }

    public synchronized Map<String, Object> find(String table, String key, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (value != null && value.toString().equals(String.valueOf(row.get(key)))) {
                return row;
            }
        }
        return null;
    }

    public synchronized List<Map<String, Object>> where(String table, String key, Object value) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : table(table)) {
            if (value != null && value.toString().equals(String.valueOf(row.get(key)))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** one page of rows as the app's list beans read it; some screens name the page "page" */
    public static Map<String, Object> page(List<?> rows, Request request) {
        int pageSize = request.intParam("pageSize", 10);
        int pageNumber = request.intParam("pageNumber", request.intParam("page", 1));
        int from = Math.min(rows.size(), (pageNumber - 1) * pageSize);
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("pageNumber", pageNumber);
        page.put("pageSize", pageSize);
        page.put("totalCount", rows.size());
        page.put("pageCount", Math.max(1, (rows.size() + pageSize - 1) / pageSize));
        page.put("data", new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + pageSize))));
        return page;
    }

    // ---- the server ----

    public static Backend start(int port) throws IOException {
        Backend backend = new Backend();
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.setExecutor(Executors.newFixedThreadPool(4));
        backend.server.createContext("/", backend::serve);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] out;
        String type = "application/json;charset=utf-8";
        int status = 200;
        try {
            Request request = new Request(this, exchange);
            Route route = routes.get(request.path);
            Object result;
            if (route != null) {
                synchronized (this) {
                    result = route.handle(request);
                }
            } else if (files.containsKey(request.path)) {
                result = files.get(request.path);
            } else {
                status = 404;
                result = new Reply(false, 404, "not found: " + request.path, null);
            }
            boolean file = result instanceof byte[];
            if (file) {
                out = (byte[]) result;
                type = "application/octet-stream";
            } else {
                Reply reply = result instanceof Reply ? (Reply) result : ok("操作成功", result);
                out = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
            }
            System.out.println("[backend] " + exchange.getRequestMethod() + " " + request.path + " " + request.params
                    + (file ? " -> file" : " -> " + new String(out, StandardCharsets.UTF_8)));
        } catch (Failure f) {
            out = GSON.toJson(new Reply(false, f.code, f.getMessage(), null).body).getBytes(StandardCharsets.UTF_8);
            System.out.println("[backend] " + exchange.getRequestURI() + " -> " + f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(new Reply(false, 500, String.valueOf(e), null).body).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    /** uploaded files by the path they are served under ("/upload/...") */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();

    /** stores a file and returns the path under /upload/ it is served at */
    public synchronized String store(String name, byte[] data) {
        String path = newId() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put("/upload/" + path, data);
        return path;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "18765"));
        start(port);
        System.out.println("[backend] listening on 127.0.0.1:" + port);
    }
}
