package com.aldevex

import android.view.View
import android.view.WindowManagerGlobal
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextSwitcher
import android.widget.TextView
import com.aldevex.AppHost.idle
import com.aldevex.AppHost.start
import com.aldevex.activities.MapActivity
import com.aldevex.fragments.MortgageCalculatorFragment
import com.aldevex.listingdetails.views.FormRowView
import com.aldevex.widgets.ProgressTextView
import com.aldevex.fragments.FragmentUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

/** The mortgage calculator, from the main screen's drawer, with the rate the server serves (6.25%). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MortgageTest : StandInTest() {
    @Test
    fun theCalculatorGivesTheMonthlyPaymentForAPriceAtTheServersRate() {
        val main = start().last() as MapActivity
        main.findViewById<TextView>(R.id.btn_mortgage_calculator).performClick()
        idle()
        val calculator = FragmentUtils.findFragment<MortgageCalculatorFragment>(main.supportFragmentManager, MortgageCalculatorFragment.tag)!!.requireView()
        calculator.findViewById<EditText>(R.id.property_price_edit_text).setText("400000")
        // Lets queued main-thread work run, so the calculator has reacted to the price before its
        // fields are read.
        idle()
        AppHost.save(main)
        // The trailing percent sign is trimmed so the check compares only the number.
        assertEquals("6.250", calculator.findViewById<EditText>(R.id.interest_rate_edit_text).text.toString().trimEnd('%'))
        // 20% down, 30 years at 6.25%: $1,970.30 a month on $320,000, plus taxes (1.15% a year, $383.33) and
        // home insurance (0.35% a year, $116.67)
        assertEquals("$2,470", calculator.findViewById<TextView>(R.id.monthly_payment).text.toString())
        assertTrue(AppHost.shows(calculator, "Property taxes")) // the breakdown says which amount is which
        // each row says what it holds, beside its field
        val price = AppHost.shownWithText(calculator.findViewById(R.id.property_price), "Price")!!
        assertTrue(AppHost.apart(price, calculator.findViewById(R.id.property_price_edit_text)))
    }

    @Test
    fun theCalculatorIsShownAgainWhenTheScreenIsRecreated() {
        val main = start().last() as MapActivity
        main.findViewById<TextView>(R.id.btn_mortgage_calculator).performClick()
        idle()
        main.recreate() // as a rotation does
        idle()
        val again = WindowManagerGlobal.getInstance().windowViews
            .mapNotNull { it.findViewById<View>(android.R.id.content)?.context as? MapActivity }.single { it !== main }
        val calculator = FragmentUtils.findFragment<MortgageCalculatorFragment>(again.supportFragmentManager, MortgageCalculatorFragment.tag)!!
        assertTrue(calculator.requireView().findViewById<EditText>(R.id.property_price_edit_text).isShown)
    }

    @Test
    fun thePreApprovalRequestIsRefusedWithoutANameAndSentWithOne() {
        val main = start().last() as MapActivity
        main.findViewById<TextView>(R.id.btn_mortgage_calculator).performClick()
        idle()
        main.findViewById<View>(R.id.btn_pre_approved).performClick()
        // The pre-approval button starts an activity, so the form is looked up in the activity
        // that AppHost opens from the shadow's next started intent.
        val request = AppHost.open(shadowOf(main).nextStartedActivity)
        idle()
        val form = request.findViewById<ViewGroup>(R.id.form_container).getChildAt(0) as ViewGroup
        val views = (0 until form.childCount).map { form.getChildAt(it) }
        // Rows are keyed by their URL parameter name; getValue throws if a name is absent, and a
        // repeated name keeps only the last row.
        val rows = views.filterIsInstance<FormRowView>().associateBy { it.urlParamAndValue.first }
        // single makes the test fail unless the form has exactly one submit button.
        val submit = views.filterIsInstance<ProgressTextView>().single()

        rows.getValue("email_address").setText("ann@example.com")
        // Taken before the click, so that assertSame below proves a submit without a name opened
        // no new dialog.
        val shown = ShadowAlertDialog.getLatestAlertDialog()
        submit.performClick()
        idle()
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog())

        rows.getValue("name").setText("Ann Lee")
        submit.performClick()
        idle()
        AppHost.save(request)
        // With the name filled, the latest dialog is the success dialog.
        assertEquals(request.getString(R.string.mortgage_request_success_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        // after the submit the button shows its caption again
        assertEquals("Get pre-approved", (submit.findViewById<TextSwitcher>(R.id.text_switcher).currentView as TextView).text.toString())
    }
}
