/*
 * Turns an engaged-click report into a protobuf Value built from a Struct holding the action,
 * creative profile, profile source label, interaction duration and the optional diff and ambient
 * scores.
 */
@file:JvmName("EngagedClickTrackingObjectImplKt")

package io.bidmachine

import com.explorestack.protobuf.Struct
import com.explorestack.protobuf.Value
import engagement.EngagedClickReport

private const val KEY_ENGAGED_CLICK_CONTEXT = "engaged_click_context"

private const val KEY_ACTION = "action"
private const val KEY_CREATIVE_PROFILE = "creative_profile"
private const val KEY_PROFILE_SOURCE = "profile_source"
private const val KEY_INTERACTION_DURATION_MS = "interaction_duration_ms"
private const val KEY_DIFF_SCORE = "diff_score"
private const val KEY_AMBIENT_DIFF = "ambient_diff"

internal fun EngagedClickReport.toContextValue(): Value? = try {
    Struct.newBuilder().let {
        it.putStringValue(KEY_ACTION, action.getActionName())
        it.putStringValue(KEY_CREATIVE_PROFILE, creativeProfile.value)
        it.putStringValue(
            KEY_PROFILE_SOURCE,
            when (profileSource) {
                // Each profile source maps to a fixed label. The when is exhaustive, so a new
                // ProfileSource entry needs a label here.
                ProfileSource.OPENRTB -> "bid_attr_13"
                ProfileSource.ADM_HINT -> "adm_hint"
                ProfileSource.NO_PROFILE -> "none"
            }
        )
        it.putNumberValue(KEY_INTERACTION_DURATION_MS, interactionDuration)
        // Null scores are left out of the struct rather than written as null.
        diffScore?.let { value -> it.putNumberValue(KEY_DIFF_SCORE, value) }
        ambientDiff?.let { value -> it.putNumberValue(KEY_AMBIENT_DIFF, value) }
        it
    }.toProtoValue()
} catch (t: Throwable) {
    null
}
