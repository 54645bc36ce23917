package com.bridavia.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the BridaVia backend, the identity server and the bag-tag API that can't be had
 * here: an HTTP server on 127.0.0.1 (a free port) with its state in memory. start() points the SDK
 * at it through the bridavia.backend system property. It keeps accounts, the keys of the mails it
 * "sends" (printed, as a mail server would deliver them), access tokens with an expiry and refresh
 * tokens, the trips an airline issued to an account (addTrip) and the carriers' logos. The bag-tag
 * routes and /bagtags are served by TagApi.
 */
public class Backend {
    /** Lifetime of the access tokens it issues. */
    public int tokenSeconds = 3600;
    public final TagApi tags = new TagApi(this);

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair airlineKey;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String[]> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> verifyKeys = new HashMap<>();
    private final Map<String, String> resetKeys = new HashMap<>();
    private final Map<String, String> lastMail = new HashMap<>();
    private final Map<String, JSONObject> carriers = new HashMap<>();
    private int tickets = 0;

    static class Account {
        String email;
        String password;
        String firstName;
        String lastName;
        boolean verified;
        final List<JSONObject> trips = new ArrayList<>();
    }

    private Backend() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        airlineKey = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, error(e.toString()));
            }
        });
        server.start();
    }

    /** Starts a backend and points the SDK at it. */
    public static Backend start() throws Exception {
        Backend backend = new Backend();
        System.setProperty("bridavia.backend", backend.url());
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // region What an airline or a mail reader does

    /** Creates a verified account, as if it had been registered and verified earlier. */
    public synchronized void addAccount(String email, String password, String firstName, String lastName) {
        Account account = newAccount(email, password, firstName, lastName);
        account.verified = true;
    }

    /**
     * Issues a ticket to the account: a trip on the carrier's flight to the destination, with the
     * ticket's IATA data signed by the airline and drawn as the ticket image. Returns the trip id.
     */
    public synchronized String addTrip(String email, String carrierId, String carrierName, String backgroundColor,
                                       String destination, String destinationName, String flightNumber, Date start) throws Exception {
        Account account = accounts.get(email.toLowerCase(Locale.US));
        tickets++;
        String licensePlate = String.format("0074%06d", tickets);
        JSONObject iata = new JSONObject().put("licensePlate", licensePlate)
                .put("passengerName", (account.lastName + "/" + account.firstName).toUpperCase(Locale.US))
                .put("flightNumber", flightNumber).put("destination", destination);

        JSONObject carrier = carriers.get(carrierId);
        if (carrier == null || !carrier.getString("backgroundColor").equals(backgroundColor)) {
            int version = carrier == null ? 1 : carrier.getInt("imageVersion") + 1;
            carrier = new JSONObject().put("id", carrierId).put("name", carrierName).put("imageId", carrierId)
                    .put("imageVersion", version).put("foregroundColor", "FFFFFF").put("backgroundColor", backgroundColor);
            carriers.put(carrierId, carrier);
        }
        JSONObject trip = new JSONObject()
                .put("id", "T" + Integer.toString(36 * 36 * 36 * 36 + tickets, 36).toUpperCase(Locale.US))
                .put("startDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(start))
                .put("carrier", carrier)
                .put("destination", new JSONObject().put("id", destination).put("name", destinationName)
                        .put("imageId", "null").put("imageVersion", 0))
                .put("ticket", new JSONObject().put("data", sign(iata.toString())).put("ticketCode", licensePlate)
                        .put("image", Base64.getEncoder().encodeToString(drawTag(iata))));
        account.trips.add(trip);
        return trip.getString("id");
    }

    /** The last mail sent to the address, or null. */
    public synchronized String lastMailTo(String email) {
        return lastMail.get(email.toLowerCase(Locale.US));
    }

    /** Revokes every access token, as a server restart or a revoked session does. */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    /** Ends every session: revokes the access and the refresh tokens, as signing out everywhere does. */
    public synchronized void revokeSessions() {
        accessTokens.clear();
        refreshTokens.clear();
    }

    // endregion

    private synchronized void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        Map<String, String> form = form(body);
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        System.out.println("Backend: " + exchange.getRequestMethod() + " " + path);

        if (path.equals("/bagtags") || path.startsWith("/" + TagApi.BRIDAVIA_ONE + "/")
                || path.startsWith("/" + TagApi.ONE_BRIDAVIA + "/") || path.startsWith("/" + TagApi.MPS_BRIDAVIA + "/")) {
            tags.handle(exchange, path, body);
        } else if (path.equals("/connect/token")) {
            token(exchange, form);
        } else if (path.equals("/registeraccount")) {
            registerAccount(exchange, form);
        } else if (path.equals("/verifyaccount")) {
            String email = verifyKeys.remove(String.valueOf(query.get("validationkey")));
            if (email == null) {
                reply(exchange, 400, error("Invalid or already used validation key"));
                return;
            }
            accounts.get(email).verified = true;
            reply(exchange, 200, "{}");
        } else if (path.equals("/resetpassword")) {
            resetPassword(exchange, form);
        } else if (path.equals("/changepassword")) {
            String email = resetKeys.remove(String.valueOf(form.get("validationkey")));
            if (email == null || empty(form.get("password"))) {
                reply(exchange, 400, error("Invalid or already used validation key"));
                return;
            }
            accounts.get(email).password = form.get("password");
            reply(exchange, 200, tokens(email));
        } else {
            Account account = accounts.get(String.valueOf(accountOf(exchange)));
            if (account == null && (path.equals("/connect/userinfo/") || path.equals("/account/change/")
                    || path.equals("/tripdata") || path.equals("/images/"))) {
                unauthorized(exchange);
            } else if (path.equals("/connect/userinfo/")) {
                reply(exchange, 200, new JSONObject().put("sub", account.email).put("email", account.email)
                        .put("given_name", account.firstName).put("family_name", account.lastName).toString());
            } else if (path.equals("/account/change/")) {
                changeAccount(exchange, account, form);
            } else if (path.equals("/tripdata")) {
                JSONArray filter = new JSONObject(body).optJSONArray("filter");
                JSONArray trips = new JSONArray();
                for (JSONObject trip : account.trips) {
                    if (filter == null || filter.toString().contains("\"" + trip.getString("id") + "\"")) trips.put(trip);
                }
                reply(exchange, 200, new JSONObject().put("trips", trips).toString());
            } else if (path.equals("/images/")) {
                JSONArray wanted = new JSONObject(body).getJSONArray("images");
                JSONArray images = new JSONArray();
                for (int i = 0; i < wanted.length(); i++) {
                    JSONObject carrier = carriers.get(wanted.getJSONObject(i).getString("id"));
                    images.put(new JSONObject().put("id", wanted.getJSONObject(i).getString("id"))
                            .put("version", carrier == null ? 0 : carrier.getInt("imageVersion"))
                            .put("data", carrier == null ? JSONObject.NULL : Base64.getEncoder().encodeToString(drawLogo(carrier))));
                }
                reply(exchange, 200, new JSONObject().put("images", images).toString());
            } else {
                reply(exchange, 404, error("Unknown path " + path));
            }
        }
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws Exception {
        String email;
        // Any grant_type other than refresh_token is taken as a password grant in this stub; an
        // OAuth 2.0 token endpoint refuses an unknown grant_type with unsupported_grant_type
        // instead.
        if ("refresh_token".equals(form.get("grant_type"))) {
            email = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
        } else {
            Account account = accounts.get(String.valueOf(form.get("username")).toLowerCase(Locale.US));
            email = account != null && account.password.equals(form.get("password")) ? account.email : null;
        }
        if (email == null) {
            reply(exchange, 400, error("invalid_grant"));
            return;
        }
        reply(exchange, 200, tokens(email));
    }

    private void registerAccount(HttpExchange exchange, Map<String, String> form) throws Exception {
        String email = form.get("username");
        if (empty(email) || !email.contains("@") || empty(form.get("password"))) {
            reply(exchange, 400, error("An email address and a password are needed"));
            return;
        }
        if (accounts.containsKey(email.toLowerCase(Locale.US))) {
            reply(exchange, 409, error("An account with this email address already exists"));
            return;
        }
        Account account = newAccount(email, form.get("password"), form.get("given_name"), form.get("family_name"));
        String key = newKey();
        verifyKeys.put(key, account.email);
        mail(account.email, "Please verify your account: bridavia://verifyaccount?validationkey=" + key + "&email=" + email);
        reply(exchange, 200, tokens(account.email));
    }

    private void resetPassword(HttpExchange exchange, Map<String, String> form) throws Exception {
        Account account = accounts.get(String.valueOf(form.get("email")).toLowerCase(Locale.US));
        if (account == null) {
            reply(exchange, 400, error("No account with this email address"));
            return;
        }
        String key = newKey();
        resetKeys.put(key, account.email);
        // The app link is the redirect page followed by the Base64 of the link template.
        String applink = String.valueOf(form.get("applink"));
        String template = new String(Base64.getUrlDecoder().decode(applink.substring(applink.lastIndexOf('/') + 1)), StandardCharsets.UTF_8);
        mail(account.email, "Reset your password: " + template.replace("{0}", key) + " (key " + key + ")");
        reply(exchange, 200, "{}");
    }

    private void changeAccount(HttpExchange exchange, Account account, Map<String, String> form) throws Exception {
        if (form.containsKey("password") && !account.password.equals(form.get("password"))) {
            reply(exchange, 400, error("Wrong password"));
            return;
        }
        String email = form.get("email");
        if (email != null && !email.equalsIgnoreCase(account.email)) {
            if (accounts.containsKey(email.toLowerCase(Locale.US))) {
                reply(exchange, 409, error("An account with this email address already exists"));
                return;
            }
            String old = account.email;
            accounts.remove(old);
            account.email = email.toLowerCase(Locale.US);
            accounts.put(account.email, account);
            for (String[] token : accessTokens.values()) {
                if (token[0].equals(old)) token[0] = account.email;
            }
            for (Map<String, String> keys : Arrays.asList(refreshTokens, verifyKeys, resetKeys)) {
                keys.replaceAll((key, owner) -> owner.equals(old) ? account.email : owner);
            }
        }
        if (form.containsKey("given_name")) account.firstName = form.get("given_name");
        if (form.containsKey("family_name")) account.lastName = form.get("family_name");
        reply(exchange, 200, "{}");
    }

    /** The email of the account whose valid access token the request carries, or null. */
    synchronized String accountOf(HttpExchange exchange) {
        String header = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String[] token = accessTokens.get(header.replaceFirst("^Bearer ", ""));
        if (token == null || Long.parseLong(token[1]) < System.currentTimeMillis()) return null;
        return token[0];
    }

    private Account newAccount(String email, String password, String firstName, String lastName) {
        Account account = new Account();
        account.email = email.toLowerCase(Locale.US);
        account.password = password;
        account.firstName = firstName;
        account.lastName = lastName;
        accounts.put(account.email, account);
        return account;
    }

    private String tokens(String email) throws JSONException {
        String access = newKey();
        String refresh = newKey();
        accessTokens.put(access, new String[]{email, String.valueOf(System.currentTimeMillis() + tokenSeconds * 1000L)});
        refreshTokens.put(refresh, email);
        return new JSONObject().put("access_token", access).put("token_type", "Bearer")
                .put("expires_in", tokenSeconds).put("refresh_token", refresh).toString();
    }

    private String newKey() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return String.format("%032x", new java.math.BigInteger(1, bytes));
    }

    private void mail(String email, String text) {
        lastMail.put(email, text);
        System.out.println("Mail to " + email + ": " + text);
    }

    /** Signs data the way the SDK's MessageSigner does, with the airline's key. */
    private String sign(String data) throws Exception {
        String timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(airlineKey.getPrivate());
        signature.update((data + timestamp).getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("data", data).put("timestamp", timestamp)
                .put("publicKeyHash", Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(airlineKey.getPublic().getEncoded())))
                .put("signature", Base64.getEncoder().encodeToString(signature.sign())).toString();
    }

    /** Draws a bag tag's face from its IATA data as a PNG. */
    static byte[] drawTag(JSONObject iata) throws IOException {
        BufferedImage image = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFFF3D6));
        g.fillRect(0, 0, 240, 120);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        g.drawString(iata.optString("destination"), 10, 30);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
        g.drawString(iata.optString("flightNumber"), 120, 30);
        g.drawString(iata.optString("passengerName"), 10, 60);
        g.drawString(iata.optString("licensePlate"), 10, 90);
        g.dispose();
        return png(image);
    }

    /** Draws a carrier's logo: its code on its colour. */
    private static byte[] drawLogo(JSONObject carrier) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(carrier.optString("backgroundColor"), 16)));
        g.fillRect(0, 0, 48, 48);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
        g.drawString(carrier.optString("id"), 8, 32);
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String error(String message) {
        return new JSONObject(java.util.Collections.singletonMap("error", message)).toString();
    }

    /** Refuses a request without a valid access token as a bearer-protected resource does: 401, no body. */
    static void unauthorized(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
        exchange.sendResponseHeaders(401, -1);
        exchange.close();
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    /** Reads a form body or a query string. */
    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (text == null) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
