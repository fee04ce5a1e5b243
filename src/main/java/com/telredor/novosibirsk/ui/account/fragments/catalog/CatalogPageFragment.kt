/*
 * Shows one page of a service catalog. On view creation it observes the account view model's
 * service-tariff resource and, on success, takes the entry at this page's index. That entry's
 * additional info fills a description text or an onboarding slider, which is paged with a dot
 * indicator and built from string and image resource arrays. Its tariff groups become a video
 * banner or list blocks, each with a RecyclerView laid out by the group's list type. Tariff taps
 * and banner taps go to a listener that must be set through setOnInteractionListener before any
 * click, because the field is lateinit.
 */
package com.telredor.novosibirsk.ui.account.fragments.catalog

import android.content.res.TypedArray
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.analytics.Analytics
import com.telredor.novosibirsk.app.analytics.Screen
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.ServiceId
import com.telredor.novosibirsk.app.backend.dto.Mirobording
import com.telredor.novosibirsk.app.backend.dto.ServiceTariff
import com.telredor.novosibirsk.app.backend.dto.ServiceTariffAdditional
import com.telredor.novosibirsk.app.backend.dto.Tariff
import com.telredor.novosibirsk.app.backend.dto.TariffGroup
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.account.AccountViewModel
import com.telredor.novosibirsk.utils.CatalogTypeAdditionalInfo
import com.telredor.novosibirsk.utils.CatalogTypeList
import com.telredor.novosibirsk.utils.CatalogTypeSlider
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_catalog_page.*
import kotlinx.android.synthetic.main.view_catalog_page_list.view.*
import org.koin.android.ext.android.inject

@Analytics(Screen.kCatalogPageScreen)
class CatalogPageFragment : BaseFragment(R.layout.fragment_catalog_page), OnItemClickListener{
    
    /**
     * Resolved lazily through Koin on first access.
     */
    private val viewModel: AccountViewModel by inject()

    /**
     * Index into the service-tariff list; it stays 0 when the arguments lack the key, since
     * Bundle.getInt defaults to 0.
     */
    private var pagePosition: Int = 0
    /**
     * Set only when the page is created with single = true; otherwise the action bar title is an
     * empty string.
     */
    private var toolbarTitle: String = ""

    /**
     * Reading this before setOnInteractionListener throws UninitializedPropertyAccessException, so
     * every click path needs the host to have called the setter.
     */
    private lateinit var listener: OnFragmentInteractionListener

    fun setOnInteractionListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    /**
     * Holds one ImageView per slider page, so index i is the dot for page i.
     */
    private var dots: Array<ImageView> = arrayOf()

    private var vpMirobordingAdapter: MirobordingAdapter? = null

