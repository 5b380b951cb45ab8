/*
 * An abstract adapter whose kind, fixed by the chosen constructor, decides how it treats its
 * target: as a dismissal listener, an ad process callback, an MRAID view holder, an ad view
 * wrapper, codec capabilities, or a scratch timeline window. The callback methods cast target and
 * forward to it, so calling one that does not match the stored object fails with a cast error.
 * Player navigation casts this to SimplePlayer when kind is 1 and to ExoPlayerImpl otherwise. It
 * reads the current timeline window into target through isLive, isDynamic and isSeekable, and ends
 * in the abstract seekInternal or in seekToStart. trimPlaylist removes media source holders from
 * an ExoPlayerImpl, rebuilds its shuffle order and masked playback info, posts the change to the
 * internal player and then publishes the new playback info.
 */
package ads.bidmachine.media

import install.referrer.ServiceContext
import app.bridge3.ExoPlayerImpl
import app.bridge3.PlaylistTimeline
import app.bridge3.TimelineUtils
import app.camera.Buffer2
import app.dispatch3.CodecException
import adcore.AdError
import timeline.TimelineSource
import player.PlayerListener2
import player.Window2
import source.RendererFactory
import source.ShuffleOrder
import media.MediaItem
import media.MediaWindow
import media.PlayerEvents
import logging.DebugLogger
import tasks.TaskHandler
import install.referrer.AdTracker
import install.referrer.AdView2
import install.referrer.AdViewWrapper
import util.HandlerWrapper
import util.Util
import playerimpl.SimplePlayer
import messaging.MessageEvent
import listener.DismissListener
import mraidapi.MraidError
import collect.ListUtils
import mraid.AdLog
import mraid.MraidAdViewHolder
import app.camera.EventListener
import android.content.Context
import android.media.MediaCodecInfo
import android.os.Bundle
import android.util.Pair
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.common.util.Clock
import io.bidmachine.AdProcessCallback
import java.util.Objects
import java.util.Random

/**
 * Player methods cast this to SimplePlayer or ExoPlayerImpl, so a concrete subclass must extend
 * the type its kind selects; isPlaying, seekTo, addMediaItems and trimPlaylist use ExoPlayerImpl
 * whatever kind is.
 */
public abstract class AdapterBase : TaskHandler, PlayerListener2, ServiceContext, PlayerEvents, DismissListener, EventListener {

    // Selects which of the wrapped roles this instance plays
    @JvmField
    public val kind: Int

    /**
     * Holds the object the current kind works on. Window queries in isLive, isDynamic, isSeekable,
     * getContentDuration and trimPlaylist all write into this one object, so a value read from it
     * stays valid only until the next query.
     */
    @JvmField
    public var target: Any? = null

    /**
     * Stores target and kind as given without checking that they match; callers must pass a target
     * of the type that the chosen kind's methods cast to.
     */
    public constructor(target: Any?, kind: Int)
    {
        this.kind = kind
        this.target = target
    }

    /**
     * Fixes kind 2 for an ad view wrapper; checkNotNull throws on a null wrapper, so no instance
     * is built from this path with a null target.
     */
    public constructor(wrapper: AdViewWrapper?)
    {
        kind = 2
        Preconditions.checkNotNull(wrapper)
        target = wrapper
    }

    /**
     * Fixes kind 0 so that notifyExpired and notifyLoadFailed can cast target to
     * AdProcessCallback.
     */
    public constructor(adProcessCallback: AdProcessCallback)
    {
        kind = 0
        target = adProcessCallback
    }

    /**
     * Picks the scratch window type from kind: 6 gets a MediaWindow, 9 a Buffer2, and every other
     * value except 10, kind 1 included, gets a Window2, which is the type the kind 1 branches of
     * the timeline queries cast target to.
     */
    public constructor(kind: Int)
    {
        this.kind = kind
        when (kind) {
            6 -> target = MediaWindow()
            9 -> target = Buffer2()
            // this kind keeps no target
            10 -> {}
            else -> target = Window2()
        }
    }

