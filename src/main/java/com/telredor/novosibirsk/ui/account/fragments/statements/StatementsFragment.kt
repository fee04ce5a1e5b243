/*
 * Shows the statements from AccountViewModel, mapped to models for StatementsAdapter, and sends
 * read marks and deletions straight through StatementsRepository. Each change runs on the io
 * scheduler, and only once it completes is updateStatements called, so the observer redraws the
 * list from the refreshed data. States other than SUCCESS are ignored, which leaves the last list
 * on screen. Pending requests are dropped with the view.
 */
package com.telredor.novosibirsk.ui.account.fragments.statements

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.dto.StatementsDeleteInfo
import com.telredor.novosibirsk.app.backend.dto.StatementsReadInfo
import com.telredor.novosibirsk.app.backend.repository.StatementsRepository
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.account.AccountViewModel
import com.telredor.novosibirsk.ui.mapper.StatementsMapper
import com.telredor.novosibirsk.ui.model.StatementModel
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject

/**
 * The provider's statements to the customer: opening one marks it read, and each can be deleted.
 */
class StatementsFragment : BaseFragment(R.layout.fragment_statements) {

    private val viewModel: AccountViewModel by inject()
    private val statementsRepository: StatementsRepository by inject()
    private val statementsMapper: StatementsMapper by inject()
    private val compositeDisposable = CompositeDisposable()
    /**
     * A field of the fragment, not of the view, so the same adapter and its items carry over when
     * the view is built again.
     */
    private val adapter = StatementsAdapter(::onOpen, ::onDelete)

    override fun provideActionBarTitle(): String = getString(R.string.statements__title)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.rv_statements).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        viewModel.getStatements().observe(viewLifecycleOwner) {
            if (it.status == Resource.Status.SUCCESS) {
                // Null data counts as an empty list, which shows the empty text.
                val statements = statementsMapper.map(it.data ?: emptyList())
                adapter.setItems(statements)
                view.findViewById<View>(R.id.tv_statements_empty).visibility =
                    if (statements.isEmpty()) View.VISIBLE else View.GONE
            }
        }
        // A refresh is requested every time the view is created.
        viewModel.updateStatements()
    }

    private fun onOpen(statement: StatementModel) {
        if (!statement.isRead) {
            // One message id with its read flag set to true.
            send(statementsRepository.sendReadStatementsInfo(
                StatementsReadInfo(listOf(StatementsReadInfo.MessageInfo(statement.id, true)))))
        }
    }

    private fun onDelete(statement: StatementModel) {
        // The id goes to the delete request as a Long, while the read mark takes it as it is.
        send(statementsRepository.deleteStatements(StatementsDeleteInfo(listOf(statement.id.toLong()))))
    }

    /**
     * The repository keeps its cache in step with the server, so the list is read from it again
     * once the server has taken the change.
     */
    private fun send(change: Completable) {
        change.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ viewModel.updateStatements() }, {
                // On error the list is not reloaded, so it stays as it was.
                Toast.makeText(requireContext(), R.string.account__error, Toast.LENGTH_SHORT).show()
            })
            .addTo(compositeDisposable)
    }

    override fun onDestroyView() {
        compositeDisposable.clear()
        super.onDestroyView()
    }
}
