/*
 * Loads ad markup in two stages chosen by source. Any value other than SOURCE_MAIN_THREAD calls
 * owner.prepare and reads config.isMainThreadRequired. It then either reposts itself with
 * SOURCE_MAIN_THREAD through MainThreadExecutor, or stores the markup on the owner and hands the
 * owner to owner.loader. The main-thread stage loads the markup straight into adView. Each failure
 * is passed to s0_2.c and reported through owner.onError rather than rethrown.
 */
package app.mraid

import ads.AdError
import ads.Base64Decoder
import com.google.android.gms.internal.play_billing.s0_2
import concurrency.MainThreadExecutor

/** Loads ad markup into the controller's MraidAdView, on the main thread when the config requires it. */
class MraidLoader(
    val owner: MraidController,
    val adMarkup: String,
    val source: Int,
) : Runnable {
    override fun run() {
        when (source) {
            SOURCE_MAIN_THREAD -> {
                try {
                    val adView = owner.adView
                    // A missing view is reported as an AdError instead of failing on a null
                    // reference.
                    if (adView == null) {
                        owner.onError(AdError("MraidAdView is null"))
                    } else {
                        adView.loadMarkup(adMarkup)
                    }
                } catch (th: Throwable) {
                    s0_2.c(th)
                    owner.onError(Base64Decoder.toAdError(th))
                }
            }
            else -> {
                val mainThreadRequired: Boolean = try {
                    owner.prepare()
                    owner.config.isMainThreadRequired
                } catch (th: Throwable) {
                    s0_2.c(th)
                    owner.onError(Base64Decoder.toAdError(th))
                    // Returning here keeps a failed preparation from reaching the load step, so
                    // onError is called once for it.
                    return
                }

                try {
                    if (mainThreadRequired) {
                        // Load the markup directly once on the main thread.
                        MainThreadExecutor.post(MraidLoader(owner, adMarkup, SOURCE_MAIN_THREAD))
                    } else {
                        // pendingAdMarkup is set before load is called.
                        owner.pendingAdMarkup = adMarkup
                        owner.loader.load(owner)
                    }
                } catch (th: Throwable) {
                    s0_2.c(th)
                    owner.onError(Base64Decoder.toAdError(th))
                }
            }
        }
    }

    /**
     * Only source 0 selects the direct load. For example, source 1 runs preparation first.
     */
    companion object {
        private const val SOURCE_MAIN_THREAD = 0
    }
}
