/*
 * Copies TargetingParams data into an adcom User builder without encryption, one group per kind:
 * kind 0 sets the user id and external ids, and any other kind sets year of birth, gender and
 * keywords. Null values and empty lists leave the matching builder fields unset.
 */
package ads.bidmachine.media

import com.explorestack.protobuf.adcom.Context
import io.bidmachine.TargetingParams
import kotlin.jvm.internal.Lambda

class UserDataUpdater(private val data: TargetingParams.Data, private val builder: Context.User.Builder, private val kind: Int) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke(): Unit =
        when (kind) {
            0 -> {
                val userId = data.userId
                if (userId != null) {
                    builder.setId(userId)
                }
                // External ids become one Data entry with id external_user_ids and one Segment per
                // id. A pair whose source id or value is null, empty or throws when read is
                // dropped, but the entry is still added even if no segment remains.
                data.externalUserIdList
                    ?.takeIf(Collection<*>::isNotEmpty)
                    ?.fold(Context.Data.newBuilder().setId("external_user_ids")) { dataBuilder, it ->
                        // A failing getter is treated as a missing value
                        val sourceId = runCatching { it.sourceId }.getOrNull()
                        val value = runCatching { it.value }.getOrNull()
                        if (!sourceId.isNullOrEmpty() && !value.isNullOrEmpty()) {
                            dataBuilder.addSegment(
                                Context.Data.Segment.newBuilder()
                                    .setId(sourceId)
                                    .setValue(value)
                            )
                        }
                        dataBuilder
                    }
                    ?.let(Context.Data.Builder::build)
                    ?.let(builder::addData)
                Unit
            }

            else -> {
                val yearOfBirth = data.birthdayYear
                if (yearOfBirth != null) {
                    // Year of birth is narrowed to Int before it is set.
                    builder.setYob(yearOfBirth.toInt())
                }
                data.gender
                    ?.let { builder.setGender(it.code) }
                // Keywords are joined with commas, so [news, sport] becomes "news,sport".
                val keywords = data.keywords
                    ?.takeIf(Collection<*>::isNotEmpty)
                    ?.joinToString(",")
                keywords
                    ?.let { builder.setKeywords(it) }
                Unit
            }
        }
}
