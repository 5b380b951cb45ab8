/*
 * Acts as one multi-purpose callback object. A single untyped payload field holds whatever
 * collaborator a role needs, and each method casts that payload to its own expected type before
 * delegating to it. Constructors set the payload, either directly or by building audio attributes,
 * a byte reader, a style spec, a selection state or a key-event message channel, and they record
 * an integer variant that a few methods switch on. Roles include forwarding MRAID view events to
 * an interstitial and its listener, answering platform-view method calls, mapping cursor names to
 * system pointer icons, parsing MP4-embedded WebVTT boxes and tracking playback progress. Calling
 * a method whose cast does not match the stored payload throws ClassCastException, so each method
 * must be paired with a constructor that supplies its type.
 */
package app.bridge2;

import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.PointerIcon;

import com.google.android.gms.internal.ads.du;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugin.platform.n_2;
import io.flutter.plugin.platform.q_2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import actions.ActionCallback;
import async.PendingResult;
import audio.AudioAttributesApi29;
import audio.AudioAttributesApi32;
import audio.AudioSettings;
import channels.BinaryMessenger;
import channels.JsonMessageCodec;
import channels.JsonMethodCodec;
import channels.MethodCall;
import channels.MethodCallHandler;
import channels.MethodChannel;
import channels.Result;
import channels.StandardMethodCodec;
import checks.Validation;
import cleanup.Cleanup;
import config.ConfigHolder;
import controls.ControlListener;
import cues.CueBuilder;
import cursor.CursorMap;
import cursor.CursorView;
import errors.IabError;
import formats.FormatInfo;
import handlers.ChannelHandler;
import host.HandlerHolder;
import imaging.BitmapCallback;
import inject.Provider;
import loading.ChunkSource;
import logging.VastLog;
import mediautil.ByteReader;
import mediautil.ResultConsumer;
import messages.MessageChannel;
import messaging.MessengerHost;
import mraid.LogMessage;
import mraid.MraidInterstitial;
import mraid.MraidInterstitialListener;
import mraid.MraidLog;
import mraid.MraidView;
import mraid.MraidViewListener;
import output.BufferedOutput;
import platform.SdkInfo;
import platformviews.PlatformViewCreationRequest;
import platformviews.PlatformViewTouch;
import platformviews.ReplyResult;
import playback.PlaybackConfig;
import posting.MainThreadPoster;
import privacy.PrivacySheetParams;
import selection.SelectionState;
import settings.AppSettings;
import split.SplitStrategy;
import split.SplittingIterator;
import state.StateHolder;
import store.SettingsStore;
import stream.StreamCallbacks;
import stream.StreamResources;
import styling.StyleSpec;
import subtitle.CueParser;
import subtitle.ParseOptions;
import subtitle.TimedCues;
import tasks.RunAsyncTask;
import text.Splitter;
import trackevents.TrackEventListener;
import tracking.EventTracker;
import tracks.TrackInfo;
import views.HostView;
import vttcue.CueSettings;
import webvtt.CueTextParser;

public class AdEventBridge implements BridgeCallback, org.chromium.net.c_2, SplitStrategy, BitmapCallback, TrackEventListener, MraidViewListener, ControlListener, CueParser, Provider, MethodCallHandler, StreamCallbacks {
    public static AdEventBridge instance;
    /**
     * Read by getUuid, getSchemaVersion and onDone, and used by the MessengerHost constructor to
     * pick which channel to register. The other methods ignore it.
     */
    public final int variant;
    /**
     * Its concrete type depends on the constructor. For example, the MRAID view callbacks cast it
     * to MraidInterstitial, onMethodCall to HandlerHolder, and parse to ByteReader.
     */
    public Object payload;

    /**
     * Sets only the variant, so payload stays null here unless it is assigned later through the
     * public field.
     */
    public AdEventBridge(int variant, boolean flag) {
        this.variant = variant;
    }

    /**
     * The payload must be a SelectionState. Only a true flag changes it, by selecting the given
     * index.
     */
    public void dispatchSelection(int index, boolean selected) {
        SelectionState selectionState = (SelectionState) this.payload;
        if (selected) {
            selectionState.select(index);
        } else {
            selectionState.getClass();
        }
    }

