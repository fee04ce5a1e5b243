// Stand-in for kotlinx.android.synthetic (Kotlin Android Extensions): the views of view_catalog_page_list.
package kotlinx.android.synthetic.main.view_catalog_page_list.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telredor.novosibirsk.R

val View.tv_catalog_page_list_title get() = findViewById<TextView>(R.id.tv_catalog_page_list_title)
val View.rv_catalog_page_list get() = findViewById<RecyclerView>(R.id.rv_catalog_page_list)
