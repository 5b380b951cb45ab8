package ads.bidmachine.media

import android.content.Context

/**
 * Tracking options for the given context.
 */
class TrackingOptions(val context: Context)
