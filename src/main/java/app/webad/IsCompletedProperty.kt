package app.webad

import kotlinx.coroutines.Deferred

/**
 * Property reference to [Deferred.isCompleted].
 */
internal val COMPLETED_PROPERTY = Deferred<*>::isCompleted
