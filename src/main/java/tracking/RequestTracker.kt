/*
 * Keeps active and pending request sets and a key map that accepts a null key. refresh runs the
 * request's callback on the caller's thread.
 */
package tracking

import requests.TrackedRequest

class RequestTracker {
    val active = HashSet<TrackedRequest>()
    val pending = HashSet<TrackedRequest>()
    val requestsByKey = HashMap<Int?, TrackedRequest>()

    /** Tells the request its state changed. */
    fun refresh(request: TrackedRequest) = request.onHandleChanged.run()
}
