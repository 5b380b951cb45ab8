/*
 * Fills a MaskedSignals builder from TargetingParams data, one group of fields per kind: kind 0
 * sets the user and external ids, kind 1 sets year of birth, gender and keywords, and any other
 * kind sets city, zip and location. Each value that is present passes through a g_2 call, then the
 * encryptor, then n_2.w before its setter. A null value skips its setter and leaves that builder
 * field untouched.
 */
package ads.bidmachine.media

import com.facebook.appevents.g_2
import com.facebook.appevents.n_2
import io.bidmachine.TargetingParams
import io.bidmachine.protobuf.sdk.MaskedSignals
import kotlin.jvm.internal.Lambda

class MaskedSignalsUpdater(private val data: TargetingParams.Data, private val builder: MaskedSignals.Builder,
                           private val encryptor: ValueEncryptor, private val kind: Int) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke(): Unit =
        when (kind) {
            0 -> {
                data.userId
                    ?.let { builder.setUserId(n_2.w(encryptor.encrypt(g_2.t(it)))) }

                // External ids become a list of maps with id and value keys, encoded together as
                // one value; a null list skips the setter, but an empty list is still encoded and
                // set.
                data.externalUserIdList?.map { externalUserId ->
                    mapOf("id" to externalUserId.sourceId, "value" to externalUserId.value)
                }
                    ?.let { builder.setExternalUserIds(n_2.w(encryptor.encrypt(g_2.u(it)))) }
                Unit
            }
            1 -> {
                val yearOfBirth = data.birthdayYear
                yearOfBirth
                    ?.let { builder.setYob(n_2.w(encryptor.encrypt(g_2.r(it.toInt())))) }
                data.gender
                    ?.let { builder.setGender(n_2.w(encryptor.encrypt(g_2.t(it.code)))) }
                // A null or empty keyword list is skipped; otherwise keywords are joined with
                // commas, so [news, sport] becomes "news,sport".
                data.keywords
                    ?.takeIf(Collection<*>::isNotEmpty)
                    ?.joinToString(",")
                    ?.let { builder.setKeywords(n_2.w(encryptor.encrypt(g_2.t(it)))) }
                Unit
            }
            else -> {
                val city = data.city
                city
                    ?.let { builder.setUserCity(n_2.w(encryptor.encrypt(g_2.t(it)))) }
                data.zip
                    ?.let { builder.setUserZip(n_2.w(encryptor.encrypt(g_2.t(it)))) }
                val deviceLocation = data.deviceLocation
                // Latitude and longitude are narrowed to Float before encoding, and they are set
                // together only when a location exists.
                if (deviceLocation != null) {
                    builder.setUserLat(n_2.w(encryptor.encrypt(g_2.q(deviceLocation.latitude.toFloat()))))
                    builder.setUserLon(n_2.w(encryptor.encrypt(g_2.q(deviceLocation.longitude.toFloat()))))
                }
                Unit
            }
        }
}
