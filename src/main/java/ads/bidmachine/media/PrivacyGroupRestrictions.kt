/*
 * Holds one PrivacyMode per data group, each defaulting to SUPPRESS, and routes callers to a pass,
 * suppress or fallback callback according to the mode of one group. Only sensitiveId,
 * deviceFingerprint and preciseLocation are read by these methods.
 */
package ads.bidmachine.media

data class PrivacyGroupRestrictions(val sensitiveId: PrivacyMode = PrivacyMode.SUPPRESS, val network: PrivacyMode = PrivacyMode.SUPPRESS, val preciseLocation: PrivacyMode = PrivacyMode.SUPPRESS, val deviceFingerprint: PrivacyMode = PrivacyMode.SUPPRESS, val demographics: PrivacyMode = PrivacyMode.SUPPRESS) {

    /**
     * Wraps the three Runnables as RunnableAction values and routes them by sensitiveId.
     */
    fun dispatchRunnables(
        passRunnable: Runnable,
        suppressRunnable: Runnable,
        emptyRunnable: Runnable,
    ) {
        dispatchSensitive(
            RunnableAction(passRunnable, 0),
            RunnableAction(suppressRunnable, 1),
            RunnableAction(emptyRunnable, 2)
        )
    }

    /**
     * Any mode other than PASS or SUPPRESS runs the empty callback.
     */
    fun dispatchSensitive(pass: Function0<Unit>, suppress: Function0<Unit>, empty: Function0<Unit>) {
        when (sensitiveId) {
            PrivacyMode.PASS -> pass.invoke()
            PrivacyMode.SUPPRESS -> suppress.invoke()
            else -> empty.invoke()
        }
    }

    /**
     * A mode other than PASS or SUPPRESS runs no callback.
     */
    fun dispatchDeviceFingerprint(pass: Function0<Unit>, suppress: Function0<Unit>) {
        when (deviceFingerprint) {
            PrivacyMode.PASS -> pass.invoke()
            PrivacyMode.SUPPRESS -> suppress.invoke()
            else -> {}
        }
    }

    fun dispatchPreciseLocation(pass: Function0<Unit>, suppress: Function0<Unit>) {
        when (preciseLocation) {
            PrivacyMode.PASS -> pass.invoke()
            PrivacyMode.SUPPRESS -> suppress.invoke()
            else -> {}
        }
    }

    companion object {
        /**
         * Two-callback form that reads the same field; a mode other than PASS or SUPPRESS runs
         * nothing.
         */
        fun PrivacyGroupRestrictions.dispatchSensitive(pass: Function0<Unit>, suppress: Function0<Unit>) {
            when (sensitiveId) {
                PrivacyMode.PASS -> pass.invoke()
                PrivacyMode.SUPPRESS -> suppress.invoke()
                else -> {}
            }
        }
    }
}