    /**
     * Fixes kind 5 and stores the codec capabilities for mimeType. A RuntimeException from the
     * lookup, or the NullPointerException from requireNonNull when it returns null, is rethrown as
     * a CodecException that names the mime type and keeps the original as cause.
     */
    @Throws(CodecException::class)
    public constructor(info: MediaCodecInfo, mimeType: String)
    {
        kind = 5
        try {
            val capabilities = info.getCapabilitiesForType(mimeType)
            Objects.requireNonNull(capabilities)
            target = capabilities
        } catch (e: RuntimeException) {
            throw CodecException("Unable to get CodecCapabilities for mime: " + mimeType, e)
        }
    }

    /**
     * Counts as playing only when the playback state equals 3, playWhenReady is set and the
     * suppression reason is 0.
     */
    public open fun isPlaying(): Boolean
    {
        val player = this as ExoPlayerImpl
        return player.getPlaybackState() == 3 && player.getPlayWhenReady() && player.getSuppressionReason() == 0
    }

    override fun getTimelineSource(): TimelineSource
    {
        throw NullPointerException()
    }

    override fun getTracker(): AdTracker
    {
        throw NullPointerException()
    }

    override fun getAdView(): AdView2
    {
        throw NullPointerException()
    }

    override fun getContext(): Context
    {
        throw NullPointerException()
    }

    override fun getClock(): Clock
    {
        throw NullPointerException()
    }

    /**
     * Forwards to target as a DismissListener; onError and onShown follow the same pattern, so all
     * three need a target that implements that interface.
     */
    override fun onDismissed(bundle: Bundle?)
    {
        (target as DismissListener).onDismissed(bundle)
    }

    override fun onError(bundle: Bundle?)
    {
        (target as DismissListener).onError(bundle)
    }

    override fun onShown(bundle: Bundle?)
    {
        (target as DismissListener).onShown(bundle)
    }

    public abstract fun unbind()

    public abstract fun setTag(tag: String)

    public abstract fun destroy()

    public abstract fun stop()

    public abstract fun getName(): String

    public abstract fun getMediaItem(): MediaItem

    public abstract fun createRendererFactory(context: Context): RendererFactory

    /**
     * Forwards to the AdProcessCallback stored by the kind 0 constructor; notifyLoadFailed passes
     * its error on in the same way.
     */
    public open fun notifyExpired()
    {
        (target as AdProcessCallback).processExpired()
    }

    public open fun notifyLoadFailed(error: AdError)
    {
        (target as AdProcessCallback).processLoadFail(error)
    }

    /**
     * Logs the error under the MraidAdView tag before handing it to the MraidAdViewHolder held in
     * target.
     */
    public open fun reportError(error: MraidError)
    {
        AdLog.debug("MraidAdView") { "$error" }
        (target as MraidAdViewHolder).handleError(error)
    }

    /**
     * Reads the view from the AdViewWrapper target and passes it to ensureInitialized before
     * releasing it.
     */
    public open fun release()
    {
        val adView = (target as AdViewWrapper).adView
        AdViewWrapper.ensureInitialized(adView)
        adView.release()
    }

    /**
     * Seeks the current window of the ExoPlayerImpl to positionMs without forcing; the position is
     * passed on unchanged.
     */
    public open fun seekTo(windowIndex: Int, positionMs: Long)
    {
        seekInternal(positionMs, (this as ExoPlayerImpl).getCurrentWindowIndex(), false)
    }

    /**
     * Callers in this class pass either a concrete position or the sentinel -9223372036854775807L,
     * and set forceSeek only when the target window equals the current one.
     */
    public abstract fun seekInternal(positionMs: Long, windowIndex: Int, forceSeek: Boolean)

