package tracking

/**
 * The state of one tracking session.
 */
class TrackingState
