// Stand-in for kotlinx.android.synthetic (Kotlin Android Extensions): the views of layout_financial_detail.
package kotlinx.android.synthetic.main.layout_financial_detail.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telredor.novosibirsk.R

/**
 * Each property looks its view up by id on the receiver view with findViewById at every read, and
 * keeps no cache.
 */
val View.financial_detail_total_title get() = findViewById<TextView>(R.id.financial_detail_total_title)
val View.financial_detail_debet_sum get() = findViewById<TextView>(R.id.financial_detail_debet_sum)
val View.financial_detail_credet_sum get() = findViewById<TextView>(R.id.financial_detail_credet_sum)
val View.financial_detail_balance_sum get() = findViewById<TextView>(R.id.financial_detail_balance_sum)
val View.financial_detail_data_container get() = findViewById<View>(R.id.financial_detail_data_container)
val View.financial_detail_error_container get() = findViewById<View>(R.id.financial_detail_error_container)
val View.financial_detail_progress get() = findViewById<View>(R.id.financial_detail_progress)
val View.financial_detail_error_btn get() = findViewById<View>(R.id.financial_detail_error_btn)
val View.financial_detail_error_title get() = findViewById<TextView>(R.id.financial_detail_error_title)
val View.financial_detail_error_description get() = findViewById<TextView>(R.id.financial_detail_error_description)
val View.financial_detail_list get() = findViewById<RecyclerView>(R.id.financial_detail_list)