    /**
     * An empty timeline or a playing ad goes straight to seekToStart. For a non-live or dynamic
     * window it moves to the previous window only when one exists and the position is at most
     * maxSeekToPreviousPositionMs; otherwise it restarts the current window. A live, non-dynamic
     * window moves to the previous window if there is one, else to seekToStart. Example for kind
     * 1: with the threshold at 3000 ms, window 2 current and window 1 before it, position 2500
     * calls seekInternal(-9223372036854775807L, 1, false), while position 5000 calls
     * seekInternal(0, 2, false).
     */
    public open fun seekToPrevious()
    {
        when (kind) {
            1 -> {
                val player = this as SimplePlayer
                if (!player.getCurrentTimeline().isEmpty() && !player.isPlayingAd()) {
                    val timeline = player.getCurrentTimeline()
                    // Repeat mode 1 is passed to getPreviousWindowIndex as 0 and other modes pass
                    // through unchanged; -1 from either the empty check or the lookup means there
                    // is no previous window.
                    val hasPreviousWindow = (if (timeline.isEmpty()) -1 else {
                        val windowIndex = player.getCurrentWindowIndex()
                        // The application thread is checked before each read of repeatMode and of
                        // shuffleModeEnabled.
                        player.verifyApplicationThread()
                        val repeatMode = player.repeatMode
                        player.verifyApplicationThread()
                        timeline.getPreviousWindowIndex(windowIndex, if (repeatMode == 1) 0 else repeatMode, player.shuffleModeEnabled)
                    }) != -1
                    // A dynamic window takes the position threshold path even when it is live;
                    // only live, non-dynamic windows skip it.
                    if (!isLive() || isDynamic()) {
                        if (hasPreviousWindow) {
                            val positionMs = player.getCurrentPosition()
                            player.verifyApplicationThread()
                            // Within the threshold, the index is looked up again from a fresh
                            // timeline and the method returns after seeking. The restart below
                            // therefore runs only when the position is past the threshold or there
                            // is no previous window.
                            if (positionMs <= player.maxSeekToPreviousPositionMs) {
                                val previousTimeline = player.getCurrentTimeline()
                                val previousWindowIndex = if (previousTimeline.isEmpty()) -1 else {
                                    val windowIndex = player.getCurrentWindowIndex()
                                    player.verifyApplicationThread()
                                    val repeatMode = player.repeatMode
                                    player.verifyApplicationThread()
                                    previousTimeline.getPreviousWindowIndex(windowIndex, if (repeatMode == 1) 0 else repeatMode, player.shuffleModeEnabled)
                                }
                                // -1 falls back to seekToStart; an index equal to the current one
                                // forces the seek with the sentinel position, and any other index
                                // is sought unforced.
                                if (previousWindowIndex == -1) {
                                    seekToStart()
                                } else if (previousWindowIndex == player.getCurrentWindowIndex()) {
                                    seekInternal(-9223372036854775807L, player.getCurrentWindowIndex(), true)
                                } else {
                                    seekInternal(-9223372036854775807L, previousWindowIndex, false)
                                }
                                return
                            }
                        }
                        // Restarts the current window at position 0 without forcing.
                        seekInternal(0L, player.getCurrentWindowIndex(), false)
                    } else if (hasPreviousWindow) {
                        val previousTimeline = player.getCurrentTimeline()
                        val previousWindowIndex = if (previousTimeline.isEmpty()) -1 else {
                            val windowIndex = player.getCurrentWindowIndex()
                            player.verifyApplicationThread()
                            val repeatMode = player.repeatMode
                            player.verifyApplicationThread()
                            previousTimeline.getPreviousWindowIndex(windowIndex, if (repeatMode == 1) 0 else repeatMode, player.shuffleModeEnabled)
                        }
                        if (previousWindowIndex == -1) {
                            seekToStart()
                        } else if (previousWindowIndex == player.getCurrentWindowIndex()) {
                            seekInternal(-9223372036854775807L, player.getCurrentWindowIndex(), true)
                        } else {
                            seekInternal(-9223372036854775807L, previousWindowIndex, false)
                        }
                    } else {
                        seekToStart()
                    }
                } else {
                    seekToStart()
                }
            }

            else -> {
                // Same decision tree as the kind 1 branch, but on ExoPlayerImpl; the restart past
                // the threshold goes through seekTo, which seeks the current window to 0.
                val player = this as ExoPlayerImpl
                if (!player.getCurrentTimeline().isEmpty() && !player.isPlayingAd()) {
                    val timeline = player.getCurrentTimeline()
                    val hasPreviousWindow = (if (timeline.isEmpty()) -1 else {
                        val windowIndex = player.getCurrentWindowIndex()
                        player.verifyApplicationThread()
                        val repeatMode = player.repeatMode
                        player.verifyApplicationThread()
                        timeline.getPreviousWindowIndex(windowIndex, if (repeatMode == 1) 0 else repeatMode, player.shuffleModeEnabled)
                    }) != -1
                    if (!isLive() || isDynamic()) {
                        if (hasPreviousWindow) {
                            val positionMs = player.getCurrentPosition()
                            player.verifyApplicationThread()
                            if (positionMs <= player.maxSeekToPreviousPositionMs) {
                                val previousTimeline = player.getCurrentTimeline()
                                val previousWindowIndex = if (previousTimeline.isEmpty()) -1 else {
                                    val windowIndex = player.getCurrentWindowIndex()
                                    player.verifyApplicationThread()
                                    val repeatMode = player.repeatMode
                                    player.verifyApplicationThread()
                                    previousTimeline.getPreviousWindowIndex(windowIndex, if (repeatMode == 1) 0 else repeatMode, player.shuffleModeEnabled)
                                }
                                if (previousWindowIndex == -1) {
                                    seekToStart()
                                } else if (previousWindowIndex == player.getCurrentWindowIndex()) {
                                    seekInternal(-9223372036854775807L, player.getCurrentWindowIndex(), true)
                                } else {
                                    seekInternal(-9223372036854775807L, previousWindowIndex, false)
                                }
                                return
                            }
                        }
                        seekTo(7, 0L)
                    } else if (hasPreviousWindow) {
                        val previousTimeline = player.getCurrentTimeline()
                        val previousWindowIndex = if (previousTimeline.isEmpty()) -1 else {
                            val windowIndex = player.getCurrentWindowIndex()
                            player.verifyApplicationThread()
                            val repeatMode = player.repeatMode
                            player.verifyApplicationThread()
                            previousTimeline.getPreviousWindowIndex(windowIndex, if (repeatMode == 1) 0 else repeatMode, player.shuffleModeEnabled)
                        }
                        if (previousWindowIndex == -1) {
                            seekToStart()
                        } else if (previousWindowIndex == player.getCurrentWindowIndex()) {
                            seekInternal(-9223372036854775807L, player.getCurrentWindowIndex(), true)
                        } else {
                            seekInternal(-9223372036854775807L, previousWindowIndex, false)
                        }
                    } else {
                        seekToStart()
                    }
                } else {
                    seekToStart()
                }
            }
        }
    }