    override fun provideActionBarTitle(): String {
        return toolbarTitle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        arguments?.let {
            pagePosition = it.getInt(PAGE_POSITION)
            
            // The title is ignored for non-single pages even if present in the arguments.
            if (it.getBoolean(PAGE_SINGLE)) { toolbarTitle = it.getString(PAGE_TITLE,"") }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initObserver()
    }
    
    private fun initObserver() {
        // Only SUCCESS emissions are handled; any other status leaves the progress bar and the
        // content views as they were.
        viewModel.serviceTariff.observe(viewLifecycleOwner) { it ->

            if (it?.status == Resource.Status.SUCCESS) {

                pb_catalog_page.visibility = GONE

                // getOrNull makes a position past the end of the list count as an empty page
                // instead of throwing.
                val tariffGroup = it.data?.getOrNull(pagePosition)?.tariffGroup

                if (tariffGroup.isNullOrEmpty()) {

                    ll_catalog_page.visibility = GONE

                    cl_catalog_page_no_content.visibility = VISIBLE
                } else {

                    cl_catalog_page_no_content.visibility = GONE

                    ll_catalog_page.visibility = VISIBLE

                    // A direct get is fine here because a non-empty tariffGroup proves the element
                    // at pagePosition exists.
                    it.data?.get(pagePosition)?.let { inflateService(it) }
                }
            }
        }
    }

    private fun initRvVertical(rv: RecyclerView, list: List<Tariff>) {

        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        val adapter = VerticalAdapter(this)

        rv.adapter = adapter

        adapter.items = list
    }

    private fun initRvImageVertical(rv: RecyclerView, list: List<Tariff>) {

        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // The adapter receives the fragment as click listener plus the shared image source and
        // loader from BaseFragment.
        val adapter = ImageVerticalAdapter(this, staticContentSource, imageLoader)

        rv.adapter = adapter

        adapter.items = list
    }

    private fun initRvHorizontal(rv: RecyclerView, list: List<Tariff>) {

        // Three columns, so for example seven tariffs fill rows of 3, 3 and 1.
        rv.layoutManager = GridLayoutManager(context, 3)

        val adapter = HorizontalAdapter(this)

        rv.adapter = adapter

        adapter.items = list
    }

    override fun onItemClick(item: Tariff) {

        listener.onSelectTariff(item)
    }

    private fun inflateService(serviceTariff: ServiceTariff) {

        // Additional info is handled before the groups. A group whose lowercased typeList matches
        // the banner value goes to inflateBanner; any other group becomes a list block only when
        // its list is non-empty.
        serviceTariff.additionalInfo?.let { inflateAdditionalInfo(it) }

        serviceTariff.tariffGroup?.let {

            it.forEach { tariffGroup ->

                when (tariffGroup.typeList?.toLowerCase(Locale.ROOT)) {

                    CatalogTypeList.BANNER.value -> inflateBanner(tariffGroup)

                    else -> if (tariffGroup.list.isNullOrEmpty().not()) inflateList(tariffGroup)
                }
            }
        }
    }

    /**
     * Entries of any other type are skipped; both type checks use the same Locale.ROOT
     * lowercasing.
     */
    private fun inflateAdditionalInfo(additionalInfo: List<ServiceTariffAdditional>) {

        additionalInfo.forEach { catalog->

            when (catalog.type?.toLowerCase(Locale.ROOT)) {

                CatalogTypeAdditionalInfo.SLIDER.value -> catalog.value?.let { initMirobording(it) }

                CatalogTypeAdditionalInfo.TEXT.value -> tv_catalog_page_description.apply {

                    text = catalog.value

                    visibility = VISIBLE
                }
            }
        }
    }

    private fun initMirobording(value: String) {

        // An inflated ViewStub leaves the hierarchy, so this lookup succeeds only once per view
        // and any later slider entry is ignored. An unknown slider value still inflates the stub
        // but attaches no adapter.
        if (view?.findViewById<ViewStub>(R.id.vs_mirobording) != null) {

            view?.findViewById<ViewStub>(R.id.vs_mirobording)?.inflate()


            when (value.toLowerCase(Locale.ROOT)) {

                CatalogTypeSlider.STB.value -> initMirobordingBox()

                CatalogTypeSlider.SMART_HOME.value -> initMirobordingSmartHouse()
            }
        }
    }

    private fun inflateBanner(tariffGroup: TariffGroup) {

        // Only VIDEO_ON_DEMAND groups show a banner; groups with any other service id add nothing.
        when (tariffGroup.serviceId) {

            ServiceId.VIDEO_ON_DEMAND -> fl_catalog_page_link.apply {

                visibility = VISIBLE

                setOnClickListener {

                    // The video tariff fetch starts before the listener is told to open the video
                    // page.
                    viewModel.fetchTariffVideo()

                    listener.onCatalogPageVideo()
                }

                staticContentSource.loadImage(iv_catalog_page_link, tariffGroup.contentUrl, imageLoader,
                    R.drawable.ic_catalog_placeholder_tariff_banner)
            }
        }
    }

    private fun inflateList(tariffGroup: TariffGroup) {

        // Each group gets its own block appended to the container, in the order the groups arrive.
        val view = layoutInflater.inflate(R.layout.view_catalog_page_list, null)

        ll_catalog_page_container_list.addView(view)

        if (tariffGroup.title.isNullOrEmpty().not()) view.tv_catalog_page_list_title.apply {

            text = tariffGroup.title

            visibility = VISIBLE
        }

        when (tariffGroup.typeList?.toLowerCase(Locale.ROOT)) {

            // The non-null assertion holds because inflateService passes only groups with a
            // non-empty list. An unrecognised typeList leaves the block with just its title and no
            // adapter.
            CatalogTypeList.VERTICAL.value -> initRvVertical(view.rv_catalog_page_list, tariffGroup.list!!)

            CatalogTypeList.IMAGE_VERTICAL.value -> initRvImageVertical(view.rv_catalog_page_list, tariffGroup.list!!)

            CatalogTypeList.HORIZONTAL.value -> initRvHorizontal(view.rv_catalog_page_list, tariffGroup.list!!)
        }
    }

    private fun initMirobordingBox() {

        val title = resources.getStringArray(R.array.mirobording_box_title)

        val description = resources.getStringArray(R.array.mirobording_box_description)

        val image = resources.obtainTypedArray(R.array.mirobording_box_image)

        inflateMirobording(title, description, image)

        // The TypedArray is recycled only after inflateMirobording has read every resource id from
        // it.
        image.recycle()
    }

    private fun initMirobordingSmartHouse() {

        val title = resources.getStringArray(R.array.mirobording_smart_house_title)

        val description = resources.getStringArray(R.array.mirobording_smart_house_description)

        val image = resources.obtainTypedArray(R.array.mirobording_smart_house_image)

        inflateMirobording(title, description, image)

        image.recycle()
    }

    private fun inflateMirobording(title: Array<String>, description: Array<String>, image: TypedArray) {

        // The number of titles sets the page count, so the description array must have at least as
        // many entries. For example, 3 titles give 3 Mirobording items and 3 dots.
        val count = title.size

        val list = mutableListOf<Mirobording>()

        for (i in 0 until count) {

            list.add(Mirobording(title[i], description[i], image.getResourceId(i, 0)))
        }

        // The dots are built before the page callback is registered, so updateDots never runs
        // against a stale array.
        initDots(count,requireView().findViewById<ViewGroup>(R.id.ll_mirobording_dots))

        vpMirobordingAdapter = MirobordingAdapter(staticContentSource, imageLoader)

        requireView().findViewById<ViewPager2>(R.id.vp_mirobording).adapter = vpMirobordingAdapter

        // Disable overscroll after scroll to the end
        (requireView().findViewById<ViewPager2>(R.id.vp_mirobording).getChildAt(0) as? RecyclerView)?.overScrollMode = View.OVER_SCROLL_NEVER

        requireView().findViewById<ViewPager2>(R.id.vp_mirobording).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){

            override fun onPageSelected(position: Int) {

                super.onPageSelected(position)

                updateDots(count, position)
            }
        })

