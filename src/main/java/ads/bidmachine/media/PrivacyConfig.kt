/*
 * Groups one settings id with its restriction mode, publisher and platform privacy settings,
 * vendors, regulatory info, data restrictions and encryptor. It defines value equality over all
 * eight fields.
 */
package ads.bidmachine.media

import bridge.ChannelNames
import app.format.MessageFormatter
import io.bidmachine.DataRestrictionsImpl

public class PrivacyConfig(
  @JvmField
  public val settingsId: String,
  @JvmField
  public val privacyRestrictionMode: Int,
  @JvmField
  public val publisherPrivacySettings: PublisherPrivacySettings,
  @JvmField
  public val platformPrivacySettings: PlatformPrivacySettings,
  @JvmField
  public val vendors: List<*>,
  @JvmField
  public val regulatoryInfo: PrivacyGroupRestrictions,
  @JvmField
  public val dataRestrictions: DataRestrictionsImpl,
  @JvmField
  public val encryptor: ValueEncryptor
) {
  init {
    // Runs at construction, so the mode is checked before any instance can be used.
    MessageFormatter.checkParameter(privacyRestrictionMode, "privacyRestrictionMode")
  }

  /**
   * Two configs are equal only when all eight fields match; `vendors` is compared element by
   * element under the List contract.
   */
  override operator fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PrivacyConfig) return false
    return settingsId == other.settingsId
        && privacyRestrictionMode == other.privacyRestrictionMode
        && publisherPrivacySettings == other.publisherPrivacySettings
        && platformPrivacySettings == other.platformPrivacySettings
        && vendors == other.vendors
        && regulatoryInfo == other.regulatoryInfo
        && dataRestrictions == other.dataRestrictions
        && encryptor == other.encryptor
  }

  /**
   * Combines the same eight fields as equals, so configs that are equal produce equal hashes; the
   * mode is hashed through `ChannelNames.hash`.
   */
  override fun hashCode(): Int {
    var result = settingsId.hashCode()
    result = 31 * result + ChannelNames.hash(privacyRestrictionMode)
    result = 31 * result + publisherPrivacySettings.hashCode()
    result = 31 * result + platformPrivacySettings.hashCode()
    result = 31 * result + vendors.hashCode()
    result = 31 * result + regulatoryInfo.hashCode()
    result = 31 * result + dataRestrictions.hashCode()
    result = 31 * result + encryptor.hashCode()
    return result
  }
}
