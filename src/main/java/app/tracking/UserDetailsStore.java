/*
 * Keeps one process-wide cache of the hashed user-details JSON, persisted in a PrefStore under the
 * user_details_payload key. applyFromConfig validates pre-hashed SHA-256 values from the config,
 * adds a pii_m flag, writes the JSON string and updates the cache. clearPayload removes both the
 * stored string and the cached one. getPayloadForRequest loads the stored string once through
 * loadPayload, then returns a fresh JSONObject unless the SDK reports opt-out. The payloadLoaded
 * flag marks the cache as current, and every access to it holds the instance lock.
 */
package app.tracking;

import android.app.Application;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import config.SdkConfig;
import bridge.ChannelNames;
import logging.Logger;
import userdata.UserDetails;

/**
 * Builds the normalized + SHA-256 hashed {@code user_details_payload} that is attached (as a
 * JSON object) to requests.
 *
 * <p>Raw values are never persisted. Only the hashed fields (and the {@code pii_m} flag)
 * are stored.
 */
public final class UserDetailsStore {

    public static final Logger logger = new Logger(UserDetailsStore.class.getSimpleName());

    /**
     * Every read, write and removal in this class uses this store together with the key below.
     */
    private static final String PREF_NAME = "singular-pref-session";
    private static final String KEY_USER_DETAILS_PAYLOAD = "user_details_payload";

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance.
     */
    public static volatile UserDetailsStore instance;

    /**
     * Set after a load, clear or successful apply, so getPayloadForRequest reads the store at most
     * once until loadPayload runs again.
     */
    public boolean payloadLoaded;
    /**
     * Cached JSON string, where null or empty means nothing is attached to requests.
     */
    public String payload;

    /**
     * The second null check inside the class lock stops two racing threads from each creating an
     * instance.
     */
    public static UserDetailsStore getInstance() {
        if (instance == null) {
            synchronized (UserDetailsStore.class) {
                if (instance == null) {
                    instance = new UserDetailsStore();
                }
            }
        }

        return instance;
    }

    /**
     * Stores rawValue under hashKey only if, after trimming, it is exactly 64 hex characters, and
     * stores it lowercased. For example, "  ABCD…" with 64 hex digits is stored as "abcd…". It
     * returns true only in that case, which decides pii_m. Any other value leaves the map
     * unchanged.
     */
    @SuppressWarnings("SameParameterValue")
    public static boolean putPreHashedValue(LinkedHashMap<String, String> values, String hashKey, String rawValue) {
        if (StringUtils.isEmpty(rawValue)) return false;
        // The '@' test runs first so that an email gets the more specific warning.
        if (rawValue.trim().contains("@")) {
            HexDigits.logger.warn("setUserDetails: pre-hashed value looks like a raw email (contains '@'). Pass raw email/phone and the SDK will hash them, or pass a SHA-256 hex string to the pre-hashed setters.");
        } else if (rawValue.trim().matches("[0-9a-fA-F]{64}")) {
            values.put(hashKey, rawValue.trim().toLowerCase(Locale.ROOT));
            return true;
        } else {
            HexDigits.logger.warn("setUserDetails: pre-hashed value is not a valid SHA-256 hex string.");
        }
        // Reached after either warning; an empty input returned earlier without logging.
        logger.debug("setUserDetails: rejected pre-hashed value for '" + hashKey + "'");
        return false;
    }

    /**
     * Normalizes, hashes and persists the user details from the given config.
     * No-op (logs at DEBUG) when cfg or {@code cfg.userDetails} is null.
     */
    public void applyFromConfig(SdkConfig cfg) {
        if (cfg == null) {
            logger.debug("applyFromSingularConfig: SingularConfig is null, nothing to apply");
            return;
        }

        final UserDetails cfgDetails = cfg.userDetails;

        if (cfgDetails == null) {
            logger.debug("applyFromSingularConfig: no user details set on SingularConfig, nothing to apply");
            return;
        }

        // Ordered map from output key to hash, which becomes the body of the JSON blob.
        final LinkedHashMap<String, String> values = new LinkedHashMap<>();
        // Normalize the plain values; no email or phone number is provided here
        final LinkedHashMap<String, String> normalizedValues = new LinkedHashMap<>();
        HexDigits.logger.debug("normalize: no email provided, skipping email variants");
        HexDigits.logger.debug("normalize: no phone provided, skipping phone variants");

        // A boxed Boolean that |= unboxes, so it stays false unless some putPreHashedValue call
        // returns true.
        Boolean nonDefaultPiiUsage = false;

        // Hash the normalized values
        for (Map.Entry<String, String> e : normalizedValues.entrySet()) {
            // A null hash, from empty input or a digest failure, leaves that key out instead of
            // storing null.
            String hash = sha256Hex(e.getValue());
            if (hash != null) values.put(e.getKey(), hash);
        }

        // hard check + set for pre-hashed values
        nonDefaultPiiUsage |= putPreHashedValue(values, "em_s256_std", (String) cfgDetails.hashedValues.get("em_s256_std"));
        nonDefaultPiiUsage |= putPreHashedValue(values, "em_s256_nd", (String) cfgDetails.hashedValues.get("em_s256_nd"));
        nonDefaultPiiUsage |= putPreHashedValue(values, "ph_s256_e1", (String) cfgDetails.hashedValues.get("ph_s256_e1"));
        nonDefaultPiiUsage |= putPreHashedValue(values, "ph_s256_d", (String) cfgDetails.hashedValues.get("ph_s256_d"));

        // pii_m flag: 1 when any pre-hashed value was accepted, else 2
        final Integer piiMode = nonDefaultPiiUsage ? 1 : 2;

        // Locking on this matches the synchronized methods, so a reader never sees payload and
        // payloadLoaded half updated.
        synchronized (this) {
            try {
                final SdkCore sdkCore = SdkCore.instance;
                final Application application = sdkCore == null ? null : sdkCore.application;
                final PrefStore prefStore = application == null ? null : PrefStore.of(application, PREF_NAME);
                // Without an application context nothing is written and the cache is left as it
                // was.
                if (prefStore == null) {
                    logger.warn("user details not stored; SDK context unavailable.");
                    return;
                }

                // If no values remain, clear any previously-stored payload so it isn't resent.
                if (values.isEmpty()) {
                    // clearPayload locks the same object, and Java monitors are reentrant, so this
                    // nested call does not block.
                    clearPayload();
                    logger.debug("No valid user details to store; cleared existing user details payload.");
                    return;
                }
                final JSONObject blob = new JSONObject();
                for (Map.Entry<String, String> e : values.entrySet())
                    blob.put(e.getKey(), e.getValue());

                // ChannelNames.piiMode maps the 1 or 2 to the value stored under pii_m, alongside
                // the hash entries.
                blob.put("pii_m", ChannelNames.piiMode(piiMode));

                final String data = blob.toString();
                // The cache changes only after put returns, so a failing write leaves payload and
                // payloadLoaded untouched.
                prefStore.put(KEY_USER_DETAILS_PAYLOAD, data);
                payload = data;
                payloadLoaded = true;
            } catch (Throwable t) {
                // Any failure, including a JSON error, is logged here and never rethrown to the
                // caller.
                logger.error("Failed to persist user details payload", t);
            }
        }
    }

