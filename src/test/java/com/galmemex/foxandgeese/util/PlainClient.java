/*
 * Plays as a second client against a game server on localhost, exchanging one JSON object per
 * line, each named by its "message" field. The constructor connects and logs in at once, so the
 * server must already be listening. send writes and flushes one line; poll reads lines until the
 * wanted message comes, running the caller's Runnable on each read timeout; expect turns no reply
 * into a test failure. I/O and JSON errors become AssertionErrors.
 */
package com.galmemex.foxandgeese.util;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A second player for online tests: a bare client of the game server's protocol.
 */
public class PlainClient {

    public final String userId;
    private final Socket socket;
    private final BufferedReader reader;
    private final Writer writer;

    public PlainClient(int port, String userId) throws IOException {
        this.userId = userId;
        socket = new Socket("localhost", port);
        // Each timeout is when poll runs its Runnable, so this value sets how often the game
        // advances while the client waits.
        socket.setSoTimeout(200);
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        send("login", "userId", userId, "name", "Second", "country", "fr", "avatar", "1,2", "elo", 1000, "credits", 50);
    }

    /**
     * Sends a message with key, value pairs.
     */
    public void send(String message, Object... pairs) {
        try {
            JSONObject data = new JSONObject().put("message", message);
            for (int i = 0; i < pairs.length; i += 2) {
                // pairs alternate key then value; an odd count throws
                // ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
                data.put((String) pairs[i], pairs[i + 1]);
            }
            writer.write(data + "\n");
            writer.flush();
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The next message of this name, the others read past; null when none comes in time. The
     * game runner's main looper is idled meanwhile, so the game goes on.
     */
    public JSONObject poll(String message, Runnable whileWaiting) {
        // A 20-second limit for the whole wait; messages read past do not extend it.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            try {
                String line = reader.readLine();
                // The server closed the connection.
                if (line == null) {
                    return null;
                }
                JSONObject data = new JSONObject(line);
                if (data.optString("message").equals(message)) {
                    return data;
                }
            } catch (SocketTimeoutException e) {
                whileWaiting.run();
            } catch (IOException | JSONException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    public JSONObject expect(String message, Runnable whileWaiting) {
        JSONObject data = poll(message, whileWaiting);
        if (data == null) {
            fail("no " + message);
        }
        return data;
    }

    public void close() throws IOException {
        socket.close();
    }
}
