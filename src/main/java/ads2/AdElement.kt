/*
 * Tracks ad form load, show, expiry and failure events for the controller by keeping its
 * pendingForms and activeForms sets up to date. A successful load leaves pendingForms and passes
 * to the subclass's finishLoad. Failures and expiries go through releaseAdForm, which signals the
 * controller once no active forms remain.
 */
package ads2

import com.google.android.gms.internal.play_billing.s0_2
import common.AdError
import forms.AdForm
import java.util.concurrent.atomic.AtomicBoolean

abstract class AdElement(val adManager: AdController) {
    // Ensures the load callback is handled only once.
    val loaded = AtomicBoolean(false)

    open fun onAdFormShown(adForm: AdForm) {
        s0_2.a(adManager.logTag, "AdElement (" + adForm + ") - onAdFormShown", false)
    }

    /**
     * Failure is reported only when the form allows retrying and the environment is online, but
     * the form is released in every case.
     */
    open fun onAdFormFailToLoad(adForm: AdForm, error: AdError) {
        s0_2.a(adManager.logTag, "AdElement (" + adForm + ") - onAdFormFailToLoad - " + error, true)
        adManager.pendingForms.remove(adForm)
        if (adForm.retryEnabled.get() && adManager.environment.isOnline()) {
            adManager.callbacks.notifyFailed(adManager, error)
        }
        releaseAdForm(adForm)
    }

    fun onAdFormLoaded(adForm: AdForm) {
        // compareAndSet lets only the first load through, so later loads on this element return
        // here, even for other forms.
        if (!loaded.compareAndSet(false, true)) {
            return
        }
        s0_2.a(adManager.logTag, "AdElement (" + adForm + ") - onAdFormLoaded", false)
        adManager.pendingForms.remove(adForm)
        finishLoad(adForm)
    }

    fun onAdFormFailToShow(adForm: AdForm, adError: AdError?) {
        s0_2.a(adManager.logTag, "AdElement (" + adForm + ") - onAdFormFailToShow - " + adError, true)
    }

    open fun onAdFormExpired(adForm: AdForm, adError: AdError?) {
        s0_2.a(adManager.logTag, "AdElement (" + adForm + ") - onAdFormExpired - " + adError, true)
        releaseAdForm(adForm)
    }

    fun releaseAdForm(adForm: AdForm) {
        adManager.activeForms.remove(adForm)
        // With two active forms, the first release returns here and the second calls
        // notifyFinished, if online.
        if (!adManager.activeForms.isEmpty() || !adManager.environment.isOnline()) {
            return
        }
        adManager.callbacks.notifyFinished(adManager)
    }

    abstract fun finishLoad(adForm: AdForm)
}
