/*
 * Shows one catalog tariff in a fullscreen dialog and sends an order for it. The tariff comes in
 * as a parcelable argument read in onCreate. onViewCreated fills the shared fields, then picks a
 * service-specific layout by the tariff's service id and starts observers on the AccountViewModel
 * for addresses, the contact phone or the balance. Collected addresses pass through
 * onAddressResponse, which either seeds a new subscription in the view model and watches it, or
 * shows the no-address state. The request button runs requestTariff; its Rx result swaps the
 * settings panels for a done panel showing success or error, and the subscription lives in
 * compositeDisposable until the view is destroyed.
 */
package com.telredor.novosibirsk.ui.account.fragments.catalog

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.analytics.Analytics
import com.telredor.novosibirsk.app.analytics.Screen
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.ServiceId
import com.telredor.novosibirsk.app.backend.dto.SubscriptionsForOrder
import com.telredor.novosibirsk.app.backend.dto.Tariff
import com.telredor.novosibirsk.ui.BaseFullscreenFragment
import com.telredor.novosibirsk.ui.account.AccountViewModel
import com.telredor.novosibirsk.ui.view.AfterInputTextWatcher
import com.telredor.novosibirsk.ui.view.htmlText
import com.telredor.novosibirsk.utils.Format
import com.telredor.novosibirsk.utils.MaskWatcher
import com.telredor.novosibirsk.utils.SubscriptionAssertionType
import com.telredor.novosibirsk.utils.Validators
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import org.koin.android.ext.android.inject

/**
 * Holds the tariff being ordered, the addresses offered for it and the host's listener; create it
 * with newInstance so the tariff argument exists before onCreate runs.
 */
@Analytics(Screen.kTariffScreen)
class TariffFragment : BaseFullscreenFragment() {

    /**
     * Callbacks the host implements. onSelectAddress receives listAddress itself, not a copy.
     * onSelectPaymentMethod is followed at once by dismiss(). onSelectShowChannel receives the
     * current tariff.
     */
    interface OnFragmentInteractionListener {
        fun onSelectAddress(list: ArrayList<String>)
        fun onSelectPaymentMethod()
        fun onSelectShowChannel(item: Tariff)
    }

    /**
     * Resolved through Koin on first access, which is the first observer registration in
     * onViewCreated.
     */
    private val viewModel: AccountViewModel by inject()
    /**
     * Addresses offered to the user, in the order the backend returned them. Only entries with a
     * non-empty description are added, and the first entry is used as the default address.
     */
    private var listAddress: ArrayList<String> = arrayListOf()
    /**
     * Set only in onCreate from the TARIFF argument. Every fill and check method reads it, so the
     * fragment must be created with that argument; otherwise the first read in onViewCreated
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var tariff: Tariff
    private val compositeDisposable = CompositeDisposable()
    /**
     * Must be set through setOnInteractionListener before the user taps the address field, the
     * top-up button or the channel link. Each of those reads this lateinit field and would throw
     * if it is unset.
     */
    private lateinit var listener: OnFragmentInteractionListener

