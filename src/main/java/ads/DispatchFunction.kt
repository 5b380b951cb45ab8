/*
 * Turns one integer, fixed at construction, into a choice among many unrelated one-argument
 * actions that share the single invoke entry point. Kinds 0 and 3 to 6 log failed call results
 * under a call-site label. Kinds 7 and 8 look up a serializer for a class, and kind 9 declares the
 * elements of a JSON value descriptor. Kind 10 renders a map entry as a JSON member, kinds 11 to
 * 13 log billing handler errors, and the remaining kinds pass the argument to static helpers. No
 * state is kept between calls besides kind.
 */
package ads

import android.content.Context
import android.util.Log
import billing.HandlerResult
import callbacks.CallbackInput
import com.chartboost.sdk.impl.al
import com.chartboost.sdk.impl.b9_2
import com.chartboost.sdk.impl.ba_2
import com.chartboost.sdk.impl.da_2
import com.chartboost.sdk.impl.dl
import com.chartboost.sdk.impl.j2
import com.chartboost.sdk.impl.kd_2
import com.chartboost.sdk.impl.le
import com.chartboost.sdk.impl.m1_2
import com.chartboost.sdk.impl.nd_2
import com.chartboost.sdk.impl.ne_2
import com.chartboost.sdk.impl.ok
import com.chartboost.sdk.impl.r1_2
import com.chartboost.sdk.impl.s7_2
import com.chartboost.sdk.impl.sg
import core.ContextHolder
import descriptors.DescriptorBuilder
import extensions.SerializerExtensions
import functions.Invokable
import json.DeferredDescriptor
import json.JsonSettings
import json.JsonValue
import kotlinx.serialization.internal.I0_2
import kotlinx.serialization.internal.x0
import reflection.KClassRef
import serializers.PolymorphicSerializer
import serializers.Serializer
import text.JsonStrings

// Each kind selects one of several callbacks sharing this class.
class DispatchFunction(@JvmField val kind: Int) : Invokable {

    constructor(logger: ProxyErrorLogger, kind: Int) : this(kind)

    /**
     * Casts input to the type the current kind expects, so an argument of the wrong type throws
     * before any work is done. The result is null, Unit or the computed value, depending on the
     * branch.
     */
    override fun invoke(input: Any?): Any? {
        return when (kind) {
            0 -> {
                val result = input as CallResult
                if (result.isFailure) {
                    // When isFailure is true, error is assumed to be set; if it is not, the !!
                    // throws instead of logging.
                    ProxyErrorLogger.logError("Analyzer.analyze", result.error!!)
                }
                null
            }

            1 -> {
                val holder = input as ContextHolder
                SharedState.value
                Unit
            }

            2 -> {
                val holder = input as ContextHolder
                SharedState.value
                Unit
            }

            3 -> {
                val result = input as CallResult
                if (result.isFailure) {
                    ProxyErrorLogger.logError(
                        "DeviceOrientationManager.onDeviceOrientationChanged",
                        result.error!!
                    )
                }
                null
            }

            4 -> {
                val result = input as CallResult
                if (result.isFailure) {
                    ProxyErrorLogger.logError("Observer.onChanged", result.error!!)
                }
                null
            }

            5 -> {
                val result = input as CallResult
                if (result.isFailure) {
                    ProxyErrorLogger.logError("SystemServicesManager.onCameraError", result.error!!)
                }
                null
            }

            6 -> {
                val result = input as CallResult
                if (result.isFailure) {
                    ProxyErrorLogger.logError("VideoRecordEventListener.onEvent", result.error!!)
                }
                null
            }

            7 -> {
                val kClass = input as KClassRef
                // Lookup order is the compiled serializer, then the built-in one, then a
                // PolymorphicSerializer if the class is an interface. For example, an interface
                // with neither of the first two gets a PolymorphicSerializer, while a plain class
                // with neither gets null.
                var serializer: Serializer? = x0.compiledSerializerImpl(kClass)
                if (serializer == null) {
                    serializer = I0_2.builtinSerializerOrNull(kClass)
                }
                if (serializer == null) {
                    if (x0.isInterface(kClass)) PolymorphicSerializer(kClass) else null
                } else {
                    serializer
                }
            }

            8 -> {
                val kClass = input as KClassRef
                var serializer: Serializer? = x0.compiledSerializerImpl(kClass)
                if (serializer == null) {
                    serializer = I0_2.builtinSerializerOrNull(kClass)
                }
                if (serializer == null) {
                    // The lookup matches kind 7 so that both kinds resolve the same class to the
                    // same base serializer.
                    serializer = if (x0.isInterface(kClass)) PolymorphicSerializer(kClass) else null
                }
                // A serializer that was found is wrapped to accept null values, and a failed
                // lookup still yields null rather than a wrapper.
                if (serializer != null) SerializerExtensions.nullable(serializer) else null
            }

            9 -> {
                val builder = input as DescriptorBuilder
                // Registers five named elements in a fixed order, each backed by a
                // DescriptorProvider of kinds 6 to 10, one provider per element name.
                DescriptorBuilder.element(builder, "JsonPrimitive", DeferredDescriptor(DescriptorProvider(6)))
                DescriptorBuilder.element(builder, "JsonNull", DeferredDescriptor(DescriptorProvider(7)))
                DescriptorBuilder.element(builder, "JsonLiteral", DeferredDescriptor(DescriptorProvider(8)))
                DescriptorBuilder.element(builder, "JsonObject", DeferredDescriptor(DescriptorProvider(9)))
                DescriptorBuilder.element(builder, "JsonArray", DeferredDescriptor(DescriptorProvider(10)))
                Unit
            }

            10 -> {
                val entry = input as Map.Entry<*, *>
                val key = entry.key as String
                val value = entry.value as JsonValue
                // Builds the member text with no spaces, writing the key through appendQuoted,
                // then a colon, then the value's string form. For example, key a with a value that
                // prints as 1 gives the quoted a followed by :1.
                StringBuilder().apply {
                    JsonStrings.appendQuoted(this, key)
                    this.append(':')
                    this.append(value)
                }.toString()
            }

            11 -> {
                // Kinds 11 to 13 differ only in the log message, log only when an error is
                // present, and always return Unit.
                val error = (input as HandlerResult).error
                if (error != null) {
                    Log.e("IN_APP_PURCHASE", "userSelectedalternativeBilling handler error: $error")
                }
                Unit
            }

            12 -> {
                val error = (input as HandlerResult).error
                if (error != null) {
                    Log.e("IN_APP_PURCHASE", "onBillingServiceDisconnected handler error: $error")
                }
                Unit
            }

            13 -> {
                val error = (input as HandlerResult).error
                if (error != null) {
                    Log.e("IN_APP_PURCHASE", "onPurchaseUpdated handler error: $error")
                }
                Unit
            }

            // From kind 14 onward, the helper's return value is passed back unchanged.
            14 -> al.c(input as Context)

            15 -> b9_2.b(input as Context)

            16 -> ba_2.a(input as da_2)

            17 -> ba_2.c(input as da_2)

            18 -> ba_2.b(input as da_2)

            19 -> dl.b(input as Context)

            20 -> kd_2.a(input as Context)

            21 -> le.a(input as JsonSettings)

            22 -> nd_2.a(input as j2)

            23 -> nd_2.b(input as j2)

            24 -> ne_2.a(input as CallbackInput)

            25 -> ok.e(input as Context)

            26 -> r1_2.a(input as m1_2)

            27 -> s7_2.a(input as StackTraceElement)

            28 -> s7_2.b(input as StackTraceElement)

            else -> sg.d(input as Context)
        }
    }
}
