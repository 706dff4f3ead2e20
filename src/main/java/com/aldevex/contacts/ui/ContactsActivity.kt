/*
 * Hosts the contacts screen in a data-bound inset frame layout and, on each new touch, drops focus
 * and the keyboard from an EditText the touch lands outside. Touches are only inspected, never
 * consumed, so normal dispatch continues afterwards.
 */
package com.aldevex.contacts.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.databinding.InsetFrameBinding
import com.aldevex.R

class ContactsActivity : AppCompatActivity() {

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        /**
         * hide the software keyboard when clicking outside of an EditText
         */
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus

            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)

                // The visible rect is in screen coordinates, so it is compared with the raw screen
                // position rather than view-local x and y.
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    v.clearFocus()
                    val imm: InputMethodManager? = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        DataBindingUtil.setContentView<InsetFrameBinding>(
                this,
                R.layout.activity_contacts
        ).apply {
            // Setting the lifecycle owner lets LiveData bound in the layout update the views while
            // the activity is active.
            lifecycleOwner = this@ContactsActivity
        }
    }
}