    fun setOnInteractionListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument or a null parcelable leaves tariff unset; see the rule on the field.
        arguments?.let {
            val item = it.getParcelable<Tariff>(TARIFF)
            if (item != null) {
                tariff = item
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_tariff, container, false)

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // fillLayoutCommon runs before the service branch, so the branch can overwrite the common
        // description. SmartHouse, CTV, antivirus and digital TV all do this.
        requireView().findViewById<CardView>(R.id.cv_tariff_dismiss).setOnClickListener { dismiss() }
        fillLayoutCommon()
        // INSTALLMENT is the only branch without an address observer. ANTIVIRUS, PEERSTV and
        // DIGITALTV watch the balance instead of the phone, so for them the phone field is never
        // revealed or validated, and the request sends whatever digits it holds, which may be
        // none. Any service id not listed gets only the common fields and the request button.
        when (tariff.serviceId) {
            ServiceId.PACKAGE, ServiceId.INTERNET -> {
                initObserveAddress()
                initObservePhone()
                fillLayoutInternet()
            }
            ServiceId.INSTALLMENT -> {
                initObservePhone()
                fillLayoutInstallment()
            }
            ServiceId.VIDEOCONTROL -> {
                initObserveAddress()
                initObservePhone()
                fillLayoutVideoCtrl()
            }
            ServiceId.SECURITY -> {
                initObserveAddress()
                initObservePhone()
                fillLayoutGuard()
            }
            ServiceId.PASC -> {
                initObserveAddress()
                initObservePhone()
                fillLayoutIntercom()
            }
            ServiceId.CABLETV -> {
                initObserveAddress()
                initObservePhone()
                fillLayoutCTV()
            }
            ServiceId.ANTIVIRUS -> {
                initObserveAddress()
                initObserveBalance()
                fillLayoutAntivirus()
            }
            ServiceId.CALM_SENSORS -> {
                initObserveAddress()
                initObservePhone()
                fillLayoutSmartHouse()
            }
            ServiceId.PEERSTV, ServiceId.DIGITALTV -> {
                initObserveAddress()
                initObserveBalance()
                fillLayoutDTV()
            }
            ServiceId.VIDEO_ON_DEMAND -> {
                initObserveAddress()
                initObservePhone()
                fillLayoutVideo()
            }
        }
        // This listener is set after the branch. LiveData delivers to an observer only once its
        // owner is started, so a balance that arrives later and is too low replaces this listener
        // with the top-up one.
        requireView().findViewById<Button>(R.id.btn_tariff_request).setOnClickListener {
            requestTariff()
        }
        // LiveData holds its deliveries until the view is started, so this clear always happens
        // before addressNotEmpty calls setNewSubs. After it, requestTariff's null check reflects
        // only this screen's own seeding.
        viewModel.clearNewSubs()
    }

