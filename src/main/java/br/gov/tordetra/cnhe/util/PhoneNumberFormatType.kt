/*
 * Chooses the digit limit and grouping that PhoneNumberTextWatcher applies.
 */
package br.gov.tordetra.cnhe.util

enum class PhoneNumberFormatType {
    PT_BR, EN_US
}
