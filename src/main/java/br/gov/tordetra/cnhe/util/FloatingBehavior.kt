/*
 * Moves a view up out of a Snackbar's way in a CoordinatorLayout, which asks layoutDependsOn which
 * siblings to track and then calls onDependentViewChanged each time one moves.
 */
package br.gov.tordetra.cnhe.util

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import kotlin.math.min

class FloatingBehavior(context: Context, attrs: AttributeSet) :
    CoordinatorLayout.Behavior<View>() {
    override fun layoutDependsOn(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        return dependency is Snackbar.SnackbarLayout
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        // A resting Snackbar (translationY 0, height 120) gives -120; one still offset by its full
        // height gives 0, and min keeps the child from ever moving down.
        val translationY = min(0.0f, dependency.translationY - dependency.height)
        child.translationY = translationY
        return true
    }
}
