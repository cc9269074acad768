// Stand-in for the passcode server behind api/PasscodeEndpoint (POST bookings/passcode), which cannot be
// reached from here; this is a stand-in, not the real service. A small working HTTP server on 127.0.0.1:
// it stores each booking, gives it an id and a link on this server, and answers as PasscodeResponse reads.
package com.meldazo.lock.sim;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PasscodeServer {
    /** The system property RetrofitFactory reads for its base URL. */
    public static final String URL_PROPERTY = "passcode.server.url";

    private final HttpServer server;
    private final Map<String, JsonObject> bookings = new LinkedHashMap<>();
    private final Gson gson = new Gson();

    private PasscodeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/bookings/passcode", this::createBooking);
        server.createContext("/api/bookings/", this::showBooking);
        server.start();
    }

    /** Listens on 127.0.0.1 at the port (0: any free port). */
    public static PasscodeServer start(int port) throws IOException {
        return new PasscodeServer(port);
    }

    /** Starts a server and points the app's RetrofitFactory at it (the system property). */
    public static PasscodeServer startForApp() throws IOException {
        PasscodeServer passcodeServer = start(0);
        System.setProperty(URL_PROPERTY, passcodeServer.url());
        return passcodeServer;
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized List<JsonObject> bookings() {
        return new ArrayList<>(bookings.values());
    }

    public void stop() {
        server.stop(0);
    }

    private void createBooking(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only");
            return;
        }
        JsonObject request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        if (request == null || !request.has("device") || !request.has("passcode") || !request.has("start_time") || !request.has("end_time")) {
            send(exchange, 400, "application/json", "{\"message\":\"device, passcode, start_time and end_time are required\"}");
            return;
        }
        JsonObject device = request.remove("device").getAsJsonObject();
        JsonObject booking = request;
        synchronized (this) {
            String id = "BK" + (bookings.size() + 1);
            booking.addProperty("booking_id", id);
            booking.addProperty("link", url() + "bookings/" + id);
            bookings.put(id, booking);
        }
        JsonObject response = new JsonObject();
        response.addProperty("message", "OK");
        response.add("booking", booking);
        response.add("device", device);
        send(exchange, 200, "application/json", gson.toJson(response));
    }

    /** The booking's link: the guest's page with the room, the stay and the passcode. */
    private void showBooking(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/api/bookings/".length());
        JsonObject booking;
        synchronized (this) {
            booking = bookings.get(id);
        }
        if (booking == null) {
            send(exchange, 404, "text/plain", "No booking " + id);
            return;
        }
        send(exchange, 200, "text/plain", "Booking " + id + "\nRoom: " + booking.get("room_name").getAsString()
                + "\nFrom: " + new java.util.Date(booking.get("start_time").getAsLong())
                + "\nTo: " + new java.util.Date(booking.get("end_time").getAsLong())
                + "\nPasscode: " + booking.get("passcode").getAsLong() + "\n");
    }

    private void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server alone: `PasscodeServer [port]` prints the URL to set as passcode.server.url. */
    public static void main(String[] args) throws IOException {
        PasscodeServer passcodeServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(URL_PROPERTY + "=" + passcodeServer.url());
    }
}
