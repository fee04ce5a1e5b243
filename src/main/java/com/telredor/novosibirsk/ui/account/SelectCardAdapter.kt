/*
 * Shows saved cards in a RecyclerView, fed by an RxJava Consumer that stores each incoming
 * Resource and redraws every row. While no resource has arrived, or it is loading, failed or has
 * null data, the adapter reports a single row and draws it as a progress bar. Otherwise it shows
 * one row per card, with the card's masked number and a brand icon. Taps go to the listener set
 * through setOnClickSelectCardListener; if no listener is set, a tap does nothing.
 */
package com.telredor.novosibirsk.ui.account

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.utils.PaymentSystemType

import io.reactivex.functions.Consumer

class SelectCardAdapter(private val context: Context) : RecyclerView.Adapter<SelectCardAdapter.SelectCardItem>() {

    private var cardList: Resource<List<CardInfo>>? = null
    private var onClickSelectCardListener: OnClickSelectCardListener? = null

    interface OnClickSelectCardListener {
        fun onClickSelectCard(card: CardInfo)
    }

    /**
     * Each emission replaces the whole resource and calls notifyDataSetChanged. Because
     * RecyclerView notifications belong on the main thread, the consumer has to run there.
     */
    fun getCardListConsumer(): Consumer<Resource<List<CardInfo>>> {
        return Consumer {
            this.cardList = it
            notifyDataSetChanged()
        }
    }

    fun setOnClickSelectCardListener(onClickSelectCardListener: OnClickSelectCardListener){
        this.onClickSelectCardListener = onClickSelectCardListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectCardItem {
        return SelectCardItem(
            LayoutInflater.from(context).inflate(R.layout.item_payment_method, parent, false)
        )
    }

    override fun onBindViewHolder(holder: SelectCardItem, position: Int) {
        // This is the same test as in getItemCount, so with no usable data the single row at
        // position 0 becomes the progress bar.
        if (dataIsEmpty()) {
            holder.setAsProgressBar()
        } else {
            cardList?.data?.let {
                // The size check guards a position beyond the current list; such a row is left
                // unchanged.
                if(position<it.size){
                    val cardInfo = it[position]
                    holder.setAsListItem(
                        cardInfo.maskedPan,
                        when (cardInfo.brand) {
                            PaymentSystemType.MIR.humanReadableValue -> R.drawable.mir
                            PaymentSystemType.VISA_CLASSIC.humanReadableValue -> R.drawable.visa
                            PaymentSystemType.MASTER_CARD.humanReadableValue -> R.drawable.mastercard
                            PaymentSystemType.MAESTRO.humanReadableValue -> R.drawable.maestro
                            else -> R.drawable.new_card
                        }
                    ) {
                        onClickSelectCard(cardInfo)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // Empty data takes one row, the progress bar. The non-null assertions rely on dataIsEmpty()
        // being false, which means both cardList and its data are non-null.
        return if (dataIsEmpty()) 1 else cardList!!.data!!.size
    }

    /**
     * A successful resource with an empty list does not count as empty here, so the list shows
     * zero rows rather than a progress bar.
     */
    private fun dataIsEmpty(): Boolean {
        return cardList?.run {
            status == Resource.Status.LOADING || status == Resource.Status.ERROR || data == null
        } ?: true
    }

    private fun onClickSelectCard(card: CardInfo){
        onClickSelectCardListener?.onClickSelectCard(card)
    }

    inner class SelectCardItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
        var item: ConstraintLayout = itemView.findViewById(R.id.payment_method_item)
        var itemText: TextView = itemView.findViewById(R.id.payment_method_text)
        var imageIcon: AppCompatImageView = itemView.findViewById(R.id.icon)

        /**
         * Both views live in the same item_payment_method layout. Because holders are recycled,
         * each of the two setters sets both visibilities.
         */
        fun setAsProgressBar() {
            progressBar.visibility = View.VISIBLE
            item.visibility = View.GONE
        }

        /**
         * A null text leaves the TextView blank. The click listener is replaced on every bind, so
         * a recycled row reports its current card.
         */
        fun setAsListItem(text: String?, iconResource: Int, onClickListener: View.OnClickListener) {
            progressBar.visibility = View.GONE
            item.visibility = View.VISIBLE
            itemText.text = text
            item.setOnClickListener(onClickListener)
            imageIcon.setImageResource(iconResource)
        }
    }
}
