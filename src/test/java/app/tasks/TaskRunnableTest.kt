/*
 * Kotlin Robolectric tests that run a TaskRunnable on the calling thread and check its effect.
 * Each TaskRunnable is built from a kind, a target and an argument. The tests cover a channel
 * post, job and callback delivery, lazy values, request activation, thread settings and captured
 * results. Callbacks append to got, which is compared in order.
 */
package app.tasks

import android.graphics.*
import android.os.*
import android.widget.*
import codec.*
import com.google.android.datatransport.runtime.scheduling.jobscheduling.*
import dispatch.*
import engine.*
import events.*
import executors.*
import fonts.*
import java.util.concurrent.*
import lists.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.shadows.*
import pigeon.*
import providers.*
import requests.*
import results.*
import sources.*
import tracking.*
import transitions.*

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private val got = ArrayList<Any?>()

    private fun run(kind: Int, target: Any?, argument: Any?) = TaskRunnable(kind, target, argument).run()

    @Test
    fun posts() {
        val engine = ChannelRouter()
        val registrar = ApiRegistrar(PigeonMessenger(engine))
        val channel = ScriptChannel(ChannelApi(registrar))
        engine.setHandler("dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage") {
            // Replies with whether the decoded arguments equal the channel and "hi", so the logged
            // Success(true) shows that both were sent.
            registrar.codec().run { encode(listOf(decode(it) == listOf(channel, "hi"))) }
        }
        run(0, channel, "hi")
        assertEquals("22: Success(true)", ShadowLog.getLogs().last().msg)
    }

    @Test
    fun delivers() {
        val service = JobInfoSchedulerService()
        val navigator = Navigator()
        val event = CallbackEvent()
        lateinit var request: TrackedRequest
        request = TrackedRequest(null) { got += request.handle != null }
        run(2, service, null)
        run(3, navigator, null)
        run(4, EventDispatcher { got += it }, "e")
        run(7, mapOf(CallbackDispatcher { got += it } to 0).entries.first(), event)
        // The two identical checks log false and then true: one callback runs before request gets
        // its handle, and one runs after.
        run(8, request, RequestHandle({ got += request.handle != null }, null, null))
        run(12, ListHandler { got += it }, arrayListOf(1))
        run(-1, TypefaceHolder { got += it }, Typeface.DEFAULT)
        assertEquals(listOf("e", event, false, true, listOf(1), Typeface.DEFAULT), got)
        assertTrue(Shadows.shadowOf(service).run { isJobFinished && !isRescheduleNeeded } && navigator.observers.size == 1)
        val container = FrameLayout(RuntimeEnvironment.getApplication())
        // A null inside the transition holder is expected to surface as NullPointerException.
        assertThrows(NullPointerException::class.java) { run(1, container, ViewTransitionHolder(null)) }
    }

    @Test
    fun provides() {
        val provider = LazyProvider { got += it }
        val source = ValueSource { 1 }
        run(5, provider, source)
        // Kind 5 installs the source, hands it to the handler once, and then clears the handler.
        assertTrue(provider.delegate === source && got == listOf(source) && provider.handler == null)
        // A second install is rejected, and a provider without a handler throws
        // NullPointerException.
        assertThrows(IllegalStateException::class.java) { run(5, provider, source) }
        assertThrows(NullPointerException::class.java) { run(5, LazyProvider(null), source) }
        val holder = PendingValueHolder()
        // The fail() here proves the source is only queued, never read, while values is null.
        val unread = ValueSource { fail() }
        run(6, holder, unread)
        holder.values = ArrayList()
        run(6, holder, source)
        assertTrue(holder.pending == listOf(unread) && holder.values == listOf(1))
    }

    @Test
    fun activates() {
        val tracker = RequestTracker()
        // One request per QueueState plus a last one with no queue holder, each registered under
        // its index.
        val requests = listOf(*QueueState.values(), null).mapIndexed { key, state ->
            TrackedRequest(RequestHandle({}, state?.let(::QueueHolder), key)) { got += key }.also { tracker.requestsByKey[key] = it }
        }
        tracker.pending += requests[1]
        requests.forEach { run(9, tracker, it) }
        assertTrue(got.take(4) == listOf(0, 1, 0, 2) && tracker.pending.isEmpty() && tracker.requestsByKey.keys == setOf(0))
    }

    // Kind 11 runs the callable and settles the task held in the wrapper.
    private fun task(operation: Callable<Any?>) = SettableTask().also { run(11, operation, ResultWrapper(it)) }

    @Test
    fun executes() {
        val policy = StrictMode.ThreadPolicy.Builder().detectAll().build()
        // A fresh thread takes the priority and the policy, which leaves the test thread's
        // settings untouched. Tid 0 means the calling thread.
        Thread {
            run(10, ThreadSettings(10, policy), Runnable { got += "${Process.getThreadPriority(0)} ${StrictMode.getThreadPolicy()}" })
        }.apply { start(); join() }
        assertEquals("[10 $policy]", "$got")
        assertEquals(5, task { 5 }.get())
        assertEquals("x", task { error("x") }.exceptionally { it.message }.get())
        // An Error escapes run itself instead of failing the task.
        assertThrows(Error::class.java) { task { throw Error() } }
    }
}
