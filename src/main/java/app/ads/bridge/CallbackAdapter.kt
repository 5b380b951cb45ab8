/*
 * One object stands in for many listener, loader and helper interfaces: each method casts the
 * single `target` field to the type it needs and forwards to it. Only the methods that match the
 * object given at construction can be called without a ClassCastException. The constructors set
 * `kind` and `target` together. Most store the argument directly, but the AdView constructor keeps
 * a WeakReference, the Bundle constructor builds a dialog URI, and kinds 12 and 14 allocate their
 * own helper. The AdView callbacks share one AdEventForwarder state whose atomic flags and gate
 * methods decide whether an event is posted to the main thread.
 */
package app.ads.bridge

import S5.SequenceableLoader
import ad.tasks.ActionTask
import adactions.ActionEvent
import adapters.AdPresenter
import adcallbacks.AdCallback
import adcallbacks.AdLoadCallback
import adcore.AdImpression
import adcore.AdInfo
import adcore.ClickTracking
import adevents.AdClickTask
import adevents.AdErrorTask
import adevents.AdEventForwarder
import adevents.AdShownTask
import adevents.AdStateTask
import adfailures.ClickForwarder
import adview.AdView
import adview.AdViewListener
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.EditText
import androidx.appcompat.app.AppCompatDelegateImpl
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import app.bidmachine.ForwardingCallback
import bytes.ParsableBytes
import com.facebook.internal.G_2
import com.google.android.gms.internal.play_billing.s0_2
import consumers.ResultConsumer
import core.ClickData
import core.ErrorInfo
import core.Threads
import core.UrlUtils
import datasource.DataSourceConfig
import dialogs.Dialogs
import dispatch.DispatchTask
import editing.EditTextHolder
import encoders.JsonEncoder
import encoders.JsonEncoderContext
import enums.EnumValues
import errormapping.Errors
import extractor.ExtractorInput
import extractors.ExtractorConfig
import iabclicks.IabClickCallback
import iaberrors.IabError
import id3.FramePredicate
import id3decoding.Id3Decoder
import io.bidmachine.AdProcessCallback
import io.bidmachine.InternalNetworkInitializationCallback
import io.bidmachine.NetworkAdapter
import io.bidmachine.NetworkInitializationCallback
import io.bidmachine.h0_2
import io.bidmachine.protobuf.rendering.RenderingTaskPermission
import java.io.EOFException
import java.io.IOException
import java.io.StringWriter
import java.lang.ref.WeakReference
import kotlin.math.min
import loaders.MraidLoadCallback
import mediasource.MediaSourceFactory
import mediaview.NativeMediaView
import menuclicks.MenuClickAdapter
import metadata.Metadata
import mraid.MraidController
import mraid.MraidView
import mraid.MraidViewListener
import nativead.NativeMediaDataImpl
import outcomes.OutcomeListener
import outcomes.TaskOutcome
import player.VideoPlayer
import providers.ContextProvider
import providers.InstanceProvider
import runnables.CallbackForwarder
import toolbarclicks.ToolbarClickAdapter
import urls.UrlOpener
import utils.DialogContexts
import utils.Logger
import values.ValueParser
import vast.VastRequest
import vastlisteners.VastRequestListener
import videoplayer.VideoLoadListener
import viewability.ViewabilityCallback

/**
 * Adapter that bridges a concrete callback instance ([target]) onto one of several interfaces,
 * selected by [kind].
 */