        // Items are assigned after the adapter and callback are attached, so page changes from the
        // new data reach the dots.
        vpMirobordingAdapter?.items = list

        // An empty title array hides the whole slider card.
        requireView().findViewById<CardView>(R.id.cv_mirobording).visibility = if (vpMirobordingAdapter?.items.isNullOrEmpty().not()) VISIBLE else GONE
    }

    /**
     * Dot 0 starts active and the others inactive. The 8 margin is passed to setMargins, which
     * takes pixels.
     */
    private fun initDots(count: Int, vgDots: ViewGroup) {

        // The dots of an earlier view of this fragment belong to that view's layout
        dots = arrayOf()

        if (count > 0) {

            for (i in 0 until count) {

                dots += ImageView(requireContext())

                dots[i].setImageResource(if (i == 0) R.drawable.dot_active else R.drawable.dot_non_active)

                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)

                params.setMargins(8, 0, 8, 0)

                vgDots.addView(dots[i], params)
            }
        }
    }

    /**
     * The dots array must hold at least count views. For example, with count 3 and position 1, dot
     * 1 becomes active and dots 0 and 2 inactive.
     */
    private fun updateDots(count: Int, position: Int) {

        if (count > 0) {

            for (i in 0 until count) {

                if (i == position) {

                    dots[i].setImageResource(R.drawable.dot_active)
                } else {

                    dots[i].setImageResource(R.drawable.dot_non_active)
                }
            }
        }
    }

    companion object {

        /**
         * Argument keys shared by newInstance and onCreate.
         */
        const val PAGE_POSITION = "pagePosition"
        const val PAGE_TITLE = "pageTitle"
        const val PAGE_SINGLE = "pageSingle"

        @JvmStatic
        fun newInstance(pagePosition: Int, pageTitle: String, single: Boolean) =
            CatalogPageFragment().apply {

                arguments = Bundle().apply {

                    putInt(PAGE_POSITION, pagePosition)

                    putString(PAGE_TITLE, pageTitle)

                    putBoolean(PAGE_SINGLE, single)
                }
            }
    }

    /**
     * Implemented by the host and supplied through setOnInteractionListener.
     */
    interface OnFragmentInteractionListener {

        fun onSelectTariff(item: Tariff)

        fun onCatalogPageVideo()
    }
}