    /**
     * Removes the stored payload and clears the in-memory cache.
     */
    public synchronized void clearPayload() {
        try {
            final SdkCore sdkCore = SdkCore.instance;
            final Application application = sdkCore == null ? null : sdkCore.application;
            final PrefStore prefStore = application == null ? null : PrefStore.of(application, PREF_NAME);
            // Memory is cleared even when the store cannot be reached, and payloadLoaded stays
            // true so the removed value is not reloaded.
            if (prefStore != null) {
                prefStore.remove(KEY_USER_DETAILS_PAYLOAD);

            }
            payload = null;
            payloadLoaded = true;
        } catch (Throwable t) {

            logger.error("clearUserDetailsPayload failed", t);
        }
    }

    /**
     * Returns the stored payload as a JSON object for embedding into requests, or {@code null}
     * when no non-empty payload has been stored. Suppressed when the user has opted out.
     */
    public synchronized JSONObject getPayloadForRequest() {
        try {
            final SdkCore sdkCore = SdkCore.instance;
            // Boolean.TRUE.equals makes a missing SdkCore count as not opted out.
            if (Boolean.TRUE.equals(sdkCore == null ? null : sdkCore.isOptedOut())) return null;

            if (!payloadLoaded) {
                loadPayload();
            }
            // A new JSONObject is parsed on each call, so a caller can modify it without affecting
            // the cached string.
            return StringUtils.isEmpty(payload) ? null : new JSONObject(payload);
        } catch (Throwable t) {
            logger.error("Failed to read user details payload for request", t);
            return null;
        }
    }

    /**
     * Returns the SHA-256 of the UTF-8 bytes as 64 lowercase hex characters. It returns null for
     * empty input, and also when hashing fails, which is logged and reported as e180.
     */
    private static String sha256Hex(String value) {

        if (StringUtils.isEmpty(value)) {
            HexDigits.logger.debug("sha256Hex: empty or null value, nothing to hash");
            return null;
        }
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            final byte[] bytes = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            // Hexadecimal encoding of the digest
            final char[] chars = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; ++i) {
                // The & 0xFF maps the signed byte to 0–255. Without it, a byte of -1 would shift
                // to a huge int and index past the table.
                final int x = bytes[i] & 0xFF;
                // High nibble first: byte 0x3A gives x=58, and 58>>>4=3 gives '3' while 58&15=10
                // gives 'a', so the output is "3a".
                chars[i * 2] = HexDigits.hexChars[x >>> 4];
                chars[i * 2 + 1] = HexDigits.hexChars[x & 0x0F];
            }
            return new String(chars);
        } catch (Throwable t) {
            HexDigits.logger.error("sha256Hex: failed to hash user details value", t);
            SdkCore.reportError("e180");
            return null;
        }
    }

    /**
     * Sets payloadLoaded before reading, so an absent, empty or unparsable value is not read again
     * on every request.
     */
    public synchronized void loadPayload() {
        payload = null;
        payloadLoaded = true;
        final SdkCore sdkCore = SdkCore.instance;
        final Application application = sdkCore == null ? null : sdkCore.application;
        final PrefStore prefStore = application == null ? null : PrefStore.of(application, PREF_NAME);
        if (prefStore == null) return;
        final String stored = prefStore.getString(KEY_USER_DETAILS_PAYLOAD, null);
        if (StringUtils.isEmpty(stored)) return;

        try {
            final JSONObject json = new JSONObject(stored);
            Iterator<String> keys = json.keys();
            // A blob whose only key is pii_m carries no user data and is not cached, so payload
            // stays null although the blob stays stored.
            boolean hasNonFlagValue = false;
            while (keys.hasNext()) {
                if (!"pii_m".equals(keys.next())) {
                    hasNonFlagValue = true;
                    break;
                }
            }
            if (!hasNonFlagValue) return;
            payload = stored;
        } catch (Throwable t) {
            logger.error("user details payload could not be parsed; clearing stale blob.", t);
            // Unparsable JSON is deleted from the store so later loads skip it, and payload stays
            // null.
            prefStore.remove(KEY_USER_DETAILS_PAYLOAD);
        }
    }
}
