/*
 * Shows a bottom sheet with an optional image, a title, a description and an optional action
 * button, all read from its arguments. newInstance packs those values into a Bundle, leaving out
 * the nulls. onCreate reads them back, and fillField builds the view from them once it exists.
 * When a button behavior is given, tapping the button calls the listener method matching that
 * behavior and then dismisses. Without one, tapping the content layout only dismisses.
 */
package com.telredor.novosibirsk.ui.account.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.analytics.Analytics
import com.telredor.novosibirsk.app.analytics.Screen
import com.telredor.novosibirsk.utils.InfoDialogBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

@Analytics(Screen.kInfoBottomScreen)
class InfoBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Set by the host through setOnInteractionListener. It must be set before the action button is
     * tapped, or the lateinit access throws.
     */
    private lateinit var listener: OnFragmentInteractionListener

    /**
     * Drawable resource id. Zero means no image, which is what getInt returns when DRAWABLE was
     * never put.
     */
    private var image: Int = 0

    private var title: String = ""
    private var description: String = ""
    /**
     * Stays uninitialized when no BUTTON argument was given, and fillField checks this to choose
     * between the button and tap-to-dismiss.
     */
    private lateinit var button: InfoDialogBehavior

    fun setOnInteractionListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let{
            image = it.getInt(DRAWABLE)
            title = it.getString(TITLE) ?: ""
            description = it.getString(DESCRIPTION) ?: ""
            // The stored Serializable is cast back to the enum, which newInstance put there.
            it.getSerializable(BUTTON)?.let { serializable ->
                button = serializable as InfoDialogBehavior
            }
        }
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_info_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fillField()
    }

    private fun fillField(){
        // The image view is made visible only for a nonzero id.
        if (image != 0) {
            requireView().findViewById<AppCompatImageView>(R.id.iv_bottom_info).apply {
                setImageResource(image)
                visibility = View.VISIBLE
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_bottom_info_title).text = title

        requireView().findViewById<AppCompatTextView>(R.id.tv_bottom_info_description).text = description
        // With a behavior, the button handles actions. Otherwise the whole info layout becomes a
        // dismiss target.
        if(this::button.isInitialized) setBtnListener()
        else requireView().findViewById<LinearLayoutCompat>(R.id.ll_bottom_info).setOnClickListener {
                dismiss()
        }
    }
    private fun setBtnListener(){
        requireView().findViewById<Button>(R.id.btn_bottom_info).apply {
            // The button label is the behavior's value.
            text = button.value
            visibility = View.VISIBLE
        }.apply {
            setOnClickListener{
                // The two block types with a support action, plus SUMMER, all open a chat with
                // support. Any other behavior just dismisses.
                when(button){
                    InfoDialogBehavior.BLOCK_BALANCE ->  listener.onSelectPaymentMethod()
                    InfoDialogBehavior.BLOCK_VOLUNTARY ->  listener.onBlockAccount()
                    InfoDialogBehavior.SUMMER ->  listener.onChatWithSupport()
                    InfoDialogBehavior.BLOCK_TURN_OFF ->  listener.onChatWithSupport()
                    InfoDialogBehavior.BLOCK_ADMIN ->  listener.onChatWithSupport()
                    else -> {}
                }
                // Dismisses after every tap, whichever branch ran.
                dismiss()
            }
        }
    }
    interface OnFragmentInteractionListener {
        fun onChatWithSupport()
        fun onSelectPaymentMethod()
        fun onBlockAccount()
    }

    companion object {
        const val DRAWABLE = "drawable"
        const val TITLE = "title"
        const val DESCRIPTION = "description"
        const val BUTTON = "button"
        @JvmStatic
        fun newInstance(drawable: Int?, title: String, description: String?, button: InfoDialogBehavior?): InfoBottomSheetFragment {
            return InfoBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    drawable?.let{
                        putInt(DRAWABLE, it)
                    }
                    putString(TITLE, title)
                    description?.let{
                        putString(DESCRIPTION, it)
                    }
                    button?.let{
                        putSerializable(BUTTON, it)
                    }
                }
            }
        }
    }
}
