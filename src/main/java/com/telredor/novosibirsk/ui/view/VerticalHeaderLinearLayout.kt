/*
 * A vertical container with a fixed drawable background that, on construction, adds an inflated
 * header as its first child, titled from an XML attribute; children declared in XML are added
 * afterwards, so they sit below the header.
 */
package com.telredor.novosibirsk.ui.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.res.ResourcesCompat

import com.telredor.novosibirsk.R

class VerticalHeaderLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayoutCompat(context, attrs) {
    init {
        ResourcesCompat.getDrawable(resources, R.drawable.bg_help_bottom_sheet, null)
            .also { background = it }
        orientation = VERTICAL
        val view: View = LayoutInflater.from(getContext()).inflate(R.layout.view_header_select, null)
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalHeaderLinearLayout)
        // getString(0) reads the first attribute of the VerticalHeaderLinearLayout styleable; if
        // it is unset the title is null and shows as empty text.
        view.findViewById<TextView>(com.telredor.novosibirsk.R.id.textViewTitleHeader).text =
            array.getString(0)
        array.recycle()
        addView(view)
    }
}
