/*
 * Builds and runs a mortgage payment calculator screen as a dialog fragment, with editable rows
 * for price, down payment, interest rate, loan term, property taxes, home insurance and HOA dues,
 * each pairing an edit text with a slider. onCreate fills a MortgageInputs holder from saved
 * state, arguments or values stored through MortgageSettings, and sets the shared MRA state from
 * the property country; createContentView inflates the layout, and onViewCreated then binds every
 * row from those inputs. From then on each edit, slider move, toggle or dialog choice saves its
 * value, sends a filter analytics event at most once per field, and calls updateResults.
 * updateResults reads the rows back, computes the monthly payment, and pushes its parts to two
 * details views and the graph. Scroll and overscroll callbacks scale and move the graph, and swap
 * the scrolling details view for a static one once the graph has scrolled out of view.
 */
package com.aldevex.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Matrix
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import app.brand.BrandConfig
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.activities.ListingDetailsActionActivity
import com.aldevex.analytics.HsAnalytics
import com.aldevex.listingdetails.events.WidgetActionEvent
import com.aldevex.listingdetails.models.Action
import com.aldevex.search.HomeAnnotation
import com.aldevex.util.CountryRestrictions
import com.aldevex.util.MortgageSettings
import com.aldevex.util.ViewUtils
import com.aldevex.widgets.ClickableTextSpan
import com.aldevex.widgets.MortgageCalculatorDetailsView
import com.aldevex.widgets.MortgageCalculatorEditText
import com.aldevex.widgets.MortgageCalculatorEditText.DecimalPlaces
import com.aldevex.widgets.MortgageCalculatorEditText.EntryType
import com.aldevex.widgets.MortgageCalculatorGraphView
import com.aldevex.widgets.MortgageCalculatorRow
import com.aldevex.widgets.MortgageCalculatorScrollView
import com.aldevex.widgets.WebImage
import density.DensityUtils
import events.EventBus
import events.OpenLinkEvent
import mathutils.FloatMath
import java.text.DecimalFormat

/**
 * Scroll changes of the scroller arrive through onScrollChanged, which swaps the details views and
 * rescales the graph; clicks on links in the disclaimer arrive through onSpanClick.
 */
