/*
 * Runs one of several actions chosen by `opcode`, with three arguments cast as that branch
 * expects. Branches 0, 4 and the default pass device values through the given ValueEncryptor
 * before putting them into a MaskedSignals builder. Branches 1 and 2 return certificate chains,
 * filtered through the pinning object's chain cleaner. Branch 5 fills a plain device builder
 * without the encryptor. Wrong argument types throw ClassCastException.
 */
package ads.bidmachine.media

import android.location.Location
import android.view.ViewGroup
import app.ads.ui.ContextProvider2
import app.net.CertificatePinning
import app.net.ServerAddress
import app.net.TlsHandshake
import com.explorestack.protobuf.StringValue
import com.explorestack.protobuf.adcom.Context
import com.facebook.appevents.g_2
import com.facebook.appevents.n_2
import io.bidmachine.DeviceInfo
import io.bidmachine.UserAgentManager
import io.bidmachine.protobuf.sdk.MaskedSignals
import io.bidmachine.u0_2
import java.security.cert.X509Certificate
import kotlin.jvm.internal.Lambda

class SignalsMaskLambda(
  @JvmField val opcode: Int,
  @JvmField val firstArg: Any?,
  @JvmField val secondArg: Any?,
  @JvmField val thirdArg: Any?
) : Lambda<Any?>(0), () -> Any? {

  override fun invoke(): Any? {
    return when (opcode) {
      0 -> {
        // A null location leaves the builder untouched. Otherwise latitude, longitude, accuracy
        // and fix time are each encrypted and set separately.
        val location = (firstArg as ContextProvider2).invoke() as Location?
        if (location != null) {
          val latitude = g_2.q(location.latitude.toFloat())
          val encryptor = thirdArg as ValueEncryptor
          val value: StringValue = n_2.w(encryptor.encrypt(latitude))
          val builder = secondArg as MaskedSignals.Builder
          builder.setDeviceLat(value)
          builder.setDeviceLon(n_2.w(encryptor.encrypt(g_2.q(location.longitude.toFloat()))))
          builder.setAccuracy(n_2.w(encryptor.encrypt(g_2.r(location.accuracy.toInt()))))
          builder.setLastfix(n_2.w(encryptor.encrypt(g_2.s(location.time))))
        }
        Unit
      }

      1 -> {
        val cleaner = (firstArg as CertificatePinning).chainCleaner
        val certificates = secondArg as List<*>
        // With no cleaner, the raw list is used unchanged. Any element that is not an
        // X509Certificate then throws during the mapping.
        val chain = (if (cleaner != null) cleaner.clean(certificates, thirdArg as String) else certificates) as Iterable<*>
        chain.map { certificate -> certificate as X509Certificate }
      }

      2 -> {
        val cleaner = (firstArg as CertificatePinning).chainCleaner
        // Unlike branch 1, a missing cleaner throws NullPointerException here. The host of the
        // server URL is passed in as the chain's hostname.
        cleaner!!.clean((secondArg as TlsHandshake).peerCertificates(), (thirdArg as ServerAddress).url.host)
      }

      3 -> {
        (firstArg as androidx.fragment.app.n_2).f.e(secondArg as ViewGroup, thirdArg)
        Unit
      }

      4 -> {
        val ifv = (firstArg as u0_2).n.b as String?
        if (ifv != null) {
          val builder = secondArg as MaskedSignals.Builder
          val encryptor = thirdArg as ValueEncryptor
          // Blank or null values are skipped, so no empty encrypted value is ever set.
          if (!ifv.isBlank()) {
            builder.setIfv(n_2.w(encryptor.encrypt(g_2.t(ifv))))
          }
        }
        Unit
      }

      5 -> {
        val info = secondArg as DeviceInfo
        val screenDensity = info.screenDensity
        val builder = firstArg as Context.Device.Builder
        // Pixel ratio, PPI and model are always set. Hardware version is set only when non-null,
        // and the user agent only when non-null and non-blank.
        builder.setPxratio(screenDensity)
        builder.setPpi(info.screenDpi)
        builder.setModel(info.model)
        val hwv = info.hwv
        if (hwv != null) {
          builder.setHwv(hwv)
        }
        val userAgent = UserAgentManager.getUserAgent(thirdArg as android.content.Context)
        if (userAgent != null) {
          if (!userAgent.isBlank()) {
            builder.setUa(userAgent)
          }
        }
        Unit
      }

      else -> {
        val info = firstArg as DeviceInfo
        val phoneMCCMNC = info.phoneMCCMNC
        val encryptor = thirdArg as ValueEncryptor
        val builder = secondArg as MaskedSignals.Builder
        // MCC/MNC and carrier are each encrypted and set independently, only when non-null and
        // non-blank.
        if (phoneMCCMNC != null) {
          if (!phoneMCCMNC.isBlank()) {
            builder.setMccmnc(n_2.w(encryptor.encrypt(g_2.t(phoneMCCMNC))))
          }
        }
        val phoneCarrier = info.phoneCarrier
        if (phoneCarrier != null) {
          if (!phoneCarrier.isBlank()) {
            builder.setCarrier(n_2.w(encryptor.encrypt(g_2.t(phoneCarrier))))
          }
        }
        Unit
      }
    }
  }
}
