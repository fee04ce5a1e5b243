/*
 * Feeds a ViewPager2 one OnBoardingPageFragment per slide: the count is the list's size, and
 * position n shows slides[n].
 */
package com.telredor.novosibirsk.ui.account.fragments.onbording

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.telredor.novosibirsk.domain.model.Slide

/**
 * One page per slide, in the order given.
 */
class OnBoardingAdapter(activity: FragmentActivity, private val slides: List<Slide>) : FragmentStateAdapter(activity) {

    override fun getItemCount() = slides.size

    override fun createFragment(position: Int) = OnBoardingPageFragment.newInstance(slides[position])
}
