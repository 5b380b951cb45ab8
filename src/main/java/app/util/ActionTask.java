/*
 * Runnable that packs a target object and an int argument with an opcode; run casts the target to
 * the type that opcode expects and feeds it the argument. Most opcodes just forward the argument,
 * while the longer branches do the following. They update video recorder source state, trim an
 * audio buffer size to whole frames, queue encoder input, relay audio focus codes to a player,
 * send a boolean on a system UI channel method and close capture surfaces. FocusChangeForwarder
 * builds instances with opcodes 0 and 11. A target of the wrong type fails with ClassCastException
 * only when run executes.
 */
package app.util;

import analytics.EventDispatcher;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.datastore.preferences.protobuf.r0_2;

import audio.BufferedStream;

import capture.CaptureSession;
import bridge.ChannelNames;

import channels.MessageChannel;

import checks.StateChecks;

import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacer;
import com.google.android.gms.internal.ads.xg;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.inmobi.media.cp;
import com.inmobi.media.w6_2;
import com.tiktok.appevents.TTAppEventLogger;

import components.PlatformBridge;
import components.StateListener;
import components.SurfaceHandle;

import core.PlayerEventRelay;

import dispatch.ListenerQueue;

import encoder.FrameCallback;
import encoder.MediaEncoder;

import events.EventAction;

import focus.FocusListener;
import focus.FocusManager;
import focus.PlayerCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Future;

import listeners.ListenerEvent;

import messages.MessageFormatter;

import recording.RecordingEntry;
import recording.RetryTask;
import recording.VideoRecorder;

import session.ActiveAdSession;
import session.SlotInfo;

import states.StateNames;

import strings.SourceStates;

import tasks.PendingAction;

import app.bridge3.CallbackHandler;
import timeline.SlotData;
import app.bridge3.TimelineUtils;
import timeline.ValueEvent;

import tracking.EventSender;

import ui.IndexAction;

import util.HandlerWrapper;

public final class ActionTask implements Runnable {
    private final int opcode;
    private final Object target;
    private final int argument;

    /**
     * Argument comes first and target last; FocusChangeForwarder uses this form with the focus
     * code as argument.
     */
    public ActionTask(int argument, int opcode, Object target) {
        this.opcode = opcode;
        this.target = target;
        this.argument = argument;
    }