    /**
     * Mirrors seekToPrevious but uses getNextWindowIndex. There is no position threshold.
     */
    public open fun seekToNext()
    {
        // An empty timeline or a playing ad goes to seekToStart. With a next window the seek goes
        // there, forced when the index equals the current one. With no next window, a live and
        // seekable current window is sought to the sentinel position unforced; anything else goes
        // to seekToStart.
        when (kind) {
            1 -> {
                val player = this as SimplePlayer
                if (!player.getCurrentTimeline().isEmpty() && !player.isPlayingAd()) {
                    val timeline = player.getCurrentTimeline()
                    val hasNextWindow = (if (timeline.isEmpty()) -1 else {
                        val windowIndex = player.getCurrentWindowIndex()
                        player.verifyApplicationThread()
                        val repeatMode = player.repeatMode
                        player.verifyApplicationThread()
                        // As in seekToPrevious, repeat mode 1 is passed as 0 and other modes pass
                        // through; for example, mode 2 stays 2.
                        timeline.getNextWindowIndex(windowIndex, if (repeatMode == 1) 0 else repeatMode, player.shuffleModeEnabled)
                    }) != -1
                    if (hasNextWindow) {
                        val nextTimeline = player.getCurrentTimeline()
                        val nextWindowIndex = if (nextTimeline.isEmpty()) -1 else {
                            val windowIndex = player.getCurrentWindowIndex()
                            player.verifyApplicationThread()
                            val repeatMode = player.repeatMode
                            player.verifyApplicationThread()
                            nextTimeline.getNextWindowIndex(windowIndex, if (repeatMode == 1) 0 else repeatMode, player.shuffleModeEnabled)
                        }
                        if (nextWindowIndex == -1) {
                            seekToStart()
                        } else if (nextWindowIndex == player.getCurrentWindowIndex()) {
                            seekInternal(-9223372036854775807L, player.getCurrentWindowIndex(), true)
                        } else {
                            seekInternal(-9223372036854775807L, nextWindowIndex, false)
                        }
                    } else if (isLive() && isSeekable()) {
                        seekInternal(-9223372036854775807L, player.getCurrentWindowIndex(), false)
                    } else {
                        seekToStart()
                    }
                } else {
                    seekToStart()
                }
            }

            else -> {
                // Same logic as the kind 1 branch, run on ExoPlayerImpl.
                val player = this as ExoPlayerImpl
                if (!player.getCurrentTimeline().isEmpty() && !player.isPlayingAd()) {
                    val timeline = player.getCurrentTimeline()
                    val hasNextWindow = (if (timeline.isEmpty()) -1 else {
                        val windowIndex = player.getCurrentWindowIndex()
                        player.verifyApplicationThread()
                        val repeatMode = player.repeatMode
                        player.verifyApplicationThread()
                        timeline.getNextWindowIndex(windowIndex, if (repeatMode == 1) 0 else repeatMode, player.shuffleModeEnabled)
                    }) != -1
                    if (hasNextWindow) {
                        val nextTimeline = player.getCurrentTimeline()
                        val nextWindowIndex = if (nextTimeline.isEmpty()) -1 else {
                            val windowIndex = player.getCurrentWindowIndex()
                            player.verifyApplicationThread()
                            val repeatMode = player.repeatMode
                            player.verifyApplicationThread()
                            nextTimeline.getNextWindowIndex(windowIndex, if (repeatMode == 1) 0 else repeatMode, player.shuffleModeEnabled)
                        }
                        if (nextWindowIndex == -1) {
                            seekToStart()
                        } else if (nextWindowIndex == player.getCurrentWindowIndex()) {
                            seekInternal(-9223372036854775807L, player.getCurrentWindowIndex(), true)
                        } else {
                            seekInternal(-9223372036854775807L, nextWindowIndex, false)
                        }
                    } else if (isLive() && isSeekable()) {
                        seekInternal(-9223372036854775807L, player.getCurrentWindowIndex(), false)
                    } else {
                        seekToStart()
                    }
                } else {
                    seekToStart()
                }
            }
        }
    }

