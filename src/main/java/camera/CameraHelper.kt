/*
 * Converts Android camera and media objects into the app's own types, and wraps a few platform
 * calls that take loosely typed parameters. createProfiles copies each audio and video entry of an
 * EncoderProfiles into plain info objects, then passes them to EncoderProfileInfo.create together
 * with the default duration and recommended file format. The back-callback helpers accept Any and
 * cast it, so an argument of the wrong type raises ClassCastException at the cast.
 * getDynamicRangeProfile reads the recommended ten-bit profile id and resolves it through
 * DynamicRangeProfileMap.
 */
package camera

import ranges.DynamicRangeProfile
import profiles.AudioProfileInfo
import profiles.EncoderProfileInfo
import profiles.VideoProfileInfo
import android.app.Activity
import android.hardware.camera2.CameraCharacteristics
import android.media.EncoderProfiles
import android.net.Uri
import android.os.Bundle
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import camerainfo.CameraCharacteristicsWrapper
import mapping.DynamicRangeProfileMap

object CameraHelper {
    fun createProfiles(profiles: EncoderProfiles): EncoderProfileInfo {
        val durationSeconds = profiles.defaultDurationSeconds
        val fileFormat = profiles.recommendedFileFormat

        val audioList = mutableListOf<AudioProfileInfo>()
        // Entries keep the order getAudioProfiles returns them in, and no profiles gives an empty
        // list. Note that AudioProfileInfo takes mediaType before codec, while VideoProfileInfo
        // takes codec first.
        for (profile in profiles.getAudioProfiles()) {
            audioList.add(
                AudioProfileInfo(
                    profile.mediaType,
                    profile.codec,
                    profile.bitrate,
                    profile.sampleRate,
                    profile.channels,
                    profile.profile
                )
            )
        }

        val videoList = mutableListOf<VideoProfileInfo>()
        for (profile in profiles.getVideoProfiles()) {
            // These three per-profile values go last in the VideoProfileInfo argument list.
            val bitDepth = profile.bitDepth
            val chromaSub = profile.chromaSubsampling
            val hdrFmt = profile.hdrFormat

            videoList.add(
                VideoProfileInfo(
                    profile.codec,
                    profile.mediaType,
                    profile.bitrate,
                    profile.frameRate,
                    profile.width,
                    profile.height,
                    profile.profile,
                    bitDepth,
                    chromaSub,
                    hdrFmt
                )
            )
        }

        return EncoderProfileInfo.create(audioList, videoList, durationSeconds, fileFormat)
    }

    fun getParcelableUri(bundle: Bundle, key: String): Any? {
        // The typed getParcelable gives null when the key is missing or its value is not a Uri.
        return bundle.getParcelable(key, Uri::class.java)
    }

    fun getBackDispatcher(activity: Activity): OnBackInvokedDispatcher {
        return activity.getOnBackInvokedDispatcher()
    }

    /**
     * Priority 0 is OnBackInvokedDispatcher.PRIORITY_DEFAULT.
     */
    fun registerBackCallback(dispatcher: Any, callback: Any) {
        (dispatcher as OnBackInvokedDispatcher).registerOnBackInvokedCallback(
            0,
            callback as OnBackInvokedCallback
        )
    }

    /**
     * Pass the same callback instance that was registered, or nothing is removed.
     */
    fun unregisterBackCallback(dispatcher: Any, callback: Any) {
        (dispatcher as OnBackInvokedDispatcher).unregisterOnBackInvokedCallback(
            callback as OnBackInvokedCallback
        )
    }

    fun getDynamicRangeProfile(characteristics: CameraCharacteristicsWrapper): DynamicRangeProfile? {
        // Devices without a recommendation leave this key unset, so profileId is null and the
        // method returns null. An id missing from byProfileId also gives null.
        val profileId = characteristics.get(CameraCharacteristics.REQUEST_RECOMMENDED_TEN_BIT_DYNAMIC_RANGE_PROFILE) as Long?
        return profileId?.let {
            DynamicRangeProfileMap.byProfileId[it]
        }
    }
}
