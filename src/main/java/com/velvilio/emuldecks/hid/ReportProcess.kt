package com.velvilio.emuldecks.hid

import android.app.Activity

open class ReportProcess {
    val TAG: String = "Hid Device Report Info"

    /**
     * For axes the value holds signed movement rather than 1 or 0.
     */
    data class UsageCache (
        val usage: Usage,
        var value: Int  //Pressed or Released: 1 or 0;
    )

    /**
     * Every access below locks on this list, and subclasses must lock on it too, because set and
     * make may run on different threads.
     */
    val uvCache: ArrayList<UsageCache> = ArrayList()

    fun clear () : Boolean {
        synchronized (uvCache) {
            return if (uvCache.size > 0) {
                uvCache.clear()
                true
            } else {
                false
            }
        }
    }
    /**
     * Update uvCache content
     * only Pressed or Released usage, and MOUSE Axis(X,Y) usage are used
     */
    open fun set(usage: Usage, value: Int = 1) {
        synchronized (uvCache) {
            val cacheItem = uvCache.find { it.usage == usage}
            if (cacheItem != null) {
                if (value != 0) {
                    cacheItem.value = value
                } else {
                    uvCache.remove(cacheItem)
                }
            } else {
                uvCache.add(UsageCache(usage, value))
            }
        }
    }
    /**
     * Remove one usage from usage global array
     */
    open fun remove(usage: Usage) : Boolean {
        synchronized (uvCache) {
            val cacheItem = uvCache.find { it.usage == usage}
            return if (cacheItem != null) {
                uvCache.remove(cacheItem)
                true
            } else {
                false
            }
        }
    }
    /**
     * Create report content array by using uvCache content
     */
    open fun make(): ByteArray? {
        // The base class produces no report; null marks a type with no processor of its own.
        return null
    }
    /**
     * Decode notifyOut data from receiver, and do something such as to develop a system dialog.
     * Do what you want to do!
     */
    open fun decode(activity: Activity, data: ByteArray): Boolean {
        return false
    }
}
