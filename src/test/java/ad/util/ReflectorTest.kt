package ad.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import stats.report.Reflector as StatsReflector

/** The two Reflectors (ad.util and stats.report, the same code under other names) as a caller uses them. */
class ReflectorTest {

    open class Base {
        private var secret = "kept"
        private fun join(text: String, n: Int) = "$text$n"
    }

    class Child : Base()

    private class Calls(val get: (String) -> Any?, val set: (String, Any) -> Unit, val call: (String, Array<Class<*>?>, Array<Any>) -> Any?)

    /** A private field and method declared on the object's superclass are read, written and called; an absent method gives null. */
    private fun check(calls: Calls) {
        assertEquals("kept", calls.get("secret"))
        calls.set("secret", "changed")
        assertEquals("changed", calls.get("secret"))
        assertEquals("page7", calls.call("join", arrayOf(String::class.java, Int::class.javaPrimitiveType), arrayOf("page", 7)))
        assertNull(calls.call("join", arrayOf(String::class.java), arrayOf("page")))
    }

    @Test
    fun eachReachesPrivateMembersUpTheClassChain() {
        val r = Reflector.ofInstance(Child())
        check(Calls({ r.findField(it).get<Any>() }, { n, v -> r.findField(n).set(v) }, { n, t, p -> r.findMethod(n, *t).invoke<Any>(*p) }))
        val s = StatsReflector.forObject(Child())
        check(Calls({ s.findField(it).get<Any>() }, { n, v -> s.findField(n).set(v) }, { n, t, p -> s.findMethod(n, *t).invoke<Any>(*p) }))
    }
}
