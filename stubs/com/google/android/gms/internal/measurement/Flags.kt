// Stand-in for the measurement library's flag holders, which are not served here: only what
// ConfigKey.getConfigValue reads. A flag answers the value set for its name in Flag.values, else
// its default.
package com.google.android.gms.internal.measurement

import java.util.concurrent.ConcurrentHashMap

class Flag(private val name: String, private val default: Any) {
    fun b(): Any = values[name] ?: default

    companion object {
        @JvmField
        val values = ConcurrentHashMap<String, Any>()
    }
}

class Holder<T>(@JvmField val v: T) {
    fun get(): T = v
}

object h3_2 {
    @JvmField val e = Flag("h3_2.e", "")
    @JvmField val n = Flag("h3_2.n", "")
    @JvmField val P = Flag("h3_2.P", 0L)
    @JvmField val h0 = Flag("h3_2.h0", 0L)
    @JvmField val t0 = Flag("h3_2.t0", 0L)
    @JvmField val d = Flag("h3_2.d", 0L)
    @JvmField val j = Flag("h3_2.j", 0L)
    @JvmField val w = Flag("h3_2.w", 0L)
    @JvmField val m0 = Flag("h3_2.m0", 0L)
}

object f3_2 {
    @JvmField val w = Holder(h3_2)
}

object R3_2 {
    @JvmField val f = Flag("R3_2.f", "")
}

object P3 {
    @JvmField val w = Holder(R3_2)
}

object U3_2 {
    @JvmField val d = Flag("U3_2.d", false)
}

object S3_2 {
    @JvmField val w = Holder(U3_2)
}

interface m3_2

object n3_2 : m3_2 {
    @JvmField val a = Flag("n3_2.a", false)
}

object l3_2 {
    @JvmField val w = Holder(Holder<Any>(n3_2))
}

interface N3_2

object O3_2 : N3_2 {
    @JvmField val a = Flag("O3_2.a", false)
}

object M3_2 {
    @JvmField val w = Holder(Holder<Any>(O3_2))
}
