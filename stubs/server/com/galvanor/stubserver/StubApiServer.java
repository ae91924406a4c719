/*
 * Stand-in for the app's API server and secure web host (not available in this build): a small
 * HTTP server on 127.0.0.1 serving the REST API under /api/v2/, the Thrift ToolserverService at
 * /thrift, menus, listing photos, user message pages and the /profile/... sign-in pages, from its own data file
 * (stub-data.json).
 *
 * Use: String server = StubApiServer.start();
 *      SDKConfig.getInstance(context).setCustomEnvironmentServers(server, server);
 */
package com.galvanor.stubserver;

import com.galvanor.mobile.toolserver.ToolserverService;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TMemoryBuffer;
import org.apache.thrift.transport.TMemoryInputTransport;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST replies use the envelope {"result":{"type":"success"},"response":...}; failures are
 * {"result":{"type":"error","code":N,"message":...}} with the app's error codes. Every REST
 * request must carry the signature ServiceBase.createAPISignature makes: MD5 over "client_id=..",
 * "device_id=..", "nonce=.." and "version=.." (those present, in that order) followed by the
 * client's secret, in the "secret" parameter.
 *
 * REST paths (under /api/v2/): people/search (name, where), people/reverse_address (street,
 * where), people/reverse_phone (phone), people/nearby (lat, lon, radius), people/listing
 * (listing_id), business/search (what, where, category_id, chain_id, lat, lon, distance, sort),
 * business/search_more (search_id), business/details (listing_id, lat, lon), config/app,
 * events/report (event, listing_id, search_id, is_premium), reports/client_message (POST
 * message_type, message), license/status, license/add (POST license_key, android_market_data,
 * android_market_signature), clients/{client_id}/request_messages. Searches page with page and
 * page_size. The licence endpoints always refuse.
 */
public class StubApiServer {
    private static final String API_PREFIX = "/api/v2/";
    private static final String SESSION_COOKIE = "stub_session";
    private static final String[] SIGNED_KEYS = {"client_id", "device_id", "nonce", "version"};

    private static StubApiServer sServer;
    private static final List<String> sAccepted = new ArrayList<String>();
    /** The client messages (listing reports) received, oldest first, as the server keeps them. */
    private static final List<JSONObject> sClientMessages = new ArrayList<JSONObject>();

    private final HttpServer mHttpServer;
    private final StubDirectory mDirectory;
    private final TProcessor mThriftProcessor;
    private final String mBaseUrl;
    private final Map<String, String> mSessions = new HashMap<String, String>();
    private final SecureRandom mRandom = new SecureRandom();

    /** The client messages (message_type and message) received so far. */
    public static List<JSONObject> clientMessages() {
        synchronized (sClientMessages) {
            return new ArrayList<JSONObject>(sClientMessages);
        }
    }

