/*
 * Renders one line of text into an ARGB bitmap sized to fit it, using a typeface loaded from the
 * app's assets, so the result can go where only images are accepted. The font size in sp is
 * converted to pixels with the device's scaling before the text is measured.
 */
package com.telredor.novosibirsk.ui.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.TypedValue
import kotlin.math.ceil

/**
 * Draws a line of text in a font from the assets into a bitmap, for views that can't be given a
 * typeface (RemoteViews).
 */
object BitmapTextDrawer {

	/**
	 * The bitmap is as wide as the text and so tall that the font size takes heightCoefficient of
	 * its height; the text sits in the middle of it.
	 */
	fun getFontBitmap(
		context: Context,
		text: String,
		fontPath: String,
		color: Int,
		fontSizeSP: Int,
		heightCoefficient: Float
	): Bitmap {
		val fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSizeSP.toFloat(), context.resources.displayMetrics)
		val paint = Paint(Paint.ANTI_ALIAS_FLAG)
		paint.typeface = Typeface.createFromAsset(context.assets, fontPath)
		paint.textSize = fontSize
		paint.color = color

		// At least one pixel wide, because Bitmap.createBitmap rejects a zero width, which an
		// empty text would give.
		val width = maxOf(1, ceil(paint.measureText(text)).toInt())
		// With fontSize 48 px and heightCoefficient 0.8 the bitmap is 60 px tall.
		val height = ceil(fontSize / heightCoefficient).toInt()
		val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
		val metrics = paint.fontMetrics
		// Ascent is negative, so this puts the middle of the ascent-to-descent span at the
		// bitmap's middle: height 60, ascent -44 and descent 12 give baseline (60 + 44 - 12) / 2 =
		// 46.
		Canvas(bitmap).drawText(text, 0f, (height - metrics.ascent - metrics.descent) / 2, paint)
		return bitmap
	}
}
