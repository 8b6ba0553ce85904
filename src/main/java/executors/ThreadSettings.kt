/*
 * Immutable pair of a thread priority and an optional StrictMode thread policy.
 */
package executors

import android.os.StrictMode

class ThreadSettings(val priority: Int, val threadPolicy: StrictMode.ThreadPolicy?)
