/*
 * Shows a series of onboarding slides in a pager with an auto-advancing page indicator, then hands
 * off to AccountActivity. onCreate puts the account and onboarding content from the launching
 * intent into the view model and preloads each slide image. onStart then builds the pager from
 * that state. Slide fragments call back here to move or pause the indicator, and every exit goes
 * through startAccountActivity.
 */
package com.telredor.novosibirsk.ui

import android.accounts.Account
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import coil.ImageLoader
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.StaticContentSource
import com.telredor.novosibirsk.domain.model.OnBoarding
import com.telredor.novosibirsk.ui.account.AccountActivity
import com.telredor.novosibirsk.ui.account.fragments.onbording.OnBoardingAdapter
import com.telredor.novosibirsk.ui.account.fragments.onbording.OnBoardingPageFragment
import com.telredor.novosibirsk.ui.utils.Deeplink
import com.telredor.novosibirsk.ui.utils.getDeeplink
import com.telredor.novosibirsk.ui.view.animation.DepthPageTransformer
import com.telredor.novosibirsk.ui.viewmodel.OnBoardingViewModel
import kotlinx.android.synthetic.main.activity_onboarding.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class OnBoardingActivity : BaseActivity(R.layout.activity_onboarding),
    OnBoardingPageFragment.OnFragmentInteractionListener {
    companion object {
        const val ON_BOARDING = "ON_BOARDING"
    }

    private val viewModel: OnBoardingViewModel by viewModel()
    val staticContentSource: StaticContentSource by inject()
    val imageLoader: ImageLoader by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing or non-Account extra throws before super.onCreate runs, so this screen cannot
        // start without an account.
        viewModel.account = intent.getParcelableExtra<Parcelable>("EXTRA_ACCOUNT") as? Account
            ?: throw IllegalArgumentException("EXTRA_ACCOUNT must be provided")
        (intent.getSerializableExtra(ON_BOARDING) as? OnBoarding)?.let {
            viewModel.onBoarding = it
        } ?: run {
            super.onCreate(savedInstanceState)
            startAccountActivity()
            return
        }

        // Preloading starts before super.onCreate and reads the slides just stored in the view
        // model.
        preloadSlide()
        super.onCreate(savedInstanceState)
    }

    /**
     * Runs on every start, so the adapter, transformer and click listener are rebuilt each time
     * the activity becomes visible again.
     */
    override fun onStart() {
        initViewPager()
        initClickListener()
        super.onStart()
    }

    private fun preloadSlide() {
        viewModel.onBoarding.slides.forEach {
            staticContentSource.preloadImage(this, it.image, imageLoader)
        }
    }

    private fun initViewPager() {
        vp_on_boarding.adapter =
            OnBoardingAdapter(
                this,
                viewModel.onBoarding.slides
            )

        // The depth transformer is set only on Lollipop and later; older versions keep the pager's
        // default transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vp_on_boarding.setPageTransformer(DepthPageTransformer())
        }
        initPageIndicatorView()
    }

    private fun initClickListener() {
        iv_on_boarding_close.setOnClickListener {
            startAccountActivity()
        }
    }

    private fun initPageIndicatorView() {
        pi_on_boarding_indicator.setCountAndDuration(
            viewModel.onBoarding.slides.size,
            viewModel.onBoarding.duration
        )
        pi_on_boarding_indicator.attachToViewPager(vp_on_boarding)
    }

    /**
     * The account is always forwarded and a deeplink only when given; finish() takes onboarding
     * off the back stack so Back does not return to it.
     */
    private fun startAccountActivity(deeplink: Deeplink? = null) {
        val intent = Intent(this, AccountActivity::class.java)
        intent.putExtra("EXTRA_ACCOUNT", viewModel.account)
        deeplink?.let {
            intent.putExtra("DEEPLINK", it)
        }
        startActivity(intent)
        finish()
    }

    override fun onPreviousSlide() {
        pi_on_boarding_indicator.onPreviousSlide()
    }

    override fun onNextSlide() {
        pi_on_boarding_indicator.onNextSlide()
    }

    override fun onPauseAutoScroll() {
        pi_on_boarding_indicator.cancelTimer()
    }

    override fun onResumeAutoScroll() {
        pi_on_boarding_indicator.startTimer()
    }

    override fun onClose() {
        startAccountActivity()
    }

    /**
     * The slide's action URL becomes a deeplink that the account screen receives.
     */
    override fun onSelectAction(url: String) {
        startAccountActivity(getDeeplink(url))
    }
}
