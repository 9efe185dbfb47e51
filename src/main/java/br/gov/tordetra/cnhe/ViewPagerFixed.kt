/*
 * A ViewPager whose touch handlers catch IllegalArgumentException from the base class, print its
 * stack trace and report the event as not handled instead of letting it propagate.
 */
package br.gov.tordetra.cnhe

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class ViewPagerFixed : ViewPager {

    constructor(context : Context) : super(context) {

    }

    constructor(context : Context, attrs : AttributeSet) : super(context, attrs) {

    }

    override fun onInterceptTouchEvent(ev : MotionEvent) : Boolean {
        try {
            return super.onInterceptTouchEvent(ev)
        } catch (e : IllegalArgumentException) {
            e.printStackTrace()
        }

        // Reached only after a caught exception; false means the pager neither intercepts nor
        // consumes this event.
        return false
    }

    override fun onTouchEvent(ev : MotionEvent) : Boolean {
        try {
            return super.onTouchEvent(ev)
        } catch (e : IllegalArgumentException) {
            e.printStackTrace()
        }

        return false
    }
}
