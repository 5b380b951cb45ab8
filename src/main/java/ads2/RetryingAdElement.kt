/*
 * Adds retrying on top of AdElement: after the base handling releases a form that failed or
 * expired, the form is retried with controller.fallback. Because finishLoad routes a form that is
 * not set up into onAdFormFailToLoad, that form is retried too.
 */
package ads2

import common.AdError
import forms.AdForm

class RetryingAdElement(val controller: AdController) : AdElement(controller) {

    override fun onAdFormFailToLoad(adForm: AdForm, error: AdError) {
        super.onAdFormFailToLoad(adForm, error)
        controller.retryForm(adForm, controller.fallback)
    }

    override fun onAdFormExpired(adForm: AdForm, adError: AdError?) {
        super.onAdFormExpired(adForm, adError)
        controller.retryForm(adForm, controller.fallback)
    }

    override fun finishLoad(adForm: AdForm) {
        if (!adForm.isSetUp()) {
            onAdFormFailToLoad(adForm, AdError("Failed to setup ad element (" + adForm + ")"))
            return
        }
        if (!controller.pendingForms.isEmpty() || !controller.environment.isAvailable(true)) {
            return
        }
        controller.callbacks.onReadyToShow(controller)
    }
}
