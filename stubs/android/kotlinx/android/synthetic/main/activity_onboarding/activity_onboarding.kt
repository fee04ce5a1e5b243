// Stand-in for kotlinx.android.synthetic (Kotlin Android Extensions): the views of activity_onboarding.
package kotlinx.android.synthetic.main.activity_onboarding

import android.app.Activity
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.ui.view.AutoScrollPageIndicator

/**
 * Looks the view up on every read, whereas Kotlin synthetics cache it per activity.
 */
val Activity.vp_on_boarding get() = findViewById<ViewPager2>(R.id.vp_on_boarding)
val Activity.pi_on_boarding_indicator get() = findViewById<AutoScrollPageIndicator>(R.id.pi_on_boarding_indicator)
val Activity.iv_on_boarding_close get() = findViewById<ImageView>(R.id.iv_on_boarding_close)
