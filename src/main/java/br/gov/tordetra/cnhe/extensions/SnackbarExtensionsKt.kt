/*
 * Paints the Snackbar's background view and returns the same Snackbar for chaining.
 */
package br.gov.tordetra.cnhe.extensions

import androidx.annotation.ColorInt
import com.google.android.material.snackbar.Snackbar

fun Snackbar.withColor(@ColorInt colorInt: Int) : Snackbar {
    this.view.setBackgroundColor(colorInt)

    return this
}
