/*
 * Holds the one instance the rest of the game reaches through getI. start builds a fresh instance,
 * fills in its services, counts the app opening, stores a first country and connects the online
 * server. Before start, getI returns a bare instance whose services are null. Screens register
 * themselves with setUIScreen and setHomeScreen, and getServer picks one of three servers by
 * serverKey. dispose disconnects and frees the assets.
 */
package com.galmemex.foxandgeese.util;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.galmemex.foxandgeese.ui.Avatar;
import com.galmemex.foxandgeese.ui.BBActor;
import com.galmemex.foxandgeese.ui.HomeScreen;
import com.galmemex.foxandgeese.ui.UIScreen;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;

/**
 * The game's shared parts: the platform listener, settings, assets, texts, servers and the
 * screens. One instance a running game, made by start.
 */
public class GameManager {

    public static int OS_ANDROID = 0;
    public static int CLIENT_VERSION = 1;
    public static String VERSION_NAME = "1.0";

    private static final float WORLD_WIDTH = 1620;
    private static final float WORLD_HEIGHT = 2000;
    // Seconds an online game may stay paused before it goes on without the other player.
    private static final float GIVE_UP_TIME = 60;

    private static GameManager instance;

    private Game game;
    private GameListener gameListener;
    private Pref pref;
    private BBAssetManager assetManager;
    private Translator translator;
    private Texture whiteTexture;
    /**
     * The two offline servers are made with the manager itself, while the online one is only made
     * in start.
     */
    private final Server computerServer = new Server(Server.PVC);
    private final Server friendServer = new Server(Server.PVP);
    private OnlineServerNew onlineServerNew;
    /**
     * Starts on the computer opponent, so getServer returns computerServer until setServerKey
     * changes the key.
     */
    private int serverKey = Server.PVC;
    private HomeScreen homeScreen;
    private UIScreen uiScreen;
    private boolean isDisposed = false;
    private final Random random = new Random();

    public static GameManager getI() {
        if (instance == null) {
            instance = new GameManager();
        }
        return instance;
    }

    /**
     * A new instance for a game that starts, on the game thread.
     */
    public static void start(Game game, GameListener gameListener) {
        // Any earlier instance, bare or started, is replaced rather than reused.
        instance = new GameManager();
        instance.game = game;
        instance.gameListener = gameListener;
        instance.pref = new Pref();
        instance.assetManager = new BBAssetManager();
        instance.translator = new Translator();
        instance.whiteTexture = BBActor.createWhiteTexture();
        instance.onlineServerNew = new OnlineServerNew();
        instance.pref.setDeviceId(gameListener.getDeviceId());
        // Each start adds one to the stored count, so a stored 2 becomes 3.
        instance.pref.setAppOpen(instance.pref.getAppOpen() + 1);
        // A new install takes the device's country; a country with no flag shows the world's.
        String countryCode = gameListener.getCountryCode();
        // An empty device code leaves the country unset, and a code such as "DE" is stored as
        // "de".
        if (instance.pref.getCountry() == null && !countryCode.isEmpty()) {
            instance.pref.setCountry(countryCode.toLowerCase());
        }
        instance.onlineServerNew.connect();
    }

    public void dispose() {
        // The flag is set before anything is released, so code checking isDisposed during shutdown
        // already sees true.
        isDisposed = true;
        onlineServerNew.disconnect();
        assetManager.dispose();
        whiteTexture.dispose();
    }

    public boolean isDisposed() {
        return isDisposed;
    }

    public Game getGame() {
        return game;
    }

    public GameListener getGameListener() {
        return gameListener;
    }

    public Pref getPref() {
        return pref;
    }

    public BBAssetManager getAssetManager() {
        return assetManager;
    }

    public Translator getTranslator() {
        return translator;
    }

    public Texture getWhiteTexture() {
        return whiteTexture;
    }

    public OnlineServerNew getOnlineServerNew() {
        return onlineServerNew;
    }

    public Server getServer() {
        // ONLINE_NEW gives the online server, PVP the friend server, and every other key, PVC
        // included, the computer server.
        if (serverKey == Server.ONLINE_NEW) {
            return onlineServerNew;
        }
        return serverKey == Server.PVP ? friendServer : computerServer;
    }