    override fun onDestroyView() {
        // A request still pending when the screen closes must not reach its views.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    /**
     * Compares the monthly fee with the account balance once the balance loads successfully. Only
     * a fee strictly above the balance triggers the top-up state. For example, a fee of 350
     * against a balance of 200.5 shows the error frame and turns the request button into a top-up
     * button; a fee of 350 against a balance of 350 changes nothing. monthlyFee must be non-null
     * for the services that reach this path.
     */
    private fun initObserveBalance() {
        viewModel.balance.observe(viewLifecycleOwner) {
            if (it.status == Resource.Status.SUCCESS) {
                val item = it.data
                if (item?.balance != null) {
                    val balance = item.balance.toDouble()
                    // The !! throws if the tariff has no monthly fee.
                    if (tariff.monthlyFee!! > balance) {
                        requireView().findViewById<FrameLayout>(R.id.fl_tariff_error).visibility =
                            View.VISIBLE
                        val button = requireView().findViewById<Button>(R.id.btn_tariff_request)
                        button.text = "Пополнить счет"
                        // Replaces the order action: the host opens payment and this dialog closes
                        // without sending a request.
                        button.setOnClickListener {
                            listener.onSelectPaymentMethod()
                            dismiss()
                        }
                    }
                }
            }
        }
    }

    /**
     * Makes the phone field visible and fills it with the account's first mobile number. The mask
     * watcher is attached first, so it formats text before the validation watcher sees it. Because
     * observers deliver only after the view starts, both watchers are already attached when the
     * digits are appended.
     */
    private fun initObservePhone() {
        requireView().findViewById<TextInputEditText>(R.id.et_tariff_phone)
            .addTextChangedListener(MaskWatcher.phoneNumber())
        requireView().findViewById<TextInputLayout>(R.id.layout_et_tariff_phone).visibility =
            View.VISIBLE
        viewModel.account.observe(viewLifecycleOwner) {
            if (it.status == Resource.Status.SUCCESS) {
                val item = it.data
                if (item?.phones != null) {
                    // If the account has no mobile phone, the field stays empty and the request
                    // button keeps its layout state until the user types a number.
                    val phone = item.phones.firstOrNull { phone -> phone.isMobile } ?: return@observe
                    // Appends one character at a time rather than calling setText. The mask
                    // watcher and onPhoneChanged then run for every character, as they would
                    // during typing.
                    phone.phoneNumber.forEach { digit ->
                        requireView().findViewById<TextInputEditText>(R.id.et_tariff_phone)
                            .append(digit.toString())
                    }
                }
            }
        }
        // Revalidates on every edit. The button therefore ends in the state that matches the last
        // full text.
        requireView().findViewById<TextInputEditText>(R.id.et_tariff_phone)
            .addTextChangedListener(object : AfterInputTextWatcher {
                override fun afterTextChanged(s: Editable) {
                    onPhoneChanged(
                        requireView().findViewById<TextInputEditText>(R.id.et_tariff_phone).text.toString()
                    )
                }
            })
    }

    /**
     * Used for TV service ids. It builds the address list from the subscriptions offered for
     * order, not from plain order addresses. Null resources, and resources whose isFull() is
     * false, are skipped. The first one that passes removes every observer this view lifecycle has
     * on that LiveData, so the list is built only once. Each kept item goes into both listAddress
     * and the view model's subscriptionsForOrderList.
     */
    private fun initObserveAddressTV() {
        viewModel.fetchSubscriptionsForOrder()
        viewModel.subscriptionsForOrder.run {
            observe(viewLifecycleOwner) { resource ->
                if (resource == null || !resource.isFull()) return@observe
                removeObservers(viewLifecycleOwner)
                resource.data!!.forEach { item ->
                    if (!item.description.isNullOrEmpty()) {
                        // VIDEO_ON_DEMAND keeps only the subscription whose description equals the
                        // tariff's address, so at most the matching ones reach the list. PEERSTV
                        // and DIGITALTV keep every described subscription.
                        when (tariff.serviceId) {
                            ServiceId.VIDEO_ON_DEMAND -> {
                                if (item.description == tariff.address) {
                                    cacheSubscriptionsForOder(item)
                                }
                            }
                            else -> {
                                cacheSubscriptionsForOder(item)
                            }
                        }
                    }
                }
                onAddressResponse()
            }
        }
    }

    /**
     * TV ids take the subscription path. All other callers fetch plain order addresses, keep the
     * non-empty descriptions, and pass the list on exactly once, the same way as
     * initObserveAddressTV.
     */
    private fun initObserveAddress() {
        if (checkOnTvServiceId()) {
            initObserveAddressTV()
        } else {
            viewModel.fetchAdressesForOrder()
            viewModel.adressesForOrder.run {
                observe(viewLifecycleOwner) { resource ->
                    if (resource == null || !resource.isFull()) return@observe
                    removeObservers(viewLifecycleOwner)
                    resource.data!!.forEach { item ->
                        if (!item.description.isNullOrEmpty()) {
                            listAddress.add(item.description ?: return@forEach)
                        }
                    }
                    onAddressResponse()
                }
            }
        }
    }

    /**
     * Watches the subscription draft in the view model and ignores null values. For each non-null
     * value, instant services fetch the possibility check again and register its observer. The
     * address field is rewritten only when the draft's address differs from the text already
     * shown, so an equal value does not reset the field.
     */
    private fun initObserveSubs() {
        viewModel.newSubs.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            if (checkOnInstantServiceId()) {
                viewModel.fetchPossibilitySubscription()
                initObservePossibility()
            }
            if (it.descriptionAddress != null) {
                if (it.descriptionAddress != requireView().findViewById<TextInputEditText>(R.id.et_tariff_address).text.toString()) {
                    requireView().findViewById<TextInputEditText>(R.id.et_tariff_address)
                        .setText(it.descriptionAddress)
                }
            }
        }
    }

    /**
     * Turns the possibility check into UI. A null or empty assertion list hides the
     * extra-requirement row. WARNING puts its text in that row. ERROR hides the request button and
     * shows its text in the error frame. Other type ids are ignored. Each warning overwrites the
     * same row, so the last one stays; for [WARNING a, ERROR b], the row shows a, the button
     * disappears and the frame shows b. The stored result is cleared only after a non-empty list
     * has been handled.
     */
    private fun initObservePossibility() {
        viewModel.possibilitySubscription.observe(viewLifecycleOwner) {
            if (it?.status == Resource.Status.SUCCESS && it.data != null) {
                val listAssertion = it.data.assertions
                if (listAssertion.isNullOrEmpty()) {
                    requireView().findViewById<LinearLayoutCompat>(R.id.ll_tariff_requirement_add).visibility =
                        View.GONE
                } else {
                    for (assertion in listAssertion) {
                        when (assertion.typeId) {
                            SubscriptionAssertionType.WARNING.value -> {
                                requireView().findViewById<TextView>(R.id.tv_tariff_requirement_add)
                                    .htmlText(assertion.text)
                                requireView().findViewById<LinearLayoutCompat>(R.id.ll_tariff_requirement_add).visibility =
                                    View.VISIBLE
                            }
                            SubscriptionAssertionType.ERROR.value -> {
                                requireView().findViewById<Button>(R.id.btn_tariff_request).visibility =
                                    View.GONE
                                requireView().findViewById<TextView>(R.id.tv_tariff_error)
                                    .htmlText(assertion.text)
                                requireView().findViewById<FrameLayout>(R.id.fl_tariff_error).visibility =
                                    View.VISIBLE
                            }
                        }
                    }
                    viewModel.clearPossibilitySubscription()
                }
            }
        }
    }