    /**
     * Posts a runnable built from this bridge and the message to the poster's handler, so the work
     * runs on that handler's looper rather than on the calling thread.
     */
    public void postText(String message) {
        ((MainThreadPoster) this.payload).handler.post(new du(this, message, 21, false));
    }

    /**
     * Completes the PendingResult held in payload with the decoded bitmap.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ((PendingResult) this.payload).resumeWith(bitmap);
    }

    /**
     * Maps a cursor name to a system pointer icon type and sets it on the adapter's primary view.
     * The name table is built only on the first call and cached in the static
     * DeviceAdapter.instance, and later calls reuse it. Several names share a type: move and
     * allScroll both map to 1013, and resizeLeft and resizeRight both map to 1014.
     */
    public void applyCursor(String cursorName) {
        bridge.DeviceAdapter adapter = (bridge.DeviceAdapter) this.payload;
        // The same primary object is later cast to HostView to get a Context, so it must implement
        // both CursorView and HostView.
        final CursorView cursorView = (CursorView) adapter.primary;
        CursorMap cursorMap = bridge.DeviceAdapter.instance;
        int defaultIcon = 1000;
        if (cursorMap == null) {
            CursorMap iconTypes = new CursorMap();
            iconTypes.put("alias", 1010);
            iconTypes.put("allScroll", 1013);
            iconTypes.put("basic", 1000);
            iconTypes.put("cell", 1006);
            iconTypes.put("click", 1002);
            iconTypes.put("contextMenu", 1001);
            iconTypes.put("copy", 1011);
            iconTypes.put("forbidden", 1012);
            iconTypes.put("grab", 1020);
            iconTypes.put("grabbing", 1021);
            iconTypes.put("help", 1003);
            iconTypes.put("move", 1013);
            iconTypes.put("none", 0);
            iconTypes.put("noDrop", 1012);
            iconTypes.put("precise", 1007);
            iconTypes.put("text", 1008);
            iconTypes.put("resizeColumn", 1014);
            iconTypes.put("resizeDown", 1015);
            iconTypes.put("resizeDownLeft", 1016);
            iconTypes.put("resizeDownRight", 1017);
            iconTypes.put("resizeLeft", 1014);
            iconTypes.put("resizeLeftRight", 1014);
            iconTypes.put("resizeRight", 1014);
            iconTypes.put("resizeRow", 1015);
            iconTypes.put("resizeUp", 1015);
            iconTypes.put("resizeUpDown", 1015);
            iconTypes.put("resizeUpLeft", 1017);
            iconTypes.put("resizeUpRight", 1016);
            iconTypes.put("resizeUpLeftDownRight", 1017);
            iconTypes.put("resizeUpRightDownLeft", 1016);
            iconTypes.put("verticalText", 1009);
            iconTypes.put("wait", 1004);
            iconTypes.put("zoomIn", 1018);
            iconTypes.put("zoomOut", 1019);
            bridge.DeviceAdapter.instance = iconTypes;
        }
        // An unknown name falls back to 1000: applyCursor("foo") runs getOrDefault("foo", 1000)
        // and applies that icon type. The name none maps to 0.
        int iconType = (Integer) bridge.DeviceAdapter.instance.getOrDefault(cursorName, Integer.valueOf(defaultIcon));
        cursorView.setPointerIcon(PointerIcon.getSystemIcon(((HostView) cursorView).getContext(), iconType));
    }

