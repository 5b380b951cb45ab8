/*
 * Declares only the two constants, with no state or behaviour of their own.
 */
package ads.bidmachine.media

/**
 * Whether a group of privacy-sensitive data passes or is suppressed.
 */
enum class PrivacyMode {
    PASS,
    SUPPRESS,
}