    /**
     * Calls verifyApplicationThread on SimplePlayer for kind 1 and on ExoPlayerImpl for any other
     * kind; the navigation methods fall back to this whenever they find no window to move to.
     */
    public open fun seekToStart()
    {
        when (kind) {
            1 -> (this as SimplePlayer).verifyApplicationThread()
            else -> (this as ExoPlayerImpl).verifyApplicationThread()
        }
    }

    /**
     * Adds offsetMs to the current position, caps the sum at the duration and floors it at 0.
     * Example: position 8000, duration 10000 and offset 5000 give 10000, while offset -9000 gives
     * -1000, raised to 0. Kind 1 seeks the current window through seekInternal; other kinds go
     * through seekTo.
     */
    public open fun seekByOffset(windowIndex: Int, offsetMs: Long)
    {
        when (kind) {
            1 -> {
                val player = this as SimplePlayer
                var positionMs = player.getCurrentPosition() + offsetMs
                val durationMs = player.getDuration()
                // A duration equal to the sentinel leaves the sum uncapped above, so only the
                // floor at 0 applies.
                if (durationMs != -9223372036854775807L) {
                    positionMs = Math.min(positionMs, durationMs)
                }
                positionMs = Math.max(positionMs, 0L)
                seekInternal(positionMs, player.getCurrentWindowIndex(), false)
            }

            else -> {
                val player = this as ExoPlayerImpl
                var positionMs = player.getCurrentPosition() + offsetMs
                val durationMs = player.getDuration()
                if (durationMs != -9223372036854775807L) {
                    positionMs = Math.min(positionMs, durationMs)
                }
                seekTo(windowIndex, Math.max(positionMs, 0L))
            }
        }
    }

