package com.galmemex.foxandgeese.util;

import com.badlogic.gdx.Gdx;
import com.galmemex.foxandgeese.core.GameLogic;
import com.galmemex.foxandgeese.mcts.MonteCarloTreeSearch;
import com.galmemex.foxandgeese.mcts.Transition;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * The other side of a game. This one plays on the device: against the computer (PVC), whose
 * moves it searches, or against a friend (PVP), who moves by touch. OnlineServerNew plays
 * against another player over the network.
 */
public class Server {

    public static int PVC = 0;
    public static int PVP = 1;
    public static int ONLINE_NEW = 2;

    private final int key;
    private final LinkedList<ServerListener> serverListeners = new LinkedList<>();
    private int listenersCleared = 0;

    public Server(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public void start() {
    }

    public int getStake() {
        return 0;
    }

    /**
     * The side that moves first: the local player, GEESE.
     */
    public int getMyTeamKey() {
        return GameLogic.GEESE;
    }

    public void addServerListener(ServerListener serverListener) {
        serverListeners.add(serverListener);
    }

    public void clearServerListeners() {
        serverListeners.clear();
        listenersCleared++;
    }

    public void sendMove(int colIndex) {
    }

    public void sendGiveUp(String message) {
    }

    public String getMyId() {
        return GameManager.getI().getPref().getUserId();
    }

    public String getYourId() {
        return key == PVC ? "computer" : "friend";
    }

    public String getMyName() {
        return GameManager.getI().getPref().getUserName();
    }

    public String getYourName() {
        return GameManager.getI().getTranslator().getText(key == PVC ? "computerName" : "friendName");
    }

    /**
     * The computer's move for the side to move, searched on its own thread with the stored
     * strength, and told on the game thread as a transition, unless the game that asked was left.
     */
    public void getMove(GameLogic gameLogic) {
        final GameLogic position = gameLogic.copyGameLogic();
        final int iterations = MonteCarloTreeSearch.iterationsForAiKey(GameManager.getI().getPref().getAiKey());
        final int askedAfter = listenersCleared;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Transition transition = new MonteCarloTreeSearch(iterations).getTransition(position);
                final JSONObject data = new JSONObject();
                JSONUtil.put(data, "message", Messages.transition);
                JSONUtil.put(data, "colIndex", transition.getColIndex());
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (askedAfter == listenersCleared) {
                            receive(data);
                        }
                    }
                });
            }
        }, "computer move").start();
    }

    /**
     * Tells the listeners a message, on the game thread.
     */
    protected void receive(JSONObject data) {
        String cmd = data.optString("message");
        for (ServerListener serverListener : new LinkedList<>(serverListeners)) {
            serverListener.onDataReceive(cmd, data);
        }
    }
}
