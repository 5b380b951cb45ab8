package payload

/**
 * The data a transition starts with.
 */
class TransitionPayload
