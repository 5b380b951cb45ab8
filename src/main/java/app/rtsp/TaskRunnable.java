/*
 * Runs one of many small jobs chosen by an integer kind, casting target and argument to the types
 * that kind expects, so a mismatched pair fails with ClassCastException at run time. Kinds 0 and 1
 * drive LooperThread work for a WorkerPool. Kind 3 parses one RTSP message and either advances the
 * client session or answers the server. Kinds 10 to 16 relay camera capture results to a callback
 * executor, and kinds 18 to 21 answer crash-report queries through a ReplyCallback. Some kinds
 * post further TaskRunnable instances, as 11 posts 16 and 13 posts 15, so those kind numbers must
 * stay in step.
 */
package app.rtsp;

import ads.ReplyHelper;
import ads.ReplyWrapper;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import androidx.datastore.preferences.protobuf.r0_2;
import androidx.lifecycle.G_2;

import apps.AppRegistry;

import camera.CaptureException;
import camera.ImageHandle;
import camera.LogUtils;
import camera.SavedImage;
import camera.StateChange;
import camera.StateSnapshot;
import camera.SurfaceResult;
import camera.SurfaceResultListener;

import cameraimpl.DeferrableSurface;
import cameraimpl.FetchCallback;
import cameraimpl.ObserverWrapper;
import cameraimpl.StateObserver;
import cameraimpl.StateResult;
import cameraimpl.ValueSource;

import capture.CaptureCallbacks;
import capture.CaptureQueue;
import capture.CaptureRequest;
import capture.CaptureResultTask;
import capture.CaptureTarget;

import checks.Checks;

import collect.ItemList;
import collect.KeyedLists;
import collect.ListBuilder;
import collect.ListUtils;
import collect.MapFactory;

import com.google.android.gms.internal.ads.Om;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.vungle.ads.BidTokenCallback;
import com.vungle.ads.internal.x2_2;

import concurrent.PendingResult;

import core.ConfigHolder;
import core.ContextHolder;
import core.Unit;

import crashlogging.CrashReporter;

import crashlytics.ReplyCallback;

import crashreports.ReportController;

import events.PlayerEvent;

import futures.Completer;

import holders.MultiHolder;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import messaging.MessageHandler;

import parsing.MalformedDataException;

import playback.EventDispatcher;

import plugin.CrashlyticsApi;

import results.ResultData;

import streaming.AdController;
import streaming.KeepAliveMonitor;
import streaming.MessageWriter;
import streaming.PendingRequest;
import streaming.PlayerEventListener;
import streaming.RtpInfoParser;
import streaming.RtspClient;
import streaming.RtspHeaders;
import streaming.RtspPlaybackException;
import streaming.SdpParser;
import streaming.SessionHeader;
import streaming.SessionListener;
import streaming.TimeRange;
import streaming.UdpNotSupportedException;

import text.TextJoiner;

import util.Util;
import util.ValueConsumer;

