/*
 * Publisher-supplied privacy choices: GDPR string and flags, COPPA, CCPA, GPP and a
 * non-personalized flag; every field is nullable.
 */
package ads.bidmachine.media

public data class PublisherPrivacySettings(
  val gdprConsentString: String?,
  val subjectToGdpr: Boolean?,
  val consentGranted: Boolean?,
  val coppa: Boolean?,
  val ccpa: String?,
  val gppString: String?,
  val gppIds: List<*>?,
  val nonPersonalized: Boolean?
)
