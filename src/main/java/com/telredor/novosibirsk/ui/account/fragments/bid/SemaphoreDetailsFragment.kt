/*
 * Bottom sheet that loads the visit schedule once its view exists, maps it to hours grouped by a
 * day label, and builds a label and a row of hour buttons for each day. Loading runs on the io
 * scheduler and results arrive on the main thread; the subscription is cleared together with the
 * view. Tapping an hour passes its dateTime to the callback taken from the arguments, then closes
 * the sheet.
 */
package com.telredor.novosibirsk.ui.account.fragments.bid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.telredor.novosibirsk.BundleExtractorDelegate
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.repository.SemaphoreRepository
import com.telredor.novosibirsk.ui.mapper.SemaphoreItemModelMapper
import com.telredor.novosibirsk.ui.model.SemaphoreItemModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject
import org.threeten.bp.LocalDateTime

/**
 * The free hours for a specialist's visit, by day; the chosen one goes to onSelect.
 */
class SemaphoreDetailsFragment : BottomSheetDialogFragment() {

    private val repository: SemaphoreRepository by inject()
    private val mapper: SemaphoreItemModelMapper by inject()
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The transparent sheet theme is set in onCreate, before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_semaphore_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        repository.getSemaphore()
            .map { mapper.map(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showDays(it) }, { showDays(emptyMap()) })
            .addTo(compositeDisposable)
    }

    override fun onDestroyView() {
        // Clearing drops a load that is still running, so showDays never runs after the view is
        // gone, where requireView would throw.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    private fun showDays(days: Map<String, List<SemaphoreItemModel>>) {
        val container = requireView().findViewById<LinearLayout>(R.id.semaphore_days)
        // The empty message shows only when there are no days at all; a day with no hours still
        // gets its label and an empty row.
        requireView().findViewById<View>(R.id.semaphore_empty_tv).visibility = if (days.isEmpty()) View.VISIBLE else View.GONE
        days.forEach { (day, items) ->
            container.addView(TextView(requireContext()).apply { text = day })
            val hours = LinearLayout(requireContext())
            items.forEach { item ->
                hours.addView(MaterialButton(requireContext()).apply {
                    text = item.time
                    setOnClickListener {
                        // The callback runs before dismiss, while the sheet is still attached.
                        onSelect(item.dateTime)
                        dismiss()
                    }
                })
            }
            container.addView(hours)
        }
    }

    companion object {
        private const val ON_SELECT = "onSelect"

        @JvmStatic
        fun newInstance(onSelect: (LocalDateTime) -> Unit): SemaphoreDetailsFragment =
            SemaphoreDetailsFragment().apply { arguments = bundleOf(ON_SELECT to onSelect) }
    }

    @Suppress("UNCHECKED_CAST")
    private val onSelect: (LocalDateTime) -> Unit by BundleExtractorDelegate {
        it.arguments?.get(ON_SELECT) as (LocalDateTime) -> Unit
    }
}