    public int getServerKey() {
        return serverKey;
    }

    public void setServerKey(int serverKey) {
        this.serverKey = serverKey;
    }

    /**
     * Listeners belong to the screen that added them; a new screen starts without them.
     */
    public void clearServerListeners() {
        // All three are cleared, not only the current one, since a listener may sit on any of
        // them.
        computerServer.clearServerListeners();
        friendServer.clearServerListeners();
        onlineServerNew.clearServerListeners();
    }

    public HomeScreen getHomeScreen() {
        return homeScreen;
    }

    public void setHomeScreen(HomeScreen homeScreen) {
        this.homeScreen = homeScreen;
    }

    public UIScreen getUIScreen() {
        return uiScreen;
    }

    public void setUIScreen(UIScreen uiScreen) {
        this.uiScreen = uiScreen;
    }

    public float getWorldWidth() {
        return WORLD_WIDTH;
    }

    public float getWorldHeight() {
        return WORLD_HEIGHT;
    }

    /**
     * The width the screen shows at the world's height: more than the world on wide screens.
     */
    public float getWorldExtendedWidth() {
        // A missing graphics object or zero height returns the world width and avoids dividing by
        // zero.
        if (Gdx.graphics == null || Gdx.graphics.getHeight() <= 0) {
            return WORLD_WIDTH;
        }
        // For example, a 1080 by 1920 screen gives 2000 * 1080 / 1920 = 1125, below 1620, so 1620
        // is returned; a 2400 by 1080 one gives about 4444, which is returned.
        return Math.max(WORLD_WIDTH, WORLD_HEIGHT * Gdx.graphics.getWidth() / Gdx.graphics.getHeight());
    }

    public boolean isNotch() {
        return false;
    }

    public float getPadY() {
        return 0;
    }

    public String getFormatedNumber(int number) {
        // Locale.US groups thousands with commas whatever the device locale, so 1234567 becomes
        // 1,234,567.
        return NumberFormat.getIntegerInstance(Locale.US).format(number);
    }

    /**
     * An avatar for someone else: another face than the player's unless includeMine, and a
     * random colour or the player's.
     */
    public String getRandomAvatar(boolean includeMine, boolean randomColor) {
        // The stored avatar is read as "face,colour"; for example, "3,5" gives face 3 and colour
        // 5.
        String[] mine = pref.getAvatar().split(",");
        int myFace = Integer.parseInt(mine[0].trim());
        int face = random.nextInt(Avatar.NUM_FACES);
        // Draws again until the face differs from the player's, unless includeMine allows a match.
        while (!includeMine && face == myFace) {
            face = random.nextInt(Avatar.NUM_FACES);
        }
        // The colour is a random index into Avatar.COLORS, or else the player's own colour text.
        String color = randomColor ? String.valueOf(random.nextInt(Avatar.COLORS.length)) : mine[1].trim();
        return face + "," + color;
    }

    public float getGiveUpTime() {
        return GIVE_UP_TIME;
    }

    public Color getDarkGray() {
        return new Color(0x333333FF);
    }

    /**
     * Credits for a watched rewarded ad, shown on the home screen. The shown ad is used up, so the
     * next one is asked for.
     */
    public void rewardUser(int credits) {
        // The credits are saved first, then the event is logged and the next ad requested.
        pref.setCredits(pref.getCredits() + credits);
        BBLogger.event("REWARD_USER_" + credits);
        gameListener.reloadRewardAd();
        // postRunnable runs the update on the render thread at the next frame, where scene2d
        // changes belong.
        Gdx.app.postRunnable(() -> homeScreen.updateUserInfo());
    }

    public String getAdmobRewardIdAndroid() {
        return "ca-app-pub-3940256099942544/5224354917";
    }

    public String getAdmobInterstitialIdAndroid() {
        return "ca-app-pub-3940256099942544/1033173712";
    }

    public String getHelpshiftApiKey() {
        return "helpshift-api-key";
    }

    public String getHelpshiftDomain() {
        return "support.helpshift.com";
    }

    public String getHelpshiftAppIdAndroid() {
        return "helpshift-app-id-android";
    }
}
