/*
 * Binds the Crashlytics host methods to a messenger. It opens one channel per method, ten in all,
 * each using the shared codec and a CrashlyticsMessageHandler. Each channel name is a fixed pigeon
 * prefix joined to instanceArg by ChannelNames.concat. A non-null api installs a handler on every
 * channel, and a null api clears every handler. Calling setUp again with a different api therefore
 * replaces the handlers on all ten channels. The number given to each handler must match a branch
 * of CrashlyticsMessageHandler.handle, because that number alone decides which method a message
 * runs.
 */
package crashlytics

import util.LazyFactory
import plugin.CrashlyticsApi
import ads.CodecFactory
import bridge.ChannelNames
import channels.BasicMessageChannelRequest
import messaging.BinaryMessenger
import messaging.MessageCodec

object CrashlyticsHostApi {
    /**
     * The codec is built once, on first read of messageCodec, and the same instance is shared by
     * every channel set up below.
     */
    private val codecHolder = LazyFactory.create(CodecFactory(4))

    /**
     * Unchecked cast: whatever CodecFactory produces is treated as a codec of Any?.
     */
    val messageCodec: MessageCodec<Any?>
        get() = codecHolder.value as MessageCodec<Any?>

    fun setUp(binaryMessenger: BinaryMessenger, api: CrashlyticsApi?) {
        val messageChannelSuffix = ""
        val instanceArg = if (messageChannelSuffix.isNotEmpty()) ".".plus("") else ""

        // Index 1 reaches the handler branch that runs TaskRunnable(18) and answers through a
        // Boolean ReplyCallback.
        BasicMessageChannelRequest(
            binaryMessenger,
            ChannelNames.concat("dev.flutter.pigeon.firebase_crashlytics_platform_interface.FirebaseCrashlyticsHostApi.checkForUnsentReports", instanceArg),
            messageCodec,
            null,
            24
        ).also { channel ->
            if (api != null) channel.setMessageHandler(CrashlyticsMessageHandler(api, 1)) else channel.setMessageHandler(null)
        }

        // Index 2 is the branch that posts a delayed runnable on the calling looper and never
        // touches reply.
        BasicMessageChannelRequest(
            binaryMessenger,
            ChannelNames.concat("dev.flutter.pigeon.firebase_crashlytics_platform_interface.FirebaseCrashlyticsHostApi.crash", instanceArg),
            messageCodec,
            null,
            24
        ).also { channel ->
            if (api != null) channel.setMessageHandler(CrashlyticsMessageHandler(api, 2)) else channel.setMessageHandler(null)
        }

        BasicMessageChannelRequest(
            binaryMessenger,
            ChannelNames.concat("dev.flutter.pigeon.firebase_crashlytics_platform_interface.FirebaseCrashlyticsHostApi.deleteUnsentReports", instanceArg),
            messageCodec,
            null,
            24
        ).also { channel ->
            if (api != null) channel.setMessageHandler(CrashlyticsMessageHandler(api, 3)) else channel.setMessageHandler(null)
        }

        BasicMessageChannelRequest(
            binaryMessenger,
            ChannelNames.concat("dev.flutter.pigeon.firebase_crashlytics_platform_interface.FirebaseCrashlyticsHostApi.didCrashOnPreviousExecution", instanceArg),
            messageCodec,
            null,
            24
        ).also { channel ->
            if (api != null) channel.setMessageHandler(CrashlyticsMessageHandler(api, 4)) else channel.setMessageHandler(null)
        }

        // Index 5 expects a RecordErrorRequest as the first list element.
        BasicMessageChannelRequest(
            binaryMessenger,
            ChannelNames.concat("dev.flutter.pigeon.firebase_crashlytics_platform_interface.FirebaseCrashlyticsHostApi.recordError", instanceArg),
            messageCodec,
            null,
            24
        ).also { channel ->
            if (api != null) channel.setMessageHandler(CrashlyticsMessageHandler(api, 5)) else channel.setMessageHandler(null)
        }

        BasicMessageChannelRequest(
            binaryMessenger,
            ChannelNames.concat("dev.flutter.pigeon.firebase_crashlytics_platform_interface.FirebaseCrashlyticsHostApi.log", instanceArg),
            messageCodec,
            null,
            24
        ).also { channel ->
            if (api != null) channel.setMessageHandler(CrashlyticsMessageHandler(api, 6)) else channel.setMessageHandler(null)
        }

        BasicMessageChannelRequest(
            binaryMessenger,
            ChannelNames.concat("dev.flutter.pigeon.firebase_crashlytics_platform_interface.FirebaseCrashlyticsHostApi.sendUnsentReports", instanceArg),
            messageCodec,
            null,
            24
        ).also { channel ->
            if (api != null) channel.setMessageHandler(CrashlyticsMessageHandler(api, 7)) else channel.setMessageHandler(null)
        }

        BasicMessageChannelRequest(
            binaryMessenger,
            ChannelNames.concat("dev.flutter.pigeon.firebase_crashlytics_platform_interface.FirebaseCrashlyticsHostApi.setCrashlyticsCollectionEnabled", instanceArg),
            messageCodec,
            null,
            24
        ).also { channel ->
            if (api != null) channel.setMessageHandler(CrashlyticsMessageHandler(api, 8)) else channel.setMessageHandler(null)
        }

        // Index 9 has no branch of its own and lands in the handler's else case.
        BasicMessageChannelRequest(
            binaryMessenger,
            ChannelNames.concat("dev.flutter.pigeon.firebase_crashlytics_platform_interface.FirebaseCrashlyticsHostApi.setUserIdentifier", instanceArg),
            messageCodec,
            null,
            24
        ).also { channel ->
            if (api != null) channel.setMessageHandler(CrashlyticsMessageHandler(api, 9)) else channel.setMessageHandler(null)
        }
        // setCustomKey is registered last but uses index 0, the first branch in handle, so index
        // order does not follow registration order.
        BasicMessageChannelRequest(
            binaryMessenger,
            ChannelNames.concat("dev.flutter.pigeon.firebase_crashlytics_platform_interface.FirebaseCrashlyticsHostApi.setCustomKey", instanceArg),
            messageCodec,
            null,
            24
        ).also { channel ->
            if (api != null) channel.setMessageHandler(CrashlyticsMessageHandler(api, 0)) else channel.setMessageHandler(null)
        }
    }
}
