// Stand-in for kotlinx.android.synthetic (Kotlin Android Extensions): the views of fragment_issue_details.
package kotlinx.android.synthetic.main.fragment_issue_details

import android.view.View
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.telredor.novosibirsk.R

/**
 * These throw through requireView() before onCreateView and after onDestroyView, where Kotlin
 * synthetics return null; each read looks the view up again with no cache.
 */
val Fragment.issue_id get() = requireView().findViewById<TextView>(R.id.issue_id)
val Fragment.issue_status get() = requireView().findViewById<TextView>(R.id.issue_status)
val Fragment.issue_theme get() = requireView().findViewById<TextView>(R.id.issue_theme)
val Fragment.issue_body get() = requireView().findViewById<TextView>(R.id.issue_body)
val Fragment.issue_target_date get() = requireView().findViewById<TextView>(R.id.issue_target_date)
val Fragment.issue_result_layout get() = requireView().findViewById<View>(R.id.issue_result_layout)
val Fragment.issue_result_divider get() = requireView().findViewById<View>(R.id.issue_result_divider)
val Fragment.issue_result get() = requireView().findViewById<TextView>(R.id.issue_result)
val Fragment.layout_rating get() = requireView().findViewById<View>(R.id.layout_rating)
val Fragment.rating get() = requireView().findViewById<RatingBar>(R.id.rating)
val Fragment.text_comment get() = requireView().findViewById<TextView>(R.id.text_comment)
val Fragment.button_ask_a_question get() = requireView().findViewById<Button>(R.id.button_ask_a_question)
val Fragment.button_cancel get() = requireView().findViewById<Button>(R.id.button_cancel)
val Fragment.button_rate get() = requireView().findViewById<Button>(R.id.button_rate)
val Fragment.button_edit_rate get() = requireView().findViewById<Button>(R.id.button_edit_rate)
