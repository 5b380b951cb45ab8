/*
 * Runs one match on a seven-column, six-row grid, where each move drops a stone into a column. The
 * screen treats the local player as the GEESE side: isMyTurn and isMyWin both test for GEESE. A
 * turn runs in a fixed chain. turnDone calls updateTurnAnimated, which calls updateTurn; that
 * either ends the game or deals a stone from the player's pool and clicks it. The click lights the
 * legal columns, and a click on a shine applies the move, animates it, and calls turnDone again.
 * Opponent moves come from the server, the computer or a countdown. Server moves wait in moveQueue
 * until getTurn opens the isReadyForMoveAction gate, and all of them are replayed by clicking the
 * matching shine.
 */
package com.galmemex.foxandgeese.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.foxandgeese.actions.RepeatAction;
import com.galmemex.foxandgeese.actions.RunAction;
import com.galmemex.foxandgeese.actions.RunActor;
import com.galmemex.foxandgeese.mcts.Transition;
import com.galmemex.foxandgeese.ui.AIStrengthBox;
import com.galmemex.foxandgeese.ui.Avatar;
import com.galmemex.foxandgeese.ui.BBActor;
import com.galmemex.foxandgeese.ui.BBActorListener;
import com.galmemex.foxandgeese.ui.BBButton;
import com.galmemex.foxandgeese.ui.BBLabel;
import com.galmemex.foxandgeese.ui.BBScreen;
import com.galmemex.foxandgeese.ui.Box;
import com.galmemex.foxandgeese.ui.EmojiMessenger;
import com.galmemex.foxandgeese.ui.EndGameBox;
import com.galmemex.foxandgeese.ui.GenericBox;
import com.galmemex.foxandgeese.ui.NotificationBadge;
import com.galmemex.foxandgeese.ui.ScreenActor;
import com.galmemex.foxandgeese.ui.StatisticsBox;
import com.galmemex.foxandgeese.ui.Tuple;
import com.galmemex.foxandgeese.ui.UIScreen;
import com.galmemex.foxandgeese.util.BBAssetManager;
import com.galmemex.foxandgeese.util.BBLogger;
import com.galmemex.foxandgeese.util.ClientEvents;
import com.galmemex.foxandgeese.util.GameManager;
import com.galmemex.foxandgeese.util.JSONUtil;
import com.galmemex.foxandgeese.util.Loading;
import com.galmemex.foxandgeese.util.Messages;
import com.galmemex.foxandgeese.util.Server;
import com.galmemex.foxandgeese.util.ServerListener;

import java.util.Collections;
import java.util.LinkedList;

import org.json.JSONObject;

public class GameScreen extends UIScreen {

    /**
     * Size of one grid cell in world units. Board coordinates are cell index times this, and
     * shines and highlights sit half a cell higher. For example, column 3, row 2 centres at (441,
     * 367.5).
     */
    public static float stonePad = 147.0f;
    private Stone activeStone;
    private int giveUpKey;
    /**
     * Give-up type codes, appended to the "giveUpBody" text key in giveUp. GIVE_UP_INTERNET
     * produces "giveUpBody0" and GIVE_UP_YOU produces "giveUpBody-1".
     */
    public static int GIVE_UP_TIME = 1;
    public static int GIVE_UP_YOU = -1;
    public static int GIVE_UP_INTERNET = 0;
    /**
     * Seconds counted by onPauseAct while the app is paused. updateTurn resets it to zero on every
     * turn, and onResume also compares it with the manager's give-up limit.
     */
    private float giveUpTime = 0;
    /**
     * Gate for the queued-move poller. getTurn opens it once a turn is set up, and the poller or
     * clickedShine close it, so a received move is replayed only after the previous move has
     * finished animating.
     */
    private boolean isReadyForMoveAction = false;
    private float notificationVolume = 0.3f;
    private boolean showTieInfo = false;
    /**
     * Number of updateTieButton calls since the last tie request was sent; the button appears once
     * this passes 8.
     */
    private int showTieCounter = 0;
    /**
     * Tie requests sent this game; at 3 the tie button stays hidden for good.
     */
    private int numTieRequestSent = 0;

    /**
     * Set by a lost-connection message, so that the next received move also closes the reconnect
     * box.
     */
    private boolean internetWasDisconnected = false;
    /**
     * Makes the paused-time check in onPauseAct call setTimeOut at most once.
     */
    private boolean isTimeOutGameEnd = false;
    /**
     * The tie button's intended visibility. It is kept apart from the actor's visibility so the
     * chat box listener can restore the button after hiding it.
     */
    private boolean isTieButton = false;

    private int TIMEOUT_NONE = 0;
    private int TIMEOUT_ME = 1;
    private int TIMEOUT_YOU = 2;
    /**
     * Which side has timed out, if any. setTimeOut sets it only once. Afterwards it stops moves
     * from being sent to the server, lets getTurn ask the server object for opponent moves, and
     * adds a random delay in playTransition.
     */
    private int timeOut = TIMEOUT_NONE;
    /**
     * The winning-line highlight that was visible when fadeOutStones hid all four, so that
     * fadeInStones can show it again.
     */
    private Image fadeInShine = null;

    // other actors
    private Image inactiveMe, inactiveYou;
    private BBButton back;
    private BBButton chat;
    private Image light;
    private GenericBox tieSendRequestBox;
    private GenericBox tieReceiveRequestBox;
    private GenericBox tieDeclineInfo;

    private BBButton tieButton;

    private EmojiMessenger emojiMessenger;

    // stone actors
    private BBActor fieldIntermediate;
    private BBLabel stake;
    private Avatar myAvatar;
    private Avatar yourAvatar;
    private BBActor field;
    /**
     * Stones already placed on the board. Each turn's stone is taken from startGeese or
     * startFoxes, the unplayed pools.
     */
    private LinkedList<Stone> geese, foxes;
    private LinkedList<Stone> startFoxes;
    private LinkedList<Stone> startGeese;
    /**
     * These lists are only disabled and faded here; nothing in this screen adds to them.
     */
    private LinkedList<Stone> outGeese, outFoxes;
    /**
     * Highlight image that moves to the cell of the most recent move.
     */
    private Image lastStone;
    /**
     * One clickable target per playable cell; clicking any of them selects its column.
     */
    private LinkedList<Shine> shines;
    /**
     * One highlight image per winning-line direction; fadeInConnect4 picks one.
     */
    private Image shine0;
    private Image shine45;
    private Image shine90;
    private Image shine135;
    private GenericBox exitBox;
    private GameLogic gameLogic;

    private boolean isChangeTurn;
    private boolean isGeeseTurn;
    boolean isMyWin;
    /**
     * Once isGameOver is set, incoming messages, further give-ups and countdown moves are ignored.
     * waitForGameOver is set by a game_over message and makes a later left_room message count as
     * nothing.
     */
    private boolean isGameOver, waitForGameOver;
    private Countdown countdown;
    private BBButton eyeButton;
    /**
     * True while a move forced by the countdown is pending; it keeps updateShine from enabling
     * touch. getTurn clears it.
     */
    private boolean isCountDownMove;
    private EndGameBox endGameBox;
    private GenericBox autoTieInfo;
    /**
     * Moves received from the server, replayed one at a time in arrival order.
     */
    private LinkedList<JSONObject> moveQueue;
    private GenericBox giveUpInfo;
    private Image lockScreen;

