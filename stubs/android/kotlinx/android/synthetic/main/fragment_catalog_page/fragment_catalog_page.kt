// Stand-in for kotlinx.android.synthetic (Kotlin Android Extensions): the views of fragment_catalog_page.
package kotlinx.android.synthetic.main.fragment_catalog_page

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.telredor.novosibirsk.R

/**
 * requireView() throws while the fragment has no view, where Kotlin synthetics give null; lookups
 * are not cached either.
 */
val Fragment.pb_catalog_page get() = requireView().findViewById<ProgressBar>(R.id.pb_catalog_page)
val Fragment.ll_catalog_page get() = requireView().findViewById<LinearLayout>(R.id.ll_catalog_page)
val Fragment.cl_catalog_page_no_content get() = requireView().findViewById<View>(R.id.cl_catalog_page_no_content)
val Fragment.tv_catalog_page_description get() = requireView().findViewById<TextView>(R.id.tv_catalog_page_description)
val Fragment.fl_catalog_page_link get() = requireView().findViewById<FrameLayout>(R.id.fl_catalog_page_link)
val Fragment.iv_catalog_page_link get() = requireView().findViewById<ImageView>(R.id.iv_catalog_page_link)
val Fragment.ll_catalog_page_container_list get() = requireView().findViewById<LinearLayout>(R.id.ll_catalog_page_container_list)