    /**
     * Dispatches method calls by name to the holder and replies on result. The clearFocus, create,
     * dispose, setDirection and touch cases turn an IllegalStateException from the holder into an
     * error reply with code "error" and the stack trace as its message. Other exceptions,
     * including casts of malformed arguments, propagate out of this method.
     */
    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // Stays false unless a FlutterJNI object is reachable and reports surface control as
        // enabled.
        boolean surfaceControlEnabled = false;
        HandlerHolder handlerHolder = (HandlerHolder) this.payload;
        // With no holder, the call returns without sending any reply.
        if (((n_2) handlerHolder.holder) != null) {
            Object argument = call.arguments;
            switch (call.method) {
                case "clearFocus":
                    // For clearFocus the argument is the bare view id, not a map.
                    int focusViewId = (Integer) argument;
                    try {
                        ((n_2) handlerHolder.holder).A(focusViewId);
                        ((ReplyResult) result).success(null);
                        break;
                    } catch (IllegalStateException focusError) {
                        ((ReplyResult) result).error("error", Log.getStackTraceString(focusError), null);
                        break;
                    }
                case "create":
                    Map createArgs = (Map) argument;
                    // The params entry is optional: a missing key gives a null buffer, and present
                    // bytes are wrapped without copying.
                    ByteBuffer params = createArgs.containsKey("params") ? ByteBuffer.wrap((byte[]) createArgs.get("params")) : null;
                    // The four double slots of the request are 0.0 and the int after direction is
                    // 0, so only id, viewType, direction and params come from the call. A missing
                    // id or direction key throws NullPointerException on unboxing, which this
                    // catch does not handle.
                    try {
                        int createViewId = (Integer) createArgs.get("id");
                        String viewType = (String) createArgs.get("viewType");
                        int createDirection = (Integer) createArgs.get("direction");
                        ((n_2) handlerHolder.holder).c(new PlatformViewCreationRequest(createViewId, viewType, 0.0d, 0.0d, 0.0d, 0.0d, createDirection, 0, params));
                        ((ReplyResult) result).success(null);
                        break;
                    } catch (IllegalStateException createError) {
                        ((ReplyResult) result).error("error", Log.getStackTraceString(createError), null);
                        break;
                    }
                case "dispose":
                    // dispose expects a map holding an id entry.
                    int disposeViewId = (Integer) ((Map) argument).get("id");
                    try {
                        ((n_2) handlerHolder.holder).m(disposeViewId);
                        ((ReplyResult) result).success(null);
                        break;
                    } catch (IllegalStateException disposeError) {
                        ((ReplyResult) result).error("error", Log.getStackTraceString(disposeError), null);
                        break;
                    }
                // Replies directly, with no try block. The answer is false whenever the JNI object
                // reached through the holder is null.
                case "isSurfaceControlEnabled":
                    n_2 platformViews = (n_2) handlerHolder.holder;
                    FlutterJNI flutterJNI = ((q_2) platformViews.c).f;
                    if (flutterJNI != null) {
                        surfaceControlEnabled = flutterJNI.IsSurfaceControlEnabled();
                    }
                    ((ReplyResult) result).success(Boolean.valueOf(surfaceControlEnabled));
                    return;
                case "setDirection":
                    Map directionArgs = (Map) argument;
                    // setDirection reads both id and direction from the map before the try block.
                    int directionViewId = (Integer) directionArgs.get("id");
                    int direction = (Integer) directionArgs.get("direction");
                    try {
                        ((n_2) handlerHolder.holder).e(directionViewId, direction);
                        ((ReplyResult) result).success(null);
                        break;
                    } catch (IllegalStateException directionError) {
                        ((ReplyResult) result).error("error", Log.getStackTraceString(directionError), null);
                        break;
                    }
                case "touch":
                    // The touch argument is a positional list of 16 entries. Indices 0, 3, 4, 7, 8
                    // and 11 to 14 must be Integers, and 1 and 2 may be any Number. Indices 5 and
                    // 6 are passed through untyped, 9 and 10 are Doubles narrowed to float, and 15
                    // is a Number read as long. The object is built before the try, so a
                    // wrong-typed entry throws out of the method instead of producing an error
                    // reply.
                    List touchArgs = (List) argument;
                    PlatformViewTouch touch = new PlatformViewTouch((Integer) touchArgs.get(0), (Number) touchArgs.get(1), (Number) touchArgs.get(2), (Integer) touchArgs.get(3), (Integer) touchArgs.get(4), touchArgs.get(5), touchArgs.get(6), (Integer) touchArgs.get(7), (Integer) touchArgs.get(8), (float) ((Double) touchArgs.get(9)).doubleValue(), (float) ((Double) touchArgs.get(10)).doubleValue(), (Integer) touchArgs.get(11), (Integer) touchArgs.get(12), (Integer) touchArgs.get(13), (Integer) touchArgs.get(14), ((Number) touchArgs.get(15)).longValue());
                    try {
                        ((n_2) handlerHolder.holder).j(touch);
                        ((ReplyResult) result).success(null);
                        break;
                    } catch (IllegalStateException touchError) {
                        ((ReplyResult) result).error("error", Log.getStackTraceString(touchError), null);
                        break;
                    }
                default:
                    ((ReplyResult) result).notImplemented();
                    return;
            }
        }
    }

    /**
     * Returns a FileChannel for the descriptor held in payload. getStatSize returns -1 when the
     * descriptor is not a regular file; in that case the descriptor is closed before throwing so
     * it is not left open. Otherwise AutoCloseInputStream takes ownership and closes the
     * descriptor when the stream is closed.
     */
    @Override
    public FileChannel n() throws IOException {
        ParcelFileDescriptor descriptor = (ParcelFileDescriptor) this.payload;
        if (descriptor.getStatSize() == -1L) {
            descriptor.close();
            throw new IllegalArgumentException("Not a file: " + descriptor);
        }
        return new ParcelFileDescriptor.AutoCloseInputStream(descriptor).getChannel();
    }

    public PlaybackConfig getPlaybackConfig() {
        return (PlaybackConfig) this.payload;
    }

    public StateHolder getHolder() {
        return (StateHolder) this.payload;
    }

    /**
     * Treats a close-button click as a show failure with error code 5. The view's event tracker
     * gets onError, then the listener gets onShowFailed followed by onClose. The listener field is
     * read again before onClose, so if onShowFailed replaces or clears it, onClose goes to the new
     * value or is skipped.
     */
    @Override
    public void onCloseButtonClicked() {
        IabError error = new IabError(5, "Close button clicked");
        MraidView view = (MraidView) this.payload;
        EventTracker eventTracker = view.eventTracker;
        if (eventTracker != null) {
            eventTracker.onError(error);
        }
        MraidViewListener failedListener = view.listener;
        if (failedListener != null) {
            failedListener.onShowFailed(view, error);
        }
        MraidViewListener closeListener = view.listener;
        if (closeListener != null) {
            closeListener.onClose(view);
        }
    }

    /**
     * Returns a SplittingIterator bound to this strategy, the splitter and the sequence; the
     * pieces are produced by that iterator as it is advanced.
     */
    @Override
    public Iterator iterator(Splitter splitter, CharSequence sequence) {
        return new SplittingIterator(this, splitter, sequence, 0);
    }

    /**
     * Each call starts a new thread running a task that holds this bridge and the three arguments.
     * The caller does not wait for it to finish.
     */
    public void runAsync(int code, String first, String second) {
        new Thread(new RunAsyncTask(this, code, first, second)).start();
    }

    /**
     * Each call builds a new SettingsStore over the AppSettings held by the ConfigHolder in
     * payload; nothing is cached between calls.
     */
    @Override
    public Object get() {
        AppSettings appSettings = (AppSettings) ((ConfigHolder) this.payload).value;
        return new SettingsStore(appSettings);
    }

    public void onFormatChanged(FormatInfo format) {
    }

    public void onTrackChanged(TrackInfo track) {
    }

    /**
     * Variant 12 returns the id from drmlegacy.SchemeIds, and every other variant returns the one
     * from drm.SchemeIds.
     */
    public UUID getUuid() {
        switch (this.variant) {
            case 12:
                return drmlegacy.SchemeIds.SCHEME_UUID;
            default:
                return drm.SchemeIds.SCHEME_UUID;
        }
    }

    public int getSchemaVersion() {
        switch (this.variant) {
            case 12:
                return 1;
            default:
                return 1;
        }
    }

    public boolean isReady() {
        return false;
    }

    public boolean isSupported(String name) {
        return false;
    }

    /**
     * Variant 7 completes a PendingResult with null. Every other variant treats payload as
     * StreamResources and releases the input through Cleanup.close, then the output through
     * Cleanup.dispose.
     */
    @Override
    public void onDone() {
        switch (this.variant) {
            case 7:
                ((PendingResult) this.payload).resumeWith(null);
                return;
            default:
                StreamResources resources = (StreamResources) this.payload;
                Cleanup.close(resources.input);
                Cleanup.dispose(resources.output);
                return;
        }
    }

    /**
     * Builds platform AudioAttributes from the settings and stores them as payload with variant 4.
     * The capture policy is applied only from API 29 and spatialization behaviour only from API
     * 32, the levels where those builder options exist; on older releases those two settings are
     * dropped. SDK_INT is read once so both checks use the same value.
     */
    public AdEventBridge(AudioSettings audioSettings) {
        this.variant = 4;
        AudioAttributes.Builder builder = new AudioAttributes.Builder().setContentType(audioSettings.contentType).setFlags(audioSettings.flags).setUsage(audioSettings.usage);
        int sdkInt = SdkInfo.SDK_INT;
        if (sdkInt >= 29) {
            AudioAttributesApi29.setAllowedCapturePolicy(builder, audioSettings.allowedCapturePolicy);
        }
        if (sdkInt >= 32) {
            AudioAttributesApi32.setSpatializationBehavior(builder, audioSettings.spatializationBehavior);
        }
        this.payload = builder.build();
    }

    /**
     * Like the other MRAID view callbacks below, this logs under the MraidInterstitial tag and
     * forwards to the listener of the interstitial in payload, passing the interstitial in place
     * of the view. A null listener means the event is only logged.
     */
    @Override
    public void onCalendarEvent(MraidView view, String data, ActionCallback callback) {
        Object[] args = {data};
        MraidLog.debug("MraidInterstitial", new LogMessage(args, 0, "ViewListener - onCalendarEvent (%s)"));
        MraidInterstitial interstitial = (MraidInterstitial) this.payload;
        MraidInterstitialListener listener = interstitial.listener;
        if (listener != null) {
            listener.onCalendarEvent(interstitial, data, callback);
        }
    }

    @Override
    public void onOpenBrowser(MraidView view, String url, ActionCallback callback) {
        Object[] args = {url};
        MraidLog.debug("MraidInterstitial", new LogMessage(args, 0, "ViewListener - onOpenBrowser (%s)"));
        MraidInterstitial interstitial = (MraidInterstitial) this.payload;
        MraidInterstitialListener listener = interstitial.listener;
        if (listener != null) {
            listener.onOpenBrowser(interstitial, url, callback);
        }
    }

    public void onFormatUpdated(FormatInfo format) {
    }

    /**
     * Checks the loader first, then throws any stored fatal IOException. This method declares no
     * checked exceptions, so every throwable is rethrown through sneakyThrow unchanged, and
     * callers receive the original IOException type.
     */
    @Override
    public void maybeThrowError() {
        try {
            ChunkSource source = (ChunkSource) this.payload;
            source.loader.maybeThrowError();
            IOException fatalError = source.fatalError;
            if (fatalError != null) {
                throw fatalError;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onStarted() {
    }

    @Override
    public int getReplacementBehavior() {
        return 2;
    }

    /**
     * Only logs and forwards the error. Unlike the failure callbacks, it does not change the
     * interstitial's loaded or failed state.
     */
    @Override
    public void onExpired(MraidView view, IabError error) {
        Object[] args = {error};
        MraidLog.debug("MraidInterstitial", new LogMessage(args, 0, "ViewListener - onExpired (%s)"));
        MraidInterstitial interstitial = (MraidInterstitial) this.payload;
        MraidInterstitialListener listener = interstitial.listener;
        if (listener != null) {
            listener.onExpired(interstitial, error);
        }
    }

    @Override
    public void onPlayVideo(MraidView view, String url) {
        Object[] args = {url};
        MraidLog.debug("MraidInterstitial", new LogMessage(args, 0, "ViewListener - onPlayVideo (%s)"));
        MraidInterstitial interstitial = (MraidInterstitial) this.payload;
        MraidInterstitialListener listener = interstitial.listener;
        if (listener != null) {
            listener.onPlayVideo(interstitial, url);
        }
    }

    @Override
    public void onOpenPrivacySheet(MraidView view, PrivacySheetParams params) {
        // params.toString() is evaluated for the log before forwarding, so a null params throws
        // NullPointerException and the listener is never reached.
        Object[] args = {params.toString()};
        MraidLog.debug("MraidInterstitial", new LogMessage(args, 0, "ViewListener - onOpenPrivacySheet (%s)"));
        MraidInterstitial interstitial = (MraidInterstitial) this.payload;
        MraidInterstitialListener listener = interstitial.listener;
        if (listener != null) {
            listener.onOpenPrivacySheet(interstitial, params);
        }
    }

    /**
     * Detaches the interstitial and marks it not loaded and failed before the listener runs, so
     * the listener already sees that state.
     */
    @Override
    public void onLoadFailed(MraidView view, IabError error) {
        Object[] args = {error};
        MraidLog.debug("MraidInterstitial", new LogMessage(args, 0, "ViewListener - onLoadFailed (%s)"));
        MraidInterstitial interstitial = (MraidInterstitial) this.payload;
        MraidInterstitial.detach(interstitial);
        interstitial.loaded = false;
        interstitial.failed = true;
        MraidInterstitialListener listener = interstitial.listener;
        if (listener != null) {
            listener.onLoadFailed(interstitial, error);
        }
    }

    /**
     * Resets state the same way as onLoadFailed, but reports through the interstitial's
     * notifyShowFailed rather than calling the listener directly.
     */
    @Override
    public void onShowFailed(MraidView view, IabError error) {
        Object[] args = {error};
        MraidLog.debug("MraidInterstitial", new LogMessage(args, 0, "ViewListener - onShowFailed (%s)"));
        MraidInterstitial interstitial = (MraidInterstitial) this.payload;
        MraidInterstitial.detach(interstitial);
        interstitial.loaded = false;
        interstitial.failed = true;
        interstitial.notifyShowFailed(error);
    }

    /**
     * Sets closed and detaches on every call. The closeDispatched flag makes the listener
     * notification and optional destroy happen at most once, so a second onClose returns right
     * after detaching.
     */
    @Override
    public void onClose(MraidView view) {
        Object[] args = new Object[0];
        MraidLog.debug("MraidInterstitial", new LogMessage(args, 0, "ViewListener - onClose"));
        MraidInterstitial interstitial = (MraidInterstitial) this.payload;
        interstitial.closed.set(true);
        MraidInterstitial.detach(interstitial);
        if (interstitial.closeDispatched) {
            return;
        }
        interstitial.closeDispatched = true;
        MraidInterstitialListener listener = interstitial.listener;
        if (listener != null) {
            listener.onClose(interstitial);
        }
        // destroy runs only after the listener has been notified, so the listener can still use
        // the interstitial.
        if (interstitial.autoDestroy) {
            interstitial.destroy();
        }
    }

    @Override
    public void onShown(MraidView view) {
        Object[] args = new Object[0];
        MraidLog.debug("MraidInterstitial", new LogMessage(args, 0, "ViewListener - onShown"));
        MraidInterstitial interstitial = (MraidInterstitial) this.payload;
        // shown is set before the listener runs.
        interstitial.shown.set(true);
        MraidInterstitialListener listener = interstitial.listener;
        if (listener != null) {
            listener.onShown(interstitial);
        }
    }

    @Override
    public void onLoaded(MraidView view) {
        Object[] args = new Object[0];
        MraidLog.debug("MraidInterstitial", new LogMessage(args, 0, "ViewListener - onLoaded"));
        MraidInterstitial interstitial = (MraidInterstitial) this.payload;
        // Sets loaded before notifying; failed is not cleared here.
        interstitial.loaded = true;
        MraidInterstitialListener listener = interstitial.listener;
        if (listener != null) {
            listener.onLoaded(interstitial);
        }
    }

    @Override
    public void onCreateCalendarEvent(MraidView view, String data, ActionCallback callback) {
        Object[] args = {data};
        MraidLog.debug("MraidInterstitial", new LogMessage(args, 0, "ViewListener - onCalendarEvent (%s)"));
        MraidInterstitial interstitial = (MraidInterstitial) this.payload;
        MraidInterstitialListener listener = interstitial.listener;
        if (listener != null) {
            listener.onCreateCalendarEvent(interstitial, data, callback);
        }
    }

    @Override
    public void onViewUpdated(MraidView view) {
    }

    public void onTrackUpdated(TrackInfo track) {
    }

    /**
     * Variant 16 stores, as payload, a message channel named flutter/keyevent that uses the JSON
     * message codec.
     */
    public AdEventBridge(BinaryMessenger messenger) {
        this.variant = 16;
        this.payload = new MessageChannel(messenger, "flutter/keyevent", JsonMessageCodec.INSTANCE, null, 24);
    }

    /**
     * Registers one method channel on the host, chosen by variant: 19 gives scribe with the JSON
     * method codec, 20 gives spellcheck with the standard codec, and any other value gives mouse
     * cursor. Each handler is a ChannelHandler over this bridge with its own selector value (15,
     * 16 or 13). payload stays null in this constructor.
     */
    public AdEventBridge(MessengerHost messengerHost, int variant) {
        this.variant = variant;
        switch (variant) {
            case 19:
                ChannelHandler scribeHandler = new ChannelHandler(this, 15);
                new MethodChannel(messengerHost, "flutter/scribe", JsonMethodCodec.INSTANCE, null).setMethodCallHandler(scribeHandler);
                break;
            case 20:
                ChannelHandler spellCheckHandler = new ChannelHandler(this, 16);
                new MethodChannel(messengerHost, "flutter/spellcheck", StandardMethodCodec.INSTANCE, null).setMethodCallHandler(spellCheckHandler);
                break;
            default:
                ChannelHandler mouseCursorHandler = new ChannelHandler(this, 13);
                new MethodChannel(messengerHost, "flutter/mousecursor", StandardMethodCodec.INSTANCE, null).setMethodCallHandler(mouseCursorHandler);
                break;
        }
    }

    public BufferedOutput getPendingOutput() {
        return null;
    }

    /**
     * Turns the boxes in data[offset, offset+length) into cues. Each box starts with an 8-byte
     * header: a 4-byte size that counts the header itself, then a 4-byte type. Non-cue boxes are
     * skipped. Inside a cue box, child boxes are walked the same way: settings children configure
     * a CueBuilder, payload children give the text, and any other child is read and dropped.
     */
    @Override
    public void parse(byte[] data, int offset, int length, ParseOptions options, ResultConsumer consumer) {
        ByteReader reader = (ByteReader) this.payload;
        // Bounds the reader at offset+length and starts it at offset, so bytesLeft counts only
        // this slice.
        reader.reset(data, offset + length);
        reader.setPosition(offset);
        ArrayList cueList = new ArrayList();
        while (reader.bytesLeft() > 0) {
            // Fewer than 8 trailing bytes fail the require check instead of being read past the
            // slice.
            Validation.require("Incomplete Mp4Webvtt Top Level box header found.", reader.bytesLeft() >= 8);
            int boxSize = reader.readInt();
            // 'vttc' box
            if (reader.readInt() == 1987343459) {
                // Because boxSize includes its own header, remaining is the child bytes only: a
                // box of size 40 leaves 32.
                int remaining = boxSize - 8;
                CharSequence cueText = null;
                CueBuilder cueBuilder = null;
                while (remaining > 0) {
                    Validation.require("Incomplete vtt cue box header found.", remaining >= 8);
                    int childSize = reader.readInt();
                    int childType = reader.readInt();
                    int payloadLength = childSize - 8;
                    // Every child payload is decoded as UTF-8 before its type is checked, using
                    // payloadLength = childSize - 8. For example, childSize 20 gives 12 bytes.
                    String boxPayload = new String(reader.data, reader.position, payloadLength, StandardCharsets.UTF_8);
                    reader.skipBytes(payloadLength);
                    // remaining drops by header plus payload: in the example, 32 - 8 - 12 leaves
                    // 12 for the following children.
                    remaining = (remaining - 8) - payloadLength;
                    // 'sttg' box
                    if (childType == 1937011815) {
                        CueSettings cueSettings = new CueSettings();
                        CueTextParser.parseSettings(boxPayload, cueSettings);
                        // A later settings child replaces the builder from an earlier one.
                        cueBuilder = cueSettings.toCueBuilder();
                    // 'payl' box
                    } else if (childType == 1885436268) {
                        // Text is trimmed and parsed with an empty style list. A later payload
                        // child replaces earlier text.
                        cueText = CueTextParser.parseText(null, boxPayload.trim(), Collections.emptyList());
                    }
                }
                // A cue box with no payload child still yields a cue, with empty text.
                if (cueText == null) {
                    cueText = "";
                }
                if (cueBuilder != null) {
                    cueBuilder.text = cueText;
                    cueBuilder.bitmap = null;
                    cueList.add(cueBuilder.build());
                } else {
                    // With no settings child, a default CueSettings supplies the layout and
                    // carries the text.
                    CueSettings fallbackSettings = new CueSettings();
                    fallbackSettings.text = cueText;
                    cueList.add(fallbackSettings.toCueBuilder().build());
                }
            } else {
                // Other boxes are skipped whole, using their declared size minus the header
                // already read.
                reader.skipBytes(boxSize - 8);
            }
        }
        // Delivers every cue from this call in one TimedCues, with both long fields set to the
        // same constant.
        consumer.accept(new TimedCues(cueList, -9223372036854775807L, -9223372036854775807L));
    }

    /**
     * Stores any payload as given. The caller must pass the type that the intended methods cast
     * to.
     */
    public AdEventBridge(Object payload, int variant) {
        this.variant = variant;
        this.payload = payload;
    }

    @Override
    public void onValueChanged(int value) {
    }

    @Override
    public void onValueCommitted(int value) {
    }

    /**
     * If U holds exactly two entries and the first exceeds the last, as with [5000, 1200], an
     * error is logged and the older entry is dropped. At exactly 19 entries, the oldest and newest
     * are compared: a larger newest drops the oldest, otherwise V is incremented. When V reaches
     * 3, o is called with a hang error and the method returns without appending. Otherwise the
     * position is appended to U.
     */
    public void onPlaybackProgress(float percent, int duration, int position) {
        io.bidmachine.iab.vast.activity.f_2 activity = (io.bidmachine.iab.vast.activity.f_2) this.payload;
        if (activity.U.size() == 2 && ((Integer) activity.U.getFirst()).intValue() > ((Integer) activity.U.getLast()).intValue()) {
            VastLog.error(activity.b_4, "Playing progressing error: seek");
            activity.U.removeFirst();
        }
        if (activity.U.size() == 19) {
            Integer first = (Integer) activity.U.getFirst();
            Integer last = (Integer) activity.U.getLast();
            VastLog.debug(activity.b_4, "Playing progressing position: last=%d, first=%d)", last, first);
            if (last.intValue() > first.intValue()) {
                activity.U.removeFirst();
            } else {
                int hangCount = activity.V + 1;
                activity.V = hangCount;
                if (hangCount >= 3) {
                    activity.o(IabError.fromMessage("Playing progressing error: video hang detected"));
                    return;
                }
            }
        }
        try {
            activity.U.addLast(position);
            // Percent reporting needs a nonzero duration, a positive position and a non-null m. It
            // fires only when percent exceeds the highest value seen so far, which is kept in W.
            if (duration == 0 || position <= 0 || activity.m == null) {
                return;
            }
            VastLog.debug(activity.b_4, "Playing progressing percent: %s", Float.valueOf(percent));
            if (activity.W < percent) {
                activity.W = percent;
                // Duration seconds are floored and position seconds are rounded up, then capped at
                // the duration. For example, 30500 ms and 30200 ms give 30 and ceil(30.2) = 31,
                // which is capped to 30.
                int durationSeconds = duration / 1000;
                activity.m.i(percent, Math.min(durationSeconds, (int) Math.ceil(position / 1000.0f)), durationSeconds);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The payload depends on the variant: 11 gets the ByteReader that parse needs, 22 gets a
     * StyleSpec, and any other value gets the SelectionState that dispatchSelection uses.
     */
    public AdEventBridge(int variant) {
        this.variant = variant;
        switch (variant) {
            case 11:
                this.payload = new ByteReader();
                return;
            case 22:
                this.payload = new StyleSpec(false, 5, 1.0f, 1);
                return;
            default:
                this.payload = new SelectionState(3);
                return;
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at compile time, so nothing is checked at runtime and the
        // original throwable is thrown as is. The RuntimeException return type only lets callers
        // write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
