/*
 * Looks up the ids of placed widgets through AppWidgetManager, either per provider class or for
 * both combined, with small ids listed before medium ones.
 */
package com.telredor.novosibirsk.ui.appwidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import java.util.Vector

object WidgetFinder {

    fun getSmallWidgetIds(context: Context): List<Int> {
        return findWidgetIdsForName(context, ComponentName(context, SmallWidgetProvider::class.java)).toList()
    }

    fun getMediumWidgetIds(context: Context): List<Int> {
        return findWidgetIdsForName(context, ComponentName(context, MediumWidgetProvider::class.java)).toList()
    }

    fun getWidgetIds(context: Context): List<Int> {
        val ids = Vector<Int>()
        ids.addAll(getSmallWidgetIds(context))
        ids.addAll(getMediumWidgetIds(context))
        return ids
    }

    fun anyWidgetsCreated(context: Context): Boolean {
        // Short-circuits: the medium provider is only queried when no small widget exists.
        return getSmallWidgetIds(context).isNotEmpty() || getMediumWidgetIds(context).isNotEmpty()
    }

    private fun findWidgetIdsForName(context: Context, widget: ComponentName) : IntArray {
        return  AppWidgetManager.getInstance(context).getAppWidgetIds(widget)
    }

    /**
     * Copies each id into a Vector in array order; an empty array gives an empty list.
     */
    private fun IntArray.toList(): List<Int> {
        val newList = Vector<Int>()
        this.forEach {
            newList.add(it)
        }
        return newList
    }
}