    /**
     * Starts the server once (on a free port of 127.0.0.1) and returns its base URL, e.g.
     * "http://127.0.0.1:41234": the form SDKConfig.setCustomEnvironmentServers expects for both the
     * API server and the secure web host.
     */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            try {
                sServer = new StubApiServer();
            } catch (JSONException e) {
                throw new IOException("Cannot read the stub server's data: " + e);
            }
        }
        return sServer.mBaseUrl;
    }

    /**
     * The signed REST requests accepted so far, oldest first, each as its path under /api/v2/,
     * "?" and its decoded query and form parameters (e.g. "events/report?event=call&..."), for
     * tests to see what reached the server.
     */
    public static List<String> accepted() {
        synchronized (sAccepted) {
            return new ArrayList<String>(sAccepted);
        }
    }

    private StubApiServer() throws IOException, JSONException {
        mDirectory = new StubDirectory();
        mThriftProcessor = new ToolserverService.Processor<StubToolserver>(new StubToolserver(mDirectory));
        mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mBaseUrl = "http://127.0.0.1:" + mHttpServer.getAddress().getPort();
        mHttpServer.createContext(API_PREFIX, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                handleApi(exchange);
            }
        });
        mHttpServer.createContext("/thrift", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                handleThrift(exchange);
            }
        });
        mHttpServer.createContext("/profile/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                handleProfile(exchange);
            }
        });
        mHttpServer.createContext("/menus/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                handleMenu(exchange);
            }
        });
        mHttpServer.createContext("/photos/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                handlePhoto(exchange);
            }
        });
        mHttpServer.createContext("/messages/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                handleMessage(exchange);
            }
        });
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "StubApiServer");
                thread.setDaemon(true);
                return thread;
            }
        });
        mHttpServer.setExecutor(executor);
        // the dispatcher thread takes the daemon flag of the thread that starts the server, so the
        // server never keeps the JVM alive
        Thread starter = new Thread(new Runnable() {
            public void run() {
                mHttpServer.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // --- REST API

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().substring(API_PREFIX.length());
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            Map<String, String> body = "POST".equalsIgnoreCase(exchange.getRequestMethod())
                    ? parseForm(readBody(exchange)) : new HashMap<String, String>();

            String clientId = query.get("client_id");
            String clientSecret = mDirectory.getClientSecret(clientId);
            if (clientSecret == null) {
                sendJson(exchange, 403, error(StubDirectory.ERROR_OTHER, "Unknown client."));
                return;
            }
            if (!apiSignature(query, clientSecret).equals(query.get("secret"))) {
                sendJson(exchange, 403, error(StubDirectory.ERROR_OTHER, "Invalid signature."));
                return;
            }
            StringBuilder record = new StringBuilder(path).append('?');
            for (Map<String, String> params : java.util.Arrays.asList(query, body)) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    record.append(param.getKey()).append('=').append(param.getValue()).append('&');
                }
            }
            synchronized (sAccepted) {
                sAccepted.add(record.toString());
            }
            sendJson(exchange, 200, answerApi(path, exchange.getRequestMethod(), query, body, clientId));
        } catch (StubDirectory.SearchException e) {
            sendJson(exchange, 200, error(e.code, e.getMessage()));
        } catch (Exception e) {
            sendJson(exchange, 500, error(StubDirectory.ERROR_OTHER, e.toString()));
        }
    }

    private JSONObject answerApi(String path, String method, Map<String, String> query, Map<String, String> body, String clientId)
            throws JSONException, StubDirectory.SearchException {
        int page = StubDirectory.parseInt(query.get("page"), 1);
        int pageSize = Math.min(50, StubDirectory.parseInt(query.get("page_size"), 20));
        boolean premium = mDirectory.isPremiumClient(clientId);

        if (path.equals("people/search")) {
            return peoplePage(mDirectory.peopleSearch(query.get("name"), query.get("where"), page, pageSize));
        } else if (path.equals("people/reverse_address")) {
            return peoplePage(mDirectory.reverseAddress(query.get("street"), query.get("where"), page, pageSize));
        } else if (path.equals("people/reverse_phone")) {
            return peoplePage(mDirectory.reversePhone(query.get("phone"), premium, page, pageSize));
        } else if (path.equals("people/nearby")) {
            Double radius = StubDirectory.parseDouble(query.get("radius"));
            return peoplePage(mDirectory.nearbyPeople(StubDirectory.parseDouble(query.get("lat")),
                    StubDirectory.parseDouble(query.get("lon")), radius == null ? 0 : radius, page, pageSize));
        } else if (path.equals("people/listing")) {
            JSONObject response = new JSONObject();
            response.put("listings", mDirectory.listingDetails(query.get("listing_id"), premium));
            return success(response);
        } else if (path.equals("business/search")) {
            return successReply(mDirectory.businessSearch(query, mBaseUrl));
        } else if (path.equals("business/search_more")) {
            return successReply(mDirectory.moreBusinessResults(query.get("search_id"), page, pageSize, mBaseUrl));
        } else if (path.equals("business/details")) {
            JSONObject response = new JSONObject();
            response.put("listings", mDirectory.businessDetails(query.get("listing_id"),
                    StubDirectory.parseDouble(query.get("lat")), StubDirectory.parseDouble(query.get("lon")), mBaseUrl));
            return success(response);
        } else if (path.equals("config/app")) {
            return success(mDirectory.appConfig());
        } else if (path.equals("events/report")) {
            if (StubDirectory.trim(query.get("event")).length() == 0) {
                throw new StubDirectory.SearchException(StubDirectory.ERROR_INSUFFICIENT_PARAMETERS, "An event is required.");
            }
            return success(new JSONObject());
        } else if (path.equals("reports/client_message")) {
            requirePost(method);
            String messageType = StubDirectory.trim(body.get("message_type"));
            String message = body.get("message");
            if (messageType.length() == 0 || message == null) {
                throw new StubDirectory.SearchException(StubDirectory.ERROR_INSUFFICIENT_PARAMETERS, "message_type and message are required.");
            }
            JSONObject received = new JSONObject();
            try {
                received.put("message", new JSONObject(message));
            } catch (JSONException e) {
                throw new StubDirectory.SearchException(StubDirectory.ERROR_OTHER, "The message is not JSON.");
            }
            received.put("message_type", messageType);
            synchronized (sClientMessages) {
                sClientMessages.add(received);
            }
            return success(new JSONObject());
        } else if (path.equals("license/status")) {
            // no licence is ever held: nothing current, already expired
            JSONObject response = new JSONObject();
            response.put("is_expired", true);
            response.put("expiration_date", 0);
            return success(response);
        } else if (path.equals("license/add")) {
            requirePost(method);
            // no purchase is ever verified, so adding a licence always fails
            throw new StubDirectory.SearchException(StubDirectory.ERROR_OTHER, "The purchase could not be verified.");
        } else if (path.equals("clients/" + clientId + "/request_messages")) {
            JSONObject reply = new JSONObject();
            reply.put("result", resultType("success"));
            reply.put("response", mDirectory.userMessages(mBaseUrl));
            return reply;
        }
        throw new StubDirectory.SearchException(StubDirectory.ERROR_OTHER, "Unknown path: " + path);
    }

    private static void requirePost(String method) throws StubDirectory.SearchException {
        if (!"POST".equalsIgnoreCase(method)) {
            throw new StubDirectory.SearchException(StubDirectory.ERROR_OTHER, "POST required.");
        }
    }

    /** A people page: listings and total, or location suggestions when the place was ambiguous. */
    private static JSONObject peoplePage(StubDirectory.Page page) throws JSONException {
        JSONObject response = new JSONObject();
        if (page.locationSuggestions != null) {
            response.put("location_suggestions", page.locationSuggestions);
            response.put("total_available", 0);
        } else {
            response.put("listings", page.listings);
            response.put("total_available", page.total);
        }
        return success(response);
    }

    private static String apiSignature(Map<String, String> query, String clientSecret) {
        StringBuilder digest = new StringBuilder();
        for (String key : SIGNED_KEYS) {
            if (query.containsKey(key)) {
                digest.append(key).append('=').append(query.get(key));
            }
        }
        digest.append(clientSecret);
        return hexDigest("MD5", digest.toString());
    }

    private static JSONObject success(Object response) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("result", resultType("success"));
        reply.put("response", response);
        return reply;
    }

    /** Adds the success result to a reply that already holds its response. */
    private static JSONObject successReply(JSONObject reply) throws JSONException {
        reply.put("result", resultType("success"));
        return reply;
    }

    private static JSONObject error(int code, String message) {
        try {
            JSONObject result = resultType("error");
            result.put("code", code);
            result.put("message", message);
            JSONObject reply = new JSONObject();
            reply.put("result", result);
            return reply;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject resultType(String type) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("type", type);
        return result;
    }

    // --- Thrift

    private void handleThrift(HttpExchange exchange) throws IOException {
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendText(exchange, 405, "text/plain", "POST required");
            return;
        }
        try {
            byte[] request = readBytes(exchange.getRequestBody());
            TMemoryInputTransport in = new TMemoryInputTransport(request);
            TMemoryBuffer out = new TMemoryBuffer(1024);
            mThriftProcessor.process(new TBinaryProtocol(in), new TBinaryProtocol(out));
            byte[] reply = out.getArray();
            int length = out.length();
            exchange.getResponseHeaders().set("Content-Type", "application/x-thrift");
            exchange.sendResponseHeaders(200, length);
            OutputStream os = exchange.getResponseBody();
            os.write(reply, 0, length);
            os.close();
        } catch (Exception e) {
            sendText(exchange, 500, "text/plain", e.toString());
        }
    }

    // --- menus and user message pages

    private void handleMenu(HttpExchange exchange) throws IOException {
        try {
            String id = exchange.getRequestURI().getPath().substring("/menus/".length());
            JSONObject menu = mDirectory.menu(id);
            if (menu == null) {
                sendText(exchange, 404, "text/plain", "No menu");
            } else {
                sendJson(exchange, 200, menu);
            }
        } catch (JSONException e) {
            sendText(exchange, 500, "text/plain", e.toString());
        }
    }

    /** A listing's photo: a plain solid square. */
    private void handlePhoto(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, new Color(0x33, 0x66, 0x99).getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        byte[] bytes = png.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private void handleMessage(HttpExchange exchange) throws IOException {
        try {
            String id = exchange.getRequestURI().getPath().substring("/messages/".length());
            String content = mDirectory.userMessageContent(id);
            if (content == null) {
                sendText(exchange, 404, "text/plain", "No message");
            } else {
                sendText(exchange, 200, "text/html; charset=utf-8", content);
            }
        } catch (JSONException e) {
            sendText(exchange, 500, "text/plain", e.toString());
        }
    }

    // --- secure web host: sign-in pages

    /**
     * /profile/login shows a sign-in form and signs in on POST (session cookie), /profile/logout
     * signs out, /profile/auth/who tells whether the cookie's session is signed in,
     * /profile/mobile_login_token answers a signed-in session's app token as its body. Every other
     * /profile/... page is a plain page for a signed-in user and sends others to the login page.
     */
    private void handleProfile(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String sessionId = sessionFromCookies(exchange.getRequestHeaders().getFirst("Cookie"));
            String userId;
            synchronized (mSessions) {
                userId = sessionId == null ? null : mSessions.get(sessionId);
            }

            if (path.equals("/profile/auth/who")) {
                JSONObject who = new JSONObject();
                who.put("logged_in", userId != null);
                if (userId != null) {
                    who.put("s_id", userId);
                }
                sendJson(exchange, 200, who);
            } else if (path.equals("/profile/login")) {
                if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                    Map<String, String> form = parseForm(readBody(exchange));
                    String signedIn = mDirectory.checkAccount(form.get("email"), form.get("password"));
                    if (signedIn == null) {
                        sendText(exchange, 200, "text/html; charset=utf-8", loginPage("The email or password is wrong."));
                        return;
                    }
                    String newSession = Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong());
                    synchronized (mSessions) {
                        mSessions.put(newSession, signedIn);
                    }
                    exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + newSession + "; Path=/");
                    redirect(exchange, "/profile/listing/show");
                } else {
                    sendText(exchange, 200, "text/html; charset=utf-8", loginPage(null));
                }
            } else if (path.equals("/profile/logout")) {
                if (sessionId != null) {
                    synchronized (mSessions) {
                        mSessions.remove(sessionId);
                    }
                }
                exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
                redirect(exchange, "/profile/login");
            } else if (userId == null) {
                redirect(exchange, "/profile/login");
            } else if (path.equals("/profile/mobile_login_token")) {
                // the signed-in session's token for the app, the page's whole body
                sendText(exchange, 200, "text/html; charset=utf-8", hexDigest("MD5", sessionId));
            } else {
                String title = htmlEscape(path.substring("/profile/".length()));
                sendText(exchange, 200, "text/html; charset=utf-8", "<html><head><title>" + title
                        + "</title></head><body><h1>" + title + "</h1><p>Signed in as "
                        + htmlEscape(mDirectory.getAccountName(userId)) + "</p><p><a href=\"/profile/logout\">Sign out</a></p></body></html>");
            }
        } catch (JSONException e) {
            sendText(exchange, 500, "text/plain", e.toString());
        }
    }

    private static String loginPage(String message) {
        return "<html><head><title>Sign in</title></head><body><h1>Sign in</h1>"
                + (message == null ? "" : "<p>" + htmlEscape(message) + "</p>")
                + "<form method=\"post\" action=\"/profile/login\">"
                + "<input type=\"email\" name=\"email\"/><input type=\"password\" name=\"password\"/>"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
    }

    private static String sessionFromCookies(String cookies) {
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            String[] parts = cookie.trim().split("=", 2);
            if (parts.length == 2 && parts[0].equals(SESSION_COOKIE) && parts[1].length() > 0) {
                return parts[1];
            }
        }
        return null;
    }

    private static String htmlEscape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // --- HTTP helpers

    private static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (form == null || form.length() == 0) {
            return params;
        }
        for (String pair : form.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
            params.put(key, value);
        }
        return params;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        return new String(readBytes(exchange.getRequestBody()), "UTF-8");
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        sendText(exchange, status, "application/json; charset=utf-8", json.toString());
    }

    private static void sendText(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    static String hexDigest(String algorithm, String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] bytes = digest.digest(text.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                String s = Integer.toHexString(b & 0xFF);
                if (s.length() == 1) {
                    hex.append('0');
                }
                hex.append(s);
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
