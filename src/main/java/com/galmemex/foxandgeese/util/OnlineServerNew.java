package com.galmemex.foxandgeese.util;

import com.badlogic.gdx.Gdx;
import com.galmemex.foxandgeese.core.GameLogic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of the game server: one JSON object a line over TCP. It connects when the game starts
 * or when it has something to send, logs in, and tells the listeners what the server sends, on
 * the game thread.
 * A connection lost in a game is tried again for a while: the screen hears
 * lost_internet_connection, then restore_game from the server, or connection_error.
 */
public class OnlineServerNew extends Server {

    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final long RECONNECT_TIME_MS = 10000;

    // Connecting and writing run in order on this one thread.
    private final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "online sender");
        thread.setDaemon(true);
        return thread;
    });
    private volatile Socket socket;
    private Writer writer;
    private volatile boolean isInGame = false;

    private String restoreCode = "";
    private UserData yourData;
    private String turnPlayer = "";
    private int stake, creditBefore, eloBefore, eloWin, eloLoose;

    public OnlineServerNew() {
        super(Server.ONLINE_NEW);
    }

    /**
     * host:port of the game server, from the system property foxandgeese.server.
     */
    private static String getAddress() {
        return System.getProperty("foxandgeese.server", "localhost:7531");
    }

    public void connect() {
        sender.execute(this::open);
    }

    private boolean open() {
        if (socket != null && !socket.isClosed()) {
            return true;
        }
        String address = getAddress();
        int colon = address.lastIndexOf(':');
        try {
            Socket newSocket = new Socket();
            newSocket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), CONNECT_TIMEOUT_MS);
            writer = new OutputStreamWriter(newSocket.getOutputStream(), StandardCharsets.UTF_8);
            socket = newSocket;
            new Thread(() -> read(newSocket), "online reader").start();
            JSONObject login = GameManager.getI().getPref().getStatisticsData().getJSON();
            JSONUtil.put(login, "message", Messages.login);
            write(login);
            return true;
        } catch (IOException | RuntimeException e) {
            BBLogger.i("no connection to " + address + ": " + e);
            return false;
        }
    }

    private void write(JSONObject data) throws IOException {
        writer.write(data.toString() + "\n");
        writer.flush();
    }

    private void send(final JSONObject data) {
        sender.execute(() -> {
            if (!open()) {
                BBLogger.i("not sent " + data);
                return;
            }
            try {
                write(data);
            } catch (IOException e) {
                BBLogger.i("send failed " + e);
            }
        });
    }

    /**
     * Sends the message with its key, value pairs.
     */
    private void send(String message, Object... pairs) {
        JSONObject data = new JSONObject();
        JSONUtil.put(data, "message", message);
        for (int i = 0; i < pairs.length; i += 2) {
            JSONUtil.put(data, (String) pairs[i], pairs[i + 1]);
        }
        send(data);
    }

    private void read(Socket from) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(from.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                final JSONObject data = new JSONObject(line);
                Gdx.app.postRunnable(() -> receive(data));
            }
        } catch (IOException | JSONException e) {
            BBLogger.i("connection ended " + e);
        }
        onConnectionLost(from);
    }

    private void onConnectionLost(Socket lost) {
        if (socket != lost) {
            return;
        }
        socket = null;
        if (!isInGame) {
            return;
        }
        tell(Messages.lost_internet_connection);
        sender.execute(() -> {
            long end = System.currentTimeMillis() + RECONNECT_TIME_MS;
            while (System.currentTimeMillis() < end) {
                if (open()) {
                    return;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
            tell(Messages.connection_error);
        });
    }

    private void tell(String message) {
        final JSONObject data = new JSONObject();
        JSONUtil.put(data, "message", message);
        Gdx.app.postRunnable(() -> receive(data));
    }

    @Override
    protected void receive(JSONObject data) {
        String message = data.optString("message");
        if (message.equals(Messages.send_restore_code)) {
            restoreCode = data.optString("restoreCode");
        } else if (message.equals(Messages.start_game)) {
            yourData = new UserData(data.optJSONObject("you"));
            turnPlayer = data.optString("turnPlayer");
            stake = data.optInt("stake");
            eloWin = data.optInt("eloWin");
            eloLoose = data.optInt("eloLoose");
            creditBefore = GameManager.getI().getPref().getCredits();
            eloBefore = GameManager.getI().getPref().getElo();
            isInGame = true;
        } else if (message.equals(Messages.restore_user_from_code)) {
            restoreCode = data.optString("restoreCode");
            restoreUser(new UserData(data.optJSONObject("user")));
        } else if (message.equals(Messages.game_over)) {
            isInGame = false;
            updateResult(data.optString("winner"));
        } else if (message.equals(Messages.time_out) || message.equals(Messages.connection_error)) {
            isInGame = false;
        }
        super.receive(data);
    }

    private void restoreUser(UserData user) {
        Pref pref = GameManager.getI().getPref();
        pref.setUserId(user.getUserId());
        pref.setUserName(user.getName());
        pref.setCountry(user.getCountry());
        pref.setAvatar(user.getAvatar());
        pref.setElo(user.getElo());
        pref.setCredits(user.getCredits());
        pref.setPlayedGames(user.getPlayedGames());
        pref.setWonGames(user.getWonGames());
    }

    /**
     * The stake and the rating go to the winner; a tie changes neither.
     */
    private void updateResult(String winner) {
        Pref pref = GameManager.getI().getPref();
        pref.setPlayedGames(pref.getPlayedGames() + 1);
        if (winner.equals(getMyId())) {
            pref.setCredits(pref.getCredits() + stake);
            pref.setElo(pref.getElo() + eloWin);
            pref.setWonGames(pref.getWonGames() + 1);
        } else if (winner.equals(getYourId())) {
            pref.setCredits(pref.getCredits() - stake);
            pref.setElo(pref.getElo() - eloLoose);
        }
    }

    public void findGame() {
        JSONObject data = GameManager.getI().getPref().getStatisticsData().getJSON();
        JSONUtil.put(data, "message", Messages.find_game);
        send(data);
    }

    public void restoreUser(String code) {
        send(Messages.restore_user_from_code, "restoreCode", code);
    }

    @Override
    public void sendMove(int colIndex) {
        send(Messages.transition, "colIndex", colIndex);
    }

    @Override
    public void sendGiveUp(String message) {
        send(message);
    }

    public void sendTieRequest() {
        send(Messages.tie_request);
    }

    public void sendTieRequestAccept() {
        send(Messages.tie_yes);
    }

    public void sendTieRequestDecline() {
        send(Messages.tie_no);
    }

    public void sendEvent(ClientEvents event, JSONObject data) {
        send(Messages.client_event, "event", event.name(), "data", data);
    }

    public void sendChat(String text) {
        send(Messages.chat, "from", getMyId(), "text", text);
    }

    public void sendEmoji(int index) {
        send(Messages.emoji, "from", getMyId(), "index", index);
    }

    /**
     * After a time-out the game goes on against the computer on this device, so a lost connection
     * no longer concerns it.
     */
    public void setGameTimeOut(boolean gameTimeOut) {
        if (gameTimeOut) {
            isInGame = false;
        }
    }

    @Override
    public int getMyTeamKey() {
        return turnPlayer.equals(getMyId()) ? GameLogic.GEESE : GameLogic.FOX;
    }

    public UserData getYourData() {
        return yourData;
    }

    @Override
    public String getYourId() {
        return yourData == null ? "" : yourData.getUserId();
    }

    @Override
    public String getYourName() {
        return yourData == null ? "" : yourData.getName();
    }

    @Override
    public int getStake() {
        return stake;
    }

    public int getCreditBefore() {
        return creditBefore;
    }

    public int getEloBefore() {
        return eloBefore;
    }

    public int getEloWin() {
        return eloWin;
    }

    public int getEloLoose() {
        return eloLoose;
    }

    public String getRestoreCode() {
        return restoreCode;
    }

    public boolean hasInternet() {
        return socket != null;
    }

    public void disconnect() {
        sender.shutdownNow();
        Socket open = socket;
        socket = null;
        close(open);
    }

    /**
     * Ends the connection as a drop would, after what was sent before; the next message opens a
     * new one.
     */
    public void endConnection() {
        sender.execute(() -> close(socket));
    }

    private static void close(Socket open) {
        if (open != null) {
            try {
                open.close();
            } catch (IOException e) {
                BBLogger.i("close " + e);
            }
        }
    }
}
