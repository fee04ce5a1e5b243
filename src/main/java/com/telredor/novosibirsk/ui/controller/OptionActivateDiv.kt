/*
 * Fills a flexbox with tappable option cards for a subscription: one for the summer option when
 * hasSummer is set and one for the blocking when there is one. A tap on a card is turned into an
 * icon, title, description and dialog behavior, which go to the OnClick callback given at
 * construction. Cards are rebuilt from scratch on each update that has at least one card to show.
 */
package com.telredor.novosibirsk.ui.controller

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.dto.Blocking
import com.telredor.novosibirsk.app.backend.dto.Subming
import com.telredor.novosibirsk.utils.Format
import com.telredor.novosibirsk.utils.InfoDialogBehavior
import com.google.android.flexbox.FlexboxLayout

class OptionActivateDiv(
        context: Context,
        containerView: ViewGroup,
        private val OnClick: (Int, String, String, InfoDialogBehavior?) -> Unit
) : AbstractDiv(context, containerView) {

    /**
     * Resolved once at construction, so the container view must already hold this layout.
     */
    private val fblOptionActivate = findViewById<FlexboxLayout>(R.id.fbl_option_activate)

    fun updateView(subming: Subming?) {
        val blocking = subming?.blocking

        // With a null subming, or no summer option and no blocking, the method returns without
        // touching the view, so earlier cards and visibility stay as they were.
        if(subming != null && (subming.hasSummer || blocking != null)) {
            prepareViewGroup()
            if (subming.hasSummer) {
                inflateOptionCard(
                    R.string.card_option_activate_summer,
                    R.color.shadow_green
                ).setOnClickListener {
                        OnClick(
                            R.drawable.ic_option_activate_summer,
                            context.getString(R.string.info_option_activate_summer_title),
                            context.getString(R.string.info_option_activate_summer_description),
                            InfoDialogBehavior.SUMMER
                        )
                }
            }

            // The summer card, when present, is added first, so it comes before the blocking card
            // in the flexbox.
            blocking ?.let {
                inflateOptionCard(
                    R.string.card_option_activate_block,
                    R.color.gradient_light
                ).setOnClickListener {
                    onBlockClick(blocking)
                }
            }
        }
    }

    private fun prepareViewGroup() {
        // Clearing old cards keeps repeated updates from stacking duplicates.
        if(fblOptionActivate.childCount > 0) {
            fblOptionActivate.removeAllViews()
        }
        baseView.visibility = View.VISIBLE
    }

    private fun inflateOptionCard(
            stringId: Int,
            colorId: Int
    ) : View {
        // Inflated without a parent, so the layout root's own layout parameters are not applied;
        // addView then attaches it with the flexbox's default parameters.
        @SuppressLint("InflateParams")
        val optionCard = inflater.inflate(R.layout.view_card_option_activate, null)
        fblOptionActivate.addView(optionCard)

        optionCard.findViewById<TextView>(R.id.tv_option_activate).apply {
            text = context.getString(stringId)
            setTextColor(context.resources.getColor(colorId))
        }

        return optionCard
    }

    private fun onBlockClick(blocking: Blocking) {
        val title: String
        val description: String
        val infoDialogBehavior: InfoDialogBehavior?

        when (blocking.typeId) {
            Blocking.SIMPLE_BLOCK -> {
                title = context.getString(R.string.autotherapy__service_is_block)
                description =
                        context.getString(R.string.info_option_activate_block_balance_description,
                                Format.date(blocking.from))
                infoDialogBehavior = InfoDialogBehavior.BLOCK_BALANCE
            }
            Blocking.USER_BLOCK -> {
                title = context.getString(R.string.account_2__title_voluntary_block)
                description =
                        context.getString(R.string.info_option_activate_block_voluntary_description,
                                Format.date(blocking.from), Format.date(blocking.to))
                infoDialogBehavior = InfoDialogBehavior.BLOCK_VOLUNTARY
            }
            Blocking.ADMIN_BLOCK -> {
                title = context.getString(R.string.autotherapy__service_is_block)
                description =
                        context.getString(R.string.info_option_activate_block_admin_description,
                                Format.date(blocking.from))
                infoDialogBehavior = InfoDialogBehavior.BLOCK_ADMIN
            }
            // Reuses the admin title and description strings; only the dialog behavior differs
            // from ADMIN_BLOCK.
            Blocking.TURNED_OFF -> {
                title = context.getString(R.string.autotherapy__service_is_block)
                description =
                        context.getString(R.string.info_option_activate_block_admin_description,
                                Format.date(blocking.from))
                infoDialogBehavior = InfoDialogBehavior.BLOCK_TURN_OFF
            }
            else -> {
                // An unknown type still calls OnClick, with empty texts and no behavior.
                title = ""
                description = ""
                infoDialogBehavior = null
            }
        }

        OnClick(R.drawable.ic_padlock, title, description, infoDialogBehavior)
    }
}
