/*
 * Receives a finished DetectionTask with its result handler, or null when no result was produced.
 */
package jalverex

import detectionmodel.ReferrerResultHandler

typealias TaskCompletionCallback = (DetectionTask, ReferrerResultHandler?) -> Unit