    public GameScreen() {
        super(ScreenActor.GAME);
        BBLogger.i("GameScreen() " + GameManager.getI().getPref().getUserName());

        // Game music runs at half volume during the match.
        GameManager.getI().getAssetManager().setHalfMusicVolume();
        getServer().start();
        setSize(GameManager.getI().getWorldWidth(), GameManager.getI().getWorldHeight());
        addBackground("jpg/bg_game");

        // Online only: vibrate for half a second, then place invisible buttons over the bottom and
        // top player areas that open my or the opponent's statistics.
        if (isOnline()) {
            if (GameManager.getI().getPref().isVibration()) {
                Gdx.input.vibrate(500);
            }

            BBButton meStatsButton = setActorPosition(setSize(addButton(BBAssetManager.BUTTON_NONE), 1594, 500), getWidthH(), 229, Align.top);
            BBButton youStatsButton = setActorPosition(setSize(addButton(BBAssetManager.BUTTON_NONE), 1594, 500), getWidthH(), 1773, Align.bottom);

            meStatsButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    statisticsBox.fadeInMe();
                }
            });

            youStatsButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    statisticsBox.fadeInYou();
                }
            });
        }
        // Lower panel (mine) and upper panel (opponent's), both white at 75% alpha.
        // updateTurnAnimated fades one of them out each turn.
        inactiveMe = setActorPosition(setSize(addColorImage(new Color(1, 1, 1, .75f)), 1594, 513), getWidthH(), 261, Align.top);
        inactiveYou = setActorPosition(setSize(addColorImage(new Color(1, 1, 1, .75f)), 1594, 513), getWidthH(), 1740, Align.bottom);

        back = setSize(addIconButton(BBAssetManager.BUTTON_RED, "png/ui/back"), 150, 135);
        back.scaleSizeImage(0.86f);
        // The back button's right edge is offset from the centre by half the extended width,
        // capped at 1590. For example, a width of 1800 is capped to 1590, so the edge sits 795 −
        // 20 = 775 right of centre; on notch devices the button moves up by 80.
        setActorPosition(back, getWidthH() + Math.min(GameManager.getI().getWorldExtendedWidth(), 1590.0f) / 2 - 20, getHeight() - 40 + (GameManager.getI().isNotch() ? 80 : 0), Align.topRight);
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // After the game ends, back goes straight home. Otherwise exitBox asks first, and
                // its "yes" sends the give-up through onExit.
                if (isGameOver) {
                    GameManager.getI().getGame().setScreen(new BBScreen(BBScreen.HOME_SCREEN));
                } else {
                    exitBox.fadeIn();
                }
            }
        });

        chat = setSize(addIconButton(BBAssetManager.BUTTON_LIGHT_BLUE, "png/ui/chat"), 150, 135);
        chat.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The chat box receives this button's badge before fading in with the opponent's
                // data.
                GameManager.getI().getUIScreen().getChatBox().setNotificationButton(chat.getNotificationBadge());
                GameManager.getI().getUIScreen().getChatBox().fadeIn(GameManager.getI().getOnlineServerNew().getYourData());
            }
        });
        chat.addNotification(NotificationBadge.WITHOUT_COUNTER, "chat_game");
        chat.getNotificationBadge().setUserId(GameManager.getI().getOnlineServerNew().getYourId());

        // Hides the game controls while the chat box fades in and restores them as it fades out.
        // The tie button comes back only if isTieButton allows it, and the eye button only after
        // the game is over.
        getChatBox().addBbActorListener(new BBActorListener() {
            @Override
            public void onPreFadeOutSoft() {
                chat.setVisible(true);
                tieButton.setVisible(isTieButton);
                back.setVisible(true);
                emojiMessenger.setVisibleController(true);
                if (isGameOver) {
                    eyeButton.setVisible(true);
                }
            }

            @Override
            public void onPreFadeInSoft() {
                chat.setVisible(false);
                tieButton.setVisible(false);
                back.setVisible(false);
                eyeButton.setVisible(false);
                emojiMessenger.setVisibleController(false);
            }
        });

        light = addImage("png/ui/light");
        // Pulses the turn light forever: down to 0.2 alpha over 0.8 s, then back to full over 0.5
        // s. Touch is disabled so the light never catches clicks.
        light.addAction(Actions.forever(Actions.sequence(Actions.color(new Color(1, 1, 1, .2f), .8f), Actions.color(new Color(1, 1, 1, 1), .5f))));
        disableTouch(light);

        BBButton yourNameButton = setActorPosition(setSize(
                addTextButton(BBAssetManager.FONT_L, BBAssetManager.BUTTON_NONE, GameManager.getI().getServer().getYourName()),
                720, 110), 280, 1825, Align.left);
        yourNameButton.getLabel().setAlignment(Align.left);

        // tie info box
        tieSendRequestBox = addBBActor(new GenericBox(Box.YES_NO_BOX));
        tieSendRequestBox.setTextWithKey("tieRequestSendTitle", "tieRequestSendBody");
        tieSendRequestBox.addBbActorListener(new BBActorListener() {
            @Override
            public void onYes() {
                // Resetting to 0 before updateTieButton makes the counter 1, which hides the
                // button until eight more calls push it past 8.
                showTieCounter = 0;
                numTieRequestSent++;
                updateTieButton();
                GameManager.getI().getOnlineServerNew().sendTieRequest();
            }
        });

        tieReceiveRequestBox = addBBActor(new GenericBox(Box.YES_NO_BOX));
        tieReceiveRequestBox.setTextWithKey("tieRequestReceiveTitle", "tieRequestReceiveBody");
        tieReceiveRequestBox.addBbActorListener(new BBActorListener() {
            @Override
            public void onYes() {
                // Accepting tells the server and ends the game locally as a tie. Declining below
                // only notifies the server.
                GameManager.getI().getOnlineServerNew().sendTieRequestAccept();
                applyTieByUser();
            }

            @Override
            public void onNo() {
                GameManager.getI().getOnlineServerNew().sendTieRequestDecline();
            }
        });

        tieDeclineInfo = addBBActor(new GenericBox(Box.MESSAGE_BOX));
        tieDeclineInfo.setTextWithKey("tieDeclineInfoTitle", "tieDeclineInfoBody");

        tieButton = setSize(addIconButton(BBAssetManager.BUTTON_GREEN_LIGHT, "png/ui/tie"), 150, 135);
        tieButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tieSendRequestBox.fadeIn();
            }
        });
        updateTieButton();

        // Tie requests need an opponent on the server, so offline games lose the button.
        if (!isOnline()) {
            tieButton.remove();
        }

        // emoji messenger
        emojiMessenger = new EmojiMessenger();
        emojiMessenger.initForGame();

        // field
        fieldIntermediate = setPositionCenter(setSize(addActor(), stonePad * 6, stonePad * 5));
        setPositionCenter(addImage("png/game/overlay"));

        // Stake label with the formatted stake, enlarged by 100 by 40 around its text.
        stake = layout(addLabel(BBAssetManager.FONT_L, BBAssetManager.BOX_NONE, GameManager.getI().getFormatedNumber(getServer().getStake()) + "\u00bd"));
        stake.setColor(new Color(0x4FB24FFF));
        stake.setSize(stake.getWidth() + 100, stake.getHeight() + 40);

        if (isOnline() && GameManager.getI().getPref().isEmoji()) {
            setActorPosition(addBBActor(emojiMessenger), getWidthH(), 0, Align.bottom);
        }

        // headline of current player
        BBButton myNameButton = setActorPosition(setSize(
                addTextButton(BBAssetManager.FONT_L, BBAssetManager.BUTTON_NONE, GameManager.getI().getServer().getMyName()),
                720, 110), 280, 90, Align.left);
        myNameButton.getLabel().setAlignment(Align.left);


        // On notch devices my avatar is scaled up and pushed down by the vertical padding plus 70.
        myAvatar = addBBActor(new Avatar(GameManager.getI().isNotch() ? 1.3f : .99f, .6f));
        myAvatar.setTouchableFalse();
        myAvatar.setPosition(105, GameManager.getI().isNotch() ? -GameManager.getI().getPadY() - 70 : 0, Align.bottom);
        myAvatar.update(GameManager.getI().getPref().getStatisticsData());

        yourAvatar = addBBActor(new Avatar(.99f, .6f));
        yourAvatar.setTouchableFalse();

        yourAvatar.setTouchableFalse();
        yourAvatar.setPosition(105, 1740, Align.bottom);

        // Online games show the opponent's real profile; other modes use a random avatar.
        if (isOnline()) {
            yourAvatar.update(GameManager.getI().getOnlineServerNew().getYourData());
        } else {
            yourAvatar.update(GameManager.getI().getRandomAvatar(false, true), null);
        }

        // Emojis are emitted from the centre of the opponent's name button.
        emojiMessenger.getEmitter().setPosition(yourNameButton.getX() + yourNameButton.getWidth() / 2, yourNameButton.getY() + yourNameButton.getHeight() / 2, Align.center);

        if (isOnline()) {
            Loading loadingView = addLoading(.76f);
            alignToActor(loadingView, yourNameButton, 15, Align.topLeft, Align.bottomLeft);
            loadingView.setLoadingColor(new Color(0x1B74BAFF));
        }

        // Shine layer, 6 by 6 cells (882 by 882 units), holding the shines and the last-move and
        // winning-line highlights.
        field = setPositionCenter(setSize(addActor(), stonePad * 6, stonePad * 6));
        geese = new LinkedList<>();
        foxes = new LinkedList<>();
        startFoxes = new LinkedList<>();
        startGeese = new LinkedList<>();
        outGeese = new LinkedList<>();
        outFoxes = new LinkedList<>();

        // shine of last stone
        lastStone = field.addImage("png/game/shine");
        lastStone.getColor().a = 0;

        // shine of legal transitions
        shines = new LinkedList<>();
        shine0 = field.addImage("png/game/shine0");
        shine45 = field.addImage("png/game/shine45");
        shine90 = field.addImage("png/game/shine90");
        shine135 = field.addImage("png/game/shine135");
        shine0.getColor().a = 0;
        shine45.getColor().a = 0;
        shine90.getColor().a = 0;
        shine135.getColor().a = 0;
        shine0.setTouchable(Touchable.disabled);
        shine45.setTouchable(Touchable.disabled);
        shine90.setTouchable(Touchable.disabled);
        shine135.setTouchable(Touchable.disabled);

        // Grid clicks on stones go to clickedStone, and clicks on shines go to clickedShine.
        GridListener stoneListener = new GridListener() {
            @Override
            public void clicked(GridActor gridActor) {
                clickedStone(gridActor);
            }
        };
        GridListener shineListener = new GridListener() {
            @Override
            public void clicked(GridActor gridActor) {
                clickedShine(gridActor);
            }
        };

        // 21 stones per side, 42 in total, matching the 42 shines (one per cell of the 7 by 6
        // grid).
        for (int i = 0; i < 21; i++) {// put the stones to the side
            startGeese.add(fieldIntermediate.addBBActor(new Stone(Stone.GEESE, stoneListener)));
        }
        for (int i = 0; i < 21; i++) {// put the stones to the side
            startFoxes.add(fieldIntermediate.addBBActor(new Stone(Stone.FOX, stoneListener)));
        }
        for (int i = 0; i < 3 * 7 * 2; i++) {// one shine per field cell
            shines.add(field.addBBActor(new Shine(shineListener)));
        }

        // the initial position of the start stones
        setToStartPos(startFoxes);
        setToStartPos(startGeese);

        exitBox = setToCenter(addBBActor(new GenericBox(Box.EXIT_GAME)));
        exitBox.addBbActorListener(new BBActorListener() {
            @Override
            public void onYes() {
                super.onYes();
                // onExit sends the give-up before leaving, so quitting mid-game counts as a loss.
                onExit();
                GameManager.getI().getGame().setScreen(new BBScreen(BBScreen.HOME_SCREEN));
            }
        });

        // Replaces the app-exit box's listener so that quitting the app also runs onExit first.
        exitGameBox.clearBbActorListener();
        exitGameBox.addBbActorListener(new BBActorListener() {
            @Override
            public void onYes() {
                super.onYes();
                onExit();
                Gdx.app.exit();
            }
        });

        gameLogic = new GameLogic(GameManager.getI().getServer().getMyTeamKey());
        gameLogic.setDebugLog(true);

        // The board must be reset before syncStones reads it to lay out the shines.
        gameLogic.resetStones();

        isChangeTurn = true;
        isGeeseTurn = true;
        isMyWin = false;
        isGameOver = false;
        waitForGameOver = false;

        countdown = addBBActor(new Countdown());

        setActorPosition(stake, getWidth() + 7, 420, Align.right);
        setActorPosition(countdown, getWidth() - 40, 1620, Align.right);

        alignToActor(tieButton, back, 30, Align.left, Align.right);

        // The eye button toggles between the board and the end-game box. While unchecked, the box
        // is full and the stones are hidden.
        eyeButton = addButtonByName("png/ui/eye_up", "png/ui/eye_down", true);
        eyeButton.setSize(140, 140);
        eyeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!eyeButton.isChecked()) {
                    onEyeUp();
                } else {
                    onEyeDown();
                }
            }
        });

        // With chat enabled online, the chat button sits left of back and the tie button left of
        // chat. Otherwise the tie button takes the chat button's place and chat is removed.
        if (GameManager.getI().getPref().isChat() && isOnline()) {
            alignToActor(chat, back, 30, Align.left, Align.right);
            alignToActor(tieButton, chat, 30, Align.left, Align.right);
            addBBActor(getChatBox().getYourChatBubble()).setPosition(200, 1690, Align.topLeft);
        } else {
            alignToActor(tieButton, back, 30, Align.left, Align.right);
            chat.remove();
        }

        // The eye button shares the tie button's spot. The tie button is removed at game over,
        // which is when the eye button is shown.
        eyeButton.setPosition(tieButton.getX() + tieButton.getWidth() / 2, tieButton.getY() + tieButton.getHeight() / 2, Align.center);
        eyeButton.setVisible(false);

        endGameBox = setActorPosition(addBBActor(new EndGameBox()), getWidthH(), 260, Align.bottom);
        endGameBox.addBbActorListener(new BBActorListener() {
            @Override
            public void eyeIn() {
                fadeInStones();
                if (hasStake()) {
                    stake.fadeIn();
                }
            }

            @Override
            public void eyeOut() {
                fadeOutStones();
                if (hasStake()) {
                    stake.fadeOut();
                }
            }
        });


        autoTieInfo = setToCenter(addBBActor(new GenericBox(Box.MESSAGE_BOX)));
        autoTieInfo.setTextWithKey("tieAutoInfoTitle", "tieAutoInfoBody");

        // Received moves are queued so they wait for the current animation. All other messages
        // take effect at once.
        getServer().addServerListener(new ServerListener() {
            @Override
            public void onDataReceive(String cmd, JSONObject data) {
                if (cmd.equals(Messages.transition)) {// save the moves in a queue
                    moveQueue.add(data);
                } else {
                    processJSON(data);
                }
            }
        });

        statisticsBox = setToCenter(addBBActor(new StatisticsBox()));

        disableTouch(myAvatar);
        disableTouch(yourAvatar);
        disableTouch(myNameButton);
        disableTouch(yourNameButton);
        disableTouch(inactiveMe);
        disableTouch(inactiveYou);

        moveQueue = new LinkedList<>();
        // A queued move is replayed only while the gate is open. The gate is closed first, so the
        // next queued move waits for the following getTurn.
        addActor(new RunActor(.05f) {
            @Override
            public void run() {
                if (isReadyForMoveAction && !moveQueue.isEmpty()) {
                    isReadyForMoveAction = false;
                    popMoveAction();
                }
            }
        });

        // At this point only the shines are positioned, because no stones have been dealt yet.
        syncStones();

        giveUpInfo = setToCenter(addBBActor(new GenericBox(Box.MESSAGE_BOX)));

        addAction(new RepeatAction(3) {
            @Override
            public void run() {
                BBLogger.i("isMyTurn " + isMyTurn());
                BBLogger.i("isChangeTurn " + isChangeTurn);
                BBLogger.i("waitForGameOver " + waitForGameOver);
                BBLogger.i("isReadyForMoveAction " + isReadyForMoveAction);
                BBLogger.i("tunplayer " + gameLogic.getTurnPlayerKey());
            }
        });

        // Tapping outside the reconnect box offers to leave the game.
        reconnectBox.addBbActorListener(new BBActorListener() {
            @Override
            public void clickBackground() {
                exitBox.fadeIn();
            }
        });

        myAvatar.toFront();

        emojiMessenger.toFront();

        // Starts the first turn: updateTurn either deals the first stone or ends the game.
        turnDone();

        field.moveBy(0, 0);
        fieldIntermediate.moveBy(-2.5f, -1.0f);

        // Pool stones stay invisible until they are dealt in updateTurn or faded in after a move.
        for (Stone startFox : startFoxes) {
            startFox.getColor().a = 0;
        }
        for (Stone startGoose : startGeese) {
            startGoose.getColor().a = 0;
        }

        if (hasStake()) {
            stake.setVisible(true);
        } else {
            stake.setVisible(false);
        }
    }

    /**
     * Only acts during an online game that is still running. It sends the give-up and an end_game
     * event. The event carries the opponent id, stake and "give_up" as info_0 to info_2, plus a
     * stats object serialised into "info". That object pairs credit and elo from before the game
     * with the current values from preferences.
     */
    public void onExit() {
        if (isOnline() && !isGameOver) {
            GameManager.getI().getServer().sendGiveUp(Messages.giveup_me);
            JSONObject data = new JSONObject();
            JSONObject stats = new JSONObject();
            JSONUtil.put(stats, "opponent", GameManager.getI().getOnlineServerNew().getYourData().getUserId());
            JSONUtil.put(stats, "stake", GameManager.getI().getOnlineServerNew().getStake());
            JSONUtil.put(stats, "creditBefore", GameManager.getI().getOnlineServerNew().getCreditBefore());
            JSONUtil.put(stats, "eloBefore", GameManager.getI().getOnlineServerNew().getEloBefore());
            JSONUtil.put(stats, "creditNow", GameManager.getI().getPref().getCredits());
            JSONUtil.put(stats, "eloNow", GameManager.getI().getPref().getElo());
            JSONUtil.put(stats, "eloLose", GameManager.getI().getOnlineServerNew().getEloLoose());
            JSONUtil.put(stats, "eloWin", GameManager.getI().getOnlineServerNew().getEloWin());
            JSONUtil.put(data, "info_0", GameManager.getI().getOnlineServerNew().getYourData().getUserId());
            JSONUtil.put(data, "info_1", GameManager.getI().getOnlineServerNew().getStake());
            JSONUtil.put(data, "info_2", "give_up");
            JSONUtil.put(data, "info", stats.toString());
            GameManager.getI().getOnlineServerNew().sendEvent(ClientEvents.end_game, data);
        }
    }

    public boolean hasStake() {
        // True only for a non-zero stake in online or player-versus-computer games; stake
        // visibility in the other methods depends on it.
        return getServer().getStake() != 0 && (GameManager.getI().getServer().getKey() == Server.ONLINE_NEW || GameManager.getI().getServer().getKey() == Server.PVC);
    }

    /**
     * Board view: the end box turns transparent and the stones and stake come back.
     */
    public void onEyeDown() {
        endGameBox.setTransparent();
        fadeInStones();
        if (hasStake()) {
            stake.fadeIn();
        }
    }

    /**
     * Result view: the end box is shown fully, and the stones and stake are hidden.
     */
    public void onEyeUp() {
        endGameBox.setFull();
        fadeOutStones();
        if (hasStake()) {
            stake.fadeOut();
        }
    }


    /**
     * Handles both user clicks and the stone clicked in updateTurn. Synchronized with clickedShine
     * so that selecting and moving do not interleave.
     */
    synchronized public void clickedStone(final GridActor gridActor) {
        BBLogger.i("clicked on stone " + gridActor.getGridPosition());

        if (!gridActor.isTouchable()) {
            BBLogger.i("stone not touchable anymore!");
            return;
        }

        // Only Stone actors carry stoneListener, so the cast holds for clicks routed here.
        Stone clicked = (Stone) gridActor;

        // Removable stones do not start a move. All stones are locked and the same team's
        // removable animations stop.
        if (clicked.isRemovable()) {
            touchDisableAllStones();
            GameManager.getI().getAssetManager().playSound("sounds/stone.mp3");
            for (Stone stone : getStones(gridActor.getKey())) {
                stone.resetRemovableAnimation();
            }
        } else {
            activeStone = clicked;
            // Brought to the front so it draws over other stones while it slides.
            activeStone.toFront();

            // Arms every shine in a legal column and binds each to this stone; clickedShine later
            // checks that binding.
            updateShine(gameLogic.getAllTransitions());

            for (Stone stone : getStones(gridActor.getKey())) {
                if (stone != activeStone) {
                    stone.reset();
                }
            }
        }

        BBLogger.i("click stone end");
    }

    synchronized public void clickedShine(final GridActor shine) {
        BBLogger.i("clicked on shine " + shine.getGridPosition());

        if (!shine.isTouchable()) {
            BBLogger.i("shine not touchable anymore!");
            return;
        }

        // Guards against a shine that was activated for a different stone than the current
        // activeStone. It comes before the move is sent or applied.
        if (activeStone != ((Shine) shine).getActiveStone()) {
            BBLogger.logFirebaseCrash("ActiveStone", "active stone problem");
            BBLogger.i("not active stone!");
            return;
        }

        // Closing the gate keeps the poller from replaying a queued move mid-animation; getTurn
        // reopens it.
        isReadyForMoveAction = false;

        // The target cell is read before moveStone changes the board. It is the destination for
        // both the stone and the last-move highlight.
        Tuple<Integer> lastStonePos = gameLogic.getStonePosition(shine.getGridPosition().getX());

        // notify server if online and your turn
        if (isOnline() && isMyTurn() && timeOut == TIMEOUT_NONE) {
            getServer().sendMove(shine.getGridPosition().getX());
        }

        gameLogic.moveStone(shine.getGridPosition().getX());

        BBLogger.i("move: " + activeStone.getGridPosition() + " -> " + shine.getGridPosition());

        resetShine();

        touchDisableAllStones();

        BBLogger.i("clicked " + shine.getGridPosition());
        disableSpinner();

        countdown.disableCountdown();

        gameLogic.printFieldForce();

        // show the next start stone of the player whose turn follows
        if (!isMyTurn()) {
            if (!startFoxes.isEmpty()) {
                startFoxes.getLast().toFront();
                startFoxes.getLast().addAction(Actions.sequence(Actions.delay(.5f), Actions.fadeIn(.2f)));
            }
        } else {
            if (!startGeese.isEmpty()) {
                startGeese.getLast().toFront();
                startGeese.getLast().addAction(Actions.sequence(Actions.delay(.5f), Actions.fadeIn(.2f)));
            }
        }

        // shine of last stone
        lastStone.clearActions();
        // The highlight fades out, jumps to the new cell, waits 0.8 s and fades in around the time
        // the stone lands.
        lastStone.addAction(Actions.sequence(
                Actions.fadeOut(.1f),
                Actions.moveToAligned(lastStonePos.getX() * stonePad, lastStonePos.getY() * stonePad + stonePad / 2, Align.center),
                Actions.delay(.8f),
                Actions.fadeIn(.2f)));
        lastStone.moveBy(0, -1);

        // Horizontal slide time at 800 units per second. For example, a stone centred at x 441
        // moving to column 1 (x 147) takes 294 / 800 ≈ 0.37 s. The move sound plays when the slide
        // ends and the drop sound 0.1 s later.
        float time = Math.abs(lastStonePos.getX() * stonePad - activeStone.getX(Align.center)) / 800;

        addAction(new RunAction(.1f + time) {
            @Override
            public void run() {
                GameManager.getI().getAssetManager().playSound("sounds/drop.mp3", false, .5f);
            }
        });

        addAction(new RunAction(time) {
            @Override
            public void run() {
                GameManager.getI().getAssetManager().playSound("sounds/move.mp3", false, .4f);
            }
        });

        // The stone slides at its current height, drops with a 0.6 s bounce, and 0.05 s later is
        // reset and turnDone starts the next turn. Turns therefore advance only after the
        // animation ends.
        activeStone.addAction(Actions.sequence(
                Actions.moveToAligned(
                        lastStonePos.getX() * stonePad,
                        activeStone.getY() + activeStone.getWidthH(),
                        Align.center,
                        time, Interpolation.fade),
                Actions.moveToAligned(
                        lastStonePos.getX() * stonePad,
                        lastStonePos.getY() * stonePad,
                        Align.center,
                        0.6f, Interpolation.bounceOut),
                new RunAction(.05f) {
                    @Override
                    public void run() {
                        activeStone.reset();
                        turnDone();
                    }
                }));
    }

    // get a pointer of the stone list corresponding to the key
    private LinkedList<Stone> getStones(int key) {
        // Any key other than GEESE selects the fox list.
        if (key == GameLogic.GEESE) {
            return geese;
        }
        return foxes;
    }

    public void popMoveAction() {
        // pop throws on an empty queue; the poller only calls this after checking that the queue
        // is not empty.
        processJSON(moveQueue.pop());
    }

    public void setToStartPos(LinkedList<Stone> stones) {
        for (int i = 0; i < stones.size(); i++) {
            stones.get(i).setPosition(field.getWidthH(), field.getHeight() + 90, Align.center);
        }
    }

    public String getTurnPlayerId() {
        // Returns my id on my (GEESE) turn, otherwise the opponent's id.
        if (isMyTurn()) {
            return getServer().getMyId();
        } else {
            return getServer().getYourId();
        }
    }

    /**
     * Dispatches one server message by its "message" field. After game over, everything is
     * dropped, including queued moves.
     */
    public void processJSON(JSONObject data) {
        if (isGameOver) {
            BBLogger.i("already game over return onDataReceive");
            return;
        }

        String msg = data.optString("message");

        if (msg.equals(Messages.transition)) {//other player moved
            if (internetWasDisconnected) {
                reconnectBox.fadeOut();
            }
            internetWasDisconnected = false;
            // A missing column becomes -1, which is then looked up as a shine column.
            playTransition(new Transition(data.optInt("colIndex", -1)));
        } else if (msg.equals(Messages.giveup_me)) {
            BBLogger.event("RECEIVE_GIVE_UP_ME");
            giveUp(GameLogic.FOX, GIVE_UP_YOU);
        } else if (msg.equals(Messages.left_room)) {
            // left_room counts as the opponent giving up unless a game_over message already
            // arrived.
            if (!waitForGameOver) {
                giveUp(GameLogic.FOX, GIVE_UP_YOU);
            } else {
                BBLogger.i("wait for game over skip left room");
            }
        } else if (msg.equals(Messages.game_over)) {
            BBLogger.i("wait for game over");
            waitForGameOver = true;
        } else if (msg.equals(Messages.connection_error)) {
            // A connection error makes me (GEESE) the loser with the internet give-up text.
            giveUp(GameLogic.GEESE, GIVE_UP_INTERNET);
        } else if (msg.equals(Messages.tie_request)) {
            tieReceiveRequestBox.fadeIn();
        } else if (msg.equals(Messages.tie_yes)) {
            applyTieByUser();
        } else if (msg.equals(Messages.tie_no)) {
            tieDeclineInfo.fadeIn();
        } else if (msg.equals(Messages.game_give_up_opponent)) {
            giveUp(GameLogic.FOX, GIVE_UP_YOU);
        } else if (msg.equals(Messages.lost_internet_connection)) {
            internetWasDisconnected = true;
            if (!isGameOver) {
                reconnectBox.fadeInMessageWithKey("connectionErrorRecoverTitle", "connectionErrorRecoverBody");
            }
        } else if (msg.equals(Messages.restore_game)) {
            if (reconnectBox.isVisible()) {
                reconnectBox.fadeOut();
            }
        } else if (msg.equals(Messages.time_out)) {
            String turnPlayer = data.optString("turnPlayer", "");
            BBLogger.i("timeout turnPlayer = " + turnPlayer + ", yourId = " + getServer().getYourId());

            // The timed-out side is identified by comparing turnPlayer with both ids; a value
            // matching neither leaves the state unchanged.
            if (turnPlayer.equals(getServer().getMyId())) {
                setTimeOut(TIMEOUT_ME);
            } else if (turnPlayer.equals(getServer().getYourId())) {
                setTimeOut(TIMEOUT_YOU);
            }
        }
    }

    public void updateTurnAnimated() {
        touchDisableAllStones();

        // On my turn the upper panel fades out, the lower goes to 75% alpha, and the light moves
        // to my side at y 247. On the opponent's turn this is mirrored, with the light at y 1757.
        if (isMyTurn()) {
            inactiveYou.addAction(Actions.fadeOut(0.6f));
            inactiveMe.addAction(Actions.color(new Color(1, 1, 1, .75f)));
            light.setPosition(getWidthH(), 247, Align.center);
        } else {
            inactiveYou.addAction(Actions.color(new Color(1, 1, 1, .75f)));
            inactiveMe.addAction(Actions.fadeOut(0.6f));
            light.setPosition(getWidthH(), 1757, Align.center);
        }

        updateTurn();
    }

    public void updateTieButton() {
        // Counts calls on my online turns. Example: right after a request the counter is 1; eight
        // later calls bring it to 9, which passes 8 and shows the button, provided fewer than 3
        // requests were sent. If the chat box is open, only isTieButton is set, and the chat
        // listener shows the button when chat closes.
        showTieCounter++;
        if (showTieCounter > 8 && numTieRequestSent < 3) {
            isTieButton = true;
            if (!GameManager.getI().getUIScreen().getChatBox().isVisible()) {
                tieButton.setVisible(true);
            }
        } else {
            isTieButton = false;
            tieButton.setVisible(false);
        }
    }

    private void updateTurn() {
        BBLogger.i("updateTurn " + GameManager.VERSION_NAME);
        BBLogger.i("name " + getServer().getMyName() + " vs " + getServer().getYourName());
        BBLogger.i("id " + getServer().getMyId() + " vs " + getServer().getYourId());

        // Each turn change restarts the paused-time count toward the give-up limit.
        giveUpTime = 0;

        disableSpinner();
        touchDisableAllStones();

        // A winner or a set win mode from giveUp or a tie ends the game here, not in clickedShine.
        if (gameLogic.getWinTeamKey() != GameLogic.TEAM_WIN_NONE) {//The game is over
            BBLogger.i("gameLogic.getWinTeamKey() != GameLogic.TEAM_WIN_NONE");

            isGameOver = true;
            isMyWin = gameLogic.getWinTeamKey() == GameLogic.GEESE;

            // Only a normal win plays the bell and highlights the winning line. Give-up wins skip
            // straight to the game-over UI.
            if (gameLogic.getWinModeKey() == GameLogic.MODE_WIN_NORMAL) {
                GameManager.getI().getAssetManager().playSound("sounds/bell.mp3", false, .4f);
                fadeInConnect4();
            }

            // The game-over UI appears after 2 s so the last move and highlight can finish.
            addAction(Actions.sequence(new RunAction(2) {
                @Override
                public void run() {
                    fadeInGameOver();
                }
            }));
        } else {
            Stone stone;
            if (isMyTurn()) {
                // The player to move takes the last stone of their pool. Each pool holds 21
                // stones, half of the 42 cells.
                stone = startGeese.removeLast();
                geese.add(stone);
            } else {
                stone = startFoxes.removeLast();
                foxes.add(stone);
            }
            // Pool stones are transparent, so the dealt stone is made opaque before it is clicked.
            stone.getColor().a = 1;
            performClick(stone);
        }
        // getTurn runs in both branches but does nothing once isGameOver is set.
        getTurn();
    }

    public void fadeInConnect4() {
        // Only the first and last cells of the winning line decide the highlight. For example,
        // (1,2) to (4,2) has the same row and uses shine0. (1,1) to (4,4) rises to the right and
        // uses shine45. (3,0) to (3,3) is one column and uses shine90. Any other line uses
        // shine135, placed from its end cell.
        LinkedList<Tuple<Integer>> connect4 = gameLogic.getConnect4(gameLogic.getWinTeamKey());
        Tuple<Integer> start = connect4.getFirst();
        Tuple<Integer> end = connect4.getLast();
        Image shine;

        if (start.getX() < end.getX()) {
            if (start.getY().equals(end.getY())) {
                shine = shine0;
                shine.setPosition(start.getX() * stonePad - 84, start.getY() * stonePad + stonePad / 2 - 87);
            } else {
                shine = shine45;
                shine.setPosition(start.getX() * stonePad - 91, start.getY() * stonePad + stonePad / 2 - 88);
            }
        } else {
            if (start.getX().equals(end.getX())) {
                shine = shine90;
                shine.setPosition(start.getX() * stonePad - 88, start.getY() * stonePad + stonePad / 2 - 85);
            } else {
                shine = shine135;
                shine.setPosition(end.getX() * stonePad - 90, end.getY() * stonePad + stonePad / 2 + 90, Align.topLeft);
            }
        }
        // The last-move highlight is hidden so only the winning line stays lit.
        lastStone.clearActions();
        lastStone.addAction(Actions.fadeOut(.1f));
        shine.addAction(Actions.fadeIn(.2f));
    }

    public void getTurn() {
        if (!isGameOver) {
            // On my online turns the tie counter advances and the move countdown restarts.
            if (isMyTurn() && isOnline()) {
                updateTieButton();
            }
            if (isMyTurn() && isOnline()) {
                countdown.restart();
            }
            // The spinner runs whenever the opponent is on the server or the computer.
            if (!isMyTurn() && (isOnline() || isPVC())) {
                enableSpinner();
            }
            // let the computer move
            if (isPVC() && !isMyTurn()) {
                getServer().getMove(gameLogic);
            }

            // After a timeout, online opponent moves are requested from the server object with the
            // local board, like a computer move.
            if (isOnline() && timeOut != TIMEOUT_NONE && !isMyTurn()) {
                getServer().getMove(gameLogic);
            }

            // Opens the move gate and clears a finished countdown move, so queued or fresh moves
            // can proceed.
            isCountDownMove = false;
            isReadyForMoveAction = true;
        }
        BBLogger.i("is my turn = " + isMyTurn());
    }

    private void moveDone() {
    }

    private void turnDone() {
        BBLogger.i("turnDone");
        updateTurnAnimated();
    }


    /**
     * Locks every stone list and every shine, so no click arrives while a turn is being set up or
     * animated.
     */
    public void touchDisableAllStones() {
        BBLogger.i("touchDisableAllStones");
        for (Stone stone : startGeese) {
            stone.setTouchable(Touchable.disabled);
        }
        for (Stone stone : startFoxes) {
            stone.setTouchable(Touchable.disabled);
        }

        for (Stone fox : foxes) {
            fox.setTouchable(Touchable.disabled);
        }
        for (Shine shine : shines) {
            shine.setTouchable(Touchable.disabled);
        }
        for (Stone goose : geese) {
            goose.setTouchable(Touchable.disabled);
        }
        for (Stone fox : foxes) {
            fox.setTouchable(Touchable.disabled);
        }
        for (Stone stone : outGeese) {
            stone.setTouchable(Touchable.disabled);
        }
        for (Stone stone : outFoxes) {
            stone.setTouchable(Touchable.disabled);
        }

        for (Shine shine : shines) {
            shine.setTouchable(Touchable.disabled);
        }
    }

    /**
     * Hides every stone, pool stone and shine. It remembers which winning-line highlight was
     * visible in fadeInShine, then zeroes all four.
     */
    public void fadeOutStones() {
        BBLogger.i("touchDisableAllStones");
        for (Stone fox : foxes) {
            fox.fadeOut();
        }
        for (Stone goose : geese) {
            goose.fadeOut();
        }
        for (Stone fox : foxes) {
            fox.fadeOut();
        }
        for (Stone stone : outGeese) {
            stone.fadeOut();
        }
        for (Stone stone : outFoxes) {
            stone.fadeOut();
        }

        for (Shine shine : shines) {
            shine.fadeOut();
        }
        for (Stone stone : startFoxes) {
            stone.fadeOut();
        }
        for (Stone stone : startGeese) {
            stone.fadeOut();
        }

        if (shine0.getColor().a != 0) {
            fadeInShine = shine0;
        } else if (shine45.getColor().a != 0) {
            fadeInShine = shine45;
        } else if (shine90.getColor().a != 0) {
            fadeInShine = shine90;
        } else if (shine135.getColor().a != 0) {
            fadeInShine = shine135;
        }

        shine0.getColor().a = 0;
        shine45.getColor().a = 0;
        shine90.getColor().a = 0;
        shine135.getColor().a = 0;
    }

    /**
     * Restores placed and removed stones and the remembered highlight. Pool stones and shines stay
     * hidden.
     */
    public void fadeInStones() {
        BBLogger.i("touchDisableAllStones");
        for (Stone fox : foxes) {
            fox.fadeIn();
        }
        for (Stone goose : geese) {
            goose.fadeIn();
        }
        for (Stone fox : foxes) {
            fox.fadeIn();
        }
        for (Stone stone : outGeese) {
            stone.fadeIn();
        }
        for (Stone stone : outFoxes) {
            stone.fadeIn();
        }

        if (fadeInShine != null) {
            fadeInShine.getColor().a = 1;
        }
    }

    public void touchEnableGeese() {
        BBLogger.i("touchEnableGeese");
        // Clears everything first so only the shines end up touchable.
        touchDisableAllStones();// remove all transitions

        touchEnableShines();
    }

    public void touchEnableFoxes() {
        BBLogger.i("touchEnableFoxes");
        touchDisableAllStones();// remove all transitions
        // Fox shines become touchable only in player-versus-player mode, where both sides click
        // locally.
        if (isPVP()) {
            touchEnableShines();
        }
    }

    public void touchEnableShines() {
        BBLogger.i("touchEnableShine");
        for (Shine shine : shines) {
            shine.setTouchable(Touchable.enabled);
        }
    }

    /**
     * Matches by grid position value, not by identity. Returns null and logs the board when no
     * goose sits there.
     */
    public Stone getGoose(Tuple<Integer> stonePosition) {
        for (Stone goose : geese) {
            if (goose.getGridPosition().isEqualValue(stonePosition)) {
                return goose;
            }
        }
        BBLogger.iStrange("can not find position goose" + stonePosition);
        gameLogic.printFieldForce();
        return null;
    }

    public Stone getFox(Tuple<Integer> stonePosition) {
        for (Stone fox : foxes) {
            if (fox.getGridPosition().isEqualValue(stonePosition)) {
                return fox;
            }
        }
        BBLogger.iStrange("can not find position fox" + stonePosition);
        gameLogic.printFieldForce();
        return null;
    }

    public Stone getStone(Tuple<Integer> stonePosition) {
        // Geese are searched first, then foxes; null if neither holds the cell.
        Stone stone = getGoose(stonePosition);

        if (stone == null) {
            stone = getFox(stonePosition);
        }
        return stone;
    }

    /**
     * Returns the first shine in list order whose column matches, or null. Any shine in the column
     * works, because a shine click only uses its column.
     */
    public Shine getShine(int colIndex) {
        for (Shine shine : shines) {
            if (shine.getGridPosition().getX() == colIndex) {
                return shine;
            }
        }
        BBLogger.i("no shine found!");
        return null;
    }

    /**
     * Every shine whose column appears in the transitions is armed and bound to activeStone; the
     * rest are reset. For example, legal columns 0 and 3 arm all shines in those two columns.
     * Touch is enabled only on my turn or in player-versus-player mode, and not while a countdown
     * move is pending.
     */
    public void updateShine(LinkedList<Transition> transitions) {
        for (Shine shine : shines) {
            boolean isLegal = false;
            for (Transition move : transitions) {
                if (shine.getGridPosition().getX() == move.getColIndex()) {
                    shine.setActive();
                    shine.setActiveStone(activeStone);
                    isLegal = true;
                }
            }
            if (!isLegal) {
                shine.reset();
            }
        }

        if (!isCountDownMove && (isMyTurn() || isPVP())) {
            touchEnableShines();
        }
    }

    public boolean isOnline() {
        // isOnline reads the manager's server key, while isPVC and isPVP read the active server's
        // key.
        return GameManager.getI().getServerKey() == Server.ONLINE_NEW;
    }

    private boolean isPVC() {
        return getServer().getKey() == Server.PVC;
    }

    private boolean isPVP() {
        return getServer().getKey() == Server.PVP;
    }

    public void resetShine() {
        for (Shine shine : shines) {
            shine.reset();
        }
    }

    /**
     * Walks the grid column by column (x 0 to 6, y 0 to 5) and places shines, geese and foxes in
     * list order. Each shine goes on a cell that is not OUT. For example, cell (2,3) centres at
     * (294, 514.5).
     */
    public void syncStones() {
        int gooseIndex = 0;
        int shineIndex = 0;
        int foxIndex = 0;

        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 6; y++) {
                // set the shines
                if (gameLogic.getValue(x, y) != GameLogic.OUT) {
                    shines.get(shineIndex).setPosition(x * stonePad, y * stonePad + stonePad / 2, Align.center);
                    shineIndex++;
                }

                // set the stones
                if (gameLogic.getValue(x, y) == GameLogic.GEESE) {
                    geese.get(gooseIndex).setPosition(x * stonePad, y * stonePad + stonePad / 2, Align.center);
                    gooseIndex++;
                } else if (gameLogic.getValue(x, y) == GameLogic.FOX) {
                    foxes.get(foxIndex).setPosition(x * stonePad, y * stonePad + stonePad / 2, Align.center);
                    foxIndex++;
                }
            }
        }
    }

    public Server getServer() {
        return GameManager.getI().getServer();
    }

    public int getOtherTeamKey(int teamKey) {
        if (teamKey == GameLogic.FOX) {
            return GameLogic.GEESE;
        }
        return GameLogic.FOX;
    }

    public void giveUp(int key, int type) {
        BBLogger.i("give up " + key + ", " + waitForGameOver);

        // Repeated give-ups, for example a left_room after giveup_me, are ignored once the game
        // has ended.
        if (isGameOver) {
            BBLogger.i("already game over return giveUp");
            return;
        }

        isGameOver = true;

        BBLogger.i("wekjioj debug2");
        if (key == GameLogic.GEESE) {
            BBLogger.event("GIVE_UP_ME" + type);
            getServer().sendGiveUp(Messages.giveup_me);
            BBLogger.i("fade in give up");
            giveUpInfo.fadeInMessageWithKey("giveUpTitle", "giveUpBody" + type);
        }

        BBLogger.i("wekjioj debug3");
        gameLogic.setWinTeamKey(getOtherTeamKey(key));
        gameLogic.setWinModeKey(GameLogic.MODE_WIN_GIVEUP_MOVE);

        turnDone();
    }

    public void onCountDownEnd() {
        BBLogger.i("onCountDownEnd");
        // Set before the game-over check, so shines stay untouchable even if the forced move is
        // skipped.
        isCountDownMove = true;
        if (isGameOver) {
            BBLogger.i("already game over return onCountDownEnd");
            return;
        }
        touchDisableAllStones();
        // The countdown ran out, so a random legal move is played for the player.
        playTransition(gameLogic.getRandomTransition());
    }

    public void playTransition(final Transition transition) {
        BBLogger.i("playTransition " + transition);
        float delay = 0;
        // After a timeout, replayed moves wait a random 2 to 4 s (my timeout) or 1.5 to 3.5 s
        // (opponent's). playTransitionNow adds another 0.6 s, so a 2.5 s draw plays after 3.1 s.
        if (timeOut == TIMEOUT_ME) {
            delay = 2 + (float) Math.random() * 2;
        } else if (timeOut == TIMEOUT_YOU) {
            delay = 1.5f + (float) Math.random() * 2;
        }

        if (delay == 0) {
            playTransitionNow(transition);
        } else {
            addAction(new RunAction(delay) {
                @Override
                public void run() {
                    playTransitionNow(transition);
                }
            });
        }
    }

    /**
     * Waits 0.6 s, then clicks the shine of the move's column, sending the move through
     * clickedShine like a user click.
     */
    public void playTransitionNow(final Transition transition) {
        addAction(new RunAction(.6f) {
            @Override
            public void run() {
                BBLogger.i("playTransition delay move shine " + transition);
                Shine shine = getShine(transition.getColIndex());
                performClick(shine);
            }
        });
    }

    /**
     * Clicks a random armed shine; with no armed shine, getFirst throws NoSuchElementException.
     */
    private void clickRandomActiveShine() {
        LinkedList<Shine> activeShine = new LinkedList<>();
        for (Shine shine : shines) {
            if (shine.isActive()) {
                activeShine.add(shine);
            }
        }
        Collections.shuffle(activeShine);
        performClick(activeShine.getFirst());
    }

    public void onPauseAct(float delta) {
        countdown.onPauseAct(delta);

        // Short-circuiting means paused time is only added while an online game is running and has
        // not timed out yet. Once the manager's give-up limit is passed, the game times out as
        // mine exactly once.
        if (!isGameOver && isOnline() && !isTimeOutGameEnd && (giveUpTime += delta) > GameManager.getI().getGiveUpTime()) {
            BBLogger.event("GIVE_UP_TIMEOUT");
            isTimeOutGameEnd = true;
            setTimeOut(TIMEOUT_ME);
        }
    }

    public void fadeInGameOver() {
        disableSpinner();
        touchDisableAllStones();
        countdown.disableCountdown();

        // The end box is faded in only once, even if the game-over UI is triggered again.
        if (!endGameBox.isVisible()) {
            endGameBox.fadeIn(gameLogic, yourAvatar);
        }

        if (giveUpInfo.isVisible()) {
            giveUpInfo.toFront();
        }

        tieButton.remove();
        myAvatar.toFront();

        emojiMessenger.toFront();
        emojiMessenger.fadeInOut(true);

        chatBox.toFront();
        if (!chatBox.isVisible()) {
            eyeButton.setVisible(true);
        }
        // The board starts hidden behind the full end box; the eye button switches views.
        onEyeUp();

        if (statisticsBox.isVisible()) {
            statisticsBox.fadeOut();
        }
        if (reconnectBox.isVisible()) {
            reconnectBox.fadeOut();
        }
    }

    public void setTimeOut(int key) {
        // Acts only for online games, and only once, because timeOut leaves TIMEOUT_NONE here.
        // From then on the AI level is set to hard. If it is the opponent's turn, getTurn runs
        // again so their move is computed locally. The timeout is reported to the server and chat
        // badges are turned off.
        if (isOnline() && timeOut == TIMEOUT_NONE) {
            GameManager.getI().getOnlineServerNew().setGameTimeOut(true);
            if (key == TIMEOUT_ME) {
                BBLogger.event("GIVE_UP_ME_TIMEOUT");
            } else {
                BBLogger.event("GIVE_UP_YOU_TIMEOUT");
            }


            GameManager.getI().getPref().setAiKey(AIStrengthBox.AI_HARD);
            reconnectBox.fadeOut();
            timeOut = key;

            if (!isMyTurn()) {
                getTurn();
            }
            JSONObject data = new JSONObject();
            JSONUtil.put(data, "info_0", key);
            GameManager.getI().getOnlineServerNew().sendEvent(ClientEvents.timeout, data);
            chat.getNotificationBadge().disableNotifications();
        }
    }

    public void onResume(float delta) {
        BBLogger.i("onResume " + (giveUpTime + delta));
        // Checks the stored paused time plus the given delta without adding them, and times out as
        // mine if the limit is passed.
        if (isOnline() && !isGameOver && (giveUpTime + delta) > GameManager.getI().getGiveUpTime()) {
            BBLogger.i("onResume giveUp");
            setTimeOut(TIMEOUT_ME);
        }
    }

    /**
     * Ends the game as a tie, whether accepted here or by the opponent; turnDone then shows the
     * game-over UI through updateTurn.
     */
    public void applyTieByUser() {
        isGameOver = true;
        gameLogic.setTieByUser();
        turnDone();
    }

    private void setFoxToReplaceBase() {
        activeStone.setPosition(20, 20);
    }

    public boolean isGameOver() {
        return isGameOver;
    }

    @Override
    public void onRootBack() {
        // Same as the back button: go home after game over, otherwise ask before leaving.
        if (isGameOver) {
            GameManager.getI().getGame().setScreen(new BBScreen(BBScreen.HOME_SCREEN));
        } else {
            exitBox.fadeIn();
        }
    }

    private boolean isMyTurn() {
        // The local player is the GEESE side, so the turn is mine exactly when GEESE is to move.
        return gameLogic.getTurnPlayerKey() == GameLogic.GEESE;
    }

    public void onPause() {
    }
}
