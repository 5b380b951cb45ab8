/*
 * Writes a thrown exception as a crash file of key=value lines under the app's files directory,
 * and parses such files back into maps. saveCrashToFile records the session start time, the crash
 * time, the exception's own message and its direct cause's message, one key per line. parseCrash
 * reverses this for CrashTracker.reportPendingCrashes. The key names and defaults here match the
 * literal keys and fallbacks that trackCrash reads.
 */
@file:JvmName("CrashTrackerKt")

package io.bidmachine

import android.content.Context
import utils.Log2
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

private const val CRASH_DIR_NAME = "bidmachine/crashes"

private const val CRASH_DEFAULT_MESSAGE = "Exception"
private const val CRASH_DEFAULT_EXTENDED_MESSAGE = "Unknown"

private const val CRASH_FILE_PARAMETER_DELIMITER = '='

private const val CRASH_FILE_KEY_START_MS = "startMs"
private const val CRASH_FILE_KEY_FINISH_MS = "finishMs"
private const val CRASH_FILE_KEY_MESSAGE = "message"
private const val CRASH_FILE_KEY_EXTENDED_MESSAGE = "extendedMessage"

/**
 * Returns the class name, followed by ": " and the message when one is present, e.g.
 * "java.lang.IllegalStateException: boom". A null receiver, or any failure while building the
 * string, gives null.
 */
private fun Throwable?.toErrorMessage(): String? = this?.let { throwable ->
    try {
        StringBuilder().also {
            it.append(throwable::class.java.name)
            if (!throwable.message.isNullOrEmpty()) {
                it.append(": ").append(throwable.message)
            }
        }.toString()
    } catch (t: Throwable) {
        null
    }
}

internal fun crashDir(context: Context): File {
    return File(context.filesDir, CRASH_DIR_NAME)
}

internal fun crashFiles(context: Context): Array<File> {
    return crashDir(context).listFiles() ?: emptyArray()
}

// Each line of a crash file holds one key=value pair.
internal fun parseCrash(text: String): Map<String, String> {
    // Only the first '=' splits a line, so "message=a=b" maps message to "a=b". Lines without '='
    // are dropped, and a repeated key keeps its last value.
    return text
        .lineSequence()
        .mapNotNull { line ->
            line.split(CRASH_FILE_PARAMETER_DELIMITER, limit = 2)
                .takeIf { it.size == 2 }
                ?.let { it[0] to it[1] }
        }
        .toMap()
}

@Throws(IOException::class)
internal fun Throwable.saveCrashToFile(applicationContext: Context) {
    val crashDir = crashDir(applicationContext).apply {
        // When Log2.exists reports false and the directory cannot be created, the crash is dropped
        // without writing any file.
        if (!Log2.exists(this) && !this.mkdirs()) {
            return
        }
    }

    val startSessionMillis = SessionManager.get().sessionStartTime
    val crashTimeMillis = System.currentTimeMillis()

    // Blank messages fall back to the defaults, so all four keys are always written. Line breaks
    // become spaces, as parseCrash reads one key per line.
    val message = toErrorMessage()?.lines()?.joinToString(" ")?.takeIf { it.isNotBlank() } ?: CRASH_DEFAULT_MESSAGE
    val extendedMessage =
        cause?.toErrorMessage()?.lines()?.joinToString(" ")?.takeIf { it.isNotBlank() } ?: CRASH_DEFAULT_EXTENDED_MESSAGE

    val trackMessage =
        "$CRASH_FILE_KEY_START_MS$CRASH_FILE_PARAMETER_DELIMITER$startSessionMillis\n" +
            "$CRASH_FILE_KEY_FINISH_MS$CRASH_FILE_PARAMETER_DELIMITER$crashTimeMillis\n" +
            "$CRASH_FILE_KEY_MESSAGE$CRASH_FILE_PARAMETER_DELIMITER$message\n" +
            "$CRASH_FILE_KEY_EXTENDED_MESSAGE$CRASH_FILE_PARAMETER_DELIMITER$extendedMessage\n"

    // FileOutputStream opens without append, so an existing file with the same crash-time name is
    // overwritten.
    val crashFile = File(crashDir, "crash_${crashTimeMillis}.txt")
    FileOutputStream(crashFile).use { fos ->
        fos.write(trackMessage.toByteArray(Charsets.UTF_8))
    }
}
