/*
 * Runs one detection algorithm on a bitmap and reports the outcome to the completion callback.
 * With a result it passes a ReferrerResultHandler holding the result, the algorithm name and the
 * elapsed wall-clock milliseconds. If execute returns null or throws, it passes null.
 */
package jalverex

import algorithms.DetectionAlgorithm
import android.graphics.Bitmap
import detectionmodel.ReferrerResultHandler
import tasks.AbstractTask

class DetectionTask(
    val algorithm: DetectionAlgorithm,
    val image: Bitmap,
    val callback: TaskCompletionCallback,
) : AbstractTask(1) {

    override fun run() {
        val start = System.currentTimeMillis()
        // A failing algorithm is reported the same way as one without a result
        val result = try {
            algorithm.execute(image)
        } catch (e: Throwable) {
            null
        }
        if (result != null) {
            val duration = System.currentTimeMillis() - start
            callback.invoke(this, ReferrerResultHandler(result, algorithm.name, duration))
        } else {
            callback.invoke(this, null)
        }
    }

}
