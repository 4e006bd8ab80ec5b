// Stand-in for the host runtime's io.dcloud.uts classes, which no registry serves: only the members
// that the module calls, working for real.
@file:Suppress("UNCHECKED_CAST")

package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent

open class UTSObject

open class UTSJSONObject

annotation class JsonNotNull

abstract class UTSCallback {
    abstract fun invoke(vararg args: Any?): Any?
}

open class UTSArray<T> : ArrayList<T>()

fun <T> _uA(vararg items: T): UTSArray<T> = UTSArray<T>().apply { addAll(items) }

/** Built from [key, value] pairs, in their order. */
open class Map<K, V>(entries: UTSArray<out UTSArray<*>>) : LinkedHashMap<K, V>() {
    init {
        for (entry in entries) put(entry[0] as K, entry[1] as V)
    }
}

object Date {
    fun now(): Number = System.currentTimeMillis()
}

fun Number.toString(radix: Int): String =
    if (toDouble() % 1.0 == 0.0) java.lang.Long.toString(toLong(), radix) else toString()

object UTSNumber {
    fun from(value: Long): Number = value
}

object console {
    fun warn(vararg args: Any?) = System.err.println(args.joinToString(" "))
}

/** The host's link to Android: the page activity in front, and its activity results. */
object UTSAndroid {
    internal var uniActivity: Activity? = null
    private val resultListeners = mutableListOf<(Int, Int, Intent?) -> Unit>()

    fun getUniActivity(): Activity? = uniActivity

    fun getAppContext(): Context? = uniActivity?.applicationContext

    fun onAppActivityResult(listener: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        resultListeners.add(listener)
    }

    internal fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        for (listener in resultListeners.toList()) listener(requestCode, resultCode, data)
    }
}