class MortgageCalculatorFragment(private val fragmentTag: String = TAG) : BaseDialogFragment(),
    ViewTreeObserver.OnScrollChangedListener, ClickableTextSpan.OnSpanClickListener {
    /**
     * Loan term count used for the plural label, the saved state and computeMonthlyPayment; it is
     * set in onCreate from saved state or MortgageSettings, and changed later only by the loan
     * term dialog.
     */
    private var loanTerm = 0
    /**
     * Start values gathered in onCreate; a full row binding copies them into the rows, and after
     * that the rows hold the live values that updateResults and the propertyPrice getter read.
     */
    private val inputs = MortgageInputs()

    /**
     * Set in createContentView; most methods dereference it with !!, so they must not run before
     * that. initialize and requestRootFocus return early instead when it is null.
     */
    protected var rootView: View? = null
        private set
    private var scroller: MortgageCalculatorScrollView? = null
    private var graphView: MortgageCalculatorGraphView? = null
    private var details: MortgageCalculatorDetailsView? = null
    private var detailsStatic: MortgageCalculatorDetailsView? = null
    /**
     * Divisor for the graph scale ratio in applyGraphScale. It is read from the scrolling details
     * view's top when the view is built, and if it is still 0 on the first scale call it is
     * replaced by the graph height, so the ratio never divides by zero.
     */
    private var topOffset = 0f

    /**
     * Restored from arguments or saved state; when true, createContentView hides the header view.
     */
    private var hideTitle = false
    /**
     * Whether the advanced rows are expanded; saved across recreation and applied again by
     * setupAdvancedOptions.
     */
    private var advancedOptions = false

    /**
     * Read only through isInputLocked; when true, the tax and insurance rows hand focus straight
     * back to the root view instead of showing the type switch.
     */
    private var inputLocked = false
    /**
     * isTrackingEnabled gates every analytics filter event, and each of the other flags, once set,
     * keeps its field's event from being sent again for this fragment instance.
     */
    protected var changeFlags = ChangeFlags()
        private set
    /**
     * True while the scroller reports an overscroll drag; updateGraphOnScroll skips scaling then,
     * because onOverScroll is resizing the graph itself.
     */
    private var overScrolling = false

    /**
     * Lets the property tax and home insurance rows switch their edit text between currency and
     * percentage entry from the shared type switch buttons.
     */
    protected interface ButtonSwitchListener {
        /**
         * Listener method to handle "$" being selected.
         */
        fun onDollarsSelected()

        /**
         * Listener method to handle "%" being selected.
         */
        fun onPercentSelected()
    }

    /**
     * A downPaymentAmount of -1.0 makes full binding use downPaymentPercent instead. A
     * propertyTaxesAmount or homeInsuranceLockedAmount of 0.0 makes binding use the matching rate;
     * any other value is applied as a locked amount.
     */
    inner class MortgageInputs {
        var mlsNumber: String? = null
        var propertyCountry: String? = null
        var propertyPrice = 0
        var downPaymentAmount = 0.0
        var downPaymentPercent = 0.0
        var interestRate = 0.0
        var propertyTaxesRate = 0.0
        var homeInsuranceRate = 0.0
        var hoaDues = 0
        var propertyTaxesAmount = 0.0
        var homeInsuranceLockedAmount = 0.0
    }

    /**
     * All flags start false; initialize enables tracking after the rows are bound, and
     * updateResults turns tracking off for its own duration.
     */
    inner class ChangeFlags {
        var isTrackingEnabled = false
        var isCmhcTracked = false
        var isPropertyPriceTracked = false
        var isDownPaymentTracked = false
        var isInterestRateTracked = false
        var isLoanTermTracked = false
        var isPropertyTaxesTracked = false
        var isHomeInsuranceTracked = false
        var isHoaDuesTracked = false
        var isMortgageInsuranceTracked = false
    }

    /**
     * Scale and offset the graph animation.
     */
    inner class GraphScaleAnimation(private val mScale: Float, private val mViewWidth: Float, private val mMinimumScale: Float) :
        Animation() {
        /**
         * Scales the graph around the origin, then shifts it right by half the lost width so it
         * stays centred horizontally, and down by the scroller's scroll position. Example: width
         * 1000 and scale 0.75 give translateX = 1000 * 0.25 / 2 = 125.
         */
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            val matrix = t.matrix
            // Do not scale below the minimum scale.
            val scale = FloatMath.max(mScale, mMinimumScale)
            matrix.postScale(scale, scale)

            // Offset to keep the normal translation.
            val translateX = mViewWidth * (1 - scale) / 2
            val translateY = scroller!!.scrollY.toFloat()
            matrix.postTranslate(translateX, translateY)
        }

        /**
         * Returning true tells the Animation framework that this animation changes the
         * transformation matrix, so the scale and translation set above are applied when drawing.
         */
        public override fun willChangeTransformationMatrix(): Boolean {
            return true
        }
    }

    /**
     * Initialize the view, bind all rows to their unique configurations.
     *
     * @param full If true, do a full initialization; else, only update.
     */
    private fun initialize(full: Boolean) {
        // A view needs to be laid out before its height can be determined.
        if (rootView == null) {
            // Without a root view there is nothing to bind, and the layout listener below could
            // not be registered.
            return
        }
        // Runs updateResults once, after the next layout pass when the views have sizes, and then
        // removes itself so later layouts do not recompute. It passes true so the graph is told
        // the change came from the user.
        rootView!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                updateResults(true)
                rootView!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        // A full bind configures each row from the inputs; otherwise only listeners and ids are
        // attached to the rows as they already are.
        bindRows(full)
        // Tracking is enabled only after binding, so values pushed into the rows during binding
        // send no analytics filter events.
        changeFlags.isTrackingEnabled = true
    }

    /**
     * The interest rate row uses MortgageSettings' tax slider index helpers to map between its
     * percentage and its slider position.
     */
    private fun bindInterestRateRow(full: Boolean) {
        val row = rootView!!.findViewById<MortgageCalculatorRow>(R.id.interest_rate)
        val editListener: MortgageCalculatorEditText.ChangeListener =
            object : MortgageCalculatorEditText.ChangeListener {
                override fun onValueChanged(
                    type: EntryType, value: Double, text: String,
                    cursorPosition: Int, isUserInput: Boolean
                ) {
                    // Typed values move the slider to the index the tax helper computes, so the
                    // slider follows the text.
                    val index = MortgageSettings.toTaxSliderIndex(value).toInt()
                    row.setSliderProgress(index)
                    MortgageSettings.saveInterestRate(activity, value)
                    row.setPercentage(value, true)
                    // setSelection runs only when the reported cursor lies within the text.
                    // Example: text "4.5" (length 3) accepts cursor 3 but not cursor 4.
                    if (text.length >= cursorPosition) {
                        row.editText.setSelection(cursorPosition)
                    }

                    // Track the change.
                    if (changeFlags.isTrackingEnabled && !changeFlags.isInterestRateTracked) {
                        trackFilter("interest rate")
                        changeFlags.isInterestRateTracked = true
                    }
                    updateResults(false)
                }

                // The pre-approved button is hidden while this field has focus and shown again
                // when focus leaves.
                override fun onFocusChanged(hasFocus: Boolean) {
                    updatePreApprovedVisibility(!hasFocus)
                }

                override fun onEditorDone() {
                    requestRootFocus()
                }

                override fun onCancel() {
                    hideTypeSwitch()
                }
            }
        // A slider move rewrites the percentage only when it no longer matches the slider
        // position, so a value typed with more precision than a slider step is not replaced by the
        // rounded step value.
        val sliderListener =
            MortgageCalculatorRow.OnSliderProgressListener { progress, isUserInput ->
                val percent = row.percentage
                val value = MortgageSettings.fromTaxSliderIndex(progress)
                if (!MortgageSettings.matchesTaxSlider(percent, progress)) {
                    row.setPercentage(value, true)
                }
                MortgageSettings.saveInterestRate(activity, value)
            }

        // Bind listeners to the row.
        if (full) {
            // Typed rates range from 0 to 100 with three decimal places, while the slider's
            // maximum is the tax index for 10.0.
            row.configureEditText(
                R.id.interest_rate_edit_text,
                EntryType.Percentage, 0.0, 100.0, DecimalPlaces.THREE, editListener
            )
            row.setPercentage(inputs.interestRate, true)
            val index = MortgageSettings.toTaxSliderIndex(inputs.interestRate)
            row.configureSlider(
                MortgageSettings.toTaxSliderIndex(
                    10.0
                ).toInt(), index.toInt(), sliderListener
            )
        } else {
            // A partial bind keeps the values the rows already show and only attaches freshly
            // created listeners and the edit text id.
            row.setEditTextListener(editListener)
            row.setEditTextId(R.id.interest_rate_edit_text)
            row.setSliderListener(sliderListener)
        }
    }

    /**
     * The local val hides the loanTerm field, so this.loanTerm is used for the plural count.
     */
    private fun bindLoanTermView() {
        val loanTerm = rootView!!.findViewById<TextView>(R.id.loan_term)
        loanTerm.text = resources.getQuantityString(
            R.plurals.term,
            this.loanTerm, this.loanTerm
        )
        loanTerm.setOnClickListener { showLoanTermDialog() }
    }

    /**
     * The button is shown only when it exists in the layout and the brand config has a non-empty
     * mraMortgageRequestUrl; a click opens ListingDetailsActionActivity with a
     * mortgage-request-form widget action in dialog style.
     */
    private fun bindPreApprovedButton() {
        val mbaButton = rootView!!.findViewById<View>(R.id.btn_pre_approved)
        if (mbaButton != null && !TextUtils.isEmpty(BrandConfig.getInstance().getString("mraMortgageRequestUrl"))) {
            mbaButton.visibility = View.VISIBLE
            mbaButton.setOnClickListener {
                val intent = Intent(
                    activity,
                    ListingDetailsActionActivity::class.java
                )
                intent.putExtra(
                    "widgetAction",
                    WidgetActionEvent(Action("mortgage-request-form"))
                )
                intent.putExtra("useDialogTheme", true)
                startActivity(intent)
            }
        }
    }

    /**
     * The property price row comes first in bindRows because the down payment, tax and insurance
     * rows and all percent-to-amount conversions read their price from this row through
     * propertyPrice.
     */
    private fun bindPropertyPriceRow(full: Boolean) {
        val row = rootView!!.findViewById<MortgageCalculatorRow>(R.id.property_price)
        val editListener: MortgageCalculatorEditText.ChangeListener =
            object : MortgageCalculatorEditText.ChangeListener {
                override fun onValueChanged(
                    type: EntryType, value: Double, text: String,
                    cursorPosition: Int, isUserInput: Boolean
                ) {
                    // The typed value goes through DensityUtils.toPixels, and that integer result
                    // is what the slider index, the displayed amount and the saved price all use.
                    val pixels = DensityUtils.toPixels(value)
                    val index = MortgageSettings.toLoanSliderIndex(pixels).toInt()
                    row.setSliderProgress(index)
                    row.setAmount(pixels.toDouble(), true)
                    MortgageSettings.savePropertyPrice(activity, pixels)
                    if (text.length >= cursorPosition) {
                        row.editText.setSelection(cursorPosition)
                    }

                    // Track the change.
                    if (changeFlags.isTrackingEnabled && !changeFlags.isPropertyPriceTracked) {
                        trackFilter("property price")
                        changeFlags.isPropertyPriceTracked = true
                    }

                    // An amount change means the percentage might have changed.
                    updateResults(false)
                }

                override fun onFocusChanged(hasFocus: Boolean) {
                    updatePreApprovedVisibility(!hasFocus)
                    // Redraws the row's display once the field loses focus.
                    if (!hasFocus) {
                        row.updateDisplay()
                    }
                }

                override fun onEditorDone() {
                    requestRootFocus()
                }

                override fun onCancel() {
                    hideTypeSwitch()
                }
            }
        val sliderListener =
            MortgageCalculatorRow.OnSliderProgressListener { progress, isUserInput ->
                val amount = row.amount.toInt()
                val value = MortgageSettings.fromLoanSliderIndex(progress)
                // As with the other sliders, the amount is rewritten only when it does not already
                // match the slider position, so an exact typed price survives a callback caused by
                // setSliderProgress.
                if (!MortgageSettings.matchesLoanSlider(amount, progress)) {
                    row.setAmount(value.toDouble(), true)
                }
                MortgageSettings.savePropertyPrice(activity, value)
            }

        // Bind listeners to the row.
        if (full) {
            // The edit text is configured for the whole Int range, then its max amount is set to
            // 2,000,000 and its min to 0; the slider tops out at the loan index for 2,000,000.
            row.configureEditText(
                R.id.property_price_edit_text,
                EntryType.Currency, 0.0, Int.MAX_VALUE.toDouble(), null, editListener
            )
            row.editText.setMaxAmount(2000000.0)
            row.editText.setMinAmount(0.0)
            row.setAmount(inputs.propertyPrice.toDouble(), true)
            val index = MortgageSettings.toLoanSliderIndex(inputs.propertyPrice)
            row.configureSlider(
                MortgageSettings.toLoanSliderIndex(
                    2000000
                ).toInt(), index.toInt(), sliderListener
            )
        } else {
            row.setEditTextListener(editListener)
            row.setEditTextId(R.id.property_price_edit_text)
            row.setSliderListener(sliderListener)
        }
    }

    /**
     * Property tax is held as a percentage of the price, with an optional locked dollar amount
     * that updateResults applies again through applyLockedAmount before each calculation.
     */
    private fun bindPropertyTaxesRow(full: Boolean) {
        val row = rootView!!.findViewById<MortgageCalculatorRow>(R.id.property_taxes)
        val editListener: MortgageCalculatorEditText.ChangeListener =
            object : MortgageCalculatorEditText.ChangeListener {
                override fun onValueChanged(
                    type: EntryType, value: Double, text: String,
                    cursorPosition: Int, isUserInput: Boolean
                ) {
                    // Changing the text forces the percentage to be unlocked.
                    var value = value
                    // A positive cursor position clears the locked amount first; a new one is
                    // stored further down once the percentage is known.
                    if (cursorPosition > 0) {
                        row.setLockedAmount(0.0)
                    }
                    // Currency input becomes a percentage of the current price. Example: 6,000 on
                    // a price of 300,000 gives 6000 / 300000 * 100 = 2.0; a price of 0 gives 0.0.
                    if (type == EntryType.Currency) {
                        // Convert to a percentage whenever currency is provided.
                        val price = propertyPrice
                        value = if (price > 0) {
                            value / price * 100
                        } else {
                            0.0
                        }
                    }
                    val index = MortgageSettings.toPercentSliderIndex(value).toInt()
                    row.setSliderProgress(index)
                    // While the user types dollars, only the slider follows; the early return
                    // skips setting the percentage, tracking, the locked amount and updateResults.
                    if (isUserInput && row.editText.entryType == EntryType.Currency) {
                        return
                    }
                    row.setPercentage(value, true)
                    if (text.length >= cursorPosition) {
                        row.editText.setSelection(cursorPosition)
                    }

                    // Track the change.
                    if (changeFlags.isTrackingEnabled && !changeFlags.isPropertyTaxesTracked) {
                        trackFilter("property taxes")
                        changeFlags.isPropertyTaxesTracked = true
                    }
                    // Stores the dollar amount for the new percentage as the locked amount and
                    // saves it. Example: 1.2% of 300,000 gives 3,600.
                    if (cursorPosition > 0) {
                        val autoAmount = getPercentToAmount(value)
                        row.setLockedAmount(autoAmount)
                        MortgageSettings.savePropertyTax(activity, autoAmount)
                    }

                    updateResults(false)
                }

                // Locked input sends focus back to the root view, which also keeps the type switch
                // from appearing.
                override fun onFocusChanged(hasFocus: Boolean) {
                    if (isInputLocked) {
                        requestRootFocus()
                        return
                    }
                    updatePreApprovedVisibility(!hasFocus)
                    // The type switch buttons change which unit this row puts first, then refresh
                    // its edit text and display.
                    val keyboardListener: ButtonSwitchListener = object : ButtonSwitchListener {
                        override fun onDollarsSelected() {
                            row.setCurrencyFirst()
                            row.refreshEditText()
                            row.updateDisplay()
                        }

                        override fun onPercentSelected() {
                            row.setPercentageFirst()
                            row.refreshEditText()
                            row.updateDisplay()
                        }
                    }
                    val type = row.editText.entryType
                    val layout = row.editText
                    // The switch is shown on focus gain and hidden on focus loss, using the edit
                    // text for positioning.
                    setupTypeSwitch(hasFocus, type, keyboardListener, layout)
                }

                override fun onEditorDone() {
                    requestRootFocus()
                }

                override fun onCancel() {
                    hideTypeSwitch()
                }
            }
        // Only user slider moves clear and then recompute the locked amount; programmatic progress
        // changes leave it alone.
        val sliderListener =
            MortgageCalculatorRow.OnSliderProgressListener { progress, isUserInput ->
                if (isUserInput) {
                    row.setLockedAmount(0.0)
                }
                val percent = row.percentage
                val value = MortgageSettings.fromPercentSliderIndex(progress)
                if (!MortgageSettings.matchesPercentSlider(percent, progress)) {
                    row.setPercentage(value, true)
                }
                if (isUserInput) {
                    // Set an automatic amount if the slider was moved by the user.
                    val autoAmount = getPercentToAmount(value)
                    row.setLockedAmount(autoAmount)
                    MortgageSettings.savePropertyTax(activity, autoAmount)
                }
            }

        // Bind listeners to the row.
        if (full) {
            // Entry starts in currency with two decimal places; the slider's maximum is the
            // percent index for 5.0.
            row.configureEditText(
                R.id.property_taxes_edit_text,
                EntryType.Currency, 0.0,
                Double.MAX_VALUE, DecimalPlaces.TWO, editListener
            )
            // The row needs the current price before a percentage or locked amount is applied so
            // it can convert between the two.
            row.setPropertyPrice(propertyPrice.toDouble())
            row.setPeriodText(getStringOrNull(R.string.per_year))
            // A zero saved amount means the rate is used; any other amount is applied as a locked
            // amount.
            if (inputs.propertyTaxesAmount == 0.0) {
                row.setPercentage(inputs.propertyTaxesRate, true)
            } else {
                row.setLockedAmount(inputs.propertyTaxesAmount)
                row.applyLockedAmount()
            }

            // Update the slider to display the matching value.
            val index = MortgageSettings.toPercentSliderIndex(inputs.propertyTaxesRate)
            row.configureSlider(
                MortgageSettings.toPercentSliderIndex(5.0)
                    .toInt(), index.toInt(), sliderListener
            )
        } else {
            row.setEditTextListener(editListener)
            row.setEditTextId(R.id.property_taxes_edit_text)
            row.setSliderListener(sliderListener)
        }
    }

    /**
     * Set up the scroller and graph container.
     */
    private fun setupScroller() {
        // Both heights are dimension resources in pixels; overscroll grows the graph container
        // from the first toward the second.
        val graphHeight =
            resources.getDimension(R.dimen.mortgage_calculator_graph_height)
        val maxGraphHeight =
            resources.getDimension(R.dimen.mortgage_calculator_max_graph_height)

        // Bind swipe listeners and scroll listener.
        scroller =
            rootView!!.findViewById<MortgageCalculatorScrollView>(R.id.scroller)
        // The listener resizes and rescales the graph container while the user drags beyond the
        // top, then restores it on release.
        scroller!!.setOverScrollListener(object : MortgageCalculatorScrollView.OverScrollListener {
            override fun onRelease() {
                overScrolling = false

                // Shrink the graph back and scroll by the removed height.
                if (graphContainer!!.height > graphHeight) {
                    val params = graphContainer!!.layoutParams as LinearLayout.LayoutParams
                    val offset = (graphHeight - params.height).toInt()
                    params.height = graphHeight.toInt()
                    graphContainer!!.layoutParams = params
                    scroller!!.scrollBy(0, offset)
                }
                // Once the overscroll flag is cleared, the graph scale is recomputed from the real
                // scroll position.
                updateGraphOnScroll(true)
            }

            // percent is the overscroll fraction. Example: graphHeight 300, maxGraphHeight 500 and
            // percent 0.5 give offset 100 and a container height of 400; the negative offset
            // passed to applyGraphScale keeps the graph's top aligned.
            override fun onOverScroll(percent: Float) {
                overScrolling = true
                val offset = percent * (maxGraphHeight - graphHeight)
                val params = graphContainer!!.layoutParams as LinearLayout.LayoutParams
                params.height = (graphHeight + offset).toInt()
                graphContainer!!.layoutParams = params
                // Align the top of the graph.
                applyGraphScale(-offset.toInt(), false)
            }

            // Swipes rescale the graph from the current scroll position without animation.
            override fun onSwipeUp() {
                applyGraphScale(scroller!!.scrollY, false)
            }

            override fun onSwipeDown() {
                applyGraphScale(scroller!!.scrollY, false)
            }
        })
        // Registers this fragment's onScrollChanged, which swaps the details views and rescales
        // the graph on every scroll.
        scroller!!.viewTreeObserver.addOnScrollChangedListener(this)
        // Platform overscroll is turned off; overscroll is reported by the scroller's own listener
        // above.
        scroller!!.overScrollMode = View.OVER_SCROLL_NEVER

        // Start at the top of the scroller.
        scroller!!.scrollTo(0, 0)
    }

    /**
     * Update all row configurations.
     *
     * @param full If true, do a full initialization; else, only update.
     */
    private fun bindRows(full: Boolean) {
        // Order matters: the property price row is bound first because the down payment, tax and
        // insurance rows read propertyPrice during a full bind.
        bindPropertyPriceRow(full)
        bindDownPaymentRow(full)
        bindInterestRateRow(full)
        bindLoanTermView()
        bindPropertyTaxesRow(full)
        bindHomeInsuranceRow(full)
        bindHoaDuesRow(full)
    }

    /**
     * MRA mode offers every term from 35 down to 1; otherwise only 15 and 30 are offered.
     */
    private fun showLoanTermDialog() {
        val builder = AlertDialog.Builder(activity)
        val terms: Array<String>
        if (MortgageSettings.getInstance().isMra) {
            // Item i shows 35 - i, so index 0 is 35 and index 34 is 1.
            terms = Array<String>(35) { i ->
                // Terms from 35-1, inverted.
                val value = 35 - i
                resources.getQuantityString(R.plurals.term, value, value)
            }
        } else {
            terms = arrayOf(
                resources.getQuantityString(R.plurals.term, 15, 15),
                resources.getQuantityString(R.plurals.term, 30, 30)
            )
        }
        // The chosen index is mapped back with the same rule: in MRA mode 35 - which, otherwise 0
        // gives 15 and 1 gives 30.
        builder.setItems(terms) { dialog, which ->
            if (MortgageSettings.getInstance().isMra) {
                loanTerm = 35 - which
            } else when (which) {
                0 -> loanTerm = 15
                1 -> loanTerm = 30
            }
            // Saves the term, updates the label and recalculates, tracking the first change as
            // with the rows.
            MortgageSettings.saveLoanTerm(activity, loanTerm)
            val view = rootView!!.findViewById<TextView>(R.id.loan_term)
            view.text = resources.getQuantityString(R.plurals.term, loanTerm, loanTerm)

            // Track the change.
            if (changeFlags.isTrackingEnabled && !changeFlags.isLoanTermTracked) {
                trackFilter("loan term")
                changeFlags.isLoanTermTracked = true
            }
            updateResults(false)
        }
        builder.show()
    }

    /**
     * Control visibility of pre-approved button.
     *
     * @param show Whether show the button.
     */
    private fun updatePreApprovedVisibility(show: Boolean) {
        // Showing needs all three: the view exists, the brand config URL is non-empty and show is
        // true; otherwise an existing button is hidden.
        val mbaButton = rootView!!.findViewById<View>(R.id.btn_pre_approved)
        if (mbaButton != null && !TextUtils.isEmpty(BrandConfig.getInstance().getString("mraMortgageRequestUrl")) && show) {
            mbaButton.visibility = View.VISIBLE
        } else if (mbaButton != null) {
            mbaButton.visibility = View.GONE
        }
    }

    /**
     * Adjust-resize lets the dialog window shrink when the keyboard opens.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        if (dialog.window != null) {
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        return dialog
    }

    /**
     * Inflates the layout and wires everything that does not depend on saved row values; the rows
     * themselves are bound later by initialize.
     */
    override fun createContentView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_mortgage_calculator, container, false)
        // The header is hidden in alert mode, on non-tablets, or when hideTitle is set.
        if (isAlertMode || !BaseApplication.isTablet()
            || hideTitle
        ) {
            rootView?.findViewById<View>(R.id.view_header)?.visibility = View.GONE
        }
        // Setup order: the scroller first, then toggles, advanced options, disclaimer, powered-by
        // and the pre-approved button, then the details and graph views are looked up.
        setupScroller()
        bindMortgageInsuranceToggles()
        setupAdvancedOptions()
        bindDisclaimer()
        bindPoweredBy()
        bindPreApprovedButton()
        detailsStatic =
            rootView!!.findViewById<MortgageCalculatorDetailsView>(R.id.mc_details_static)
        details =
            rootView!!.findViewById<MortgageCalculatorDetailsView>(R.id.mc_details_scroller)
        // Reads the details view's top right after inflation; applyGraphScale replaces the value
        // with the graph height if it is 0.
        topOffset = details!!.top.toFloat()
        graphView =
            rootView!!.findViewById<MortgageCalculatorGraphView>(R.id.graph_view)

        // MRA mode relabels the loan term as an amortization period and the HOA row as strata
        // fees.
        if (MortgageSettings.getInstance().isMra) {
            rootView!!.findViewById<TextView>(R.id.loan_term_label).setText(
                R.string.amortization_period
            )
            val hrb = rootView!!.findViewById<MortgageCalculatorRow>(R.id.hoa_dues)
            val duest = hrb.findViewById<TextView>(R.id.mc_row_label)
            duest.setText(R.string.strata_fees)
        }
        return rootView!!
    }

    /**
     * Set up the currency/percentage input switch.
     *
     * @param show           True to show it, false to hide and reset.
     * @param type           The current entry type of the edit text.
     * @param buttonListener The listener for button presses.
     * @param editText       The edit text view that gained focus.
     */
    protected fun setupTypeSwitch(
        show: Boolean, type: EntryType?,
        buttonListener: ButtonSwitchListener, editText: MortgageCalculatorEditText
    ) {
        // Shown, it sets adjust-resize, wires both buttons and marks the current entry type as
        // pressed; hidden, it goes back to adjust-pan.
        val switchView = rootView!!.findViewById<View>(R.id.type_switch)
        if (show) {
            if (activity != null) {
                requireActivity().window
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
            val dollars = rootView!!.findViewById<Button>(R.id.switch_dollars)
            val percentage = rootView!!.findViewById<Button>(R.id.switch_percentage)
            switchView.visibility = View.VISIBLE
            // Each button calls the row's listener, then sets the pressed pair 100 ms later rather
            // than inside the click.
            dollars.setOnClickListener {
                buttonListener.onDollarsSelected()
                Handler().postDelayed({
                    dollars.isPressed = true
                    percentage.isPressed = false
                }, 100)
            }
            percentage.setOnClickListener {
                buttonListener.onPercentSelected()
                Handler().postDelayed({
                    dollars.isPressed = false
                    percentage.isPressed = true
                }, 100)
            }
            // Types other than Currency and Percentage leave the pressed state as it is.
            when (type) {
                EntryType.Currency -> {
                    dollars.isPressed = true
                    percentage.isPressed = false
                }

                EntryType.Percentage -> {
                    dollars.isPressed = false
                    percentage.isPressed = true
                }

                else -> {}
            }

            // After a delay, scroll so the switch sits below the edit text.
            switchView.postDelayed({
                // 500 ms later, if the switch is still shown and sits above the edit text's bottom
                // plus the keypad margin, the scroller scrolls by the gap. Example: edit top 600,
                // height 80 and margin 16 give 696; a switch at 650 scrolls by 46.
                if (switchView.visibility == View.VISIBLE) {
                    val editLocation = IntArray(2)
                    val switchLocation = IntArray(2)
                    editText.getLocationOnScreen(editLocation)
                    switchView.getLocationOnScreen(switchLocation)
                    val yOffset =
                        editLocation[1] + editText.height + resources.getDimension(R.dimen.mortgage_calculator_keypad_margin_bottom)
                            .toInt()
                    if (switchLocation[1] < yOffset) {
                        scroller!!.smoothScrollBy(0, yOffset - switchLocation[1])
                    }
                }
            }, 500)
        } else {
            switchView.visibility = View.GONE
            if (activity != null) {
                requireActivity().window
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            }
        }
    }

    override val screenName: String
        get() = fragmentTag

    /**
     * Focusing the root view takes focus away from the current edit text, which fires the rows'
     * onFocusChanged(false) handling.
     */
    protected fun requestRootFocus() {
        if (rootView == null) {
            return
        }
        val root = rootView!!.findViewById<View>(R.id.root_view)
            ?: return

        // Remove the focus from the currently selected view.
        root.requestFocus()
    }

    /**
     * All calculator filter events share this category and action; only the name differs per
     * field.
     */
    protected fun trackFilter(name: String?) {
        HsAnalytics.trackEventFull("mortgage calculator", "filter mortgage calculator", name)
    }

    protected val isInputLocked: Boolean
        get() = inputLocked

    protected val graphContainer: MortgageCalculatorGraphView?
        get() = graphView

    override val toolbarTitle: Int
        get() = R.string.mortgage_calculator

    protected fun getScroller(): MortgageCalculatorScrollView? {
        return scroller
    }

    override val dialogId: Int
        get() = R.id.user_account_fragment_container

    /**
     * Retrieve the mls number associated with the mortgage app.
     */
    val mlsNumber: String?
        get() = inputs.mlsNumber

    /**
     * Reads the price from the property price row, so it always matches what is shown; the row's
     * double amount is truncated to Int.
     */
    protected val propertyPrice: Int
        get() {
            val displayRow = rootView!!.findViewById<MortgageCalculatorRow>(R.id.property_price)
            return displayRow.amount.toInt()
        }

    /**
     * Hide the type switch if it is visible.
     *
     * @return True if the type switch was visible, else false.
     */
    fun hideTypeSwitch(): Boolean {
        // Each row's onCancel calls this, so cancelling an edit closes the switch.
        val switchView = rootView!!.findViewById<View>(R.id.type_switch)
        if (switchView.visibility == View.VISIBLE) {
            switchView.visibility = View.GONE
            return true
        }
        return false
    }

    /**
     * @param percent The decimal percentage.
     * @return The dollar amount.
     */
    protected fun getPercentToAmount(percent: Double): Double {
        // Example: price 300,000 and percent 1.2 give 300000 * 1.2 / 100 = 3,600.
        return propertyPrice * percent / 100
    }

    /**
     * Perform intensive calculations to determine the monthly mortgage payment.
     * UI will then be updated to reflect the changes.
     *
     * @param fromUser Forwarded to the graph view when it is refreshed.
     */
    protected fun updateResults(fromUser: Boolean) {
        // Every input change ends here; it reads values straight from the rows, so it must run
        // only after createContentView and row binding.
        val view = rootView
        val monthlyPaymentView = view!!.findViewById<TextView>(R.id.monthly_payment)
        val downPayment = view.findViewById<MortgageCalculatorRow>(R.id.down_payment)
        val interestRateRow = view.findViewById<MortgageCalculatorRow>(R.id.interest_rate)
        val propertyTax = view.findViewById<MortgageCalculatorRow>(R.id.property_taxes)
        val homeInsurance =
            view.findViewById<MortgageCalculatorRow>(R.id.home_owners_insurance)
        val hoaDues = view.findViewById<MortgageCalculatorRow>(R.id.hoa_dues)
        val mortgageInsurance = view.findViewById<CompoundButton>(R.id.mortgage_insurance_applied)
        val cmhc = view.findViewById<CompoundButton>(R.id.cmhc_applied)

        // Refresh automatic values.
        propertyTax.applyLockedAmount()
        // Locked amounts are applied before the percentages are read below, so those reflect the
        // current price.
        homeInsurance.applyLockedAmount()

        // Use the amounts directly from the rows to ensure synchronization.
        val propertyPrice = propertyPrice
        // All inputs come from the rows rather than the MortgageInputs holder, which only supplies
        // start values.
        val downPaymentPercent = downPayment.percentage
        val interestRate = interestRateRow.percentage
        val propertyTaxRate = propertyTax.percentage
        val homeInsuranceRate = homeInsurance.percentage
        val settings = MortgageSettings.getInstance()
        // Tracking is off while this runs, so row changes caused by the refresh below send no
        // filter events; the previous value is restored at the end.
        val oldTrackingFlag = changeFlags.isTrackingEnabled
        changeFlags.isTrackingEnabled = false

        // Calculate the monthly payment. MRA does not apply Mortgage Insurance.
        val hoaDuesAsInt = hoaDues.amount.toInt()
        // MRA mode uses the CMHC toggle and ignores mortgage insurance; otherwise the reverse. At
        // most one of the two flags can be true.
        val mortgageInsuranceBool = mortgageInsurance.isChecked && !settings.isMra
        val cmhcBool = cmhc.isChecked && settings.isMra
        // The monthly payment includes every portion; the parts below are taken back out of it for
        // the breakdown.
        val monthlyPayment = settings.computeMonthlyPayment(
            propertyPrice.toDouble(), downPaymentPercent, interestRate,
            loanTerm, propertyTaxRate, homeInsuranceRate, hoaDuesAsInt, mortgageInsuranceBool,
            cmhcBool
        )
        val currencyFormat: DecimalFormat = MortgageSettings.currencyFormat
        monthlyPaymentView.text = currencyFormat.format(monthlyPayment)

        // Show the amount contributed by the principal and interest.
        val propertyAmount = propertyTaxRate * propertyPrice / MortgageSettings.getPercentScale()
        val homeInsuranceAmount =
            homeInsuranceRate * propertyPrice / MortgageSettings.getPercentScale()
        // The insurance amount is computed over the term in months and then zeroed when insurance
        // is not applied.
        var mortgageInsuranceAmount = MortgageSettings.computePmi(
            propertyPrice.toDouble(),
            downPaymentPercent,
            MortgageSettings.toMonths(loanTerm)
        )
        if (!mortgageInsuranceBool) {
            mortgageInsuranceAmount = 0.0
        }
        // Principal and interest is what remains after subtracting taxes, insurance, mortgage
        // insurance and HOA dues from the monthly payment.
        val mAndI =
            monthlyPayment - propertyAmount - homeInsuranceAmount - mortgageInsuranceAmount - hoaDuesAsInt
        // The scrolling and static details views always receive the same values, so either can be
        // shown.
        details!!.setPrincipalAndInterest(DensityUtils.toPixels(mAndI))
        details!!.setHomeInsurance(DensityUtils.toPixels(homeInsuranceAmount))
        details!!.setHoa(hoaDuesAsInt)
        details!!.setPropertyTaxes(DensityUtils.toPixels(propertyAmount))
        detailsStatic!!.setPrincipalAndInterest(DensityUtils.toPixels(mAndI))
        detailsStatic!!.setHomeInsurance(DensityUtils.toPixels(homeInsuranceAmount))
        detailsStatic!!.setHoa(hoaDuesAsInt)
        detailsStatic!!.setPropertyTaxes(DensityUtils.toPixels(propertyAmount))

        // Mortgage insurance text may be updated after the details views were updated.
        val miToggleText = view.findViewById<TextView>(R.id.mortgage_insurance)
        // With insurance applied, the toggle label shows the formatted amount and both details
        // views get it; otherwise the plain label and 0.
        if (mortgageInsuranceBool) {
            val formatted = getString(R.string.mortgage_insurance_label_with_amount)
            miToggleText.text = String.format(
                formatted,
                currencyFormat.format(mortgageInsuranceAmount)
            )
            details!!.setPmi(
                DensityUtils.toPixels(
                    mortgageInsuranceAmount
                )
            )
            detailsStatic!!.setPmi(
                DensityUtils.toPixels(
                    mortgageInsuranceAmount
                )
            )
        } else {
            miToggleText.setText(R.string.mortgage_insurance_label)
            details!!.setPmi(0)
            detailsStatic!!.setPmi(0)
        }
        // Show or hide any applicable views.
        if (mortgageInsuranceAmount == 0.0) {
            // The mortgage insurance line is hidden whenever its amount is 0.0, whether because
            // insurance is off or because computePmi returned zero.
            details!!.hidePmi()
            detailsStatic!!.hidePmi()
        } else {
            details!!.showPmi()
            detailsStatic!!.showPmi()
        }
        // The HOA line is hidden when the dues are 0.
        if (hoaDuesAsInt == 0) {
            details!!.hideHoa()
            detailsStatic!!.hideHoa()
        } else {
            details!!.showHoa()
            detailsStatic!!.showHoa()
        }
        // Refresh the rows with the current property price.
        downPayment.setPropertyPrice(propertyPrice.toDouble())
        // The dependent rows get the current price, so their percentage and amount views stay
        // consistent.
        downPayment.updateDisplay()
        propertyTax.setPropertyPrice(propertyPrice.toDouble())
        propertyTax.updateDisplay()
        homeInsurance.setPropertyPrice(propertyPrice.toDouble())
        homeInsurance.updateDisplay()

        // Refresh the graph.
        graphView!!.setPortions(
            monthlyPayment, propertyAmount,
            homeInsuranceAmount, mortgageInsuranceAmount, hoaDuesAsInt, fromUser
        )
        // Restores whatever tracking state was in place before this call, so a call made before
        // tracking was enabled keeps it off.
        changeFlags.isTrackingEnabled = oldTrackingFlag
    }

    /**
     * Scale the graph based on its current position. The animation moves
     * the graph out of the scroller's space and scales its size accordingly.
     *
     * @param scrollPosition The current amount scrolled, which may exceed the available
     * amount.
     * @param animate        When true, no start offset is applied to a taller graph.
     */
    protected fun applyGraphScale(scrollPosition: Int, animate: Boolean) {
        // Uses the graph height as the divisor if topOffset is still 0.
        if (topOffset == 0f) {
            topOffset = graphView!!.height.toFloat()
        }
        var startOffset = 0
        // When the graph is taller than topOffset, as during overscroll, and no animation is
        // requested, the extra height is taken off. Example: topOffset 300 and graph height 400
        // give startOffset -100.
        if (graphView!!.height > topOffset && scrollPosition >= 0 && !animate) {
            // The initial negative offset needs to account for the header's
            // initial height.
            startOffset = (topOffset - graphView!!.height).toInt()
        }

        // Use the "topOffset" to make the graph send out at a 1:1 ratio
        // with the scroll position
        val ratio = 1 - (scrollPosition + startOffset) / topOffset
        // Example: topOffset 400, scroll 100 and startOffset 0 give ratio 1 - 100 / 400 = 0.75; a
        // scroll of 350 gives 0.125, which the animation raises to the minimum of 0.3.
        val animation: GraphScaleAnimation = GraphScaleAnimation(
            ratio,
            graphView!!.width.toFloat(), 0.3f
        )
        // A zero duration with fillAfter applies the transform at once and keeps it.
        animation.duration = 0
        animation.fillAfter = true
        graphView!!.startAnimation(animation)
    }

    /**
     * While overscrolling, onOverScroll does the scaling, so scroll-driven scaling is skipped.
     */
    protected fun updateGraphOnScroll(animate: Boolean) {
        if (!overScrolling) {
            applyGraphScale(scroller!!.scrollY, animate)
        }
    }

    protected fun setOverScrolling(value: Boolean) {
        overScrolling = value
    }

    /**
     * The screen view is tracked only when an activity is available.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity != null) {
            HsAnalytics.trackScreen(requireActivity(), "mortgage calculator")
        }
    }

    /**
     * On recreation only the term, listing id, country, advanced state and title flag are
     * restored; row values come back from the views themselves, and onViewCreated then binds
     * without a full configure.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            loanTerm = savedInstanceState.getInt("loanTerm")
            inputs.mlsNumber = savedInstanceState.getString("mlsNumber")
            inputs.propertyCountry = savedInstanceState.getString("propertyCountry")
            advancedOptions = savedInstanceState.getBoolean("advancedOptions")
            hideTitle = savedInstanceState.getBoolean("hideTitle")
            // MRA state is set again from the restored country before the view is built, since
            // view setup reads isMra.
            updateCountryFlag()
        } else {
            // With no arguments, an empty bundle is used, so every lookup below falls back to its
            // default.
            val args = arguments ?: Bundle()
            hideTitle = args.getBoolean("hideTitle")
            val newMlsNumber = args.getString("mlsNumber", "")
            advancedOptions = false
            inputs.propertyTaxesAmount = 0.0
            inputs.homeInsuranceLockedAmount = 0.0
            // The MLS lookup defaults to an empty string, so it is never null.
            if (newMlsNumber != inputs.mlsNumber) {
                // Load the values for the new listing.
                inputs.propertyPrice = args.getInt(
                    "propertyPrice",
                    MortgageSettings.getPropertyPrice(activity)
                )
                inputs.propertyCountry = args.getString("propertyCountry")
                updateCountryFlag()
                loanTerm = MortgageSettings.getLoanTerm(activity)
                inputs.downPaymentAmount = MortgageSettings.getDownPaymentAmount(activity)
                inputs.downPaymentPercent = MortgageSettings.getDownPaymentPercent(activity)
                inputs.interestRate = MortgageSettings.getInterestRate(activity)
                // A tax rate from the listing sets the locked amount too. Example: 1.25% on
                // 400,000 gives 5,000.
                if (args.containsKey("propertyTaxes")) {
                    // Use saved property taxes from the listing.
                    inputs.propertyTaxesRate = args.getDouble("propertyTaxes")
                    inputs.propertyTaxesAmount = inputs.propertyTaxesRate *
                            inputs.propertyPrice / 100
                } else {
                    // Default with any previous locked amount used.
                    inputs.propertyTaxesAmount =
                        MortgageSettings.getPropertyTax(activity)
                    // Fall back to the default rate when there is no locked amount.
                    if (inputs.propertyTaxesAmount == 0.0) {
                        // Without a saved amount the default tax rate is used; with one, the rate
                        // stays 0.0 and the amount is applied as locked.
                        inputs.propertyTaxesRate =
                            MortgageSettings.getDefaultTaxRatioPercent()
                    }
                }
                // With an MLS number in the arguments, insurance starts from
                // getDefaultPropertyTaxRate; otherwise a locally saved amount is used, falling
                // back to that same rate when it is 0.0.
                if (args.containsKey(("mlsNumber"))) {
                    // Default to a percentage.
                    inputs.homeInsuranceRate =
                        MortgageSettings.getDefaultPropertyTaxRate()
                } else {
                    // Default with any locally saved amount.
                    inputs.homeInsuranceLockedAmount =
                        MortgageSettings.getHomeOwnersInsurance(activity)
                    if (inputs.homeInsuranceLockedAmount == 0.0) {
                        // Fall back to the default rate when there is no locked amount.
                        inputs.homeInsuranceRate =
                            MortgageSettings.getDefaultPropertyTaxRate()
                    }
                }
                // HOA dues from the listing take priority over the saved value.
                if (args.containsKey("hoaDues")) {
                    // Use the HOA dues from the listing.
                    inputs.hoaDues = args.getInt("hoaDues")
                } else {
                    // Default with any saved value.
                    inputs.hoaDues = MortgageSettings.getHoaDues(activity)
                }
                // Records which listing these values were loaded for.
                inputs.mlsNumber = newMlsNumber
            } else {
                updateCountryFlag()
            }
        }
    }

    /**
     * loanTerm, mlsNumber, propertyCountry, advancedOptions and hideTitle are the keys onCreate
     * reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("loanTerm", loanTerm)
        outState.putString("mlsNumber", inputs.mlsNumber)
        outState.putBoolean("advancedOptions", advancedOptions)
        outState.putDouble("propertyPrice", propertyPrice.toDouble())
        outState.putString("propertyCountry", inputs.propertyCountry)
        outState.putBoolean("hideTitle", hideTitle)
    }

    /**
     * Once the scroll passes the graph height, the static details view appears and the scrolling
     * one is hidden 100 ms later if the graph is still out of view; otherwise the static one is
     * removed and the scrolling one shown.
     */
    override fun onScrollChanged() {
        // Display the static details view once the graph moves up.
        if (scroller!!.scrollY > graphView!!.height) {
            detailsStatic!!.visibility = View.VISIBLE
            detailsStatic!!.showTopBorder()

            // Hide the scrolling details view shortly afterwards.
            Handler().postDelayed({
                // Only if the graph is still scrolled out of view.
                if (scroller!!.scrollY > graphView!!.height) {
                    details!!.visibility = View.INVISIBLE
                }
            }, 100)
        } else {
            // Hide the static view while the graph is still in view.
            detailsStatic!!.visibility = View.GONE
            detailsStatic!!.fadeOutTopBorder()
            details!!.visibility = View.VISIBLE
        }
        // Every scroll also rescales the graph, unless an overscroll is in progress.
        updateGraphOnScroll(false)
    }

    /**
     * In alert mode a full initialize runs on every start, and the disclaimer is bound again.
     */
    override fun onStart() {
        super.onStart()
        if (isAlertMode) {
            initialize(true)
        }
        bindDisclaimer()
    }

    /**
     * A fresh start does the full bind; after recreation only listeners are attached to rows that
     * already hold their values.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Full initialization only on a fresh start.
        initialize(savedInstanceState == null)
    }

    /**
     * Link clicks from the disclaimer are posted as an OpenLinkEvent with the disclaimer title;
     * nothing is posted without an activity.
     */
    override fun onSpanClick(url: String) {
        if (activity == null) {
            return
        }

        EventBus.post(OpenLinkEvent(url, R.string.disclaimer))
    }

    /**
     * The down payment row has two edit texts, amount and percentage, sharing one listener, and it
     * drives the mortgage insurance or CMHC toggle around 20%.
     */
    private fun bindDownPaymentRow(full: Boolean) {
        val row = rootView!!.findViewById<MortgageCalculatorRow>(R.id.down_payment)
        val miToggle = rootView!!.findViewById<CompoundButton>(R.id.mortgage_insurance_applied)
        val cmhc = rootView!!.findViewById<CompoundButton>(R.id.cmhc_applied)

        val editListener: MortgageCalculatorEditText.ChangeListener =
            object : MortgageCalculatorEditText.ChangeListener {
                override fun onValueChanged(
                    type: EntryType, value: Double, text: String,
                    cursorPosition: Int, isUserInput: Boolean
                ) {
                    // Currency amounts are translated into a percentage to sync the slider.
                    var percent = value
                    // Currency is converted to a percentage for the slider. Example: 60,000 on
                    // 300,000 gives 20.0; a price of 0 gives 0.0.
                    if (type == EntryType.Currency) {
                        val price = propertyPrice
                        percent = if (price > 0) {
                            value / price * 100
                        } else {
                            0.0
                        }
                    }
                    val index = MortgageSettings.toRateSliderIndex(percent).toInt()
                    row.setSliderProgress(index)
                    // A percentage edit saves the percent and moves the secondary cursor; a
                    // currency edit saves the amount and moves the main cursor.
                    if (type == EntryType.Percentage) {
                        MortgageSettings.saveDownPaymentPercent(activity, value.toFloat())
                        row.setPercentage(percent, true)
                        row.secondaryEditText.setSelection(cursorPosition)
                    } else if (type == EntryType.Currency) {
                        // Amounts are saved as Float, so very large values lose precision.
                        MortgageSettings.saveDownPaymentAmount(activity, value.toFloat())
                        row.setAmount(value, true)
                        row.editText.setSelection(cursorPosition)
                    }

                    // Track the change.
                    if (changeFlags.isTrackingEnabled && !changeFlags.isDownPaymentTracked) {
                        trackFilter("down payment")
                        changeFlags.isDownPaymentTracked = true
                    }
                    updateResults(false)
                }

                override fun onFocusChanged(hasFocus: Boolean) {
                    updatePreApprovedVisibility(!hasFocus)
                    if (!hasFocus) {
                        row.updateDisplay()
                    }
                }

                override fun onEditorDone() {
                    requestRootFocus()
                }

                override fun onCancel() {
                    hideTypeSwitch()
                }
            }
        // The slider always saves a percentage, not an amount.
        val sliderListener =
            MortgageCalculatorRow.OnSliderProgressListener { progress, isUserInput ->
                val percent = row.percentage
                val value = MortgageSettings.fromRateSliderIndex(progress)
                // Only rewrites the percentage when it differs from the slider position.
                if (!MortgageSettings.matchesRateSlider(percent, progress)) {
                    row.setPercentage(value, true)
                }
                MortgageSettings.saveDownPaymentPercent(activity, value.toFloat())

                // Update the checkbox if the user dips below/above 20%.
                if (percent >= 20 && value < 20) {
                    // Crossing from 20% or more to below 20% checks CMHC if it is enabled,
                    // otherwise mortgage insurance if that is enabled; only one is enabled at a
                    // time.
                    if (cmhc.isEnabled) {
                        cmhc.isChecked = true
                    } else if (miToggle.isEnabled) {
                        miToggle.isChecked = true
                    }
                }
                // Any value at or above 20% unchecks the enabled toggle.
                if (value >= 20) {
                    if (cmhc.isEnabled) {
                        cmhc.isChecked = false
                    } else if (miToggle.isEnabled) {
                        miToggle.isChecked = false
                    }
                }
            }

        // Bind listeners to the row.
        if (full) {
            // Both edit texts use getBonusPoints as their minimum and 100 as their maximum, with
            // one decimal place.
            row.configureEditText(
                R.id.down_payment_edit_text_1,
                EntryType.Currency,
                MortgageSettings.getBonusPoints().toDouble(), 100.0,
                DecimalPlaces.ONE, editListener
            )
            row.configureSecondaryEditText(
                R.id.down_payment_edit_text_2,
                EntryType.Percentage,
                MortgageSettings.getBonusPoints().toDouble(), 100.0,
                DecimalPlaces.ONE, editListener
            )
            // The price must be set before the amount or percentage so the row can convert between
            // them.
            row.setPropertyPrice(propertyPrice.toDouble())
            // -1.0 marks a missing amount, so the percentage is used instead.
            if (inputs.downPaymentAmount == -1.0) {
                row.setPercentage(inputs.downPaymentPercent, true)
            } else {
                row.setAmount(inputs.downPaymentAmount, true)
            }
            // Turns on the second edit text for this row.
            row.setUseExtraEditText(true)

            // Default the check box based on the percentage.
            if (inputs.downPaymentPercent < 20) {
                // Below 20% at start, the enabled toggle is checked; this happens before tracking
                // is enabled, so no filter event is sent.
                if (cmhc.isEnabled) {
                    cmhc.isChecked = true
                } else if (miToggle.isEnabled) {
                    miToggle.isChecked = true
                }
            }

            // Update the slider to display the matching value.
            val index = MortgageSettings.toRateSliderIndex(inputs.downPaymentPercent)
            // The slider's maximum is the rate index for 50.0.
            row.configureSlider(
                MortgageSettings.toRateSliderIndex(50.0)
                    .toInt(), index.toInt(), sliderListener
            )
        } else {
            row.setEditTextListener(editListener)
            row.setSecondaryEditTextListener(editListener)
            row.setEditTextId(R.id.down_payment_edit_text_1)
            row.setSecondaryEditTextId(R.id.down_payment_edit_text_2)
            row.setSliderListener(sliderListener)
        }
    }

    /**
     * HOA dues are whole amounts per month, with their slider mapped through the price index
     * helpers.
     */
    private fun bindHoaDuesRow(full: Boolean) {
        val row = rootView!!.findViewById<MortgageCalculatorRow>(R.id.hoa_dues)
        val editListener: MortgageCalculatorEditText.ChangeListener =
            object : MortgageCalculatorEditText.ChangeListener {
                override fun onValueChanged(
                    type: EntryType, value: Double, text: String,
                    cursorPosition: Int, isUserInput: Boolean
                ) {
                    // Typed dues are rounded to a whole amount before they are saved and shown.
                    // Example: 149.6 becomes 150.
                    val rounded = Math.round(value).toInt()
                    val index = MortgageSettings.toPriceSliderIndex(rounded).toInt()
                    row.setSliderProgress(index)
                    MortgageSettings.saveHoaDues(
                        activity,
                        rounded
                    )
                    row.setAmount(rounded.toDouble(), true)
                    if (text.length >= cursorPosition) {
                        row.editText.setSelection(cursorPosition)
                    }

                    // Track the change.
                    if (changeFlags.isTrackingEnabled && !changeFlags.isHoaDuesTracked) {
                        trackFilter("hoa dues")
                        changeFlags.isHoaDuesTracked = true
                    }
                    updateResults(false)
                }

                override fun onFocusChanged(hasFocus: Boolean) {
                    updatePreApprovedVisibility(!hasFocus)
                }

                override fun onEditorDone() {
                    requestRootFocus()
                }

                override fun onCancel() {
                    hideTypeSwitch()
                }
            }
        val sliderListener =
            MortgageCalculatorRow.OnSliderProgressListener { progress, isUserInput ->
                val amount = row.amount
                val value = MortgageSettings.fromPriceSliderIndex(progress)
                // Rewrites the amount only when it differs from the slider position, then saves
                // the slider's value.
                if (!MortgageSettings.matchesPriceSlider(amount.toInt(), progress)) {
                    row.setAmount(value.toDouble(), true)
                }
                MortgageSettings.saveHoaDues(activity, value.toInt())
            }

        // Bind listeners to the row.
        if (full) {
            // The edit range is 0 to Double.MAX_VALUE, while the slider's maximum is the price
            // index for 10,000.
            row.configureEditText(
                R.id.hoa_dues_edit_text, EntryType.Currency, 0.0,
                Double.MAX_VALUE, null, editListener
            )
            row.editText.setMinAmount(0.0)
            row.editText.setMaxAmount(Double.MAX_VALUE)
            row.setPeriodText(getStringOrNull(R.string.per_month))
            row.setAmount(inputs.hoaDues.toDouble(), true)
            val index = MortgageSettings.toPriceSliderIndex(inputs.hoaDues)
            row.configureSlider(
                MortgageSettings.toPriceSliderIndex(10000)
                    .toInt(), index.toInt(), sliderListener
            )
        } else {
            row.setEditTextListener(editListener)
            row.setEditTextId(R.id.hoa_dues_edit_text)
            row.setSliderListener(sliderListener)
        }
    }

    /**
     * Works like the property tax row: a percentage of the price with an optional locked amount, a
     * currency and percentage type switch, and a slider mapped through the down payment index
     * helpers.
     */
    private fun bindHomeInsuranceRow(full: Boolean) {
        val row = rootView!!.findViewById<MortgageCalculatorRow>(R.id.home_owners_insurance)
        val editListener: MortgageCalculatorEditText.ChangeListener =
            object : MortgageCalculatorEditText.ChangeListener {
                override fun onValueChanged(
                    type: EntryType, value: Double, text: String,
                    cursorPosition: Int, isUserInput: Boolean
                ) {
                    // Changing the text forces the percentage to be unlocked.
                    var value = value
                    // Typing clears the locked amount; it is recomputed after the percentage is
                    // set below.
                    if (cursorPosition > 0) {
                        row.setLockedAmount(0.0)
                    }
                    if (type == EntryType.Currency) {
                        // Convert to a percentage whenever currency is provided.
                        val price = propertyPrice
                        // Example: 1,500 on a price of 300,000 gives 0.5%; a price of 0 gives 0.0.
                        value = if (price > 0) {
                            value / price * 100
                        } else {
                            0.0
                        }
                    }
                    val index = MortgageSettings.toDownPaymentSliderIndex(value).toInt()
                    row.setSliderProgress(index)
                    // Typing in currency only moves the slider, with no percentage change,
                    // tracking or recalculation.
                    if (isUserInput && row.editText.entryType == EntryType.Currency) {
                        return
                    }
                    row.setPercentage(value, true)
                    if (text.length >= cursorPosition) {
                        row.editText.setSelection(cursorPosition)
                    }

                    // Track the change.
                    if (changeFlags.isTrackingEnabled && !changeFlags.isHomeInsuranceTracked) {
                        trackFilter("home owners insurance")
                        changeFlags.isHomeInsuranceTracked = true
                    }

                    // Stores and saves the dollar amount for the new percentage. Example: 0.5% of
                    // 300,000 gives 1,500.
                    if (cursorPosition > 0) {
                        val autoAmount = getPercentToAmount(value)
                        row.setLockedAmount(autoAmount)
                        MortgageSettings.saveHomeOwnersInsurance(activity, autoAmount)
                    }
                    updateResults(false)
                }

                // Same focus handling as property taxes: locked input returns focus to the root,
                // otherwise the type switch is shown or hidden.
                override fun onFocusChanged(hasFocus: Boolean) {
                    if (isInputLocked) {
                        requestRootFocus()
                        return
                    }
                    updatePreApprovedVisibility(!hasFocus)
                    val keyboardListener: ButtonSwitchListener = object : ButtonSwitchListener {
                        override fun onDollarsSelected() {
                            row.setCurrencyFirst()
                            row.refreshEditText()
                            row.updateDisplay()
                        }

                        override fun onPercentSelected() {
                            row.setPercentageFirst()
                            row.refreshEditText()
                            row.updateDisplay()
                        }
                    }
                    val type = row.editText.entryType
                    val layout = row.editText
                    setupTypeSwitch(hasFocus, type, keyboardListener, layout)
                }

                override fun onEditorDone() {
                    requestRootFocus()
                }

                override fun onCancel() {
                    hideTypeSwitch()
                }
            }
        // User slider moves reset the locked amount and then set a new one from the slider's
        // percentage.
        val sliderListener =
            MortgageCalculatorRow.OnSliderProgressListener { progress, isUserInput ->
                if (isUserInput) {
                    row.setLockedAmount(0.0)
                }
                val percent = row.percentage
                val value = MortgageSettings.fromDownPaymentSliderIndex(progress)
                if (!MortgageSettings.matchesDownPaymentSlider(percent, progress)) {
                    row.setPercentage(value, true)
                }
                if (isUserInput) {
                    // Set an automatic amount if the slider was moved by the user.
                    val autoAmount = getPercentToAmount(value)
                    row.setLockedAmount(autoAmount)
                    MortgageSettings.saveHomeOwnersInsurance(activity, autoAmount)
                }
            }

        // Bind listeners to the row.
        if (full) {
            // Starts in currency with two decimals; the slider's maximum is the down payment index
            // for 2.0.
            row.configureEditText(
                R.id.hoi_edit_text, EntryType.Currency, 0.0,
                Double.MAX_VALUE, DecimalPlaces.TWO, editListener
            )
            row.setPropertyPrice(propertyPrice.toDouble())
            row.setPeriodText(getStringOrNull(R.string.per_year))
            // A zero locked amount means the rate is used; otherwise the locked amount is applied.
            if (inputs.homeInsuranceLockedAmount == 0.0) {
                row.setPercentage(inputs.homeInsuranceRate, true)
            } else {
                row.setLockedAmount(inputs.homeInsuranceLockedAmount)
                row.applyLockedAmount()
            }

            // Update the slider to display the matching value.
            val index = MortgageSettings.toDownPaymentSliderIndex(inputs.homeInsuranceRate)
            row.configureSlider(
                MortgageSettings.toDownPaymentSliderIndex(2.0)
                    .toInt(), index.toInt(), sliderListener
            )
        } else {
            row.setEditTextListener(editListener)
            row.setEditTextId(R.id.hoi_edit_text)
            row.setSliderListener(sliderListener)
        }
    }

    /**
     * Both toggles recalculate on change; MRA mode shows and enables only CMHC, other modes only
     * mortgage insurance.
     */
    private fun bindMortgageInsuranceToggles() {
        rootView!!.findViewById<CompoundButton>(R.id.mortgage_insurance_applied)
            .setOnCheckedChangeListener { compoundButton, checked ->
                this.onMortgageInsuranceChecked(
                    compoundButton, checked
                )
            }
        rootView!!.findViewById<CompoundButton>(R.id.cmhc_applied)
            .setOnCheckedChangeListener { compoundButton, checked ->
                this.onCmhcCheckedChanged(
                    compoundButton, checked
                )
            }

        // Disabling the hidden toggle matters because the down payment logic checks isEnabled to
        // pick which toggle to change.
        if (MortgageSettings.getInstance().isMra) {
            // Mortgage insurance is replaced by CMHC.
            rootView!!.findViewById<View>(R.id.mortgage_insurance_wrapper).visibility =
                View.GONE
            rootView!!.findViewById<View>(R.id.mortgage_insurance_applied).isEnabled =
                false
            rootView!!.findViewById<View>(R.id.cmhc_wrapper).visibility = View.VISIBLE
            rootView!!.findViewById<View>(R.id.cmhc_applied).isEnabled = true
        } else {
            // CMHC is not available.
            rootView!!.findViewById<View>(R.id.mortgage_insurance_wrapper).visibility =
                View.VISIBLE
            rootView!!.findViewById<View>(R.id.mortgage_insurance_applied).isEnabled =
                true
            rootView!!.findViewById<View>(R.id.cmhc_wrapper).visibility = View.GONE
            rootView!!.findViewById<View>(R.id.cmhc_applied).isEnabled = false
        }
    }

    /**
     * Recalculates first; the change is tracked only once and only while tracking is on.
     */
    private fun onMortgageInsuranceChecked(button: CompoundButton, checked: Boolean) {
        updateResults(false)
        if (changeFlags.isTrackingEnabled && !changeFlags.isMortgageInsuranceTracked) {
            trackFilter("mortgage insurance")
            changeFlags.isMortgageInsuranceTracked = true
        }
    }

    /**
     * Same as the mortgage insurance handler but with its own tracking flag.
     */
    private fun onCmhcCheckedChanged(button: CompoundButton?, checked: Boolean) {
        updateResults(false)
        if (changeFlags.isTrackingEnabled && !changeFlags.isCmhcTracked) {
            trackFilter("cmhc insurance")
            changeFlags.isCmhcTracked = true
        }
    }

    /**
     * Expands the four advanced rows and records the state so it survives recreation.
     */
    protected fun showAdvancedOptions() {
        val view = rootView
        val rows = listOf(
            view!!.findViewById<View>(R.id.advanced_row_1) as ViewGroup,
            view.findViewById<View>(R.id.advanced_row_2) as ViewGroup,
            view.findViewById<View>(R.id.advanced_row_3) as ViewGroup,
            view.findViewById<View>(R.id.advanced_row_4) as ViewGroup
        )
        for (row in rows) {
            showGroup(row)
        }
        advancedOptions = true
    }

    /**
     * Collapses the four advanced rows and records the state.
     */
    protected fun hideAdvancedOptions() {
        val view = rootView
        val rows = listOf(
            view!!.findViewById<View>(R.id.advanced_row_1) as ViewGroup,
            view.findViewById<View>(R.id.advanced_row_2) as ViewGroup,
            view.findViewById<View>(R.id.advanced_row_3) as ViewGroup,
            view.findViewById<View>(R.id.advanced_row_4) as ViewGroup
        )
        for (row in rows) {
            hideGroup(row)
        }
        advancedOptions = false
    }

    /**
     * Only children already visible are expanded, so hidden children stay hidden.
     */
    private fun showGroup(group: ViewGroup?) {
        if (group == null) {
            return
        }
        val childCount = group.childCount
        for (i in 0 until childCount) {
            if (group.getChildAt(i).visibility == View.VISIBLE) {
                ViewUtils.expandView(group.getChildAt(i))
            }
        }
        group.visibility = View.VISIBLE
    }

    /**
     * Only visible children are collapsed; the group itself stays visible for 250 ms before it is
     * set to gone.
     */
    private fun hideGroup(group: ViewGroup?) {
        if (group == null) {
            return
        }
        val childCount = group.childCount
        for (i in 0 until childCount) {
            if (group.getChildAt(i).visibility == View.VISIBLE) {
                ViewUtils.collapseView(group.getChildAt(i), false)
            }
        }
        group.postDelayed({ group.visibility = View.GONE }, 250)
    }

    /**
     * The button label always names the opposite action, and the current state is applied once
     * when the view is built.
     */
    private fun setupAdvancedOptions() {
        val button = rootView!!.findViewById<Button>(R.id.btn_advanced_options)
        button.setOnClickListener {
            if (advancedOptions) {
                button.text = getString(R.string.advanced_options)
                hideAdvancedOptions()
                HsAnalytics.trackEventFull("mortgage calculator", "close advanced options")
            } else {
                button.text = getString(R.string.hide_options)
                showAdvancedOptions()
                HsAnalytics.trackEventFull("mortgage calculator", "open advanced options")
            }
        }
        if (advancedOptions) {
            button.text = getString(R.string.hide_options)
            showAdvancedOptions()
        } else {
            button.text = getString(R.string.advanced_options)
            hideAdvancedOptions()
        }
    }

    /**
     * Powered By image is displayed when Brand Config value is set
     */
    private fun bindPoweredBy() {
        // The image loads and its layout shows only when the brand config URL is non-empty and the
        // image view exists.
        val poweredByLayout = rootView!!.findViewById<View>(R.id.powered_by_layout)
        val poweredByUrl = BrandConfig.getInstance().getString("mraMortgagePoweredByUrl")
        val posterImage = rootView!!.findViewById<WebImage>(R.id.powered_by_image)
        if (!TextUtils.isEmpty(poweredByUrl) && posterImage != null) {
            posterImage.loadImage(poweredByUrl)
            poweredByLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Disclaimer is displayed when Brand Config value is set
     */
    private fun bindDisclaimer() {
        // Without a disclaimer value nothing is bound; otherwise the value replaces the
        // placeholder in the string, and this fragment is passed as the listener for the resulting
        // link spans.
        val disclaimerUrl = BrandConfig.getInstance().getString("mraMortgageCalcDisclaimer")
            ?: return
        val disclaimerLink = rootView!!.findViewById<TextView>(R.id.disclaimer_link)
        val disclamerText = getString(R.string.mortgage_calculator_disclaimer)
            .replace(
                "{MORTGAGE_CALCULATOR_DISCLAIMER_LINK}",
                disclaimerUrl
            )
        disclaimerLink.text = ViewUtils.fromHtmlWithLinks(disclamerText, this@MortgageCalculatorFragment)
        // LinkMovementMethod makes the spans respond to taps.
        disclaimerLink.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Sets the shared MortgageSettings instance's MRA state; a null country counts as not Canada.
     */
    private fun updateCountryFlag() {
        val country = inputs.propertyCountry
        val isCanada = country != null && CountryRestrictions.isCanada(country)
        MortgageSettings.getInstance().updateMraState(isCanada)
    }

    companion object {
        private val TAG: String = MortgageCalculatorFragment::class.java.simpleName

        /**
         * @return An instance of the fragment
         */
        fun newInstance(annotation: HomeAnnotation? = null, hideTitle: Boolean = false): MortgageCalculatorFragment {
            // The fragment's tag is passed as its screen name.
            val fragment: MortgageCalculatorFragment = MortgageCalculatorFragment(tag)
            val args = Bundle()
            // With an annotation, the listing's MLS number, price, country, rounded HOA value and
            // tax rate are all stored, so onCreate finds these keys present.
            if (annotation != null) {
                args.putString("mlsNumber", annotation.mls)
                args.putInt("propertyPrice", annotation.price)
                args.putString("propertyCountry", annotation.country)
                args.putInt("hoaDues", MortgageSettings.getRoundedAnnotationValue(annotation))
                args.putDouble("propertyTaxes", MortgageSettings.getTaxRatePercent(annotation))
            }
            args.putBoolean("hideTitle", hideTitle)
            fragment.arguments = args
            return fragment
        }

        /**
         * Exposes the class's simple name, used as the default screen name.
         */
        val tag: String
            get() = TAG
    }
}