    /**
     * Adds an item to both listAddress and the view model's subscriptionsForOrderList. A null
     * description adds it only to the view model list, but callers pass only items with a
     * non-empty description.
     */
    private fun cacheSubscriptionsForOder(item: SubscriptionsForOrder) {
        item.description?.let { listAddress.add(it) }
        viewModel.subscriptionsForOrderList.add(item)
    }

    /**
     * Validates only the digits. For example, "+7 (913) 123-45-67" becomes "79131234567" before it
     * reaches Validators.isPhoneValid. A valid number clears the field error and enables the
     * button at full opacity. Anything else shows the error string and disables the button at 30%
     * opacity.
     */
    private fun onPhoneChanged(phone: String) {
        val purePhone = phone.filter { it.isDigit() }
        val isPhoneValid = Validators.isPhoneValid(purePhone)
        if (isPhoneValid) {
            requireView().findViewById<TextInputLayout>(R.id.layout_et_tariff_phone).error = null
            val button = requireView().findViewById<Button>(R.id.btn_tariff_request)
            button.alpha = 1F
            button.isEnabled = true
        } else {
            requireView().findViewById<TextInputLayout>(R.id.layout_et_tariff_phone).error =
                getString(R.string.tariff__layout_et_error_phone)
            val button = requireView().findViewById<Button>(R.id.btn_tariff_request)
            button.alpha = .3F
            button.isEnabled = false
        }
    }

