/*
 * Shows payment options in a RecyclerView: an optional Google Pay row first, saved cards in the
 * middle and a new-card row last. The list arrives through the RxJava Consumer from
 * getCardListConsumer, which resets the shared background provider and redraws everything. Each
 * row's view type comes from its position, not from the PaymentMethod's own type. Each holder asks
 * the provider for its background and sends taps to the listener given to setOnClickListener.
 */
package com.telredor.novosibirsk.ui.account

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.telredor.novosibirsk.R
import io.reactivex.functions.Consumer

/**
 * Open for subclassing; the listener field and inflateView are protected so subclasses can reuse
 * them.
 */
open class PaymentMethodListAdapter(private val context: Context, private val isGooglePayAvailable: Boolean) :
    RecyclerView.Adapter<PaymentMethodListAdapter.PaymentMethodViewHolder>() {

    protected var onClickPaymentMethodListener: OnClickPaymentMethodListener? = null
    private var cardList: List<PaymentMethod> = listOf()

    private val paymentMethodsBackgroundProvider = PaymentMethodsBackgroundProvider(context)


    fun getCardListConsumer() = Consumer<List<PaymentMethod>> { cardList ->
        this@PaymentMethodListAdapter.cardList = cardList
        // Runs before notifyDataSetChanged, so the reset happens before any row of the new list is
        // rebound.
        paymentMethodsBackgroundProvider.resetCounter()
        notifyDataSetChanged()
    }

    fun setOnClickListener(onClickPaymentMethodListener: OnClickPaymentMethodListener) {
        this.onClickPaymentMethodListener = onClickPaymentMethodListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentMethodViewHolder {
        // Any value other than the three typeValues throws.
        return when (viewType) {
            PaymentMethod.Type.GOOGLE_PAY.typeValue -> {
                val view = inflateView(parent, R.layout.item_payment_method_google_pay)
                GooglePayViewHolder(view)
            }
            PaymentMethod.Type.SAVED_CARD.typeValue -> {
                val view = inflateView(parent, R.layout.item_payment_method_saved_card)
                SavedCardViewHolder(view)
            }
            PaymentMethod.Type.NEW_CARD.typeValue -> {
                val view = inflateView(parent, R.layout.item_payment_method_new_card)
                NewCardViewHolder(view)
            }
            else -> throw IllegalArgumentException("Wrong holder viewType")
        }
    }

    override fun onBindViewHolder(holder: PaymentMethodViewHolder, position: Int) {
        holder.bind(cardList[position])
    }

    override fun getItemCount(): Int = cardList.size

    protected fun inflateView(parent: ViewGroup, @LayoutRes layoutResId: Int): View {
        return LayoutInflater.from(context)
            .inflate(layoutResId, parent, false)

    }

    /**
     * The list must already be ordered to match these positions. For example, with Google Pay
     * available and 3 items, the rows are GOOGLE_PAY, SAVED_CARD, NEW_CARD. Without it and with 3
     * items, they are SAVED_CARD, SAVED_CARD, NEW_CARD. Without it and with 1 item, position 0 is
     * NEW_CARD.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> {
                if (isGooglePayAvailable) {
                    PaymentMethod.Type.GOOGLE_PAY.typeValue
                } else {
                    if (cardList.size > 1) {
                        PaymentMethod.Type.SAVED_CARD.typeValue
                    } else {
                        PaymentMethod.Type.NEW_CARD.typeValue
                    }
                }
            }
            position == cardList.lastIndex -> PaymentMethod.Type.NEW_CARD.typeValue
            else -> PaymentMethod.Type.SAVED_CARD.typeValue
        }
    }

    inner class GooglePayViewHolder(itemView: View) : PaymentMethodViewHolder(itemView) {
        override fun bind(paymentMethod: PaymentMethod) {
            itemView.findViewById<AppCompatImageView>(R.id.google_pay_background)
                .setBackground(getBackground(paymentMethod))
            // Replaced on every bind, so the click reports the method currently bound to this
            // recycled view.
            itemView.setOnClickListener { onClickPaymentMethodListener?.onClickPaymentMethod(paymentMethod) }
        }
    }

    inner class SavedCardViewHolder(itemView: View) : PaymentMethodViewHolder(itemView) {
        override fun bind(paymentMethod: PaymentMethod) {
            itemView.findViewById<AppCompatImageView>(R.id.saved_card_background)
                .setBackground(getBackground(paymentMethod))
            // An entry without CardInfo shows an empty brand.
            itemView.findViewById<TextView>(R.id.card_pay_system_title).text = paymentMethod.cardInfo?.brand ?: ""
            itemView.findViewById<TextView>(R.id.card_number_title).text = paymentMethod.cardInfo?.maskedPan
            itemView.setOnClickListener { onClickPaymentMethodListener?.onClickPaymentMethod(paymentMethod) }
            // Set on every bind because holders are recycled. The icon is shown only when
            // hasAutoPayment is true, including when CardInfo is absent it is hidden.
            itemView.findViewById<AppCompatImageView>(R.id.card_auto_payment_active_icon).visibility =
                if (paymentMethod.cardInfo?.hasAutoPayment == true) View.VISIBLE else View.GONE
        }
    }

    inner class NewCardViewHolder(itemView: View) : PaymentMethodViewHolder(itemView) {
        override fun bind(paymentMethod: PaymentMethod) {
            itemView.findViewById<AppCompatImageView>(R.id.new_card_background)
                .setBackground(getBackground(paymentMethod))
            itemView.setOnClickListener { onClickPaymentMethodListener?.onClickPaymentMethod(paymentMethod) }
        }
    }

    /**
     * Declared inner so getBackground can reach the adapter's shared
     * paymentMethodsBackgroundProvider.
     */
    inner abstract class PaymentMethodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(paymentMethod: PaymentMethod)
        fun getBackground(paymentMethod: PaymentMethod): Drawable =
            paymentMethodsBackgroundProvider.getBackground(paymentMethod)
    }

    interface OnClickPaymentMethodListener {
        fun onClickPaymentMethod(paymentMethod: PaymentMethod)
    }
}
