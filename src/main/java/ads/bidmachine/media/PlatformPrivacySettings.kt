/*
 * Holds platform-level privacy signals (TCF v1/v2 strings with subject flags, CCPA and GPP data)
 * as nullable data-class values.
 */
package ads.bidmachine.media

import app.util.LazyFactory

public data class PlatformPrivacySettings(
  val tcfV1: String?,
  val tcfV1Subject: Boolean?,
  val tcfV2: String?,
  val tcfV2Subject: Boolean?,
  val ccpa: String?,
  val gppString: String?,
  val gppIds: ArrayList<*>?
) {
  /**
   * Declared in the body, so it is left out of the generated equals, hashCode, toString and copy.
   */
  public val lazyDescription: Lazy<String?> = LazyFactory.create(Action(this, 1))
}
