package br.gov.tordetra.cnhe.extensions

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Parses with the device locale; text that does not match the pattern throws ParseException.
 */
fun String.toDate(pattern: String): Date = SimpleDateFormat(pattern, Locale.getDefault()).parse(this)

/**
 * Keeps letters, digits and spaces; "ABC-1234" becomes "ABC1234".
 */
fun String.stripNonAlphanumeric(): String = Regex("[^A-Za-z0-9 ]").replace(this, "")

/**
 * Null, empty and whitespace-only strings all show as "-".
 */
fun String?.blankToDash() = when {
    this == null -> "-"
    this.isBlank() -> "-"
    else -> this
}

// A null value is not accepted here and fails on the non-null assertion
fun Int?.zeroToDash() = when (this == 0) {
    true -> "-"
    false -> this!!.toString()
}

// A null value is not accepted here and fails on the non-null assertion
fun Double?.zeroToDash() = when (this == 0.0) {
    true -> "-"
    false -> this!!.toString()
}

// Null shows as "-" too
fun Int?.nullOrZeroToDash() = if (this == null) "-" else zeroToDash()
