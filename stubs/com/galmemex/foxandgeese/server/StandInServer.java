// Stand-in for the game's online server, which is not rebuilt: it pairs two clients, relays their
// messages, and sends match data, time_out, left_room, game_over and connection_error (protocol:
// see the README).
package com.galmemex.foxandgeese.server;

import com.galmemex.foxandgeese.core.GameLogic;
import com.galmemex.foxandgeese.util.BBLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class StandInServer {

    private static final String[] RECORD_KEYS = {"userId", "name", "country", "avatar", "elo",
            "credits", "playedGames", "wonGames"};
    private static final List<String> RELAYED = List.of("transition", "tie_request", "tie_yes",
            "tie_no", "giveup_me", "chat", "emoji");
    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private final int requestedPort;
    private final long turnLimitMillis;
    private final long graceMillis;
    private final SecureRandom random = new SecureRandom();
    private final Set<Connection> connections = new CopyOnWriteArraySet<>();
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(
            r -> {
                Thread thread = new Thread(r, "stand-in-server-timer");
                thread.setDaemon(true);
                return thread;
            });

    // All of the following is guarded by this.
    private final Map<String, JSONObject> records = new HashMap<>();
    private final Map<String, String> codeToUser = new HashMap<>();
    private final Map<String, String> userToCode = new HashMap<>();
    private final Map<String, Connection> online = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    // What was relayed to a player who dropped out of a running room, handed on at its return.
    private final Map<String, List<String>> held = new HashMap<>();
    private final LinkedList<Connection> waiting = new LinkedList<>();
    private final List<JSONObject> clientEvents = new ArrayList<>();

    private ServerSocket serverSocket;

    public StandInServer(int port, float turnLimitSeconds, float graceSeconds) {
        requestedPort = port;
        turnLimitMillis = (long) (turnLimitSeconds * 1000);
        graceMillis = (long) (graceSeconds * 1000);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7531;
        float turnLimit = args.length > 1 ? Float.parseFloat(args[1]) : 40f;
        float grace = args.length > 2 ? Float.parseFloat(args[2]) : 10f;
        StandInServer server = new StandInServer(port, turnLimit, grace);
        server.start();
        System.out.println("listening on " + server.getPort());
    }

    public void start() {
        try {
            serverSocket = new ServerSocket(requestedPort);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Connection connection = new Connection(serverSocket.accept());
                    connections.add(connection);
                    new Thread(connection::readLines, "stand-in-server-connection").start();
                } catch (IOException e) {
                    // the server socket was closed by stop()
                }
            }
        }, "stand-in-server-accept").start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Connection connection : connections)
            connection.close();
        online.clear();
        rooms.clear();
        timers.shutdownNow();
    }

    private synchronized void handle(Connection c, String line) throws JSONException {
        JSONObject json = new JSONObject(line);
        String message = json.optString("message");
        if (message.equals("login")) {
            login(c, json);
        } else if (message.equals("find_game")) {
            findGame(c, json);
        } else if (message.equals("client_event")) {
            clientEvents.add(json);
            BBLogger.i("client_event " + json);
        } else if (message.equals("restore_user_from_code")) {
            restoreUserFromCode(c, json.optString("restoreCode"));
        } else if (RELAYED.contains(message) && c.userId != null && rooms.containsKey(c.userId)) {
            Room room = rooms.get(c.userId);
            // A closed room relays only chat and emoji, until one of its players leaves.
            if (!room.open && !message.equals("chat") && !message.equals("emoji"))
                return;
            String other = room.userIds[1 - room.side(c.userId)];
            if (message.equals("transition"))
                room.logic.moveStone(json.getInt("colIndex"));
            send(other, line);
            int winTeam = room.logic.getWinTeamKey();
            if (message.equals("tie_yes"))
                finish(room, "");
            else if (message.equals("giveup_me"))
                finish(room, other);
            else if (message.equals("transition") && winTeam != GameLogic.TEAM_WIN_NONE)
                finish(room, winTeam == GameLogic.TEAM_WIN_GEESE ? room.userIds[0]
                        : winTeam == GameLogic.TEAM_WIN_FOX ? room.userIds[1] : "");
            else if (message.equals("transition"))
                startTurnTimer(room);
        }
    }

    private void login(Connection c, JSONObject json) throws JSONException {
        String userId = json.getString("userId");
        keepRecord(userId, json);
        while (!userToCode.containsKey(userId)) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++)
                code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            if (codeToUser.putIfAbsent(code.toString(), userId) == null)
                userToCode.put(userId, code.toString());
        }
        c.send(message("send_restore_code", "restoreCode", userToCode.get(userId)));
        c.userId = userId;
        // A new connection for a player of a running room is a return after a drop, even when the
        // old connection's end has not been read yet.
        Connection previous = online.put(userId, c);
        Room room = rooms.get(userId);
        if (room != null && room.open && previous != c) {
            cancel(room.grace[room.side(userId)]);
            c.send(message("restore_game"));
        }
        List<String> lines = held.remove(userId);
        if (lines != null)
            lines.forEach(c::send);
    }

    /** Takes the profile fields that the message carries into the player's record. */
    private void keepRecord(String userId, JSONObject json) throws JSONException {
        JSONObject record = records.computeIfAbsent(userId, id -> new JSONObject());
        for (String key : RECORD_KEYS)
            if (json.has(key))
                record.put(key, json.get(key));
    }

    private void findGame(Connection c, JSONObject json) throws JSONException {
        if (c.userId == null || waiting.contains(c))
            return;
        keepRecord(c.userId, json);
        leave(c.userId);
        for (Connection other : waiting) {
            if (!other.userId.equals(c.userId)) {
                waiting.remove(other);
                startRoom(other, c);
                return;
            }
        }
        waiting.add(c);
    }

    private void startRoom(Connection a, Connection b) {
        Room room = new Room();
        boolean aFirst = random.nextBoolean();
        // side 0 moves first and is GameLogic's GEESE, side 1 is FOX
        room.userIds[0] = aFirst ? a.userId : b.userId;
        room.userIds[1] = aFirst ? b.userId : a.userId;
        room.logic = new GameLogic(GameLogic.GEESE);
        JSONObject[] recs = {records.get(room.userIds[0]), records.get(room.userIds[1])};
        room.stake = Math.max(0, Math.min(10, Math.min(recs[0].optInt("credits"),
                recs[1].optInt("credits"))));
        for (int side = 0; side < 2; side++) {
            double expected = 1 / (1 + Math.pow(10,
                    (recs[1 - side].optInt("elo") - recs[side].optInt("elo")) / 400.0));
            room.eloWin[side] = (int) Math.round(32 * (1 - expected));
            room.eloLoose[side] = (int) Math.round(32 * expected);
        }
        for (int side = 0; side < 2; side++) {
            rooms.put(room.userIds[side], room);
            send(room.userIds[side], message("start_game", "turnPlayer", room.userIds[0],
                    "stake", room.stake, "you", recs[1 - side], "eloWin", room.eloWin[side],
                    "eloLoose", room.eloLoose[side]));
        }
        startTurnTimer(room);
    }

    private void restoreUserFromCode(Connection c, String code) {
        String userId = codeToUser.get(code);
        if (userId == null) {
            c.send(message("restore_user_from_code_error"));
            return;
        }
        if (c.userId != null && online.get(c.userId) == c)
            online.remove(c.userId);
        c.userId = userId;
        online.put(userId, c);
        c.send(message("restore_user_from_code", "restoreCode", code, "user", records.get(userId)));
    }

    private void startTurnTimer(Room room) {
        cancel(room.turnTimer);
        room.turnTimer = timers.schedule(() -> timeOut(room), turnLimitMillis,
                TimeUnit.MILLISECONDS);
    }

    private synchronized void timeOut(Room room) {
        if (!room.open)
            return;
        int side = room.logic.getTurnPlayerKey() == GameLogic.GEESE ? 0 : 1;
        String timeOut = message("time_out", "turnPlayer", room.userIds[side]);
        send(room.userIds[0], timeOut);
        send(room.userIds[1], timeOut);
        close(room);
    }

    private synchronized void dropped(Connection c) {
        connections.remove(c);
        waiting.remove(c);
        if (c.userId == null || online.get(c.userId) != c)
            return;
        String userId = c.userId;
        online.remove(userId);
        leave(userId);
        Room room = rooms.get(userId);
        if (room == null)
            return;
        int side = room.side(userId);
        held.put(userId, new ArrayList<>());
        room.grace[side] = timers.schedule(() -> graceOver(room, side), graceMillis,
                TimeUnit.MILLISECONDS);
    }

    private synchronized void graceOver(Room room, int side) {
        if (!room.open || online.containsKey(room.userIds[side]))
            return;
        send(room.userIds[1 - side], message("left_room"));
        finish(room, room.userIds[1 - side]);
        send(room.userIds[side], message("connection_error"));
    }

    private void finish(Room room, String winner) {
        String gameOver = message("game_over", "winner", winner);
        send(room.userIds[0], gameOver);
        send(room.userIds[1], gameOver);
        for (int side = 0; side < 2; side++) {
            JSONObject record = records.get(room.userIds[side]);
            add(record, "playedGames", 1);
            if (winner.isEmpty())
                continue;
            boolean won = winner.equals(room.userIds[side]);
            add(record, "credits", won ? room.stake : -room.stake);
            add(record, "elo", won ? room.eloWin[side] : -room.eloLoose[side]);
            if (won)
                add(record, "wonGames", 1);
        }
        close(room);
    }

    private void close(Room room) {
        room.open = false;
        cancel(room.turnTimer);
        cancel(room.grace[0]);
        cancel(room.grace[1]);
    }

    private void leave(String userId) {
        Room room = rooms.get(userId);
        if (room != null && !room.open)
            for (String id : room.userIds)
                rooms.remove(id, room);
    }

    // Android's org.json throws a checked JSONException from put, which never comes for these keys.
    private static String message(String name, Object... keyValues) {
        try {
            JSONObject json = new JSONObject().put("message", name);
            for (int i = 0; i < keyValues.length; i += 2)
                json.put((String) keyValues[i], keyValues[i + 1]);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void add(JSONObject record, String key, int delta) {
        try {
            record.put(key, record.optInt(key) + delta);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void cancel(ScheduledFuture<?> future) {
        if (future != null)
            future.cancel(false);
    }

    private void send(String userId, String line) {
        Connection connection = online.get(userId);
        if (connection != null)
            connection.send(line);
        else if (held.containsKey(userId))
            held.get(userId).add(line);
    }

    private static class Room {
        final String[] userIds = new String[2];
        final int[] eloWin = new int[2];
        final int[] eloLoose = new int[2];
        final ScheduledFuture<?>[] grace = new ScheduledFuture<?>[2];
        GameLogic logic;
        int stake;
        ScheduledFuture<?> turnTimer;
        boolean open = true;

        int side(String userId) {
            return userIds[0].equals(userId) ? 0 : 1;
        }
    }

    private class Connection {
        final Socket socket;
        final Writer out;
        String userId;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void readLines() {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.isBlank())
                        handle(this, line);
                }
            } catch (IOException | JSONException | RuntimeException e) {
                BBLogger.i("connection ended: " + e);
            }
            close();
            dropped(this);
        }

        synchronized void send(String line) {
            try {
                out.write(line + "\n");
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
