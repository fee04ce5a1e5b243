/*
 * Connects a LiveTex chat to a RecyclerView. History updates are mapped and added through the
 * adapter, which is fed only by historyUpdate. Scrolling to the top asks for an older page, whose
 * reply is ignored. Outgoing text and files go through send, which works on the io scheduler and
 * shows a toast on failure. All subscriptions share one CompositeDisposable, which is cleared,
 * along with disconnecting the repository, when the view is destroyed.
 */
package com.telredor.novosibirsk.ui.chat

import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.repository.AccountRepository
import com.telredor.novosibirsk.app.backend.repository.LivetexRepository
import com.telredor.novosibirsk.auth.AccountHelper
import com.telredor.novosibirsk.domain.mapper.ChatHistoryMapper
import com.telredor.novosibirsk.ui.BaseFragment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.koin.android.ext.android.inject

/**
 * The chat with support: the dialog's latest messages, older ones when the list is scrolled up to
 * its top, and a text or a file to send. LiveTex's visitor token is kept per account, so the
 * customer's dialog goes on the next time.
 */
class ChatFragment : BaseFragment(R.layout.fragment_chat), MessageAdapterListener {

    companion object {
        /**
         * This preferences file holds one visitor token per account name.
         */
        private const val PREFERENCES = "CHAT_PREFERENCES"
        /**
         * The number of older messages asked for per page.
         */
        private const val HISTORY_PAGE_SIZE = 20
    }

    private val livetexRepository: LivetexRepository by inject()
    private val chatHistoryMapper: ChatHistoryMapper by inject()
    private val accountRepository: AccountRepository by inject()
    private val accountManager: AccountManager by inject()
    private val compositeDisposable = CompositeDisposable()
    /**
     * The Activity Result API requires registration before the fragment starts, so it is done at
     * construction. Cancelling the picker gives null, and nothing is sent.
     */
    private val pickFile = registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let(::sendFile) }
    private lateinit var adapter: MessagesAdapter

    override fun provideActionBarTitle(): String = getString(R.string.chat__title)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_chat_messages)
        adapter = MessagesAdapter(requireContext(), recyclerView, this, Glide.with(this))
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // A negative dy is an upward scroll, and canScrollVertically(-1) being false means
                // the top is reached. Every such scroll event at the top asks for a page.
                if (dy < 0 && !recyclerView.canScrollVertically(-1)) loadOlderMessages()
            }
        })

        val input = view.findViewById<EditText>(R.id.et_chat_message)
        view.findViewById<View>(R.id.btn_chat_send).setOnClickListener {
            val text = input.text.toString().trim()
            // Blank input sends nothing, and the field is cleared only once the send succeeds.
            if (text.isNotEmpty()) send(livetexRepository.sendTextMessage(text)) { input.text = null }
        }
        // Files of any MIME type can be picked.
        view.findViewById<View>(R.id.btn_chat_attach).setOnClickListener { pickFile.launch("*/*") }

        connect()
    }

    override fun onDestroyView() {
        // clear, unlike dispose, leaves the container usable, so a recreated view can add new
        // subscriptions to it.
        compositeDisposable.clear()
        livetexRepository.disconnect()
        super.onDestroyView()
    }

    /**
     * Messages come through the history updates, so they are followed before connecting.
     */
    private fun connect() {
        // An error ends this stream and nothing is shown.
        livetexRepository.historyUpdate()
            .map(chatHistoryMapper::map)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ adapter.addMessagesOrderAware(it.messages) }, {})
            .addTo(compositeDisposable)
        // When LiveTex asks for visitor attributes, the account is fetched and its name, mobile
        // and main e-mail are sent. Without a main e-mail, null is sent in its place.
        livetexRepository.attributesRequest()
            .flatMapSingle { accountRepository.getAccount() }
            .subscribe({ account ->
                livetexRepository.sendAttributes(account.name, account.mobile, account.emails.find { it.isMain }?.email, null)
            }, {})
            .addTo(compositeDisposable)

        // The key is the selected account's name, so each account keeps its own token. A stored
        // token resumes that dialog, a null token connects without one, and the token returned on
        // success is saved under the same key.
        val preferences = requireContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        val tokenKey = AccountHelper.getSelectedAccount(accountManager)?.name
        livetexRepository.connect(preferences.getString(tokenKey, null))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ preferences.edit().putString(tokenKey, it).apply() }, { showError() })
            .addTo(compositeDisposable)
    }

    private fun loadOlderMessages() {
        // With an empty list there is no first message to anchor the page, so nothing is
        // requested.
        val firstMessage = adapter.getFirstMessage() ?: return
        livetexRepository.getHistory(firstMessage.id, HISTORY_PAGE_SIZE)
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
            .addTo(compositeDisposable)
    }

    /**
     * LiveTex takes a file: the picked content is copied into the cache under its own name first.
     */
    private fun sendFile(uri: Uri) {
        // The resolver and cache directory are taken before the work starts, so the background
        // callable never calls requireContext.
        val resolver = requireContext().contentResolver
        val cacheDir = requireContext().cacheDir
        // The name comes from the display name, then the last path segment, then "file". A cache
        // file with the same name is overwritten. The copied file is sent, and its upload is then
        // reported through onFileUploaded.
        send(Single.fromCallable {
            val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment ?: "file"
            File(cacheDir, name).also { file ->
                resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            }
        }
            .flatMap(livetexRepository::sendFileMessage)
            .flatMap(livetexRepository::onFileUploaded))
    }

    /**
     * Every send works on io and delivers its result on the main thread. onSent runs only on
     * success, and every error shows the same toast.
     */
    private fun send(message: Single<*>, onSent: () -> Unit = {}) {
        message.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSent() }, { showError() })
            .addTo(compositeDisposable)
    }

    private fun showError() {
        Toast.makeText(requireContext(), R.string.account__error, Toast.LENGTH_SHORT).show()
    }

    override fun viewImage(uri: Uri) {
        startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*"))
    }

    override fun loadFile(uri: Uri) {
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