    /**
     * Reads the command's bit of the player's available-command flags after the thread check. The
     * command is used as given.
     */
    public open fun isCommandAvailable(command: Int): Boolean
    {
        return when (kind) {
            1 -> {
                val player = this as SimplePlayer
                player.verifyApplicationThread()
                player.availableCommands.flags.bits.get(command)
            }

            else -> {
                val player = this as ExoPlayerImpl
                player.verifyApplicationThread()
                player.availableCommands.flags.bits.get(command)
            }
        }
    }

    /**
     * True only for a non-empty timeline whose current window, read into target, is marked
     * seekable. Kind 1 needs a Window2 target and other kinds a MediaWindow, else the cast fails.
     */
    public open fun isSeekable(): Boolean
    {
        return when (kind) {
            1 -> {
                val player = this as SimplePlayer
                val timeline = player.getCurrentTimeline()
                !timeline.isEmpty() && (timeline.getWindow(player.getCurrentWindowIndex(), target as Window2, 0L)).isSeekable
            }

            else -> {
                val player = this as ExoPlayerImpl
                val timeline = player.getCurrentTimeline()
                !timeline.isEmpty() && (timeline.getWindow(player.getCurrentWindowIndex(), target as MediaWindow, 0L)).isSeekable
            }
        }
    }

    /**
     * Reads the current window the same way as isSeekable and returns its isLive(); an empty
     * timeline yields false.
     */
    public open fun isLive(): Boolean
    {
        return when (kind) {
            1 -> {
                val player = this as SimplePlayer
                val timeline = player.getCurrentTimeline()
                !timeline.isEmpty() && (timeline.getWindow(
                    player.getCurrentWindowIndex(),
                    target as Window2,
                    0L
                )).isLive()
            }

            else -> {
                val player = this as ExoPlayerImpl
                val timeline = player.getCurrentTimeline()
                !timeline.isEmpty() && (timeline
                    .getWindow(player.getCurrentWindowIndex(), target as MediaWindow, 0L)).isLive()
            }
        }
    }

    /**
     * Reads the current window again for isDynamic; seekToPrevious uses this to keep live dynamic
     * windows on the position-threshold path.
     */
    public open fun isDynamic(): Boolean
    {
        return when (kind) {
            1 -> {
                val player = this as SimplePlayer
                val timeline = player.getCurrentTimeline()
                (timeline.isEmpty()).not() && (timeline.getWindow(
                    player.getCurrentWindowIndex(),
                    target as Window2,
                    0L
                )).isDynamic
            }

            else -> {
                val player = this as ExoPlayerImpl
                val timeline = player.getCurrentTimeline()
                (timeline.isEmpty()).not() && (timeline
                    .getWindow(player.getCurrentWindowIndex(), target as MediaWindow, 0L)).isDynamic
            }
        }
    }

    /**
     * Wraps the single item in a list and, after the thread check, asks the player's
     * mediaSourceFactory for one media source per entry. All the sources are then added with a
     * single addMediaSources call.
     */
    public open fun addMediaItems(item: MediaItem)
    {
        val mediaList = ListUtils.of(item)
        val player = this as ExoPlayerImpl
        player.verifyApplicationThread()
        val mediaSources = ArrayList<Any?>()
        for (i in 0 until mediaList.count) {
            (mediaList.get(i) as MediaItem).let { mediaItem ->
                mediaSources.add(player.mediaSourceFactory.createMediaSource(mediaItem))
            }
        }
        player.addMediaSources(mediaSources)
    }

