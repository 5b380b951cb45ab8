/*
 * Holds stateless static helpers of three kinds: lookups that turn an int code into a fixed name,
 * string builders that append values to a StringBuilder and return its full text, and
 * pass-throughs that send a built message to a logger, reporter or result holder. None of them
 * keeps any state between calls.
 */
package ads;

import common.EventTypeMapping;
import common.ResultHolder;
import errors.UnreachableException;
import logging.DebugLogger;
import logging.EventLogger;
import bridge.ChannelNames;
import reporting.EventReporter;
import install.referrer.Session;

import java.util.Iterator;
import java.util.List;

public abstract class StringHelpers {
    /**
     * Maps the code to an enum ordinal through ChannelNames, then through the switch mapping
     * table; entries 1 and 2 have names, and any other entry throws UnreachableException.
     */
    public static final String getEventName(int eventType) {
        switch (EventTypeMapping.$EnumSwitchMapping$0[ChannelNames.ordinalOf(eventType)]) {
            case 1:
                return "integrity_detect";
            case 2:
                return "app_event_pred";
            default:
                throw new UnreachableException(false);
        }
    }
    
    /**
     * Uses the same lookup as getEventName but returns the constant-style name for each entry.
     */
    public static final String getEventConstant(int eventType) {
        switch (EventTypeMapping.$EnumSwitchMapping$0[ChannelNames.ordinalOf(eventType)]) {
            case 1:
                return "MTML_INTEGRITY_DETECT";
            case 2:
                return "MTML_APP_EVENT_PRED";
            default:
                throw new UnreachableException(false);
        }
    }
    
    /**
     * Only 1, 2 and 3 are accepted, and any other value throws NullPointerException; for example,
     * 1 gives "expand", 2 gives "collapse" and 3 gives "visual_diff".
     */
    public static String getActionName(int action) {
        if (action != 1 && action != 2 && action != 3) {
            throw new NullPointerException();
        }
        return action != 1 ? (action != 2 ? "visual_diff" : "collapse") : "expand";
    }
    
    /**
     * Consumes one element from the iterator and returns the exception rather than throwing it;
     * getClass throws NullPointerException if that element is null.
     */
    public static ClassCastException createClassCastException(Iterator<?> iterator) {
        Object item = iterator.next();
        item.getClass();
        return new ClassCastException();
    }
    
    /**
     * Returns the builder's whole contents, including any text it held before this call, not just
     * the two appended values.
     */
    public static String appendIntAndString(int number, String str, StringBuilder builder) {
        builder.append(number);
        builder.append(str);
        return builder.toString();
    }
    
    public static String appendExceptionMessage(Exception exception, StringBuilder builder) {
        builder.append(exception.getMessage());
        return builder.toString();
    }
    
    /**
     * For example, an Integer with str "x" gives "java.lang.Integer" followed by "x".
     */
    public static String concatClassName(Number number, String str) {
        return number.getClass().getName().concat(str);
    }
    
    /**
     * The len parameter is appended as a plain number, just like num.
     */
    public static String buildMixedString(String prefix, int num, String middle, int len, String suffix) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(num);
        builder.append(middle);
        builder.append(len);
        builder.append(suffix);
        return builder.toString();
    }
    
    public static String concatTwo(String a, String b) {
        return a + b;
    }
    
    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }
    
    /**
     * The throwable is appended through its toString, which includes its class name and its
     * message.
     */
    public static String buildThrowableString(String prefix, Throwable throwable, String middle, String suffix) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(throwable);
        builder.append(middle);
        builder.append(suffix);
        return builder.toString();
    }
    
    /**
     * The builder keeps the appended text, so later calls on the same builder add to it.
     */
    public static String appendObjectAndString(StringBuilder builder, Object obj, String str) {
        builder.append(obj);
        builder.append(str);
        return builder.toString();
    }
    
    public static String appendTwoStrings(StringBuilder builder, String str1, String str2) {
        builder.append(str1);
        builder.append(str2);
        return builder.toString();
    }
    
    public static String appendListAndString(StringBuilder builder, List<?> list, String str) {
        builder.append(list);
        builder.append(str);
        return builder.toString();
    }
    
    public static String appendBoolAndChar(StringBuilder builder, boolean flag, char ch) {
        builder.append(flag);
        builder.append(ch);
        return builder.toString();
    }
    
    /**
     * A null message is appended as the text "null".
     */
    public static String appendThrowableMessage(Throwable throwable, StringBuilder builder) {
        builder.append(throwable.getMessage());
        return builder.toString();
    }
    
    /**
     * Logs the five codes one at a time, in argument order.
     */
    public static void logCodes(int code1, int code2, int code3, int code4, int code5) {
        DebugLogger.log(code1);
        DebugLogger.log(code2);
        DebugLogger.log(code3);
        DebugLogger.log(code4);
        DebugLogger.log(code5);
    }
    
    /**
     * The message is the prefix with the code appended, and tag is passed first to EventLogger.
     */
    public static void logFormatted(int code, String prefix, String tag) {
        EventLogger.log(tag, new StringBuilder(prefix).append(code).toString());
    }
    
    /**
     * Closes the session's connection before ending the session.
     */
    public static void finishAndClose(Session session) {
        session.getConnection().close();
        session.endSession();
    }
    
    /**
     * Packs the three strings into an ApiException and submits it to ResultHolder instead of
     * throwing it.
     */
    public static void postEvent(String event, String data, String target) {
        ResultHolder.submit(new ApiException(event, data, target));
    }
    
    public static void reportConcatenated(String prefix, String suffix, String tag) {
        EventReporter.report(tag, new StringBuilder(prefix).append(suffix).toString());
    }
    
    public static void logConcatenated(String prefix, String suffix, String tag) {
        EventLogger.log(tag, new StringBuilder(prefix).append(suffix).toString());
    }
    
    /**
     * 1, 2 and 3 map to names; any other value returns the literal string "null" rather than a
     * null reference.
     */
    public static String getAdTypeName(int adType) {
        return adType != 1 ? (adType != 2 ? (adType != 3 ? "null" : "NONE") : "ADM_HINT") : "BID_ATTR_13";
    }
    
    /**
     * Values outside 1 to 17, including 0 and negatives, return the string "null".
     */
    public static String getBarcodeFormatName(int format) {
        switch(format) {
            case 1:
                return "AZTEC";
            case 2:
                return "CODABAR";
            case 3:
                return "CODE_39";
            case 4:
                return "CODE_93";
            case 5:
                return "CODE_128";
            case 6:
                return "DATA_MATRIX";
            case 7:
                return "EAN_8";
            case 8:
                return "EAN_13";
            case 9:
                return "ITF";
            case 10:
                return "MAXICODE";
            case 11:
                return "PDF_417";
            case 12:
                return "QR_CODE";
            case 13:
                return "RSS_14";
            case 14:
                return "RSS_EXPANDED";
            case 15:
                return "UPC_A";
            case 16:
                return "UPC_E";
            case 17:
                return "UPC_EAN_EXTENSION";
            default:
                return "null";
        }
    }
}
