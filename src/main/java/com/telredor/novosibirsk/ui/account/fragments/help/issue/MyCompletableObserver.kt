/*
 * Implements a CompletableObserver that ignores subscription and completion. On error it shows a
 * fixed error dialog with a single OK button, but only when a context was provided. With a null
 * context, errors are dropped silently.
 */
package com.telredor.novosibirsk.ui.account.fragments.help.issue

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.reactivex.CompletableObserver
import io.reactivex.disposables.Disposable

class MyCompletableObserver(val context: Context?) : CompletableObserver {
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onError(e: Throwable) {
        context?.let {
            MaterialAlertDialogBuilder(it)
                .setTitle("Ошибка!")
                .setMessage("Что-то пошло не так. Попробуйте повторить операцию позже.")
                .setPositiveButton("OK") { dialog, which ->

                }.show()
        }
    }
}
