/*
 * Runs one of fourteen small jobs chosen by the integer kind, casting the untyped target and
 * argument to whatever that branch expects, so a mismatched pair fails with a ClassCastException
 * at run time. Most branches forward the argument to a listener, callback, channel or service held
 * by the target. Kinds 5, 6 and 9 lock the target while they change its shared fields, and kind 9
 * also refreshes requests while still holding that lock. Kinds 0 to 12 each have a branch, and any
 * other value falls through to the typeface delivery.
 */
package app.tasks

import android.app.job.JobParameters
import android.graphics.Typeface
import android.os.Process
import android.os.StrictMode
import android.view.ViewGroup
import callbacks.ResultCallback
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import dispatch.CallbackDispatcher
import dispatch.CallbackEvent
import encoding.MessageEncoder
import events.EventDispatcher
import executors.SettableTask
import executors.ThreadSettings
import fonts.TypefaceHolder
import futures.CompletableResult
import java.util.concurrent.Callable
import listeners.ListenerConstants
import listeners.ListenerHost
import listeners.ListenerWrapper
import lists.ListHandler
import pigeon.PigeonRequest
import providers.LazyProvider
import providers.PendingValueHolder
import replies.ReplyListener
import requests.RequestHandle
import requests.TrackedRequest
import results.ResultWrapper
import sources.ValueListener
import sources.ValueSource
import tracking.RequestTracker
import transitions.Navigator
import transitions.ViewTransitionHolder

/** Runnable whose work is selected by [kind] and performed on [target] with [argument]. */
class TaskRunnable(val kind: Int, val target: Any?, val argument: Any?) : Runnable {

    override fun run() {
        // The value of kind picks the branch; for example, kind 10 runs the wrapped Runnable under
        // the target's thread priority and policy.
        when (kind) {
            0 -> {
                val callback = ResultCallback(2)
                val channel = target as ScriptChannel
                val api = channel.api
                val message = argument as String
                val registrar = api.registrar
                val codec = registrar.codec()
                // Sends the encoded channel and message as a postMessage call over the registrar's
                // messenger with its codec; the reply goes to a ReplyListener that wraps the
                // callback.
                PigeonRequest(
                    2,
                    "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage",
                    registrar.messenger,
                    codec,
                    null
                ).send(MessageEncoder.encode(channel, message), ReplyListener(callback, 22))
            }

            1 -> {
                val container = target as ViewGroup
                val holder = argument as ViewTransitionHolder
                container.endViewTransition(null)
                holder.info
                // This path always fails.
                throw NullPointerException()
            }

            2 -> {
                JobInfoSchedulerService.a
                (target as JobInfoSchedulerService).jobFinished(argument as JobParameters?, false)
            }

            3 -> {
                val navigator = target as Navigator
                val host = argument as ListenerHost?
                ListenerConstants.MODE
                val wrapper = ListenerWrapper(host, navigator)
                // The wrapper pairs the optional host with the navigator and is registered as one
                // of the navigator's observers.
                navigator.observers.add(wrapper)
            }

            4 -> (target as EventDispatcher).listener.onEvent(argument)

            5 -> {
                val provider = target as LazyProvider
                val source = argument as ValueSource?
                if (provider.delegate !== LazyProvider.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                val listener: ValueListener?
                synchronized(provider) {
                    listener = provider.handler
                    provider.handler = null
                    provider.delegate = source
                }
                // The handler is called after the lock is released, so its work does not hold the
                // provider's monitor.
                listener!!.handle(source)
            }

            6 -> deliverPending()

            7 -> ((target as Map.Entry<*, *>).key as CallbackDispatcher).deliver(argument as CallbackEvent?)

            8 -> {
                val request = target as TrackedRequest
                val handle = argument as RequestHandle
                // prepare runs before the handle is stored and onHandleChanged runs after, so the
                // change hook sees the new handle.
                handle.prepare.run()
                request.handle = handle
                request.onHandleChanged.run()
            }

            9 -> sendSuccess()

            10 -> {
                val settings = target as ThreadSettings
                // Priority and StrictMode policy apply to the current thread before the wrapped
                // Runnable runs; a null policy leaves the thread's existing policy in place.
                Process.setThreadPriority(settings.priority)
                val policy = settings.threadPolicy
                if (policy != null) StrictMode.setThreadPolicy(policy)
                (argument as Runnable).run()
            }

            11 -> {
                val operation = target as Callable<*>
                val result: CompletableResult = (argument as ResultWrapper).task as SettableTask
                // Any Exception from the callable fails the result instead of escaping run; Errors
                // are not caught.
                try {
                    result.complete(operation.call())
                } catch (e: Exception) {
                    result.fail(e)
                }
            }

            12 -> (target as ListHandler).callback.onItems(argument as ArrayList<*>?)

            else -> (target as TypefaceHolder).onTypeface(argument as Typeface?)
        }
    }

    private fun deliverPending() {
        val holder = target as PendingValueHolder
        val source = argument as ValueSource
        synchronized(holder) {
            // While values is null the source is queued in pending without being read; once values
            // exists, source.get() is called here and its value stored.
            if (holder.values == null) holder.pending.add(source)
            else holder.values.add(source.get())
        }
    }

    /**
     * Moves the request from pending to active under the tracker's lock, then refreshes it along
     * with each request that was already active.
     */
    private fun sendSuccess() {
        val tracker = target as RequestTracker
        val request = argument as TrackedRequest
        synchronized(tracker) {
            // The snapshot copies active before this request is added, so the loop below refreshes
            // only the earlier requests; with active {A} and request B, B is refreshed first, then
            // A.
            val snapshot = HashSet(tracker.active)
            tracker.pending.remove(request)
            tracker.active.add(request)
            val holder = request.handle?.holder
            // Drop the keyed entry unless the request's queue state is still active.
            if (holder == null || !holder.state.isActive()) {
                if (request.handle?.key() != null) {
                    tracker.requestsByKey.remove(request.handle?.key())
                }
            }
            // Refreshes run inside the tracker lock, after pending, active and requestsByKey have
            // been updated.
            tracker.refresh(request)
            for (other in snapshot) {
                tracker.refresh(other)
            }
        }
    }
}
