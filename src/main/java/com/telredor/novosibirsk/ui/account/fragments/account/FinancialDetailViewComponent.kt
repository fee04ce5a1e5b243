/*
 * Manages one inflated financial-detail layout and moves it between three exclusive states:
 * loading, content, and an error/empty panel, by toggling visibility on three containers. The host
 * calls showDataLoading and then one of showContent, showNonContent or showError, and fills the
 * totals with fillFinancialDetailCommonData. The public financialDate period is shared state: it
 * drives the totals title, the empty-state text and the retry callback. List taps go back through
 * onSelectTransaction, and the retry button goes back through onReloadData.
 */
package com.telredor.novosibirsk.ui.account.fragments.account

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.dto.DatePeriod
import com.telredor.novosibirsk.app.backend.dto.FinancialDetail
import com.telredor.novosibirsk.app.backend.dto.Transaction
import com.telredor.novosibirsk.utils.FinancialDateType
import com.telredor.novosibirsk.utils.Format
import com.telredor.novosibirsk.utils.TimeUtils

import kotlinx.android.synthetic.main.layout_financial_detail.view.*

class FinancialDetailViewComponent(
    val context: Context,
    val onSelectTransaction: (transaction: Transaction) -> Unit,
    val onReloadData: (date: DatePeriod) -> Unit
) {

    val layout = R.layout.layout_financial_detail
    private lateinit var financialDetailAdapter: FinancialDetailAdapter
    // Inflated with no parent, so the host must attach contentView itself to show it.
    var contentView: View = View.inflate(context, layout, null)
    // Defaults to the current-month period, which is also what checkOnCurrentMonth compares
    // against.
    var financialDate: DatePeriod = FinancialDateType.CURRENT_MONTH.value

    // Property initializers run in declaration order before this block, so contentView already
    // exists when the list is wired up.
    init {
        initRecyclerView()
    }

    fun fillFinancialDetailCommonData(financialDetail: FinancialDetail) {
        contentView.run {
            // The title shows the current-month text only when both period ends match the current
            // month. Otherwise it formats the from and to dates into the period text.
            financial_detail_total_title.text = if (checkOnCurrentMonth()) {
                context.getString(R.string.financial_detail_total_current_month)
            } else {
                context.getString(
                    R.string.financial_detail_total_period,
                    Format.date(TimeUtils.toDateFromString(financialDate.from)),
                    Format.date(TimeUtils.toDateFromString(financialDate.to))
                )
            }
            financial_detail_debet_sum.text =
                context.getString(R.string.balance_value, financialDetail.totalDebet?.let { Format.currency(it) })
            // Positive credit uses the positive-balance text and zero or negative credit uses the
            // plain one. A null totalCredit makes the let yield null, which sets the text to null.
            financial_detail_credet_sum.text = financialDetail.totalCredit?.let {
                if (it > 0) {
                    context.getString(R.string.balance_positive_value, Format.currency(it))
                } else {
                    context.getString(R.string.balance_value, Format.currency(it))
                }
            }
            financial_detail_balance_sum.text =
                context.getString(R.string.balance_value, financialDetail.totalBalance?.let { Format.currency(it) })
        }
    }

    // The adapter gets its items before the data container becomes visible, and the progress and
    // error views are hidden.
    fun showContent(list: List<Any>) {
        financialDetailAdapter.setItems(list)
        contentView.run {
            financial_detail_error_container.visibility = View.GONE
            financial_detail_progress.visibility = View.GONE
            financial_detail_data_container.visibility = View.VISIBLE
        }
    }

    // An empty result reuses the error panel with the retry button hidden, and the message names
    // the requested period.
    fun showNonContent() {
        contentView.run {
            setupComponentsVisibility(false)
            var title = context.getString(R.string.financial_detail__error_non_content_title)
            var description = context.getString(
                R.string.financial_detail__error_non_content,
                Format.date(TimeUtils.toDateFromString(financialDate.from)),
                Format.date(TimeUtils.toDateFromString(financialDate.to))
            )
            setupError(title, description)
        }
    }

    // The server flag only chooses the title. A new click listener replaces any earlier one, and
    // it reads financialDate when tapped, so a period changed after this call is the one reloaded.
    fun showError(serverTrouble: Boolean) {
        contentView.run {
            setupComponentsVisibility(true)
            var title = when {
                serverTrouble -> context.getString(R.string.financial_detail__error_not_load_server_title)
                else -> context.getString(R.string.financial_detail__error_not_load_title)
            }
            setupError(title, context.getString(R.string.financial_detail__error_not_load))
            financial_detail_error_btn.setOnClickListener { onReloadData(financialDate) }
        }
    }

    private fun setupComponentsVisibility(errorButtonVisible: Boolean) {
        contentView.run {
            // INVISIBLE, unlike GONE, keeps the button's space in the layout, so the error panel
            // looks the same with or without it.
            financial_detail_error_btn.visibility = if (errorButtonVisible) View.VISIBLE else View.INVISIBLE
            financial_detail_data_container.visibility = View.GONE
            financial_detail_progress.visibility = View.GONE
            financial_detail_error_container.visibility = View.VISIBLE
        }
    }

    private fun setupError(errorTitle: String, errorDescription: String) {
        contentView.run {
            financial_detail_error_title.text = errorTitle
            financial_detail_error_description.text = errorDescription
        }
    }

    fun showDataLoading() {
        contentView.run {
            financial_detail_data_container.visibility = View.GONE
            financial_detail_error_container.visibility = View.GONE
            financial_detail_progress.visibility = View.VISIBLE
        }
    }

    private fun initRecyclerView() {
        contentView.run {
            financial_detail_list.run {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                // The adapter reports the tapped view, getChildLayoutPosition turns it into an
                // index into the adapter's items, and that item is cast to Transaction before it
                // is passed on.
                financialDetailAdapter = FinancialDetailAdapter {
                    val position = getChildLayoutPosition(it)
                    onSelectTransaction(financialDetailAdapter.items?.get(position) as Transaction)
                }
                adapter = financialDetailAdapter
            }
        }
    }

    private fun checkOnCurrentMonth(): Boolean {
        // This reads the current-month period fresh on each call, and both from and to must be
        // equal for the check to be true.
        val currentMountDate = FinancialDateType.CURRENT_MONTH.value
        return (financialDate.from == currentMountDate.from && financialDate.to == currentMountDate.to)
    }
}
