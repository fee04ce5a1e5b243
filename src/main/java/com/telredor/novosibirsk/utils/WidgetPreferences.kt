/*
 * Stores each home-screen widget's style, transparency, update interval and account name in its
 * own private SharedPreferences file, named from the widget id. Setters write through an editor,
 * and getters read with fixed defaults. The Context comes lazily from the Koin root scope, so Koin
 * must already hold a Context before the first read or write.
 */
package com.telredor.novosibirsk.utils

import android.content.Context
import android.content.SharedPreferences
import org.koin.core.KoinComponent

object WidgetPreferences : KoinComponent {

    private const val WIDGET_STYLE = "WIDGET_STYLE"
    private const val WIDGET_TRANSPARENCY = "WIDGET_TRANSPARENCY"
    private const val WIDGET_UPDATE_INTERVAL = "WIDGET_UPDATE_INTERVAL"
    private const val WIDGET_ACCOUNT = "WIDGET_ACCOUNT"


    private val rootScope = getKoin().rootScope
    private val appContext: Context by lazy { rootScope.get() }


    fun setTransparency(widgetId: Int, transparency: Int) {
        // The inner apply is Kotlin's scope function that runs the put. The outer apply() is
        // Editor.apply, which saves in the background without blocking the caller.
        getPreferences(widgetId).edit().apply {
            putInt(WIDGET_TRANSPARENCY, transparency)
        }.apply()
    }

    fun setStyle(widgetId: Int, styleId: Int) {
        getPreferences(widgetId).edit().apply {
            putInt(WIDGET_STYLE, styleId)
        }.apply()
    }

    fun setUpdateInterval(widgetId: Int, updateInterval: Int) {
        getPreferences(widgetId).edit().apply {
            putInt(WIDGET_UPDATE_INTERVAL, updateInterval)
        }.apply()
    }

    fun setAccount(widgetId: Int, accountName: String?) {
        getPreferences(widgetId).edit().apply {
            // A null account removes the key, so getAccount goes back to returning null.
            if (accountName != null) putString(WIDGET_ACCOUNT, accountName)
            else remove(WIDGET_ACCOUNT)
        }.apply()
    }

    fun getStyle(widgetId: Int): Int {
        return getPreferences(widgetId).getInt(WIDGET_STYLE, 0)
    }

    fun getUpdateInterval(widgetId: Int): Int {
        return getPreferences(widgetId).getInt(WIDGET_UPDATE_INTERVAL, 0)
    }

    fun getTransparency(widgetId: Int): Int {
        // The default here is -1, while style and interval default to 0, so an unset transparency
        // can be told apart from a stored 0.
        return getPreferences(widgetId).getInt(WIDGET_TRANSPARENCY, -1)
    }

    fun getAccount(widgetId: Int): String? {
        return getPreferences(widgetId).getString(WIDGET_ACCOUNT, null)
    }

    /**
     * For example, widget 42 reads and writes the file "WIDGET_PREFERENCES:42", so widgets never
     * share settings.
     */
    private fun getPreferences(widgetId: Int): SharedPreferences =
        appContext.getSharedPreferences("WIDGET_PREFERENCES:$widgetId", Context.MODE_PRIVATE)
}