    /**
     * Removes the first countUndone media source holders; because countUndone is
     * min(Int.MAX_VALUE, size), that is every holder. It then updates what depends on them in a
     * fixed order: the shuffle order, the masked timeline and position, the playback state, the
     * message to the internal player, and finally the published playback info.
     */
    public open fun trimPlaylist()
    {
        val exoPlayerImpl = this as ExoPlayerImpl
        exoPlayerImpl.verifyApplicationThread()
        val size = exoPlayerImpl.mediaSourceHolders.size
        val countUndone = Math.min(Int.MAX_VALUE, size)
        if (size > 0 && countUndone != 0) {
            // The old playback info, window index and content position are captured before any
            // holder is removed, because the masking below maps the old position onto the new
            // timeline.
            val oldPlaybackInfo = exoPlayerImpl.playbackInfo
            val oldMaskingWindowIndex = exoPlayerImpl.getCurrentWindowIndexInternal(oldPlaybackInfo)
            val oldMaskingWindowPositionMs = exoPlayerImpl.getContentPositionInternal(oldPlaybackInfo)
            // The pending acknowledgement count is raised before the change is posted to the
            // internal player at the end of this method.
            exoPlayerImpl.pendingOperationAcks++
            for (i in countUndone - 1 downTo 0) {
                exoPlayerImpl.mediaSourceHolders.removeAt(i)
            }

            // Rebuilds the shuffle order without the removed indices. Entries in 0 until
            // countUndone are dropped, non-negative survivors are shifted down by countUndone, and
            // negative ones are copied unchanged. Example: shuffled [2, 0, 3, 1] with countUndone
            // 2 gives [0, 1].
            val oldShuffleOrder = exoPlayerImpl.shuffleOrder
            val shuffledIndices = IntArray(oldShuffleOrder.shuffled.size - countUndone)
            var droppedCount = 0
            for (shuffledIndex in oldShuffleOrder.shuffled.indices) {
                val shuffleIndex = oldShuffleOrder.shuffled[shuffledIndex]
                if (shuffleIndex in 0..<countUndone) {
                    droppedCount++
                } else {
                    // droppedCount counts the entries dropped so far, so the kept entries close
                    // up without gaps.
                    shuffledIndices[shuffledIndex - droppedCount] = if (shuffleIndex >= 0) shuffleIndex - countUndone else shuffleIndex
                }
            }

            // The new order gets a Random seeded from the old order's generator, so its randomness
            // is derived from the old generator rather than a fresh seed.
            exoPlayerImpl.shuffleOrder = ShuffleOrder(
                shuffledIndices,
                Random(oldShuffleOrder.random.nextLong())
            )
            // The new timeline is built from the remaining holders and the new shuffle order.
            val timeline =
                PlaylistTimeline(exoPlayerImpl.mediaSourceHolders, exoPlayerImpl.shuffleOrder)
            val oldTimeline = oldPlaybackInfo.timeline
            var maskWindowPosition: Pair<*, *>
            // With both timelines non-empty, the old window position is converted to microseconds
            // and mapped to a period uid and position. If that period still exists in the new
            // timeline, the mapped position is kept.
            if (!oldTimeline.isEmpty() && !timeline.isEmpty()) {
                val oldMaskingWindowPositionUs = Util.msToUs(oldMaskingWindowPositionMs)
                maskWindowPosition = oldTimeline.getPeriodPosition(
                    target as MediaWindow, exoPlayerImpl.period, oldMaskingWindowIndex, oldMaskingWindowPositionUs
                )
                val periodUid = maskWindowPosition.first
                // When the period is gone, resolveSubsequentPeriod picks a window in the new
                // timeline following the player's repeat and shuffle modes. A found window is read
                // into target and its default position, converted from microseconds, becomes the
                // masked position; -1 masks with index -1 and the sentinel position.
                if (timeline.getIndexOfPeriod(periodUid) == -1) {
                    val repeatMode: Int = exoPlayerImpl.repeatMode
                    val shuffleModeEnabled = exoPlayerImpl.shuffleModeEnabled
                    val newWindowIndex = TimelineUtils.resolveSubsequentPeriod(
                        target as MediaWindow, exoPlayerImpl.period, repeatMode, shuffleModeEnabled,
                        periodUid, oldTimeline, timeline
                    )
                    if (newWindowIndex != -1) {
                        val newWindow = target as MediaWindow
                        timeline.getWindow(newWindowIndex, newWindow, 0L)
                        maskWindowPosition = exoPlayerImpl.getPeriodPositionOrMask(
                            timeline, newWindowIndex, Util.usToMs(
                                newWindow.defaultPositionUs
                            )
                        )
                    } else {
                        maskWindowPosition = exoPlayerImpl.getPeriodPositionOrMask(timeline, -1, -9223372036854775807L)
                    }
                }
            } else {
                // Here at least one timeline is empty. If the old one was empty, the old index and
                // position are kept; if only the new one is empty, the position is masked with
                // index -1 and the sentinel.
                val newMediaItemIndex = if (oldTimeline.isEmpty() || !timeline.isEmpty()) oldMaskingWindowIndex else -1
                val newWindowPositionMs = if (oldTimeline.isEmpty() || !timeline.isEmpty()) oldMaskingWindowPositionMs else -9223372036854775807L
                maskWindowPosition = exoPlayerImpl.getPeriodPositionOrMask(timeline, newMediaItemIndex, newWindowPositionMs)
            }

            // Applies the new timeline and the masked period position to the old playback info
            // through maskTimelineAndPosition.
            var playbackInfo = exoPlayerImpl.maskTimelineAndPosition(
                oldPlaybackInfo,
                timeline,
                maskWindowPosition
            )
            val playbackState = playbackInfo.playbackState
            // If the state is neither 1 nor 4 and the old window was among the removed ones, the
            // state is masked to 4 when no subsequent period resolves from the old period id.
            // Example: old window 0 with countUndone 2, state 3 and resolveSubsequentPeriod
            // returning -1 gives state 4.
            if (playbackState != 1 && playbackState != 4 && oldMaskingWindowIndex >= 0 && oldMaskingWindowIndex < countUndone) {
                val repeatMode: Int = exoPlayerImpl.repeatMode
                val shuffleModeEnabled = exoPlayerImpl.shuffleModeEnabled
                if (TimelineUtils.resolveSubsequentPeriod(
                        target as MediaWindow, exoPlayerImpl.period, repeatMode, shuffleModeEnabled,
                        oldPlaybackInfo.periodId.periodUid, oldTimeline, timeline
                    ) == -1
                ) {
                    playbackInfo = ExoPlayerImpl.maskPlaybackState(playbackInfo, 4)
                }
            }

            // Posts message 20, with arg2 set to countUndone and the new shuffle order as its
            // object, to the internal player's handler before the published playback info is
            // updated.
            val handlerWrapper = exoPlayerImpl.internalPlayer.handler
            val message = HandlerWrapper.obtainSystemMessage()
            message.message = handlerWrapper.handler.obtainMessage(20, 0, countUndone, exoPlayerImpl.shuffleOrder)
            message.sendToTarget()
            // The third argument is true when the masked period uid differs from the one in the
            // player's current playback info; the position passed is taken from the masked info.
            exoPlayerImpl.updatePlaybackInfo(playbackInfo, 0, !playbackInfo.periodId.periodUid.equals(
                exoPlayerImpl.playbackInfo.periodId.periodUid
            ), 4, exoPlayerImpl.getCurrentPositionUs(playbackInfo), -1, false)
        }
    }

    public abstract fun dispatchEvent(event: MessageEvent)

    /**
     * Returns the sentinel -9223372036854775807L for an empty timeline, otherwise the current
     * window's duration converted from microseconds to milliseconds. Kind 1 converts through
     * DebugLogger.usToMs and other kinds through Util.usToMs.
     */
    public open fun getContentDuration(): Long
    {
        return when (kind) {
            1 -> {
                val player = this as SimplePlayer
                val timeline = player.getCurrentTimeline()
                if (timeline.isEmpty()) -9223372036854775807L else
                    DebugLogger.usToMs((timeline.getWindow(player.getCurrentWindowIndex(), target as Window2, 0L)).durationUs)
            }

            else -> {
                val player = this as ExoPlayerImpl
                val timeline = player.getCurrentTimeline()
                if (timeline.isEmpty()) -9223372036854775807L else
                    Util.usToMs((timeline.getWindow(player.getCurrentWindowIndex(), target as MediaWindow, 0L)).durationUs)
            }
        }
    }
}