    /**
     * The callback becomes the target, so the opcode given must belong to a branch that can cast
     * it.
     */
    public ActionTask(Handler.Callback callback, int argument, boolean flag, int opcode) {
        this.opcode = opcode;
        this.target = callback;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            // Opcodes 0 and 11 do the same thing: they hand the focus code to the forwarder's
            // delegate on whichever thread runs this task.
            case 0:
                ((FocusChangeForwarder) this.target).delegate.onAudioFocusChange(argument);
                return;
            case 1:
                // argument indexes slots, so a value outside the array throws
                // ArrayIndexOutOfBoundsException before the event is sent. The event is stamped
                // with the dispatcher's own current time.
                ActiveAdSession activeAdSession = (ActiveAdSession) this.target;
                int slotIndex = ((SlotInfo) activeAdSession.slots[argument].info).index;
                EventDispatcher dispatcher = activeAdSession.dispatcher;
                dispatcher.send(dispatcher.currentTime(), 1033, new ListenerEvent(23));
                return;
            case 2:
                VideoRecorder recorder = (VideoRecorder) this.target;
                // argument is the new source state. An unchanged state is only logged; otherwise
                // the state is stored first, and only states 3 and 2 trigger further work.
                int previousState = recorder.sourceState;
                if (previousState != argument) {
                    recorder.sourceState = argument;
                    r0_2.j("Recorder", "Video source has transitioned to state: ".concat(SourceStates.name(argument)));
                    // For state 3, a recorder with an active record is marked sourceInactive and
                    // its running recording, if any, is stopped with code 4. Without an active
                    // record, pending retry work is cancelled and the recorder is reset.
                    if (argument == 3) {
                        if (recorder.activeRecord != null) {
                            recorder.sourceInactive = true;
                            RecordingEntry entry = recorder.runningRecording;
                            if (entry != null) {
                                recorder.stop(entry, 4, null);
                            }
                        } else {
                            RetryTask retryTask = recorder.retryTask;
                            if (retryTask != null) {
                                // The cancelled flag stops the future from being cancelled twice,
                                // and cancel(false) lets a running attempt finish instead of
                                // interrupting it. The task reference is dropped either way.
                                if (!retryTask.cancelled) {
                                    retryTask.cancelled = true;
                                    Future future = retryTask.future;
                                    if (future != null) {
                                        future.cancel(false);
                                        retryTask.future = null;
                                    }
                                }
                                recorder.retryTask = null;
                            }
                            recorder.reset(false);
                        }
                    } else if (argument == 2) {
                        Future timeoutFuture = recorder.timeoutFuture;
                        // cancel returns true only if the timeout had not already run or been
                        // cancelled, so only then is the encoder released here.
                        if (timeoutFuture != null && timeoutFuture.cancel(false)) {
                            MediaEncoder encoder = recorder.encoder;
                            if (encoder != null) {
                                VideoRecorder.release(encoder);
                            }
                        }
                    }
                } else {
                    r0_2.j("Recorder", "Video source transitions to the same state: ".concat(SourceStates.name(argument)));
                }
                return;
            // Opcodes 3, 4, 7, 8, 9 and 10 pass target and argument straight to static methods of
            // the named classes; 17 and 18 call a method on the target itself.
            case 3:
                cp.a((cp) this.target, argument);
                return;
            case 4:
                w6_2.a((w6_2) this.target, argument);
                return;
            case 5:
                BufferedStream bufferedStream = (BufferedStream) this.target;
                // The new size is rounded down to whole frames, so argument 1000 with frameSize 6
                // stores 996. The comparison uses the raw argument, so passing 1000 again
                // recomputes and logs 996. A frameSize of 0 throws ArithmeticException.
                int previousSize = bufferedStream.bufferSize;
                if (previousSize != argument) {
                    int frameSize = bufferedStream.frameSize;
                    bufferedStream.bufferSize = (argument / frameSize) * frameSize;
                    r0_2.j("BufferedAudioStream", MessageFormatter.builder(previousSize, "Update buffer size from ", " to ").append(bufferedStream.bufferSize).toString());
                    return;
                }
                return;
            case 6:
                FrameCallback frameCallback = (FrameCallback) this.target;
                // After a codec reset, every incoming frame is logged and dropped; otherwise the
                // encoder state decides.
                boolean codecReset = frameCallback.codecReset;
                MediaEncoder mediaEncoder = frameCallback.encoder;
                if (!codecReset) {
                    // Ordinals 0, 7 and 8 drop the frame silently, while ordinals 1 through 6
                    // queue the boxed argument and start processing. Any other ordinal throws
                    // IllegalStateException.
                    switch (ChannelNames.ordinal(mediaEncoder.state)) {
                        case 0:
                        case 7:
                        case 8:
                            return;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            mediaEncoder.inputQueue.offer(Integer.valueOf(argument));
                            mediaEncoder.processInput();
                            return;
                        default:
                            throw new IllegalStateException("Unknown state: ".concat(StateNames.name(mediaEncoder.state)));
                    }
                }
                r0_2.J(mediaEncoder.tag, "Receives input frame after codec is reset.");
                return;
            case 7:
                com.applovin.impl.adview.a_2.q((com.applovin.impl.adview.a_2) this.target, argument);
                return;
            case 8:
                com.applovin.impl.sdk.j.b((com.applovin.impl.sdk.j.a_2) this.target, argument);
                return;
            case 9:
                MaxAdPlacer.a((MaxAdPlacer) this.target, argument);
                return;
            case 10:
                TTAppEventLogger.a((TTAppEventLogger) this.target, argument);
                return;
            case 11:
                ((FocusChangeForwarder) this.target).delegate.onAudioFocusChange(this.argument);
                return;
            case 12:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
                // Does nothing when the looked-up view is null.
                View view = (View) sideSheetBehavior.p.get();
                if (view != null) {
                    sideSheetBehavior.t(view, argument, false);
                    return;
                }
                return;
            case 13:
                // Only the bit with value 4 is tested. Argument 2 gives 2 & 4 = 0 and sends
                // [true]; argument 6 gives 4 and sends [false]. No reply callback is passed.
                int systemUiBit = this.argument & 4;
                PlatformBridge bridge = ((io.flutter.plugin.platform.d_2) this.target).b;
                if (systemUiBit == 0) {
                    CallbackHandler handler = (CallbackHandler) bridge.systemChannel;
                    handler.getClass();
                    List list = Arrays.asList(Boolean.TRUE);
                    ((MessageChannel) handler.channel).invoke("SystemChrome.systemUIChange", list, null);
                    return;
                }
                CallbackHandler handler2 = (CallbackHandler) bridge.systemChannel;
                handler2.getClass();
                List list2 = Arrays.asList(Boolean.FALSE);
                ((MessageChannel) handler2.channel).invoke("SystemChrome.systemUIChange", list2, null);
                return;
            case 14:
                FocusManager focusManager = (FocusManager) ((xg) this.target).c;
                focusManager.getClass();
                // Code 1 sets state 1 and updates the player with (1, 1). Code -1 updates the
                // player with -1 and then 2 if it plays when ready, else 1, and abandons focus
                // without calling setState. Code -2 updates the player with 0 the same way and
                // sets state 2. Code -3 only sets state 3, and any other code is logged as
                // unknown. With no listener, state changes still happen but no player is told.
                int focusChange = this.argument;
                if (focusChange != -3 && focusChange != -2) {
                    if (focusChange != -1) {
                        if (focusChange != 1) {
                            MessageFormatter.warn(focusChange, "Unknown focus change type: ", "AudioFocusManager");
                            return;
                        }
                        focusManager.setState(1);
                        FocusListener listener = focusManager.listener;
                        if (listener != null) {
                            PlayerCore player = listener.player;
                            player.updateState(1, 1, player.playWhenReady());
                            return;
                        }
                        return;
                    }
                    FocusListener listener2 = focusManager.listener;
                    if (listener2 != null) {
                        PlayerCore player2 = listener2.player;
                        boolean playing = player2.playWhenReady();
                        player2.updateState(-1, !playing ? 1 : 2, playing);
                    }
                    focusManager.abandon();
                    return;
                }
                if (focusChange != -2) {
                    focusManager.setState(3);
                    return;
                }
                FocusListener listener3 = focusManager.listener;
                if (listener3 != null) {
                    PlayerCore player3 = listener3.player;
                    boolean playing2 = player3.playWhenReady();
                    player3.updateState(0, playing2 ? 2 : 1, playing2);
                }
                focusManager.setState(2);
                return;
            case 15:
                TimelineUtils timelineUtils = (TimelineUtils) this.target;
                // Mirrors opcode 1 for a TimelineUtils target but sends EventAction(22); an
                // out-of-range argument throws before anything is sent.
                int timelineIndex = ((SlotData) timelineUtils.slots[argument].info).index;
                EventSender sender = timelineUtils.sender;
                sender.send(sender.currentTime(), 1033, new EventAction(22));
                return;
            case 16:
                PlayerEventRelay relay = (PlayerEventRelay) this.target;
                ListenerQueue listenerQueue = relay.owner.impl.listenerSet;
                int value = this.argument;
                ValueEvent valueEvent = new ValueEvent(value);
                listenerQueue.getClass();
                // Must run on the thread of the listener queue's handler looper, which is checked
                // before anything is queued. pendingCount rises before the PendingAction carrying
                // the value is enqueued, and update(value) runs after it.
                StateChecks.verify(Looper.myLooper() == ((HandlerWrapper) listenerQueue.handlerWrapper).handler.getLooper());
                listenerQueue.pendingCount++;
                listenerQueue.enqueue(new PendingAction(5, listenerQueue, valueEvent));
                Integer lastValue = (Integer) listenerQueue.lastValue;
                listenerQueue.update(value);
                return;
            case 17:
                ((IndexAction) this.target).run(argument);
                return;
            case 18:
                ((StateListener) this.target).onState(argument);
                return;
            default:
                // The target is a set of capture sessions, and only argument 5 does work. For each
                // open session with a surface list, it closes every surface handle while holding
                // that session's lock. Other arguments only null-check each element.
                for (CaptureSession captureSession : (LinkedHashSet<CaptureSession>) this.target) {
                    if (this.argument == 5) {
                        synchronized (captureSession.lock) {
                            if (captureSession.isOpen() && captureSession.surfaces != null) {
                                captureSession.log("Close DeferrableSurfaces for CameraDevice error.");
                                Iterator it = ((ArrayList) captureSession.surfaces).iterator();
                                while (it.hasNext()) {
                                    ((SurfaceHandle) it.next()).close();
                                }
                            }
                        }
                    } else {
                        captureSession.getClass();
                    }
                }
                return;
        }
    }
}
