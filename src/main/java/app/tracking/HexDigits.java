/*
 * Shared logger plus the lowercase hex alphabet, indexed by nibble value 0–15.
 */
package app.tracking;

import logging.Logger;

public abstract class HexDigits {

    public static final Logger logger = new Logger(HexDigits.class.getSimpleName());
    public static final char[] hexChars = "0123456789abcdef".toCharArray();
}
