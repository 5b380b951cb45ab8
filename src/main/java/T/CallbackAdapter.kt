/*
 * Routes callbacks from many unrelated interfaces into one object and forwards each one to
 * whatever is held in target, casting target to the type that callback expects. Whoever registers
 * an instance must pair it with a target of that type, because a wrong pairing throws at the cast.
 * onSuccess and p also branch on kind, so one instance runs only the branch chosen by its kind.
 * Most methods forward directly to fields and methods of the target. The larger bodies retry
 * initialization with a growing delay after failure (b), reset that delay on success (the else
 * branch of onSuccess), and cache ad responses with price-based eviction before handing them to
 * the pending request (d).
 */
package T

import android.content.Context
import android.graphics.Point
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import io.bidmachine.AdListener
import io.bidmachine.AdRequest
import io.bidmachine.AdRequestParameters
import io.bidmachine.AdResponse
import io.bidmachine.AdView
import io.bidmachine.B0_2
import io.bidmachine.C0_2
import io.bidmachine.D0_2
import io.bidmachine.L0_2
import io.bidmachine.NetworkAdUnitManager
import io.bidmachine.TrackEventType
import io.bidmachine.ViewAd
import io.bidmachine.j0_2
import io.bidmachine.l0_2
import io.bidmachine.m0_2
import io.bidmachine.protobuf.AdCachePlacementControl
import io.bidmachine.protobuf.InitResponse
import java.io.File
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import app.bridge2.i0_2
import ve.r0_2