    @SuppressLint("SetTextI18n")
    private fun requestTariff() {
        // INSTALLMENT, and any screen whose address list has not arrived yet, reaches this point
        // without a draft. The draft is then seeded from the tariff alone, with no address.
        if (viewModel.newSubs.value == null) {
            viewModel.setNewSubs(tariff)
        }
        // The checked radio button id is the index of the selected tariff option
        val option = if (requireView().findViewById<RadioGroup>(R.id.rg_tariff).checkedRadioButtonId != -1) {
            tariff.listOption?.get(requireView().findViewById<RadioGroup>(R.id.rg_tariff).checkedRadioButtonId)?.tariffId
        } else {
            null
        }
        // The masked text is reduced to digits, matching what onPhoneChanged validated.
        val telephone =
            requireView().findViewById<TextInputEditText>(R.id.et_tariff_phone).text.toString()
                .filter { it.isDigit() }
        // The request runs on the io scheduler and its result is handled on the main thread.
        // doOnSubscribe sits downstream of subscribeOn, so it shows the progress bar on the thread
        // that calls subscribe(), here the main thread inside the click handler. The disposable
        // joins compositeDisposable and is cleared in onDestroyView.
        viewModel.createSubscription(telephone, option).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                requireView().findViewById<ProgressBar>(R.id.pb_tariff_request).visibility =
                    View.VISIBLE
            }.subscribe({
                requireView().findViewById<ProgressBar>(R.id.pb_tariff_request).visibility =
                    View.INVISIBLE
                when {
                    // Only status 201 or 202 counts as success. Any other code, 200 included,
                    // shows the same error panel as a thrown error.
                    it.code() == 201 || it.code() == 202 -> {
                        // An earlier failure put its image, texts and button in the done panel.
                        // Instant services replace the done title and text. For the rest the
                        // layout's own done text is shown.
                        requireView().findViewById<ImageView>(R.id.iv_tariff_done)
                            .setImageResource(R.drawable.bg_help_success)
                        if (checkOnInstantServiceId()) {
                            requireView().findViewById<TextView>(R.id.tv_tariff_title_done).text =
                                "Успешно"
                            requireView().findViewById<TextView>(R.id.tv_tariff_description_done).text =
                                "Услуга подключится в течение 5 минут"
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_tariff_title_done)
                                .setText(R.string.tariff__title_done)
                            requireView().findViewById<TextView>(R.id.tv_tariff_description_done)
                                .setText(R.string.tariff__description_done)
                        }
                        // On success the done button only closes the dialog, unlike the error
                        // case, where it returns to the form.
                        val button = requireView().findViewById<Button>(R.id.btn_tariff_request_done)
                        button.setText(R.string.tariff__btn_done)
                        button.setOnClickListener { dismiss() }
                        // The form and its buttons are made invisible rather than gone, so they
                        // keep their space in the layout while the done panel shows.
                        requireView().findViewById<ConstraintLayout>(R.id.cl_tariff_setting).visibility =
                            View.INVISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_tariff_setting_buttons).visibility =
                            View.INVISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_tariff_done).visibility =
                            View.VISIBLE
                    }
                    else -> {
                        wrongResponseOnRequest()
                    }
                }
            }, {
                requireView().findViewById<ProgressBar>(R.id.pb_tariff_request).visibility =
                    View.INVISIBLE
                wrongResponseOnRequest()
            }).addTo(compositeDisposable)
    }

    /**
     * Reuses the done panel to show an error image, fixed texts and a back button. The back button
     * only swaps the panels back. The form keeps its values and the request button its listener,
     * so the user can send the request again. Since this method overwrites the done panel, the
     * success branch in requestTariff must reset the image and texts.
     */
    private fun wrongResponseOnRequest() {
        requireView().findViewById<ImageView>(R.id.iv_tariff_done)
            .setImageResource(R.drawable.bg_help_error)
        requireView().findViewById<TextView>(R.id.tv_tariff_title_done).text = "Ошибка"
        requireView().findViewById<TextView>(R.id.tv_tariff_description_done).text =
            "Что-то пошло не так. Попробуйте повторить позже."
        val button = requireView().findViewById<Button>(R.id.btn_tariff_request_done)
        button.text = "Вернуться"
        button.setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.cl_tariff_setting).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cl_tariff_setting_buttons).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cl_tariff_done).visibility =
                View.INVISIBLE
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_tariff_setting).visibility =
            View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.cl_tariff_setting_buttons).visibility =
            View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.cl_tariff_done).visibility =
            View.VISIBLE
    }

    /**
     * Called once per screen, after the address or subscription list has been built.
     */
    private fun onAddressResponse() {
        when {
            listAddress.isNotEmpty() -> addressNotEmpty()
            else -> addressEmpty()
        }
    }

    /**
     * Registers the draft observer, shows the first address and seeds the view model draft with
     * the tariff and that address. With two or more addresses, both a tap and gaining focus open
     * the host's picker with the whole list. When the draft later carries a different address,
     * initObserveSubs writes it back into the field. With exactly one address there is nothing to
     * choose, so the address field is hidden.
     */
    private fun addressNotEmpty() {
        initObserveSubs()
        requireView().findViewById<TextInputEditText>(R.id.et_tariff_address)
            .setText(listAddress.first())
        viewModel.setNewSubs(tariff, listAddress.first())
        if (listAddress.size > 1) {
            requireView().findViewById<TextInputEditText>(R.id.et_tariff_address)
                .setOnClickListener { listener.onSelectAddress(listAddress) }
            requireView().findViewById<TextInputEditText>(R.id.et_tariff_address)
                .setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        listener.onSelectAddress(listAddress)
                    }
                }
        } else {
            requireView().findViewById<TextInputLayout>(R.id.layout_et_tariff_address).visibility =
                View.GONE
        }
    }

    /**
     * With no address, instant services cannot be ordered: the address field and request button
     * are hidden and the address error is shown. Other services keep the request button and put a
     * fixed text in the address field.
     */
    private fun addressEmpty() {
        if (checkOnInstantServiceId()) {
            requireView().findViewById<TextInputLayout>(R.id.layout_et_tariff_address).visibility =
                View.GONE
            requireView().findViewById<FrameLayout>(R.id.fl_tariff_error).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_error).text =
                getString(R.string.tariff__addres_error)
            requireView().findViewById<Button>(R.id.btn_tariff_request).visibility = View.GONE
        } else {
            requireView().findViewById<TextInputEditText>(R.id.et_tariff_address)
                .setText("Другой адрес")
        }
    }

    /**
     * True for ids whose addresses come from subscriptions for order rather than plain order
     * addresses.
     */
    private fun checkOnTvServiceId(): Boolean {
        return when (tariff.serviceId) {
            ServiceId.VIDEO_ON_DEMAND, ServiceId.PEERSTV, ServiceId.DIGITALTV -> true
            else -> false
        }
    }

    /**
     * Instant ids drive three things: the possibility check in initObserveSubs, blocking the order
     * in addressEmpty, and the fixed success texts in requestTariff. ANTIVIRUS is instant but not
     * a TV id, so its addresses come from fetchAdressesForOrder.
     */
    private fun checkOnInstantServiceId(): Boolean {
        return when (tariff.serviceId) {
            ServiceId.ANTIVIRUS, ServiceId.VIDEO_ON_DEMAND, ServiceId.PEERSTV, ServiceId.DIGITALTV -> true
            else -> false
        }
    }

    private fun fillLayoutCommon() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_title).text = tariff.title
        // A null fee passes 0 to the format string instead of a value formatted by
        // Format.currency.
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_monthly_fee).text =
            getString(
                R.string.cost_per_month_value,
                tariff.monthlyFee?.let { Format.currency(it) } ?: 0
            )
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_description).apply {
            text = tariff.description
            visibility = View.VISIBLE
        }
    }

    /**
     * Used for both PACKAGE and INTERNET. It only reveals the address field.
     */
    private fun fillLayoutInternet() {
        requireView().findViewById<TextInputLayout>(R.id.layout_et_tariff_address).visibility =
            View.VISIBLE
    }

    /**
     * Fills the installment layout: image, trial period and options. The trial text appears only
     * for a period above 0. Each option becomes a radio button whose id is its index, and the
     * first one is checked. For example, two options get ids 0 and 1, and option 0 is preselected.
     * requestTariff relies on this index scheme. A null or empty option list leaves the group
     * untouched.
     */
    private fun fillLayoutInstallment() {
        staticContentSource.loadImage(
            requireView().findViewById(R.id.iv_tariff_image),
            tariff.contentUrl,
            imageLoader,
            R.drawable.ic_catalog_placeholder_horizontal
        )
        requireView().findViewById<AppCompatImageView>(R.id.iv_tariff_image).visibility =
            View.VISIBLE
        (tariff.eqTestPeriod)?.let {
            if (it > 0) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_description_add)
                    .apply {
                        text = getString(
                            R.string.tariff__description_test_period,
                            it.toString()
                        )
                        visibility = View.VISIBLE
                    }
            }
        }
        tariff.listOption?.let { list ->
            if (list.isNotEmpty()) {
                for (i in list.indices) {
                    val radioButton = MaterialRadioButton(requireContext())
                    radioButton.text = list[i].description
                    radioButton.id = i
                    requireView().findViewById<RadioGroup>(R.id.rg_tariff).addView(
                        radioButton
                    )
                }
                requireView().findViewById<RadioGroup>(R.id.rg_tariff).check(0)
                requireView().findViewById<RadioGroup>(R.id.rg_tariff).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Fills the security layout: composition texts, a hardware requirement and an extra
     * requirement row. It shares its structure with fillLayoutVideoCtrl; only the bold text and
     * the extra requirement string differ.
     */
    private fun fillLayoutGuard() {
        requireView().findViewById<TextInputLayout>(R.id.layout_et_tariff_address).visibility =
            View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_description_add).apply {
            text = getString(R.string.tariff__description_add_composition)
            visibility = View.VISIBLE
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_description_add_bold).apply {
            text = getString(R.string.tariff__description_add_Guard)
            visibility = View.VISIBLE
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_requirement).text =
            getString(R.string.tariff__requirement_hardware)
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_tariff_requirement).visibility =
            View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_requirement_add).text =
            getString(R.string.tariff__requirement_not_iskitim)
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_tariff_requirement_add).visibility =
            View.VISIBLE
    }

    private fun fillLayoutVideoCtrl() {
        requireView().findViewById<TextInputLayout>(R.id.layout_et_tariff_address).visibility =
            View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_description_add).apply {
            text = getString(R.string.tariff__description_add_composition)
            visibility = View.VISIBLE
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_description_add_bold).apply {
            text = getString(R.string.tariff__description_add_VideoCtrl)
            visibility = View.VISIBLE
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_requirement).text =
            getString(R.string.tariff__requirement_hardware)
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_tariff_requirement).visibility =
            View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_requirement_add).text =
            getString(R.string.tariff__requirement_info_about_price)
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_tariff_requirement_add).visibility =
            View.VISIBLE
    }

    /**
     * The intercom layout hides the monthly fee that fillLayoutCommon filled in.
     */
    private fun fillLayoutIntercom() {
        requireView().findViewById<TextInputLayout>(R.id.layout_et_tariff_address).visibility =
            View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_monthly_fee).visibility =
            View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_requirement).text =
            getString(R.string.tariff__requirement_intercom)
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_tariff_requirement).visibility =
            View.VISIBLE
    }

    /**
     * Replaces the common description with a fixed string, then adds composition texts and the
     * hardware requirement.
     */
    private fun fillLayoutSmartHouse() {
        requireView().findViewById<TextInputLayout>(R.id.layout_et_tariff_address).visibility =
            View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_description).text =
            getString(R.string.tariff__description_SmartHouse)
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_description_add).apply {
            text = getString(R.string.tariff__description_add_composition)
            visibility = View.VISIBLE
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_description_add_bold).apply {
            text = getString(R.string.tariff__description_add_SmartHouse)
            visibility = View.VISIBLE
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_requirement).text =
            getString(R.string.tariff__requirement_hardware)
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_tariff_requirement).visibility =
            View.VISIBLE
    }

    /**
     * Only shows the set-top box requirement. The address field keeps its layout visibility,
     * unlike the other address-based services.
     */
    private fun fillLayoutVideo() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_requirement).text =
            getString(R.string.tariff__requirement_box)
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_tariff_requirement).visibility =
            View.VISIBLE
    }

    /**
     * Shows HTML from the tariff's av fields instead of the common description. It reuses the TV
     * request label for the button; the balance observer may replace that label later.
     */
    private fun fillLayoutAntivirus() {
        requireView().findViewById<TextInputLayout>(R.id.layout_et_tariff_address).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_tariff_description)
            .htmlText(tariff.avDescription)
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_description_add)
            .htmlText(tariff.avComment)
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_description_add).apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_requirement).text =
            getString(R.string.tariff__requirement_wifi)
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_tariff_requirement).visibility =
            View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_tariff_request).text =
            getString(R.string.tariff__btn_tariff_tv_request)
    }

    /**
     * The channel link appears only when the tariff lists channels; a tap hands the tariff to the
     * host.
     */
    private fun fillLayoutDTV() {
        requireView().findViewById<TextInputLayout>(R.id.layout_et_tariff_address).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_tariff_description)
            .htmlText(tariff.description)
        if (!tariff.tvChannels.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_link).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.iv_tariff_link).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    listener.onSelectShowChannel(tariff)
                }
            }
        }
        requireView().findViewById<Button>(R.id.btn_tariff_request).text =
            getString(R.string.tariff__btn_tariff_tv_request)
    }

    /**
     * Same channel-link rule as fillLayoutDTV, with its own link text. The common description is
     * replaced by a fixed string.
     */
    private fun fillLayoutCTV() {
        requireView().findViewById<TextInputLayout>(R.id.layout_et_tariff_address).visibility =
            View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_description).let {
            it.text = getString(R.string.tariff__description_CTV)
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_description_add).apply {
            text = getString(R.string.tariff__description_add_CTV)
            visibility = View.VISIBLE
        }
        if (!tariff.tvChannels.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_tariff_link).let {
                it.text = getString(R.string.tariff__link_ctv)
                it.visibility = View.VISIBLE
            }
            requireView().findViewById<AppCompatImageView>(R.id.iv_tariff_link).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    listener.onSelectShowChannel(tariff)
                }
            }
        }
    }

    companion object {

        /**
         * The bundle key shared by newInstance and onCreate.
         */
        private const val TARIFF = "tariff"

        @JvmStatic
        fun newInstance(tariff: Tariff) =
            TariffFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(TARIFF, tariff)
                }
            }
    }
}