class CallbackAdapter : SequenceableLoader,
    VideoLoadListener,
    OutcomeListener,
    AdViewListener<AdView>,
    ViewabilityCallback,
    VastRequestListener,
    InstanceProvider,
    MenuPresenter.Callback,
    MraidViewListener,
    NetworkInitializationCallback,
    io.flutter.plugin.editing.a_2,
    ValueParser,
    MenuBuilder.Callback {

    /**
     * Chooses the variant of this adapter; notifyViewable and onSuccess(result) branch on it,
     * while every other method only assumes the matching target type.
     */
    @JvmField
    val kind: Int

    /**
     * Every method casts this without checking, so its runtime type must match the interface
     * method being called.
     */
    @JvmField
    var target: Any? = null

    /**
     * The caller must pair kind with a target of the type that kind's methods cast to.
     */
    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    constructor(callback: AdCallback) {
        kind = 19
        target = callback
    }

    constructor(callback: AdLoadCallback) {
        kind = 25
        target = callback
    }

    /**
     * The view is held weakly so this adapter does not keep it alive; notifyViewable then does
     * nothing once it has been collected.
     */
    constructor(adView: AdView) {
        kind = 8
        target = WeakReference(adView)
    }

    /**
     * A null Bundle is replaced by an empty one. Actions in the gaming list go to the fixed
     * "fb.gg" host, and any other action uses the host from G_2.o() with the prefix from
     * com.facebook.m_2.d() joined before "/dialog/".
     */
    constructor(parameters: Bundle?, action: String) {
        kind = 11
        val params = parameters ?: Bundle()
        // Each returned value is mapped to an action name; any value other than 1 or 2 throws
        // NullPointerException.
        val values = EnumValues.values(2)
        val gamingActions = ArrayList<String>(values.size)
        for (value in values) {
            val name = when (value) {
                1 -> "context_choose"
                2 -> "join_tournament"
                else -> throw NullPointerException()
            }
            gamingActions.add(name)
        }
        // For example, "join_tournament" takes the first branch and "share" takes the second.
        target = if (gamingActions.contains(action)) {
            G_2.a(String.format("%s", "fb.gg"), params, "/dialog/" + action)
        } else {
            G_2.a(G_2.o(), params, com.facebook.m_2.d() + "/dialog/" + action)
        }
    }

    /**
     * Only kinds 12 and 14 get a target here; any other kind leaves target null until the field is
     * assigned.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            12 -> target = com.explorestack.protobuf.adcom.c_2(17)
            // Ten bytes hold exactly the header that peekId3Data peeks on each pass.
            14 -> target = ParsableBytes(10)
            else -> {}
        }
    }

    constructor(text: EditText) {
        kind = 5
        target = EditTextHolder(text)
    }

    private fun reset() {}

    /**
     * Nothing is sent once the forwarder state is destroyed; otherwise the impression is posted to
     * the main thread with DispatchTask code 2.
     */
    override fun onAdViewEvent(adView: AdView, impression: AdImpression?) {
        val forwarder = target as AdEventForwarder
        if (forwarder.state.destroyed.get()) {
            return
        }
        Threads.runOnMain(DispatchTask(2, forwarder, impression))
    }

    override fun onAdAction(adView: AdView, actionEvent: ActionEvent, error: ErrorInfo?) {
        val forwarder = target as AdEventForwarder
        if (forwarder.state.destroyed.get()) {
            return
        }
        Threads.runOnMain(ActionTask(14, forwarder, actionEvent, error))
    }

    /**
     * The URI is stored on the media data before onVideoReady runs; media data that is not a
     * NativeMediaDataImpl makes the cast throw.
     */
    override fun onVideoLoaded(playerAdapter: VideoPlayer?, uri: Uri?) {
        Logger.debug("MediaView video is loaded")
        val mediaView = target as NativeMediaView
        val data = mediaView.nativeMediaData
        if (data != null) {
            (data as NativeMediaDataImpl).videoUri = uri
        }
        mediaView.onVideoReady()
    }

    /**
     * Thanks to compareAndSet, report(9) happens only on the first click, but the click task is
     * posted for every click.
     */
    override fun onAdViewClicked(adView: AdView, clickData: ClickData?, tracking: ClickTracking?) {
        val forwarder = target as AdEventForwarder
        val state = forwarder.state
        if (state.clicked.compareAndSet(false, true)) {
            state.report(9)
        }
        Threads.runOnMain(AdClickTask(0, forwarder, clickData, tracking))
    }

    /**
     * ClickForwarder wraps both the AdCallback target and the IAB listener, so the open result
     * reaches both.
     */
    override fun openInBrowser(mraidView: MraidView, url: String, listener: IabClickCallback) {
        val context = mraidView.context
        UrlOpener.open(context, url, ClickForwarder(target as AdCallback, listener))
    }

    /**
     * The click is reported to the AdCallback before the browser launch starts.
     */
    override fun onAdClick(mraidView: MraidView, url: String, listener: IabClickCallback) {
        (target as AdCallback).onAdClicked()
        val context = mraidView.context
        val callback = ForwardingCallback(listener, 0)
        UrlOpener.browserLauncher.launch(context, UrlUtils.parseUrl(url), callback)
    }

    /**
     * The event goes to the ActionMenuView's own callback when one is set; otherwise nothing
     * happens.
     */
    override fun onMenuModeChange(menu: MenuBuilder) {
        val callback = (target as ActionMenuView).mMenuBuilderCallback
        callback?.onMenuModeChange(menu)
    }

    override fun onVideoNotLoaded(playerAdapter: VideoPlayer?) {
        Logger.debug("MediaView video is not loaded")
        val mediaView = target as NativeMediaView
        mediaView.setVideoState(1)
        mediaView.videoReady = false
    }

    /**
     * The error is posted only if onLoadResult(false) returns true. onAdLoaded uses the same gate
     * with true, so both paths go through one load-outcome check.
     */
    override fun onAdViewLoadFailed(adView: AdView, error: ErrorInfo) {
        val forwarder = target as AdEventForwarder
        if (!forwarder.state.onLoadResult(false)) {
            return
        }
        Threads.runOnMain(AdErrorTask(forwarder, error, 1))
    }

    /**
     * Builds a fresh encoder context from the JsonEncoder target's object encoders, value
     * encoders, fallback and null policy, and writes into a new StringWriter.
     */
    fun toJsonString(value: Any?): String {
        val stringWriter = StringWriter()
        try {
            val encoder = target as JsonEncoder
            val context = JsonEncoderContext(
                stringWriter,
                encoder.objectEncoders,
                encoder.valueEncoders,
                encoder.fallbackEncoder,
                encoder.ignoreNullValues
            )
            context.add(value)
            context.finish()
            // Flushing pushes any JSON still buffered in the writer into stringWriter before it is
            // read.
            context.jsonWriter.flush()
        } catch (e: IOException) {
            // The output goes to an in-memory writer; whatever was written is returned.
        }
        return stringWriter.toString()
    }

    /**
     * Error code 6 is treated as a close, not a failure. Any other code goes through
     * Errors.toAdFailure and is reported as a load failure. The target must also be an
     * AdPresenter.
     */
    fun handleVastResponse(vastRequest: VastRequest, error: IabError) {
        val code = error.code
        val handler = target as AdLoadCallback
        if (code == 6) {
            (handler as AdPresenter).notifyClosed()
            return
        }
        val adError = Errors.toAdFailure(error)
        (handler as AdPresenter).notifyLoadFailed(adError)
    }

    /**
     * Only the kind 8 variant acts here: it sends "onViewabilityShown" to the web view, then marks
     * the view viewable.
     */
    fun notifyViewable() {
        when (kind) {
            8 -> {
                val adView = (target as WeakReference<*>).get() as AdView?
                if (adView != null) {
                    s0_2.a(adView.webView, "onViewabilityShown", false)
                    adView.setViewable(true)
                }
            }

            else -> {}
        }
    }

    /**
     * Walks back-to-back ID3 tags at the start of input using only peeks. Only the first tag is
     * decoded; later tags are skipped. For example, tags with 100-byte and 50-byte frames give
     * peekedId3Bytes = 110 + 60 = 170.
     */
    fun peekId3Data(input: ExtractorInput, framePredicate: FramePredicate?): Metadata? {
        val scratch = target as ParsableBytes
        var metadata: Metadata? = null
        var peekedId3Bytes = 0
        while (true) {
            try {
                // An input too short for another 10-byte header ends the scan here instead of
                // failing.
                input.peekFully(scratch.data, 0, 10, false)
            } catch (e: EOFException) {
                break
            }
            scratch.setPosition(0)
            // 4801587 is the "ID3" tag header
            if (scratch.readUnsignedInt24() != 4801587) {
                break
            }
            // After the three-byte check, this leaves the position at 6, where the four-byte tag
            // size begins.
            scratch.skipBytes(3)
            // The stored size leaves out the 10-byte header, so the full tag length adds it back.
            val framesLength = scratch.readSynchSafeInt()
            val tagLength = framesLength + 10
            if (metadata == null) {
                val id3Data = ByteArray(tagLength)
                // The header already peeked into scratch is copied in, so the decoder gets the
                // whole tag and the frames are peeked right after it.
                System.arraycopy(scratch.data, 0, id3Data, 0, 10)
                input.peekFully(id3Data, 10, framesLength, false)
                metadata = Id3Decoder(framePredicate).decode(tagLength, id3Data)
            } else {
                input.advancePeekPosition(framesLength, false)
            }
            peekedId3Bytes += tagLength
        }
        // Resetting and then advancing by the summed length leaves the peek position exactly at
        // the end of all the ID3 tags, whatever decoding peeked.
        input.peekBufferPosition = 0
        input.advancePeekPosition(peekedId3Bytes, false)
        return metadata
    }

    /**
     * Tries T, then v converted to float, then parsing the text from toStringValue. It returns
     * null when value is null or every route fails; for example, text "abc" throws on parsing,
     * which is logged and gives null.
     */
    fun toFloat(value: Any?): Float? {
        if (value != null) {
            val floatValue = (target as com.explorestack.protobuf.adcom.c_2).T(value)
            if (floatValue != null) return floatValue
        } else {
            return null
        }
        val intValue = (target as com.explorestack.protobuf.adcom.c_2).v(value)
        if (intValue != null) return intValue.toFloat()
        val text = toStringValue(value)
        if (text != null) {
            return try {
                text.toFloat()
            } catch (e: Exception) {
                Logger.error(e)
                null
            }
        }
        return null
    }

    /**
     * Prefers the text from V and falls back to toString; an exception from toString is logged and
     * gives null.
     */
    fun toStringValue(value: Any?): String? {
        if (value == null) return null
        val text = (target as com.explorestack.protobuf.adcom.c_2).V(value)
        if (text != null) return text
        return try {
            value.toString()
        } catch (e: Exception) {
            Logger.error(e)
            null
        }
    }

    override fun onMraidInit(mraidView: MraidView) {
    }

    /**
     * Finds the panel that owns the root menu (or the menu itself for a top-level menu). For a
     * submenu it reports the panel closed with the root menu, then closes the panel with true.
     * Otherwise it closes with the caller's flag, and if no panel matches nothing happens.
     */
    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        val rootMenu = menu.rootMenu
        val isSubMenu = rootMenu !== menu
        val closedMenu = if (isSubMenu) rootMenu else menu
        val delegate = target as AppCompatDelegateImpl
        val panels = delegate.mPanels
        val panelCount = panels?.size ?: 0
        var panel: AppCompatDelegateImpl.PanelFeatureState? = null
        for (i in 0 until panelCount) {
            val candidate = panels!![i]
            if (candidate != null && candidate.menu === closedMenu) {
                panel = candidate
                break
            }
        }
        if (panel != null) {
            if (isSubMenu) {
                delegate.callOnPanelClosed(panel.featureId, panel, rootMenu)
                delegate.closePanel(panel, true)
                return
            }
            delegate.closePanel(panel, allMenusAreClosing)
        }
    }

    /**
     * Repeatedly lets each child load that is at the overall minimum next position or has fallen
     * to or behind positionUs. For example, with children at 100 and 300 and positionUs 200, only
     * the first loads on a pass.
     */
    override fun continueLoading(positionUs: Long): Boolean {
        var didLoad = false
        while (true) {
            val nextLoadPositionUs = getNextLoadPositionUs()
            // Long.MIN_VALUE from the aggregate means every child has finished loading.
            if (nextLoadPositionUs == Long.MIN_VALUE) {
                break
            }
            var loadedThisPass = false
            for (loader in target as Array<SequenceableLoader>) {
                val loaderNextPositionUs = loader.getNextLoadPositionUs()
                if (loaderNextPositionUs == nextLoadPositionUs ||
                    (loaderNextPositionUs != Long.MIN_VALUE && loaderNextPositionUs <= positionUs)
                ) {
                    loadedThisPass = loadedThisPass or loader.continueLoading(positionUs)
                }
            }
            didLoad = didLoad or loadedThisPass
            // A pass in which no child made progress ends the loop, so it cannot spin.
            if (!loadedThisPass) {
                break
            }
        }
        return didLoad
    }

    override fun openUrlWithDialog(mraidView: MraidView, url: String, listener: IabClickCallback) {
        (target as AdCallback).onAdClicked()
        val context = mraidView.context
        val callback = CallbackForwarder(listener, 14)
        UrlOpener.storeLauncher.launch(context, UrlUtils.parseUrl(url), callback)
    }

    /**
     * Tries the toolbar's menu host helper first, then its click listener; it returns false when
     * the ActionMenuView has no listener or neither of them handles the item.
     */
    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        val listener = (target as ActionMenuView).mOnMenuItemClickListener
        if (listener != null) {
            val toolbar = (listener as MenuClickAdapter).target as Toolbar
            val handled = if (toolbar.mMenuHostHelper.onMenuItemSelected(item)) {
                true
            } else {
                val clickListener = toolbar.mOnMenuItemClickListener
                if (clickListener != null) {
                    ((clickListener as ToolbarClickAdapter).target as i.D_2).b.b.onMenuItemSelected(0, item)
                } else {
                    false
                }
            }
            if (handled) {
                return true
            }
        }
        return false
    }

    /**
     * Prefers an activity context and falls back to the view's own context when none is found.
     */
    override fun showAlert(mraidView: MraidView, adInfo: AdInfo?) {
        val context = mraidView.findActivityContext()
        val dialogContext = DialogContexts.findDialogContext(context ?: mraidView.context, mraidView)
        Dialogs.show(dialogContext, adInfo)
    }

    /**
     * Each call builds a new MediaSourceFactory from the provider's context.
     */
    override fun get(): Any {
        val context = (target as ContextProvider).context as Context
        val dataSourceConfig = DataSourceConfig(2)
        val extractorConfig = ExtractorConfig(2)
        return MediaSourceFactory(context, dataSourceConfig, extractorConfig)
    }

    /**
     * Returns the minimum buffered position over the children, skipping those that report
     * Long.MIN_VALUE. For example, 500, MIN_VALUE and 300 give 300; if every child reports
     * MIN_VALUE, or there are none, the result is MIN_VALUE.
     */
    override fun getBufferedPositionUs(): Long {
        var min = Long.MAX_VALUE
        for (loader in target as Array<SequenceableLoader>) {
            val buffered = loader.getBufferedPositionUs()
            if (buffered != Long.MIN_VALUE) {
                min = min(min, buffered)
            }
        }
        return if (min == Long.MAX_VALUE) Long.MIN_VALUE else min
    }

    /**
     * Uses the same minimum rule as getBufferedPositionUs, and continueLoading compares each child
     * against this aggregate.
     */
    override fun getNextLoadPositionUs(): Long {
        var min = Long.MAX_VALUE
        for (loader in target as Array<SequenceableLoader>) {
            val next = loader.getNextLoadPositionUs()
            if (next != Long.MIN_VALUE) {
                min = min(min, next)
            }
        }
        return if (min == Long.MAX_VALUE) Long.MIN_VALUE else min
    }

    override fun onAdShown(mraidView: MraidView) {
        ((target as AdPresenter).processCallback as AdProcessCallback).processShown()
    }

    override fun onAdClosed(mraidView: MraidView, error: IabError?) {
        (target as AdPresenter).notifyClosed()
    }

    /**
     * True as soon as any child is loading; an empty array gives false.
     */
    override fun isLoading(): Boolean {
        for (loader in target as Array<SequenceableLoader>) {
            if (loader.isLoading()) {
                return true
            }
        }
        return false
    }

    override fun onAdCreated(mraidView: MraidView) {
        (target as h0_2).P(mraidView)
    }

    override fun onAdLoading(mraidView: MraidView) {
    }

    override fun onResult(outcome: TaskOutcome?) {
        (target as ResultConsumer).invoke(null)
    }

    /**
     * Posted only when onPlayed() accepts the event, and uses the same shown task as
     * onAdViewShown.
     */
    override fun onAdPlayed(adView: AdView) {
        val forwarder = target as AdEventForwarder
        if (!forwarder.state.onPlayed()) {
            return
        }
        Threads.runOnMain(AdShownTask(forwarder))
    }

    /**
     * Only the first expiry reports 13 and posts AdStateTask code 3; later expiries return early.
     */
    override fun onAdExpired(adView: AdView) {
        val forwarder = target as AdEventForwarder
        val state = forwarder.state
        val expired = state.expired.compareAndSet(false, true)
        if (expired) {
            state.report(13)
        }
        if (!expired) {
            return
        }
        Threads.runOnMain(AdStateTask(forwarder, 3))
    }

    override fun onAdLoaded(adView: AdView) {
        val forwarder = target as AdEventForwarder
        if (!forwarder.state.onLoadResult(true)) {
            return
        }
        Threads.runOnMain(AdStateTask(forwarder, 2))
    }

    /**
     * Resets both flags, fails every pending init callback with the message, then clears the set
     * so each callback hears about it once.
     */
    override fun onFail(message: String?) {
        val adapter = target as NetworkAdapter
        adapter.isInitialized.set(false)
        adapter.isInitializing.set(false)
        for (callback in adapter.initializeCallbackSet) {
            (callback as InternalNetworkInitializationCallback).onFail(adapter, message)
        }
        adapter.initializeCallbackSet.clear()
    }

    /**
     * Marks the adapter initialized, then notifies and clears the pending callbacks, the same way
     * onFail does.
     */
    override fun onSuccess() {
        val adapter = target as NetworkAdapter
        adapter.isInitialized.set(true)
        adapter.isInitializing.set(false)
        for (callback in adapter.initializeCallbackSet) {
            (callback as InternalNetworkInitializationCallback).onSuccess(adapter)
        }
        adapter.initializeCallbackSet.clear()
    }

    override fun onMraidEvent(mraidView: MraidView, message: String?) {
    }

    /**
     * The loading flag is cleared before the listener is told, so a listener that checks isLoading
     * sees false.
     */
    override fun onError(error: ErrorInfo) {
        val controller = (target as MraidLoadCallback).controller as MraidController
        controller.isLoading.set(false)
        controller.listener.onLoadFailed(controller)
    }

    override fun onAdViewClosed(adView: AdView) {
        val forwarder = target as AdEventForwarder
        if (!forwarder.state.onShowResult(false)) {
            return
        }
        Threads.runOnMain(AdStateTask(forwarder, 0))
    }

    /**
     * Passes the position to every child with no filtering.
     */
    override fun reevaluateBuffer(positionUs: Long) {
        for (loader in target as Array<SequenceableLoader>) {
            loader.reevaluateBuffer(positionUs)
        }
    }

    override fun onAdLoadFailed(mraidView: MraidView, vastError: IabError?) {
        val error = Errors.toAdFailure(vastError)
        (target as AdPresenter).notifyLoadFailed(error)
    }

    override fun onAdViewShown(adView: AdView) {
        val forwarder = target as AdEventForwarder
        if (!forwarder.state.onShowResult(true)) {
            return
        }
        Threads.runOnMain(AdShownTask(forwarder))
    }

    /**
     * Unlike the other AdView events, errors are posted with no state check.
     */
    override fun onAdViewError(adView: AdView, error: ErrorInfo) {
        val forwarder = target as AdEventForwarder
        Threads.runOnMain(AdErrorTask(forwarder, error, 0))
    }

    override fun toInteger(value: Any?): Int? {
        if (value != null) {
            val intValue = (target as com.explorestack.protobuf.adcom.c_2).v(value)
            if (intValue != null) return intValue
        } else {
            return null
        }
        val numberValue = (target as com.explorestack.protobuf.adcom.c_2).S(value)
        if (numberValue != null) return numberValue.toInt()
        val floatValue = (target as com.explorestack.protobuf.adcom.c_2).T(value)
        if (floatValue != null) return floatValue.toInt()
        val text = (target as com.explorestack.protobuf.adcom.c_2).V(value)
        if (text != null) {
            return try {
                text.toInt()
            } catch (e: Exception) {
                Logger.error(e)
                null
            }
        }
        return null
    }

    /**
     * Stops the tracker and sends a close (code 0) if onShowResult(false) accepts it. A finish
     * (code 1) follows only for the first finish, after report(12).
     */
    override fun onAdFinished(adView: AdView) {
        val forwarder = target as AdEventForwarder
        forwarder.tracker.stop()
        val state = forwarder.state
        if (state.onShowResult(false)) {
            Threads.runOnMain(AdStateTask(forwarder, 0))
        }
        val finished = state.finished.compareAndSet(false, true)
        if (finished) {
            state.report(12)
        }
        if (!finished) {
            return
        }
        Threads.runOnMain(AdStateTask(forwarder, 1))
    }

    /**
     * Only a root menu triggers onMenuOpened, and only with an action bar, a window callback and a
     * live delegate; the method always returns true.
     */
    override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean {
        if (subMenu === subMenu.rootMenu) {
            val delegate = target as AppCompatDelegateImpl
            if (delegate.mHasActionBar) {
                val callback = delegate.mWindow.callback
                if (callback != null && !delegate.mDestroyed) {
                    // 108 is the support action bar feature id
                    callback.onMenuOpened(108, subMenu)
                }
            }
        }
        return true
    }

    /**
     * Load requests are posted with DispatchTask code 1 and no state check.
     */
    override fun onAdLoadRequest(adView: AdView, request: AdInfo?) {
        val forwarder = target as AdEventForwarder
        Threads.runOnMain(DispatchTask(1, forwarder, request))
    }

    override fun onShowFail(mraidView: MraidView, vastError: IabError?) {
        val error = Errors.toAdFailure(vastError)
        ((target as AdPresenter).processCallback as AdProcessCallback).processShowFail(error)
    }

    /**
     * Kind 6 turns the permission's task bucket list into a value for the ResultConsumer. It
     * passes null when the permission, response or list is missing, or when anything throws. Every
     * other kind expects a String result for MraidLoadCallback.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            6 -> {
                val permission = result as RenderingTaskPermission?
                val buckets = if (permission != null) {
                    try {
                        val response = permission.response
                        if (response != null) {
                            val taskBucketsList = response.taskBucketsList
                            if (taskBucketsList != null) {
                                android.support.v4.media.session.a_2.b(taskBucketsList)
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    } catch (_: Throwable) {
                        null
                    }
                } else null
                (target as ResultConsumer).invoke(buckets)
            }

            else -> (target as MraidLoadCallback).onSuccess(result as String)
        }
    }
}
