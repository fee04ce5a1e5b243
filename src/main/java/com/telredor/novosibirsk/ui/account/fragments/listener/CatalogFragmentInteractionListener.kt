/*
 * Routes the catalog screens' callbacks inside the account activity: the list of service groups, a
 * group's pager, a tariff's sheet, the address choice and the channel list. Screens replace one
 * another in the shared container through showFragmentInContainer, while a tariff's details and
 * its channels open as dialogs over the current screen. The shared viewModel from
 * BaseInteractionListener carries the data: it fetches a group's tariffs and takes the chosen
 * address. Only topping up is handed back to the activity.
 */
package com.telredor.novosibirsk.ui.account.fragments.listener

import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.dto.ServiceGroup
import com.telredor.novosibirsk.app.backend.dto.Tariff
import com.telredor.novosibirsk.ui.account.AccountActivity
import com.telredor.novosibirsk.ui.account.fragments.catalog.CatalogFragment
import com.telredor.novosibirsk.ui.account.fragments.catalog.CatalogPageFragment
import com.telredor.novosibirsk.ui.account.fragments.catalog.CatalogPageVideoFragment
import com.telredor.novosibirsk.ui.account.fragments.catalog.PagerCatalogFragment
import com.telredor.novosibirsk.ui.account.fragments.catalog.TariffAdditionInfoFragment
import com.telredor.novosibirsk.ui.account.fragments.catalog.TariffFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The catalog, from a service group through its pages to ordering a tariff. The activity tops
 * up the balance (its onSelectPaymentMethod).
 */
class CatalogFragmentInteractionListener(private val activity: AccountActivity) : BaseInteractionListener(activity),
    CatalogFragment.OnFragmentInteractionListener,
    CatalogPageFragment.OnFragmentInteractionListener,
    CatalogPageVideoFragment.OnFragmentInteractionListener,
    TariffFragment.OnFragmentInteractionListener {

    fun showCatalog() = showFragmentInContainer(CatalogFragment())

    /** The group's pages come from its path; the pager shows them once they arrive. */
    override fun onSelectServiceGroup(item: ServiceGroup) {
        // A group without a path opens nothing: the return leaves before both the fetch and the
        // pager.
        viewModel.fetchServiceTariff(item.path ?: return)
        // The pager gets only the title from here; the tariffs are requested from the viewModel on
        // the line above.
        showFragmentInContainer(PagerCatalogFragment.newInstance(item.title))
    }

    override fun onSelectTariff(item: Tariff) {
        // A dialog over the current screen, not a container swap, tagged with the class's simple
        // name.
        TariffFragment.newInstance(item).show(supportFragmentManager, TariffFragment::class.java.simpleName)
    }

    override fun onCatalogPageVideo() = showFragmentInContainer(CatalogPageVideoFragment())

    /** The chosen address goes into the order being built, which the tariff screen shows. */
    override fun onSelectAddress(list: ArrayList<String>) {
        MaterialAlertDialogBuilder(owner)
            .setTitle(R.string.tariff__select_address)
            .setItems(list.toTypedArray()) { _, which -> viewModel.onSubsChangedAddress(list[which]) }
            .show()
    }

    override fun onSelectPaymentMethod() = activity.onSelectPaymentMethod()

    override fun onSelectShowChannel(item: Tariff) {
        // Opens the same way as a tariff's sheet: a dialog over the screen, tagged by class name.
        TariffAdditionInfoFragment.newInstance(item).show(supportFragmentManager, TariffAdditionInfoFragment::class.java.simpleName)
    }
}