// kind selects which body onSuccess and p run
class CallbackAdapter(@JvmField val kind: Int) : I.c_2<Any?>, vc.c_2, Vb.b_2, i0_2, n.j, AdListener<ViewAd>,
    io.bidmachine.x_2, ma.b_2, f5.b_2<Any>, vc.k, vd.d_2, o.l_2, sa.j {
    /**
     * No method checks target before casting it, so it must be set through the secondary
     * constructor or assigned before any callback fires. A null target makes the non-null casts
     * throw.
     */
    @JvmField
    var target: Any? = null

    constructor(target: Any?, kind: Int) : this(kind) {
        this.target = target
    }

    override fun A(controller: sa.n_2?) {
        (target as sa.C_2).n()
    }

    override fun C(controller: sa.n_2?) {
        (target as sa.C_2).l()
    }

    override fun D(controller: sa.n_2?, str: String?) {
        val view = target as sa.C_2
        view.o?.p(view, str)
    }

    /**
     * Returns before any side effect when o is null, so the loading indicator and the click report
     * through p happen only when o exists. The view is passed to o.F both as the source and as the
     * third argument.
     */
    override fun E(controller: sa.n_2?, str: String?) {
        val view = target as sa.C_2
        if (view.o == null) {
            return
        }
        view.setLoadingVisible(true)
        view.p?.onAdClicked()
        view.o.F(view, str, view)
    }

    /**
     * When toolbarActionBar.a.a.p() returns true, the window callback only gets onPanelClosed.
     * Otherwise onMenuOpened runs only if onPreparePanel accepts the menu.
     */
    override fun G(menu: n.l_2?) {
        val toolbarActionBar = target as i.D_2
        val overflowShowing = toolbarActionBar.a.a.p()
        val windowCallback = toolbarActionBar.b
        if (overflowShowing) {
            windowCallback.onPanelClosed(108, menu)
            return
        }
        if (windowCallback.onPreparePanel(0, null, menu)) {
            windowCallback.onMenuOpened(108, menu)
        }
    }

    override fun a() {
        (target as bc.a_2).b_4.c(yc.y_2.OnComplete, null, null)
    }

    /**
     * The delay stays 0 unless manager.f is empty. In that case manager.h grows with each
     * consecutive failure: it becomes j, then 2j, then 4j, and so on until it is clamped at k. The
     * listener hears the error only in that case. The retry runnable manager.d is posted and the
     * failed event is recorded in every case; a non-empty f reposts it immediately and leaves h
     * unchanged.
     */
    override fun b(failure: Any?) {
        val error = failure as cd.a_2?
        val owner = target as C0_2
        D0_2.m
        val manager = owner.b
        val empty = manager.f.isEmpty()
        var delay = 0L
        if (empty) {
            // Retry delay starts at D0_2.j and doubles up to D0_2.k
            val current = manager.h
            if (current <= 0L) {
                manager.h = D0_2.j
            } else {
                val doubled = current * 2L
                manager.h = doubled
                val maxDelay = D0_2.k
                if (doubled >= maxDelay) {
                    manager.h = maxDelay
                }
            }
            delay = manager.h
            ma.a_2.a(B0_2(delay))
            val listener: L0_2? = manager.g
            if (listener != null) {
                listener.b(error)
            }
        }
        ma.j.b.postDelayed(manager.d, delay)
        manager.c.eventFinish(TrackEventType.InitLoading, null, null, error)
    }

    override fun c(controller: sa.n_2?, properties: sa.w_2?) {
        (target as sa.C_2).i(properties)
    }

    /**
     * Marks the response Idle when the loader is inactive and Busy otherwise. The loader counts as
     * inactive when either atomic flag h or g is set, or when its weak reference f has been
     * cleared. For example, h false, g false and f still referenced gives Busy.
     */
    override fun d(adResponse: AdResponse) {
        val loader = target as S7.d_2
        val released = (loader.h as AtomicBoolean).get()
        val inactive: Boolean = if (released || (loader.g as AtomicBoolean).get() || (loader.f as WeakReference<*>).get() == null) {
            true
        } else {
            false
        }
        adResponse.setStatus(if (inactive) {
            m0_2.Idle
        } else {
            m0_2.Busy
        })
        val manager = l0_2.a()
        if (adResponse.canCache()) {
            ma.a_2.b("AdResponseManager", io.bidmachine.c_2(18, adResponse))
            // The scan runs under manager.a so the cache list is not changed while it is counted.
            // Only cached entries whose request parameters match are counted. cheapestIdle keeps
            // the lowest-priced Idle match, and on equal prices the earlier entry wins. candidate
            // starts as the first Busy match in list order.
            synchronized<Unit>(manager.a) {
                val adRequestParameters: AdRequestParameters = adResponse.getAdRequestParameters()
                var candidate: AdResponse? = null
                var busyCount = 0
                var matchedCount = 0
                var cheapestIdle: AdResponse? = null
                for (cached in manager.b as ArrayList<AdResponse>) {
                    if (!adRequestParameters.isParametersMatched(cached.getAdRequestParameters())) {
                        continue
                    }
                    matchedCount++
                    if (cached.getStatus() == m0_2.Idle) {
                        if (cheapestIdle != null && !(cheapestIdle.getPrice() > cached.getPrice())) {
                            continue
                        }
                        cheapestIdle = cached
                        continue
                    }
                    if (cached.getStatus() == m0_2.Busy) {
                        busyCount++
                        if (candidate == null) {
                            candidate = cached
                        }
                    }
                }
                // Past the retain limit the oldest busy response goes back to idle
                if (adResponse.getStatus() == m0_2.Busy && candidate != null) {
                    val retainControl = l0_2.d.get(adRequestParameters.getAdsType().getName()) as AdCachePlacementControl?
                    val maxRetainCount = if (retainControl != null) retainControl.getMaxRetainCount() else 0
                    // The retain limit is maxRetainCount, or 2 when it is unset or not positive.
                    // For example, with limit 2, Busy matches priced 5 and 3 and an Idle match
                    // priced 4: busyCount is 2, so the entry priced 5 turns Idle. Because 4 <= 5,
                    // the Idle entry priced 4 becomes the eviction candidate.
                    if (busyCount >= (if (maxRetainCount <= 0) 2 else maxRetainCount)) {
                        candidate.setStatus(m0_2.Idle)
                        if (cheapestIdle != null && !(cheapestIdle.getPrice() > candidate.getPrice())) {
                            candidate = cheapestIdle
                        }
                    } else {
                        candidate = cheapestIdle
                    }
                } else {
                    candidate = cheapestIdle
                }
                val cacheControl = l0_2.d.get(adRequestParameters.getAdsType().getName()) as AdCachePlacementControl?
                var maxCacheSize = 0
                if (cacheControl != null) {
                    maxCacheSize = cacheControl.getMaxCacheSize()
                }
                // The cache limit is maxCacheSize, or 8 when it is unset or not positive.
                // matchedCount is taken before the new response is added. When candidate is null,
                // the response is added even if the limit is reached.
                if (matchedCount >= (if (maxCacheSize <= 0) 8 else maxCacheSize) && candidate != null) {
                    // A full cache only takes a response priced at least as high as the one it evicts
                    if (!(adResponse.getPrice() >= candidate.getPrice())) {
                        return@synchronized
                    }
                    candidate.notifyExpired(true)
                    manager.b.remove(candidate)
                }
                manager.b.add(adResponse)
            }
        }
        // An inactive loader does not deliver the response. It is released and the method returns
        // before the network manager, the request or loader.a() are touched.
        if (inactive) {
            adResponse.release()
            return
        }
        ((target as S7.d_2).e as NetworkAdUnitManager).notifyNetworkAuctionResult(adResponse.getWinnerNetworkAdUnit())
        val currentLoader = target as S7.d_2
        val request: j0_2? = currentLoader.c()
        // With no pending request, the response is set back to Idle so it is not counted as Busy
        // in the cache.
        if (request != null) {
            val requestCallback = request as io.bidmachine.g_2
            val adRequest: AdRequest = requestCallback.c
            adRequest.setAuctionUrl(requestCallback.a)
            adRequest.processApiRequestSuccess(adResponse)
        } else {
            adResponse.setStatus(m0_2.Idle)
        }
        currentLoader.a()
    }

    /**
     * The loading indicator is hidden before anything else. view.h runs only when view.j.h() is
     * true, and p is told about the WebView before the FullLoad check.
     */
    override fun e(controller: sa.n_2?, url: String?, webView: WebView?, z: Boolean) {
        val view = target as sa.C_2
        view.setLoadingVisible(false)
        if (view.j.h()) {
            view.h(view, z)
        }
        view.p?.p0(webView)
        // Only a FullLoad view reacts to the finished page, and not for the blank placeholder URL.
        // url must be non-null here or the !! throws.
        if (view.q == pa.a_2.FullLoad && url!! != "data:text/html,<html></html>") {
            view.n()
        }
    }

    /**
     * This menu callback never reports the item as handled.
     */
    override fun f(menu: n.l_2?, item: MenuItem?): Boolean {
        return false
    }

    /**
     * g and x do the same thing: each releases one count of the latch held in target.
     */
    fun g() {
        (target as CountDownLatch).countDown()
    }

    /**
     * Supplies the package name of the Context stored in target.c and turns a null name into a
     * NullPointerException with the given message.
     */
    override fun get(): Any {
        val packageName: String? = ((target as f5.c_2).c as Context).getPackageName()
        if (packageName == null) {
            throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        }
        return packageName
    }

    /**
     * Nothing happens while view.u is true. E only ever goes from false to true here, once
     * visibility is reported.
     */
    override fun h(controller: sa.n_2?, visible: Boolean) {
        val view = target as sa.C_2
        if (view.u) {
            return
        }
        if (visible && !view.E) {
            view.E = true
        }
        view.j(visible)
    }

    /**
     * An existing container k is reused only while it is attached to a parent. Otherwise a new
     * container is added under the root found from view.q(), falling back to view.context. When
     * that root is not a ViewGroup, the failure is logged and false is returned before the WebView
     * is touched.
     */
    override fun i(controller: sa.n_2?, webView: sa.J_2?, properties: sa.w_2?, z: Boolean): Boolean {
        val view = target as sa.C_2
        val expandedView: View? = view.k
        if (expandedView == null || expandedView.parent == null) {
            val context: Context? = view.q()
            val root: View? = sa.u_2.e(if (context == null) view.context else context, view)
            if (root !is ViewGroup) {
                sa.u_2.d("MraidView", sa.s_2(arrayOfNulls<Any>(0), 1, "Can't add expanded view because can't find required parent"))
                return false
            }
            val container = Ba.e_2(view.context)
            view.k = container
            container.setCloseClickListener(view)
            root.addView(view.k)
        }
        ua.x_2.f(webView)
        view.k.addView(webView)
        view.h(view.k, z)
        view.i(properties)
        return true
    }

    /**
     * Mirrors the failure side of d. The network auction result is cleared, the pending request is
     * failed with its own field b and the error, and loader.a() runs whether or not a request
     * exists.
     */
    override fun j(error: cd.a_2?) {
        val loader = target as S7.d_2
        (loader.e as NetworkAdUnitManager).notifyNetworkAuctionResult(null)
        (loader.e as NetworkAdUnitManager).notifyNetworkClearAuction()
        val request: j0_2? = loader.c()
        if (request != null) {
            val requestCallback = request as io.bidmachine.g_2
            requestCallback.c.processApiRequestLoadedFail(requestCallback.b, error)
        }
        loader.a()
    }

    /**
     * controller.p is set false and the state set to EXPANDED before the tracker's pending job m
     * is passed null and dropped. tracker.b(1) then runs, and o is notified last.
     */
    override fun k(controller: sa.n_2) {
        controller.p.set(false)
        controller.setViewState(sa.E_2.EXPANDED)
        val tracker = controller.z
        if (tracker != null) {
            val job: r0_2? = tracker.m
            job?.a(null)
            tracker.m = null
            tracker.b(1)
        }
        val view = target as sa.C_2
        view.o?.l(view)
    }

    /**
     * Like E, but without the click report through p, and it calls o.E; the point is never passed
     * on.
     */
    override fun l(controller: sa.n_2?, str: String?, point: Point?) {
        val view = target as sa.C_2
        if (view.o == null) {
            return
        }
        view.setLoadingVisible(true)
        view.o.E(view, str, view)
    }

    /**
     * m, o, r and u ignore their calls.
     */
    override fun m(controller: sa.n_2?) {
    }

    override fun n(buffer: ByteBuffer?, reply: md.e_2?) {
        vd.v_2.c(buffer)
    }

    override fun o(controller: sa.n_2?) {
    }

    override fun onAdClicked(ad: ViewAd?) {
        val adView = target as AdView
        if (adView.externalListener != null) {
            adView.externalListener.onAdClicked(adView)
        }
    }

    override fun onAdExpired(ad: ViewAd?) {
        val adView = target as AdView
        if (adView.externalListener != null) {
            adView.externalListener.onAdExpired(adView)
        }
    }

    override fun onAdImpression(ad: ViewAd?) {
        val adView = target as AdView
        if (adView.externalListener != null) {
            adView.externalListener.onAdImpression(adView)
        }
    }

    override fun onAdLoadFailed(ad: ViewAd?, error: cd.a_2?) {
        val adView = target as AdView
        if (adView.externalListener != null) {
            adView.externalListener.onAdLoadFailed(adView, error)
        }
    }

    /**
     * performShow runs after the external listener is told, and it runs even when no external
     * listener is set.
     */
    override fun onAdLoaded(ad: ViewAd?) {
        val adView = target as AdView
        if (adView.externalListener != null) {
            adView.externalListener.onAdLoaded(adView)
        }
        adView.performShow()
    }

    override fun onAdShowFailed(ad: ViewAd?, error: cd.a_2?) {
        val adView = target as AdView
        if (adView.externalListener != null) {
            adView.externalListener.onAdShowFailed(adView, error)
        }
    }

    /**
     * Kinds other than 0, 3 and 6 all fall into the else branch, which treats target as C0_2 and
     * result as an InitResponse.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            0 -> {
                androidx.datastore.preferences.protobuf.r0_2.j("Recorder", "Encodings end successfully.")
                val recorder = target as E_2
                recorder.i(recorder.Q)
            }
            3 -> {
                val buffer = result as a0.y_2
                val encoder = target as a0.x_2
                val timestamp = Td.h_2.r()
                // The buffer's flag f is checked again after the timestamp is set, so a buffer
                // flagged in between is still rejected before h is set and b() runs.
                if (buffer.f.get()) {
                    throw IllegalStateException("The buffer is submitted or canceled.")
                }
                df.b_2.f(timestamp >= 0L)
                buffer.g = timestamp
                if (buffer.f.get()) {
                    throw IllegalStateException("The buffer is submitted or canceled.")
                }
                buffer.h = true
                buffer.b()
                I.l_2.a(I.l_2.f(buffer.d), T0.d_2(this, 8), encoder.h)
            }
            6 -> {
                val text = result as String
                val owner = target as cc.c_2
                Dc.e_2.a(cc.b_2(owner, text, 0))
            }
            else -> {
                // Setting h to 0 makes the next failure in b start the delay again from D0_2.j.
                // Removing manager.d cancels any retry already posted.
                val response = result as InitResponse?
                val owner = target as C0_2
                D0_2.m
                val manager = owner.b
                manager.h = 0L
                ma.j.b.removeCallbacks(manager.d)
                val listener: L0_2? = manager.g
                if (listener != null) {
                    listener.onSuccess(response)
                }
                manager.c.eventFinish(TrackEventType.InitLoading, null, null, null)
                val storage: Ca.f_2 = manager.i
                // Any Throwable from creating bm/quality/startup under the files directory or from
                // a.a_2.j is passed to E4.f_2.f and not rethrown, so initialization success is
                // still reported.
                try {
                    val file = File(storage.a.getFilesDir(), "bm/quality/startup")
                    file.mkdirs()
                    a.a_2.j(file)
                } catch (e: Throwable) {
                    E4.f_2.f(e)
                }
            }
        }
    }

    /**
     * Every kind other than 0 treats target as a0.x_2 and reports the error to it with code 0.
     */
    override fun p(error: Throwable?) {
        when (kind) {
            0 -> {
                val recorder = target as E_2
                df.b_2.k("In-progress recording shouldn't be null", recorder.o != null)
                androidx.datastore.preferences.protobuf.r0_2.j(
                    "Recorder",
                    "Encodings end with error: $error"
                )
                // Passes 8 when recorder.A is null and 6 otherwise.
                recorder.i(if (recorder.A == null) 8 else 6)
            }
            else -> {
                (target as a0.x_2).b(0, "Unable to acquire InputBuffer.", error)
            }
        }
    }

    override fun q(error: Jc.f_2) {
        (target as cc.c_2).G(error)
    }

    override fun r(controller: sa.n_2?) {
    }

    override fun s(controller: sa.n_2?, payload: yc.T_2?) {
        val view = target as sa.C_2
        val listener: sa.D_2? = view.o
        if (listener == null) {
            return
        }
        listener.g(view, payload)
    }

    /**
     * p is notified through o0 before o.h receives the view.
     */
    override fun t(controller: sa.n_2?) {
        val view = target as sa.C_2
        view.p?.o0()
        view.o?.h(view)
    }

    override fun u(controller: sa.n_2?) {
    }

    /**
     * Like E: it returns early without o, reports the click through p and then calls o.e.
     */
    override fun v(controller: sa.n_2?, str: String?) {
        val view = target as sa.C_2
        if (view.o == null) {
            return
        }
        view.setLoadingVisible(true)
        view.p?.onAdClicked()
        view.o.e(view, str, view)
    }

    /**
     * w, z and a each report the error to p through r first. They differ only in which method of o
     * they call: i, s or z respectively.
     */
    override fun w(controller: sa.n_2?, error: pa.b_2?) {
        val view = target as sa.C_2
        view.p?.r(error)
        view.o?.i(view, error)
    }

    fun x() {
        (target as CountDownLatch).countDown()
    }

    /**
     * K1.b_2.c and K1.b_2.d are read together under the lock on K1.b_2.b, so the offset matches
     * the flag. When c is false the fixed fallback is used, and then source.A(true) runs.
     */
    fun y() {
        val source = target as s1.f_2
        val offset = synchronized(K1.b_2.b) {
            if (K1.b_2.c) K1.b_2.d else -9223372036854775807L
        }
        source.L = offset
        source.A(true)
    }

    override fun z(controller: sa.n_2?, error: pa.b_2?) {
        val view = target as sa.C_2
        view.p?.r(error)
        view.o?.s(view, error)
    }

    override fun a(controller: sa.n_2?, error: pa.b_2?) {
        val view = target as sa.C_2
        view.p?.r(error)
        view.o?.z(view, error)
    }
}
