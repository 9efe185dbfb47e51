/*
 * Formats a phone number field while it is typed. beforeTextChanged stores the prior text and edit
 * position. afterTextChanged strips the Editable to digits, regroups them through formatPhone and
 * then places the cursor from the stored values. isFormatting stops the rewrite from re-entering
 * the watcher.
 */
package br.gov.tordetra.cnhe.util

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText
import java.lang.ref.WeakReference

class PhoneNumberTextWatcher(
        private val editTextRef: WeakReference<AppCompatEditText>,
        private val formatType: PhoneNumberFormatType
) : TextWatcher {

    private var isFormatting = false
    private var deletingOpenParen = false
    private var previousStart = 0
    private var previousText: String? = null
    /**
     * PT_BR allows 11 digits and EN_US 10; reaching the limit also selects the longer PT_BR middle
     * group.
     */
    private var maxDigits = if (formatType == PhoneNumberFormatType.PT_BR) {
        11
    } else {
        10
    }

    private fun formatPhone(editable: Editable): String {
        // Remove all non-digit characters
        var i = 0
        // Deletes in place and advances only past kept characters, so the index stays valid as the
        // text shrinks.
        while (i < editable.length) {
            if (!Character.isDigit(editable[i])) {
                editable.delete(i, i + 1)
            } else {
                i++
            }
        }

        // Limit input to maxDigits digits
        var phoneText = editable.toString()
        var length = phoneText.length
        if (length > maxDigits) {
            phoneText = phoneText.substring(0, maxDigits)
            length = phoneText.length
        }

        // With no digits left, the Editable ends up empty and an empty string is returned.
        if (length == 0 || length > 11) {
            // Nothing to format, write the digits back unchanged
            editable.clear()
            editable.append(phoneText)
            return phoneText
        }

        if (phoneText == "(" && deletingOpenParen) {
            // Deleting opening parenthesis, remove it and update the EditText
            editable.clear()
            deletingOpenParen = false
            return ""
        }

        // Build formatted phone number: "(area code) first part rest"
        val formattedPhoneNumber = StringBuilder()
        // PT_BR "12345678901" gives "(12) 34567 8901", ten digits give "(12) 3456 7890", and EN_US
        // "1234567890" gives "(123) 456 7890"; partial input groups only as far as it reaches, so
        // PT_BR "123" becomes "(12) 3" and "12" stays bare.
        val dddLength = if (formatType == PhoneNumberFormatType.EN_US) 3 else 2
        val isCellPhone = length == maxDigits
        val numberPart1Length = if (formatType == PhoneNumberFormatType.EN_US) {
            3
        } else if (isCellPhone) {
            5
        } else {
            4
        }
        var start = 0
        if (length > dddLength) {
            formattedPhoneNumber.append("(")
                    .append(phoneText.substring(0, dddLength))
                    .append(") ")
            start += dddLength
        }
        if (length - start > numberPart1Length) {
            // This works out to start, the index just after the area code when one was written.
            val phoneNumberStart = length - (length - start)
            formattedPhoneNumber.append(phoneText.substring(phoneNumberStart, phoneNumberStart + numberPart1Length))
                    .append(" ")
            start += numberPart1Length
        }
        if (length > start) {
            formattedPhoneNumber.append(phoneText.substring(start))
        }

        editable.clear()
        editable.append(formattedPhoneNumber.toString())

        return formattedPhoneNumber.toString()
    }

    override fun afterTextChanged(editable: Editable?) {

        if (isFormatting) {
            return
        }

        isFormatting = true

        // Copied before formatPhone runs, because its own edits fire beforeTextChanged again and
        // overwrite these fields.
        val start = previousStart
        val previousText = previousText
        val currentText = editable.toString()
        val formattedText = formatPhone(editable!!)

        if (previousText != null) {
            var cursorPosition: Int

            // Typing: put the cursor after the inserted characters, then step over any ") ", space
            // or "(" the formatting placed there.
            if (currentText.length > previousText.length) {
                cursorPosition = start + (currentText.length - previousText.length)
                if (formattedText.length > cursorPosition) {
                    val closingParenSize = if (formatType == PhoneNumberFormatType.EN_US) 3 else 2
                    if (formattedText[cursorPosition] == ')' && previousText.length == closingParenSize) {
                        cursorPosition += 3
                    } else if (formattedText[cursorPosition - 1] == ')') {
                        cursorPosition += 2
                    } else if (formattedText[cursorPosition - 1] == ' ' || formattedText[cursorPosition - 1] == '(') {
                        cursorPosition++
                    }
                }
            } else {
                // Deleting: back off by the removed count, then walk left past separators so the
                // cursor sits after a digit.
                cursorPosition = start - (previousText.length - currentText.length) + 1
                if (cursorPosition < currentText.length) {
                    while (cursorPosition > 1 && !Character.isDigit(currentText[cursorPosition - 1])) {
                        cursorPosition--
                    }
                }
            }
            // Clamped to 0 and to the formatted length, since the estimate can fall outside the
            // new text.
            editTextRef.get()!!.setSelection(if (cursorPosition < 0) 0 else Math.min(cursorPosition, formattedText.length))
        }
        isFormatting = false
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
        // Records the state that afterTextChanged reads; this also runs for the watcher's own
        // edits inside formatPhone.
        if (after == 0 && sequence.toString() == "(") {
            // Deleting opening parenthesis
            deletingOpenParen = true
        }
        previousStart = start
        previousText = sequence.toString()
    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
}
