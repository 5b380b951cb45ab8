/*
 * Immutable data holder for install-referrer and install-time values; every field is nullable, so
 * unknown values stay null.
 */
package ads.bidmachine.media

public data class InstallInfo(
  val installReferrerUrl: String?,
  val installVersion: String?,
  val installReferrerClickSec: Long?,
  val installBeginSec: Long?,
  val installReferrerClickServerSec: Long?,
  val installBeginServerSec: Long?,
  val isGooglePlayInstant: Boolean?
)
