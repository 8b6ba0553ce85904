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
    private val g = ArrayList<Any?>()

    private fun run(k: Int, t: Any?, a: Any?) = TaskRunnable(k, t, a).run()

    @Test
    fun posts() {
        val e = ChannelRouter()
        val r = ApiRegistrar(PigeonMessenger(e))
        val c = ScriptChannel(ChannelApi(r))
        e.setHandler("dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage") {
            r.codec().run { encode(listOf(decode(it) == listOf(c, "hi"))) }
        }
        run(0, c, "hi")
        assertEquals("22: Success(true)", ShadowLog.getLogs().last().msg)
    }

    @Test
    fun delivers() {
        val s = JobInfoSchedulerService()
        val n = Navigator()
        val v = CallbackEvent()
        lateinit var r: TrackedRequest
        r = TrackedRequest(null) { g += r.handle != null }
        run(2, s, null)
        run(3, n, null)
        run(4, EventDispatcher { g += it }, "e")
        run(7, mapOf(CallbackDispatcher { g += it } to 0).entries.first(), v)
        run(8, r, RequestHandle({ g += r.handle != null }, null, null))
        run(12, ListHandler { g += it }, arrayListOf(1))
        run(-1, TypefaceHolder { g += it }, Typeface.DEFAULT)
        assertEquals(listOf("e", v, false, true, listOf(1), Typeface.DEFAULT), g)
        assertTrue(Shadows.shadowOf(s).run { isJobFinished && !isRescheduleNeeded } && n.observers.size == 1)
        val f = FrameLayout(RuntimeEnvironment.getApplication())
        assertThrows(NullPointerException::class.java) { run(1, f, ViewTransitionHolder(null)) }
    }

    @Test
    fun provides() {
        val p = LazyProvider { g += it }
        val s = ValueSource { 1 }
        run(5, p, s)
        assertTrue(p.delegate === s && g == listOf(s) && p.handler == null)
        assertThrows(IllegalStateException::class.java) { run(5, p, s) }
        assertThrows(NullPointerException::class.java) { run(5, LazyProvider(null), s) }
        val h = PendingValueHolder()
        val q = ValueSource { fail() }
        run(6, h, q)
        h.values = ArrayList()
        run(6, h, s)
        assertTrue(h.pending == listOf(q) && h.values == listOf(1))
    }

    @Test
    fun activates() {
        val t = RequestTracker()
        val rs = listOf(*QueueState.values(), null).mapIndexed { k, s ->
            TrackedRequest(RequestHandle({}, s?.let(::QueueHolder), k)) { g += k }.also { t.requestsByKey[k] = it }
        }
        t.pending += rs[1]
        rs.forEach { run(9, t, it) }
        assertTrue(g.take(4) == listOf(0, 1, 0, 2) && t.pending.isEmpty() && t.requestsByKey.keys == setOf(0))
    }

    private fun task(c: Callable<Any?>) = SettableTask().also { run(11, c, ResultWrapper(it)) }

    @Test
    fun executes() {
        val p = StrictMode.ThreadPolicy.Builder().detectAll().build()
        Thread {
            run(10, ThreadSettings(10, p), Runnable { g += "${Process.getThreadPriority(0)} ${StrictMode.getThreadPolicy()}" })
        }.apply { start(); join() }
        assertEquals("[10 $p]", "$g")
        assertEquals(5, task { 5 }.get())
        assertEquals("x", task { error("x") }.exceptionally { it.message }.get())
        assertThrows(Error::class.java) { task { throw Error() } }
    }
}
