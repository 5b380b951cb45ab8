/*
 * Adds reporting on top of AdElement, sending shown, failed and expired forms to the controller's
 * reporter and passing load and expiry errors to recordError. Its finishLoad treats a form that is
 * not set up as a load failure.
 */
package ads2

import common.AdError
import forms.AdForm

class ReportingAdElement(val controller: AdController) : AdElement(controller) {

    override fun onAdFormShown(adForm: AdForm) {
        super.onAdFormShown(adForm)
        controller.reporter.report(adForm)
    }

    override fun onAdFormFailToLoad(adForm: AdForm, error: AdError) {
        super.onAdFormFailToLoad(adForm, error)
        controller.recordError(error)
        controller.reporter.report(adForm)
    }

    override fun onAdFormExpired(adForm: AdForm, adError: AdError?) {
        super.onAdFormExpired(adForm, adError)
        controller.recordError(adError)
        controller.reporter.report(adForm)
    }

    override fun finishLoad(adForm: AdForm) {
        if (!adForm.isSetUp()) {
            onAdFormFailToLoad(adForm, AdError("Failed to setup ad element (" + adForm + ")"))
            return
        }
        // Readiness waits until no form is pending and the environment is available, for example
        // until the last of three pending forms has loaded.
        if (!controller.pendingForms.isEmpty() || !controller.environment.isAvailable(true)) {
            return
        }
        controller.callbacks.onReadyToShow(controller)
    }
}
