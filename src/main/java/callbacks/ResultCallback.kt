/*
 * Logs each call id with its Result, success or failure, under the tag ResultCallback.
 */
package callbacks

import android.util.Log

/** Logs each call's result at Log priority [priority]. */
class ResultCallback(private val priority: Int) {
    fun onResult(id: Int, result: Result<Any?>) {
        Log.println(priority, "ResultCallback", "$id: $result")
    }
}
