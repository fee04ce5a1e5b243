/*
 * Renders the balance, a days-left forecast and the block threshold into three text views found
 * once in the container. It colours the balance and forecast by how long the money lasts. The
 * constructor calls update(null), which changes no text or colour, so update must be called with a
 * Balance to show data. A non-null blocking replaces the forecast text after it is computed, so
 * the blocking description takes precedence over the days forecast.
 */
package com.telredor.novosibirsk.ui.controller

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.dto.Balance
import com.telredor.novosibirsk.app.backend.dto.Blocking
import com.telredor.novosibirsk.utils.Format

/**
 * Блок с информацией о текущем балансе пользователя.
 */
class BalanceDiv(private val context: Context, containerView: View) {
	private val balanceView: TextView = containerView.findViewById(R.id.balance)
	private val forecastView: TextView = containerView.findViewById(R.id.forecast)
	private val blockThreshold: TextView = containerView.findViewById(R.id.blockThreshold)

	init {
		update(null)
	}

	fun update(balance: Balance?) {
		var forecastColor: Int? = null
		var balanceColor: Int? = null
		val resources = context.resources
		if (balance != null) {
			// balance.balance must be non-null here.
			balanceView.text = resources.getString(R.string.balance_value, Format.currency(balance.balance!!))
			if (balance.balance != 0.0) {
				val enoughFor = balance.enoughFor!!
				// For example, enoughFor 45 shows the long-way text, and 12 picks the plural
				// string for 12 days.
				forecastView.text = if (enoughFor > 30) {
					resources.getString(R.string.is_enough_to_go_a_long_way)
				} else {
					resources.getQuantityString(R.plurals.is_enough_for_n_days, enoughFor, enoughFor)
				}

				// For example, 3 days gives balance_ok, while 2 gives balance_low.
				if (enoughFor >= 3) {
					// оставшегося баланса хватит на 3 дня и более -- все спокойно.
					balanceColor = R.color.balance_ok
					forecastColor = R.color.balance_ok
				} else {
					// Если остатка средств хватит менее чем на 3 дня -- подгорает
					balanceColor = R.color.balance_low
					forecastColor = R.color.balance_low
				}
			}

			// Если порог блокировки не нулевой, показываем его пользователю.
			if (balance.blockThreshold != 0.0) {
				blockThreshold.visibility = View.VISIBLE
				blockThreshold.text = context.getString(
					R.string.service_block_threshold_value,
					Format.currency(balance.blockThreshold!!))
			} else {
				// INVISIBLE keeps the threshold row's space in the layout, unlike GONE.
				blockThreshold.visibility = View.INVISIBLE
			}

			// Если есть блокировка, заменяем текст прогноза описанием состояния аккаунта.
			val blocking = balance.blocking
			// A typeId outside the four listed leaves the forecast text set above unchanged.
			if (blocking != null) {
				// Определение типа блока по typeId
				when (blocking.typeId) {
					// простая блокировка
					Blocking.SIMPLE_BLOCK -> forecastView.text = context.getString(R.string.blocking_simple_block_description)
					// на стороне пользователя
					Blocking.USER_BLOCK -> {
						forecastView.text = context.getString(
							R.string.blocking_user_block_description_wrapped,
							Format.date(blocking.from),
							Format.date(blocking.to)
						)
							// Only a user block changes the forecast colour, overriding the ok or
							// low colour chosen above.
							forecastColor = R.color.app_white
					}
					// на стороне администратора
					Blocking.ADMIN_BLOCK -> forecastView.text = context.getString(R.string.blocking_admin_block_description)
					// выключение услуги
					Blocking.TURNED_OFF -> forecastView.text = context.getString(R.string.blocking_turned_off_description)
				}
			}
		}

		// A colour left null is not applied, so the view keeps its current colour. The resource is
		// resolved with no theme.
		balanceColor?.also {
			balanceView.setTextColor(ResourcesCompat.getColor(context.resources, it, null))
		}

		forecastColor?.also {
			forecastView.setTextColor(ResourcesCompat.getColor(context.resources, it, null))
		}
	}
}
