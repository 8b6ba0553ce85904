package app.tasks

import android.graphics.Typeface
import android.os.Process
import android.os.StrictMode
import android.widget.FrameLayout
import codec.PigeonMessenger
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import dispatch.*
import engine.ChannelRouter
import events.EventDispatcher
import executors.*
import fonts.TypefaceHolder
import java.util.AbstractMap.SimpleEntry
import java.util.concurrent.*
import lists.ListHandler
import listeners.ListenerHost
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pigeon.*
import providers.*
import requests.*
import results.ResultWrapper
import sources.ValueSource
import tracking.RequestTracker
import transitions.*

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private fun run(kind: Int, target: Any?, argument: Any?) = TaskRunnable(kind, target, argument).run()

    private fun post(reply: ((List<Any?>) -> List<Any?>)?): String {
        val engine = ChannelRouter()
        val registrar = ApiRegistrar(PigeonMessenger(engine))
        val channel = ScriptChannel(ChannelApi(registrar))
        val codec = registrar.codec()
        val name = "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage"
        if (reply != null) engine.setHandler(name) { codec.encode(reply(codec.decode(it))) }
        run(0, channel, "hi")
        ShadowLog.getLogsForTag("ResultCallback").single().let { ShadowLog.clear(); return "${it.type} ${it.msg}" }
    }

    @Test
    fun postsChannelMessageAndLogsReply() {
        assertEquals("2 22: Success(true hi)", post { listOf("${it[0] is ScriptChannel} ${it[1]}") })
    }

    @Test
    fun errorReplyOrNoReplyIsFailure() {
        assertEquals("2 22: Failure(java.lang.Exception: bad: no)", post { listOf("bad", "no") })
        assertEquals("2 22: Failure(java.lang.Exception: no reply)", post(null))
    }

    @Test
    fun endsViewTransitionThenThrows() {
        val e = assertThrows(NullPointerException::class.java) {
            run(1, FrameLayout(RuntimeEnvironment.getApplication()), ViewTransitionHolder(null))
        }
        assertEquals(TaskRunnable::class.java.name, e.stackTrace[0].className)
    }

    @Test
    fun finishesJobWithoutReschedule() {
        val service = Robolectric.setupService(JobInfoSchedulerService::class.java)
        run(2, service, null)
        assertTrue(shadowOf(service).isJobFinished && !shadowOf(service).isRescheduleNeeded)
    }

    @Test
    fun addsHostWrapperToObservers() {
        val navigator = Navigator()
        run(3, navigator, object : ListenerHost {})
        assertEquals(1, navigator.observers.size)
    }

    @Test
    fun passesArgumentToListener() {
        var got: Any? = null
        run(4, EventDispatcher { got = it }, "e")
        assertEquals("e", got)
    }

    @Test
    fun provideOnceSetsDelegateAndHandsSourceToHandler() {
        var got: ValueSource? = null
        val provider = LazyProvider { got = it }
        val source = ValueSource { 1 }
        run(5, provider, source)
        assertTrue(provider.delegate === source && got === source && provider.handler == null)
        val e = assertThrows(IllegalStateException::class.java) { run(5, provider, source) }
        assertEquals("provide() can be called only once.", e.message)
        assertThrows(NullPointerException::class.java) { run(5, LazyProvider(null), source) }
    }

    @Test
    fun queuesSourcesUntilValuesExistThenKeepsValues() {
        val holder = PendingValueHolder()
        val queued = ValueSource { fail() }
        run(6, holder, queued)
        holder.values = ArrayList()
        run(6, holder, ValueSource { 7 })
        assertEquals(listOf(queued), holder.pending)
        assertEquals(listOf(7), holder.values)
    }

    @Test
    fun deliversEventToEntryKey() {
        val event = CallbackEvent()
        var got: CallbackEvent? = null
        run(7, SimpleEntry(CallbackDispatcher { got = it }, 0), event)
        assertSame(event, got)
    }

    @Test
    fun preparesThenAttachesHandle() {
        val steps = ArrayList<Boolean>()
        lateinit var request: TrackedRequest
        request = TrackedRequest(null) { steps.add(request.handle != null) }
        run(8, request, RequestHandle({ steps.add(request.handle != null) }, null, null))
        assertEquals(listOf(false, true), steps)
    }

    private val refreshed = ArrayList<Int>()

    private fun request(key: Int, state: QueueState?) =
        TrackedRequest(RequestHandle({}, state?.let { QueueHolder(it) }, key)) { refreshed.add(key) }

    @Test
    fun activatesRequestAndRefreshesItAndEarlierActive() {
        val tracker = RequestTracker()
        val old = request(1, null)
        val req = request(2, null)
        tracker.active.add(old)
        tracker.pending.add(req)
        run(9, tracker, req)
        assertTrue(tracker.active == setOf(old, req) && tracker.pending.isEmpty())
        assertEquals(listOf(2, 1), refreshed)
    }

    @Test
    fun keyedEntryStaysOnlyWhileQueueActive() {
        val tracker = RequestTracker()
        for ((key, state) in listOf(1 to QueueState.ACTIVE, 2 to QueueState.IDLE, 3 to null)) {
            val r = request(key, state)
            tracker.requestsByKey[key] = r
            run(9, tracker, r)
        }
        assertEquals(setOf(1), tracker.requestsByKey.keys)
    }

    @Test
    fun appliesThreadSettingsThenRuns() {
        val policy = StrictMode.ThreadPolicy.Builder().detectDiskReads().build()
        var seen = ""
        val thread = Thread {
            run(10, ThreadSettings(10, policy), Runnable {
                seen = "${Process.getThreadPriority(Process.myTid())} ${StrictMode.getThreadPolicy()}"
            })
        }
        thread.start()
        thread.join()
        assertEquals("10 $policy", seen)
    }

    @Test
    fun completesTaskWithValueOrExceptionWhileErrorsEscape() {
        val tasks = List(3) { SettableTask() }
        run(11, Callable { 5 }, ResultWrapper(tasks[0]))
        run(11, Callable { throw IllegalStateException("x") }, ResultWrapper(tasks[1]))
        assertThrows(AssertionError::class.java) { run(11, Callable { throw AssertionError() }, ResultWrapper(tasks[2])) }
        assertEquals(5, tasks[0].get())
        assertEquals("x", assertThrows(ExecutionException::class.java) { tasks[1].get() }.cause!!.message)
        assertFalse(tasks[2].isDone)
    }

    @Test
    fun handsListToCallback() {
        var got: ArrayList<*>? = null
        run(12, ListHandler { got = it }, arrayListOf(1))
        assertEquals(listOf(1), got)
    }

    @Test
    fun otherKindsHandTypefaceToHolder() {
        var got: Typeface? = null
        run(-1, TypefaceHolder { got = it }, Typeface.DEFAULT)
        assertSame(Typeface.DEFAULT, got)
    }
}
