package com.sysavio.peacemakermemory.utils

import android.content.Context

object SharedPreferencesUtils {

    /**
     * An unset key reads true: sounds start on, and the first start shows the accent.
     */
    fun getPreferenceBoolean(context: Context, key: String): Boolean {
        return context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).getBoolean(key, true)
    }

    fun storePreferenceBoolean(context: Context, key: String, value: Boolean) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
    }
}
