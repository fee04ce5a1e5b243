package com.telredor.novosibirsk.ui.controller

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub

/**
 * Абстрактный контроллер части экрана.
 * Инициализатор принимает корневое View, дальше методами findViewById, getContext и т.п.
 * работает по этому View. Также имеет хелпер-методы, чтобы ленивым контроллером дочерних
 * элементов включать/выключать видимость на экране.
 * Добавлены алиасы для методов Абстрактного View'я, чтобы класс был более независим от уровня
 * вложенности и использовал алиасы для работы с дочерним контейнером.
 */
abstract class AbstractDiv(
    context: Context,
    baseView: View
) {
    var context: Context = context
        protected set
    var baseView: View = baseView

    val inflater: LayoutInflater
        get() = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * The cast is unchecked, so T must match the real view type. An id missing under baseView
     * fails here, because the null is assigned to a non-null View.
     */
    fun <T : View> findViewById(id: Int): T {
        val view: View = baseView.findViewById(id)
        return view as T
    }

    fun getString(resId: Int): String {
        return context.getString(resId)
    }

    fun getString(resId: Int, vararg args: Any?): String {
        return context.getString(resId, *args)
    }

    inline fun <reified T : View> getContainerView(): T {
        return baseView as T
    }

    /**
     * A ViewStub can inflate only once. Replacing baseView with the inflated view makes later
     * lookups search the real layout and stops a second call from inflating again.
     */
    open fun inflateStub(): View {
        if (baseView is ViewStub) {
            baseView = (baseView as ViewStub).inflate()
        }
        return baseView
    }

    /**
     * Переключить достпность и видимость блока.
     */
    open fun setVisible(visible: Boolean) {
        // A stub that was never inflated has nothing to hide, so false leaves it alone. Inflating
        // it is what makes it visible.
        if (baseView is ViewStub) {
            if (visible) {
                baseView = (baseView as ViewStub).inflate()
            }
        } else {
            baseView.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
