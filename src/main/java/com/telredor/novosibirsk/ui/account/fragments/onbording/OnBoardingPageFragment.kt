/*
 * Builds a slide page from the Slide serialized into its arguments and reports every gesture and
 * button to the hosting activity. The page must be made with newInstance, since onViewCreated
 * reads the slide from the arguments and fails without them. The listener is taken in onAttach by
 * casting the context, so a host that does not implement the interface fails as soon as the page
 * attaches. The page changes no slide itself; it only asks the host.
 */
package com.telredor.novosibirsk.ui.account.fragments.onbording

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import coil.ImageLoader
import com.google.android.material.button.MaterialButton
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.StaticContentSource
import com.telredor.novosibirsk.domain.model.Slide
import org.koin.android.ext.android.inject

/**
 * One onboarding slide: its image, title, text and a button for each of its entities. A tap on
 * the left half of the page goes back a slide, on the right half on to the next one; while a
 * finger rests on the page the auto-scroll waits. An entity's button hands on its deeplink, or
 * closes the onboarding when it has none. The activity that shows the page is its listener.
 */
class OnBoardingPageFragment : Fragment(R.layout.fragment_onboarding_page) {

    /**
     * Every call is a request to the host, which does the paging, the scrolling and the closing.
     */
    interface OnFragmentInteractionListener {
        fun onPreviousSlide()
        fun onNextSlide()
        fun onPauseAutoScroll()
        fun onResumeAutoScroll()
        fun onClose()
        fun onSelectAction(url: String)
    }

    private val staticContentSource: StaticContentSource by inject()
    private val imageLoader: ImageLoader by inject()

    private lateinit var listener: OnFragmentInteractionListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as OnFragmentInteractionListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val slide = requireArguments().getSerializable(SLIDE) as Slide
        staticContentSource.loadImage(view.findViewById<ImageView>(R.id.iv_on_boarding_page_image), slide.image, imageLoader)
        view.findViewById<TextView>(R.id.tv_on_boarding_page_title).text = slide.title
        view.findViewById<TextView>(R.id.tv_on_boarding_page_text).text = slide.text
        val actions = view.findViewById<ViewGroup>(R.id.ll_on_boarding_page_actions)
        // One button per entity, added in the list's order; a slide with no entities shows none.
        slide.entities.forEach { entity ->
            actions.addView(MaterialButton(requireContext()).apply {
                text = entity.value
                setOnClickListener {
                    if (entity.deeplink.isEmpty()) listener.onClose() else listener.onSelectAction(entity.deeplink)
                }
            })
        }
        initTouch(view)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initTouch(view: View) {
        view.setOnTouchListener { page, event ->
            when (event.actionMasked) {
                // Any touch pauses first; UP or CANCEL always resumes, so the pause never outlasts
                // the gesture.
                MotionEvent.ACTION_DOWN -> listener.onPauseAutoScroll()
                MotionEvent.ACTION_UP -> {
                    listener.onResumeAutoScroll()
                    // A short tap turns the slide; a long press only held it.
                    if (event.eventTime - event.downTime < ViewConfiguration.getLongPressTimeout()) {
                        // Example: on a page 1080 px wide, the middle is 540 (integer division),
                        // so a tap at x 300 goes back and one at x 540 or more goes on.
                        if (event.x < page.width / 2) listener.onPreviousSlide() else listener.onNextSlide()
                    }
                }
                MotionEvent.ACTION_CANCEL -> listener.onResumeAutoScroll()
            }
            // Returning true takes the whole gesture, which is what makes the UP or CANCEL after a
            // DOWN come here.
            true
        }
    }

    companion object {
        private const val SLIDE = "slide"

        /**
         * Slide must be Serializable; the page reads it back under the same key.
         */
        fun newInstance(slide: Slide) = OnBoardingPageFragment().apply {
            arguments = Bundle().apply { putSerializable(SLIDE, slide) }
        }
    }
}