import validation.Assertions;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run: values 0 to 28 have their own case, and any other value reaches
     * the default branch.
     */
    public final int kind;
    /**
     * Receiver of the work; its runtime type must match what the chosen kind casts it to.
     */
    public final Object target;
    /**
     * Payload for the work; it may be null only where the branch checks for null, as kind 6 does.
     */
    public final Object argument;

    public TaskRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Builds the kind-1 job that returns a finished worker to the pool; the pool goes in argument
     * and the thread in target, the reverse of the parameter order.
     */
    public TaskRunnable(WorkerPool pool, LooperThread looperThread) {
        kind = 1;
        argument = pool;
        target = looperThread;
    }

    /**
     * Builds the kind-4 job that writes the given bytes to the writer's output stream.
     */
    public TaskRunnable(MessageWriter writer, byte[] bytes, ItemList lines) {
        kind = 4;
        target = writer;
        argument = bytes;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Runs the queued action on this worker, records it as the worker's pending task,
                // then runs the completion task set by startThread; without startThread first,
                // task is null. The getClass() calls used throughout only force a
                // NullPointerException on a null reference.
                LooperThread looperThread = (LooperThread) target;
                looperThread.getClass();
                PendingTask pendingTask = (PendingTask) argument;
                pendingTask.action.run();
                looperThread.pending = pendingTask;
                looperThread.task.run();
                return;
            }
            case 1: {
                WorkerPool pool = (WorkerPool) argument;
                LooperThread worker = (LooperThread) target;
                // All pool bookkeeping happens under the pool's lock, so the busy set, available
                // set and key map change together.
                synchronized (pool) {
                    // Copied before this worker is added, so the loop below schedules only workers
                    // that were already idle, and the freed worker is scheduled once, first.
                    HashSet available = new HashSet((HashSet) pool.available);
                    ((HashSet) pool.busy).remove(worker);
                    ((HashSet) pool.available).add(worker);
                    PendingTask current = worker.pending;
                    MultiHolder guard = current == null ? null : current.guard;
                    // When the finished task has no guard, or its RendererInitializer reports not
                    // satisfied, the task's key is dropped from pendingByKey; a satisfied guard
                    // leaves the entry in place.
                    if (guard == null || !((RendererInitializer) guard.value).isSatisfied()) {
                        PendingTask pendingTask = worker.pending;
                        Object key = pendingTask == null ? null : pendingTask.key();
                        if (key != null) {
                            ((HashMap) pool.pendingByKey).remove(worker.pending == null ? null : worker.pending.key());
                        }
                    }
                    pool.schedule(worker);
                    Iterator<LooperThread> it = available.iterator();
                    while (it.hasNext()) {
                        pool.schedule(it.next());
                    }
                }
                return;
            }
            case 2: {
                PendingResult pendingResult = (PendingResult) target;
                ReplyWrapper replyWrapper = (ReplyWrapper) argument;
                // Any exception from get() or from sending the success reply is turned into an
                // error reply on the same wrapper.
                try {
                    ReplyHelper.sendSuccess((ResultData) pendingResult.get(), replyWrapper);
                    return;
                } catch (Exception exc) {
                    ReplyHelper.sendError(replyWrapper, exc);
                    return;
                }
            }
            case 3: {
                Om om = (Om) target;
                // The message arrives as a list of text lines with the start line first; at least
                // that first line must exist.
                List list = (ListUtils) argument;
                RtspClient session = (RtspClient) om.d;
                session.getClass();
                // The first line decides the direction: a match of the status-line pattern means a
                // response to this client, and anything else is parsed as a request from the
                // server.
                Pattern statusLine = AdController.statusLinePattern;
                boolean isResponse = statusLine.matcher((CharSequence) list.get(0)).matches();
                ValueHolder sender = session.sender;
                if (isResponse) {
                    // Response to a request sent earlier.
                    Matcher statusMatcher = statusLine.matcher((CharSequence) list.get(0));
                    Checks.checkArgument(statusMatcher.matches());
                    // Group 1 holds the numeric status; a non-numeric value throws
                    // NumberFormatException here, outside the try below, so it is not turned into
                    // a playback error.
                    String statusText = statusMatcher.group(1);
                    statusText.getClass();
                    int status = Integer.parseInt(statusText);
                    // Headers are the lines between the start line and the first empty line, and
                    // the rest, joined with the line separator, form the body. For lines [status,
                    // "CSeq: 3", "", "v=0"], blankLine is 2, the headers are the single CSeq line
                    // and the body is "v=0".
                    int blankLine = list.indexOf("");
                    Checks.checkArgument(blankLine > 0);
                    MultiHolder headerBuilder = new MultiHolder(4);
                    headerBuilder.addAll(list.subList(1, blankLine));
                    RtspHeaders headers = new RtspHeaders(headerBuilder);
                    TextJoiner joiner = new TextJoiner(AdController.lineSeparator, 3);
                    String body = joiner.join((List) list.subList(blankLine + 1, list.size()));
                    String sequenceText = headers.get("CSeq");
                    sequenceText.getClass();
                    // CSeq links the response to the request saved under that sequence. A response
                    // with no saved request is dropped, and a matched request is removed, so a
                    // repeated response is ignored.
                    int sequence = Integer.parseInt(sequenceText);
                    SparseArray pendingRequests = session.pendingRequests;
                    PendingRequest request = (PendingRequest) pendingRequests.get(sequence);
                    if (request == null) {
                        return;
                    }
                    pendingRequests.remove(sequence);
                    SessionListener sessionListener = session.sessionListener;
                    int method = request.method;
                    try {
                        // Handling depends on both the status and the method of the original
                        // request; request kinds that need no follow-up on 200 simply break out.
                        switch (status) {
                            case 200:
                                switch (method) {
                                    case 1:
                                    case 3:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 11:
                                    case 12:
                                        break;
                                    case 2:
                                        // Kind-2 responses carry a session description in the
                                        // body, which is parsed and passed on together with the
                                        // headers.
                                        om.v(new Om(6, headers, SdpParser.parse(body)));
                                        break;
                                    case 4: {
                                        // Reads the methods the server lists in Public. The
                                        // follow-up kind-2 request is sent only while no
                                        // keep-alive exists, and an empty list counts as allowing
                                        // it. A non-empty list without kind 2 ends the session
                                        // with an error.
                                        List publicMethods = ListUtils.copyOf(AdController.parsePublicHeader(headers.get("Public")));
                                        if (session.keepAlive == null) {
                                            if (publicMethods.isEmpty() || publicMethods.contains(2)) {
                                                Uri uri = session.uri;
                                                String token = session.sessionId;
                                                // The follow-up request uses the stored URI and
                                                // session id and asks for application/sdp.
                                                sender.send(sender.newRequest(2, token, MapFactory.fromPairs(1, new Object[]{"Accept", "application/sdp"}, null), uri));
                                            } else {
                                                sessionListener.onSessionTerminated("DESCRIBE not supported.", null);
                                            }
                                        }
                                        break;
                                    }
                                    case 5:
                                        om.w();
                                        break;
                                    case 6: {
                                        // A missing Range header falls back to TimeRange.DEFAULT,
                                        // and a malformed RTP-Info header is treated as empty
                                        // rather than failing playback.
                                        String rangeText = headers.get("Range");
                                        TimeRange range = rangeText == null ? TimeRange.DEFAULT : TimeRange.parse(rangeText);
                                        ItemList rtpInfoList;
                                        try {
                                            String rtpInfo = headers.get("RTP-Info");
                                            if (rtpInfo == null) {
                                                rtpInfoList = ItemList.EMPTY;
                                            } else {
                                                rtpInfoList = RtpInfoParser.parse(session.uri, rtpInfo);
                                            }
                                        } catch (MalformedDataException e) {
                                            rtpInfoList = ItemList.EMPTY;
                                        }
                                        // Track info parsed from RTP-Info is copied into a list
                                        // that is passed to the playback listener below.
                                        ListUtils trackInfos = ListUtils.copyOf(rtpInfoList);
                                        int state = session.state;
                                        // Only states 1 and 2 may reach this point; the state then
                                        // becomes 2.
                                        Checks.checkState(state == 1 || state == 2);
                                        session.state = 2;
                                        if (session.keepAlive == null) {
                                            // The keep-alive fires at half the session timeout,
                                            // for example 30000 ms after a 60000 ms timeout. It is
                                            // created and started only once per session.
                                            long delayMs = session.sessionTimeoutMs / 2L;
                                            KeepAliveMonitor monitor = new KeepAliveMonitor(session, delayMs);
                                            session.keepAlive = monitor;
                                            if (!monitor.started) {
                                                monitor.started = true;
                                                monitor.handler.postDelayed(monitor, delayMs);
                                            }
                                        }
                                        session.seekPositionUs = -9223372036854775807L;
                                        // The range start is converted from milliseconds to
                                        // microseconds, so a range starting at 1500 ms is reported
                                        // as 1500000 us.
                                        session.playbackListener.onPlaybackStarted(Util.msToUs(range.startTimeMs), trackInfos);
                                        return;
                                    }
                                    case 10: {
                                        String sessionText = headers.get("Session");
                                        String transport = headers.get("Transport");
                                        // Both Session and Transport are required; a missing one
                                        // throws, and the catch below reports it as a playback
                                        // error.
                                        if (sessionText == null || transport == null) {
                                            throw MalformedDataException.create("Missing mandatory session or transport header", null);
                                        }
                                        SessionHeader sessionHeader = AdController.parseSessionHeader(sessionText);
                                        Checks.checkState(session.state != -1);
                                        // Stores the session id and timeout from the Session
                                        // header, then moves on to setting up the next track.
                                        session.state = 1;
                                        session.sessionId = sessionHeader.id;
                                        session.sessionTimeoutMs = sessionHeader.timeoutMs;
                                        session.setupNextTrack();
                                        return;
                                    }
                                    default:
                                        throw new IllegalStateException();
                                }
                                return;
                            case 301:
                            case 302: {
                                // A redirect returns the session to state 0 unless it is in state
                                // -1, then repeats the kind-2 request against the Location URI.
                                if (session.state != -1) {
                                    session.state = 0;
                                }
                                String location = headers.get("Location");
                                if (location == null) {
                                    sessionListener.onSessionTerminated("Redirection without new location.", null);
                                    return;
                                }
                                session.uri = Uri.parse(location);
                                // Credentials embedded in the new URI replace the stored ones; if
                                // there are none, the old credentials are kept.
                                PlayerEventListener userInfo = AdController.parseUserInfo(session.uri);
                                if (userInfo != null) {
                                    session.userInfo = userInfo;
                                }
                                Uri redirectUri = session.uri;
                                String redirectToken = session.sessionId;
                                sender.send(sender.newRequest(2, redirectToken, MapFactory.fromPairs(1, new Object[]{"Accept", "application/sdp"}, null), redirectUri));
                                return;
                            }
                            case 401: {
                                // Authentication is tried once, and only when credentials exist;
                                // otherwise, and on a second 401, the error is dispatched.
                                if (session.userInfo != null && !session.authTried) {
                                    String headerName = RtspHeaders.canonicalName("WWW-Authenticate");
                                    ListUtils authHeaders = headers.values.get(headerName);
                                    if (authHeaders.isEmpty()) {
                                        throw MalformedDataException.create("Missing WWW-Authenticate header in a 401 response.", null);
                                    }
                                    // Parses each WWW-Authenticate value into authInfo and stops
                                    // at the first whose scheme is 2; if none matches, authInfo
                                    // holds the last value parsed. For values with schemes 1 then
                                    // 2, the loop stops at the second.
                                    for (int index = 0; index < authHeaders.size() && (session.authInfo = AdController.parseAuthHeader((String) authHeaders.get(index))).scheme != 2; index++) {
                                    }
                                    // Sends the previous request again, now that authInfo is set.
                                    sender.resend();
                                    session.authTried = true;
                                    return;
                                }
                                RtspClient.dispatchError(session, new RtspPlaybackException(AdController.methodName(method) + " " + status));
                                return;
                            }
                            case 461: {
                                String message = AdController.methodName(method) + " " + status;
                                String requestTransport = request.headers.get("Transport");
                                requestTransport.getClass();
                                // A 461 for a kind-10 request whose Transport lacks TCP becomes
                                // UdpNotSupportedException, so the caller can tell this case
                                // apart; every other 461 is a plain playback error.
                                boolean udpRejected = method == 10 && !requestTransport.contains("TCP");
                                RtspClient.dispatchError(session, udpRejected ? new UdpNotSupportedException(message) : new RtspPlaybackException(message));
                                return;
                            }
                            default:
                                RtspClient.dispatchError(session, new RtspPlaybackException(AdController.methodName(method) + " " + status));
                                return;
                        }
                    } catch (MalformedDataException | IllegalArgumentException failure) {
                        RtspClient.dispatchError(session, new RtspPlaybackException(failure));
                        return;
                    }
                }
                // Request from the server; it is answered with 405.
                Matcher matcher = AdController.requestLinePattern.matcher((CharSequence) list.get(0));
                Checks.checkArgument(matcher.matches());
                String methodText = matcher.group(1);
                methodText.getClass();
                AdController.parseMethod(methodText);
                String uriText = matcher.group(2);
                uriText.getClass();
                Uri.parse(uriText);
                int requestBlankLine = list.indexOf("");
                Checks.checkArgument(requestBlankLine > 0);
                MultiHolder requestHeaderBuilder = new MultiHolder(4);
                requestHeaderBuilder.addAll(list.subList(1, requestBlankLine));
                RtspHeaders requestHeaders = new RtspHeaders(requestHeaderBuilder);
                TextJoiner requestJoiner = new TextJoiner(AdController.lineSeparator, 3);
                requestJoiner.join((List) list.subList(requestBlankLine + 1, list.size()));
                String requestSequenceText = requestHeaders.get("CSeq");
                requestSequenceText.getClass();
                int requestSequence = Integer.parseInt(requestSequenceText);
                RtspClient owner = (RtspClient) sender.second;
                // The reply reuses the client's user agent and session id and echoes the server's
                // CSeq.
                MultiHolder responseHeaderBuilder = new MultiHolder(owner.userAgent, owner.sessionId, requestSequence);
                // The status is fixed at 405 and the body is empty.
                ValueHolder response = new ValueHolder(405, new RtspHeaders(responseHeaderBuilder), "", 2);
                RtspHeaders responseHeaders = (RtspHeaders) response.first;
                Checks.checkArgument(responseHeaders.get("CSeq") != null);
                ListBuilder lines = new ListBuilder(4);
                int responseStatus = response.number;
                String reason;
                // Maps the status to its reason phrase; an unlisted status throws, though this
                // path only builds 405.
                switch (responseStatus) {
                    case 200:
                        reason = "OK";
                        break;
                    case 301:
                        reason = "Move Permanently";
                        break;
                    case 302:
                        reason = "Move Temporarily";
                        break;
                    case 400:
                        reason = "Bad Request";
                        break;
                    case 401:
                        reason = "Unauthorized";
                        break;
                    case 404:
                        reason = "Not Found";
                        break;
                    case 405:
                        reason = "Method Not Allowed";
                        break;
                    case 454:
                        reason = "Session Not Found";
                        break;
                    case 455:
                        reason = "Method Not Valid In This State";
                        break;
                    case 456:
                        reason = "Header Field Not Valid";
                        break;
                    case 457:
                        reason = "Invalid Range";
                        break;
                    case 461:
                        reason = "Unsupported Transport";
                        break;
                    case 500:
                        reason = "Internal Server Error";
                        break;
                    case 505:
                        reason = "RTSP Version Not Supported";
                        break;
                    default:
                        throw new IllegalArgumentException();
                }
                lines.add("RTSP/1.0 " + responseStatus + " " + reason);
                KeyedLists headerValues = responseHeaders.values;
                // Each header value becomes its own "Name: value" line formatted with Locale.US.
                // An empty line and then the body follow.
                Iterator names = headerValues.map.keySet().unmodifiableIterator();
                while (names.hasNext()) {
                    String fieldName = (String) names.next();
                    ListUtils fieldValues = headerValues.get(fieldName);
                    for (int index = 0; index < fieldValues.size(); index++) {
                        lines.add(String.format(Locale.US, "%s: %s", fieldName, fieldValues.get(index)));
                    }
                }
                lines.add("");
                lines.add((String) response.second);
                ItemList message = lines.build();
                // The finished lines are sent on the owning client's channel.
                owner.channel.send(message);
                // Keeps the local sequence counter ahead of any sequence the server used; for
                // example, server CSeq 7 with a counter of 5 gives 8.
                sender.number = Math.max(sender.number, requestSequence + 1);
                return;
            }
            case 4: {
                MessageWriter writer = (MessageWriter) target;
                byte[] bytes = (byte[]) argument;
                writer.getClass();
                // Write failures are caught here, so they do not escape run.
                try {
                    writer.output.write(bytes);
                } catch (Exception e) {
                    if (!writer.channel.closed) {
                        Om listener = writer.channel.listener;
                    }
                }
                return;
            }
            case 5: {
                StateSnapshot snapshot = (StateSnapshot) target;
                // Delivers the snapshot to the observer once it has passed the null check.
                snapshot.getClass();
                ((StateObserver) argument).onStateChanged(snapshot);
                return;
            }
            // Flushes target first and argument second, and skips argument when it is null.
            case 6: {
                ((LogUtils) target).flush();
                LogUtils next = (LogUtils) argument;
                if (next != null) {
                    next.flush();
                }
                return;
            }
            case 7: {
                StateChange change = (StateChange) target;
                change.getClass();
                ((StateObserver) argument).onStateChanged(change);
                return;
            }
            case 8:
                ((SurfaceResultListener) target).accept((SurfaceResult) argument);
                return;
            case 9: {
                String appName = (String) target;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) argument;
                Unit unit = Unit.INSTANCE;
                // Deleting the named app registry completes the task with Unit. An
                // IllegalStateException also counts as success, while any other exception fails
                // the task.
                try {
                    AppRegistry.getInstance(appName).delete();
                    taskCompletionSource.setResult(unit);
                    return;
                } catch (IllegalStateException e) {
                    taskCompletionSource.setResult(unit);
                    return;
                } catch (Exception e) {
                    taskCompletionSource.setException(e);
                    return;
                }
            }
            case 10: {
                CaptureRequest captureRequest = ((CaptureCallbacks) target).request;
                // Kinds 10 to 13 must run on the main thread and do nothing further for an aborted
                // request.
                Checks.checkMainThread();
                ImageHandle image = (ImageHandle) argument;
                if (captureRequest.aborted) {
                    // An aborted request still closes the image here, since nothing downstream
                    // will receive it.
                    image.close();
                } else {
                    // The capture completer must already be done; markCaptured runs before the
                    // result is posted to the callback's executor.
                    Assertions.checkState("onImageCaptured() must be called before onFinalResult()", captureRequest.captureCompleter.future.isDone());
                    captureRequest.markCaptured();
                    CaptureTarget captureTarget = captureRequest.callback;
                    // Result kind 0 carries the in-memory image to the capture target.
                    captureTarget.executor.execute(new CaptureResultTask(captureTarget, image, 0));
                }
                return;
            }
            case 11: {
                CaptureRequest captureRequest = ((CaptureCallbacks) target).request;
                Checks.checkMainThread();
                if (!captureRequest.aborted) {
                    Assertions.checkState("onImageCaptured() must be called before onFinalResult()", captureRequest.captureCompleter.future.isDone());
                    captureRequest.markCaptured();
                    CaptureTarget captureTarget = captureRequest.callback;
                    // Posts kind 16, which replies with the saved file's path.
                    captureTarget.executor.execute(new TaskRunnable(16, captureTarget, (SavedImage) argument));
                }
                return;
            }
            case 12: {
                CaptureRequest captureRequest = ((CaptureCallbacks) target).request;
                Checks.checkMainThread();
                if (!captureRequest.aborted) {
                    CaptureTarget captureTarget = captureRequest.callback;
                    // A bitmap result skips the completer check and markCaptured, so it can be
                    // posted at any point before abort.
                    captureTarget.executor.execute(new CaptureResultTask(captureTarget, (Bitmap) argument, 1));
                }
                return;
            }
            case 13: {
                CaptureRequest captureRequest = ((CaptureCallbacks) target).request;
                Checks.checkMainThread();
                if (!captureRequest.aborted) {
                    Assertions.checkState("onImageCaptured() must be called before onFinalResult()", captureRequest.captureCompleter.future.isDone());
                    captureRequest.markCaptured();
                    CaptureException error = (CaptureException) argument;
                    Checks.checkMainThread();
                    CaptureTarget captureTarget = captureRequest.callback;
                    // Posts kind 15, which replies with the error.
                    captureTarget.executor.execute(new TaskRunnable(15, captureTarget, error));
                }
                return;
            }
            // Removes the finished request from the queue's in-flight set.
            case 14: {
                ((CaptureQueue) target).inFlight.remove((CaptureRequest) argument);
                return;
            }
            case 15: {
                Om outputCallback = ((CaptureTarget) target).outputCallback;
                // Without an output callback this throws on the executor thread instead of sending
                // any reply.
                if (outputCallback == null) {
                    throw new IllegalStateException("One and only one callback is allowed.");
                }
                CaptureException error = (CaptureException) argument;
                ReplyHelper.sendError((ReplyWrapper) outputCallback.d, error);
                return;
            }
            case 16: {
                Om outputCallback = ((CaptureTarget) target).outputCallback;
                Objects.requireNonNull(outputCallback);
                Objects.requireNonNull((SavedImage) argument);
                // Replies with the absolute path of the output file; the saved image itself is
                // only null-checked.
                ReplyHelper.sendSuccess(((File) outputCallback.c).getAbsolutePath(), (ReplyWrapper) outputCallback.d);
                return;
            }
            case 17:
                ((MessageHandler) target).handle((String) argument);
                return;
            case 18: {
                ReplyCallback callback = (ReplyCallback) target;
                try {
                    ReportController controller = CrashReporter.getInstance().core.controller;
                    Task task;
                    // compareAndSet lets only the first call wait for unsent reports; later calls
                    // log a warning and answer FALSE.
                    if (!controller.checkStarted.compareAndSet(false, true)) {
                        Log.w("FirebaseCrashlytics", "checkForUnsentReports should only be called once per execution.", null);
                        task = Tasks.forResult(Boolean.FALSE);
                    } else {
                        task = controller.unsentReportsAvailable.getTask();
                    }
                    // Tasks.await blocks until the task finishes and throws if called on the main
                    // thread, so this kind must run on a background thread.
                    Boolean hasUnsentReports = (Boolean) Tasks.await(task);
                    callback.invoke(new ContextHolder(hasUnsentReports));
                    return;
                } catch (Exception exc) {
                    ((CrashlyticsApi) argument).getClass();
                    // Any failure, including one from await, is passed to
                    // CrashlyticsApi.reportError with the same callback.
                    CrashlyticsApi.reportError(callback, exc);
                    return;
                }
            }
            case 19: {
                ReplyCallback callback = (ReplyCallback) target;
                try {
                    // Replies with the current data-collection setting wrapped in a ContextHolder.
                    Boolean collectionEnabled = CrashReporter.getInstance().core.dataCollectionEnabled;
                    callback.invoke(new ContextHolder(collectionEnabled));
                    return;
                } catch (Exception exc) {
                    ((CrashlyticsApi) argument).getClass();
                    CrashlyticsApi.reportError(callback, exc);
                    return;
                }
            }
            case 20: {
                ReplyCallback callback = (ReplyCallback) target;
                try {
                    ReportController controller = CrashReporter.getInstance().core.controller;
                    // Kind 20 settles the reports action with FALSE and kind 21 with TRUE; both
                    // then reply with Unit.
                    controller.reportsAction.trySetResult(Boolean.FALSE);
                    controller.reportsActionHandled.getTask();
                    callback.invoke(new ContextHolder(Unit.INSTANCE));
                    return;
                } catch (Exception exc) {
                    ((CrashlyticsApi) argument).getClass();
                    CrashlyticsApi.reportError(callback, exc);
                    return;
                }
            }
            case 21: {
                ReplyCallback callback = (ReplyCallback) target;
                try {
                    ReportController controller = CrashReporter.getInstance().core.controller;
                    controller.reportsAction.trySetResult(Boolean.TRUE);
                    controller.reportsActionHandled.getTask();
                    callback.invoke(new ContextHolder(Unit.INSTANCE));
                    return;
                } catch (Exception exc) {
                    ((CrashlyticsApi) argument).getClass();
                    CrashlyticsApi.reportError(callback, exc);
                    return;
                }
            }
            case 22: {
                FetchCallback fetchCallback = (FetchCallback) argument;
                ValueSource valueSource = (ValueSource) target;
                valueSource.getClass();
                try {
                    // Keeps the checked exception handler below reachable.
                    if (false) {
                        throw (ExecutionException) null;
                    }
                    if (false) {
                        throw (InterruptedException) null;
                    }
                    // Passes the holder's current value to the callback; the error path calls
                    // onError instead.
                    fetchCallback.onResult(valueSource.holder.value);
                    return;
                } catch (ExecutionException | InterruptedException e) {
                    fetchCallback.onError(e);
                    return;
                }
            }
            case 23: {
                DeferrableSurface surface = (DeferrableSurface) target;
                String stackTrace = (String) argument;
                surface.getClass();
                try {
                    // Waits for the surface to terminate. On normal termination the global used
                    // count is decremented and both counts are logged.
                    surface.terminationFuture.get();
                    surface.logCounts(DeferrableSurface.USED_COUNT.decrementAndGet(), DeferrableSurface.TOTAL_COUNT.get(), "Surface terminated");
                    return;
                } catch (Exception e) {
                    // On failure, the creation stack trace carried in argument is logged. Then the
                    // closed flag and use count are read under the surface lock and put into the
                    // thrown exception.
                    r0_2.l("DeferrableSurface", "Unexpected surface termination for " + surface + "\nStack Trace:\n" + stackTrace);
                    synchronized (surface.lock) {
                        throw new IllegalArgumentException(String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", surface, surface.closed, Integer.valueOf(surface.useCount)), e);
                    }
                }
            }
            case 24: {
                Om holder = (Om) target;
                ObserverWrapper wrapper = (ObserverWrapper) argument;
                ((G_2) holder.c).i(wrapper);
                return;
            }
            case 25: {
                // Fails the completer when no value has been set yet, and otherwise completes it
                // with the current value.
                StateResult current = (StateResult) ((G_2) ((Om) target).c).d();
                Completer completer = (Completer) argument;
                if (current == null) {
                    completer.setException(new IllegalStateException("Observable has not yet been initialized with a value."));
                    return;
                } else {
                    completer.set(current.value);
                    return;
                }
            }
            case 26: {
                ObserverWrapper wrapper = (ObserverWrapper) target;
                // An inactive wrapper drops the value, so an observer deactivated before this runs
                // is not called.
                if (!wrapper.active.get()) {
                    return;
                }
                StateResult result = (StateResult) argument;
                result.getClass();
                wrapper.observer.onValue(result.value);
                return;
            }
            case 27: {
                ValueConsumer consumer = (ValueConsumer) target;
                consumer.accept(argument);
                return;
            }
            case 28: {
                EventDispatcher dispatcher = (EventDispatcher) target;
                PlayerEvent event = (PlayerEvent) argument;
                dispatcher.dispatch(event);
                return;
            }
            default:
                // Any kind not listed lands here and casts target to BidTokenCallback and argument
                // to ConfigHolder.
                x2_2.a((BidTokenCallback) target, (ConfigHolder) argument);
                return;
        }
    }
}
