/*
 * Formats text as it is typed against a mask in which '#' marks a typed character and every other
 * character is a literal the code inserts itself. MaskFormatters.factory creates one
 * MaskTextWatcher per mask. beforeTextChanged records whether the edit removes characters, and
 * afterTextChanged then rewrites the Editable in place unless the edit was a deletion or the
 * watcher's own change.
 */
package br.gov.tordetra.cnhe.util

import android.text.Editable
import android.text.TextWatcher

object MaskFormatters {
    val factory = Factory()

    class Factory internal constructor() {
        fun createWatcher(mask: String): TextWatcher {
            return MaskTextWatcher(mask)
        }

        class MaskTextWatcher(private val mask: String) : TextWatcher {
            /**
             * Set while afterTextChanged edits the Editable, because those edits fire the watcher
             * again and would otherwise recurse.
             */
            private var selfChanging: Boolean = false
            private var isDeleting: Boolean = false

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                // True when more characters are replaced than inserted, so backspacing over a
                // literal is not undone by re-adding it.
                isDeleting = count > after
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                if (!selfChanging && !isDeleting) {
                    selfChanging = true

                    val length = editable.length
                    // Raw input with no separators, such as pasted digits, is rebuilt in one pass
                    // for the three known masks: "12345678901" chunks into 123, 456, 789, 01 and
                    // becomes "123.456.789-01"; chunks past the fourth are dropped.
                    if (length > 3 && !editable.contains(".") && mask == "###.###.###-##") {
                        val parts = editable.chunked(3)
                        editable.clear()
                        if (parts.isNotEmpty()) {
                            editable.append(parts[0])
                            if (parts.size > 1) {
                                editable.append(".").append(parts[1])
                            }
                            if (parts.size > 2) {
                                editable.append(".").append(parts[2])
                            }
                            if (parts.size > 3) {
                                editable.append("-").append(parts[3])
                            }
                        }
                    } else if (length > 2 && !editable.contains("/") && mask == "##/##/####") {
                        // Two-character chunks, the last two joined with no separator, so
                        // "12345678" becomes "12/34/5678".
                        val parts = editable.chunked(2)
                        editable.clear()
                        if (parts.isNotEmpty()) {
                            editable.append(parts[0])
                            if (parts.size > 1) {
                                editable.append("/").append(parts[1])
                            }
                            if (parts.size > 2) {
                                editable.append("/").append(parts[2])
                            }
                            if (parts.size > 3) {
                                editable.append(parts[3])
                            }
                        }
                    } else if (length > 5 && !editable.contains("-") && mask == "#####-###") {
                        // "12345678" becomes "12345-678"; a third chunk is appended unseparated
                        // and is not trimmed in this pass.
                        val parts = editable.chunked(5)
                        editable.clear()
                        if (parts.isNotEmpty()) {
                            editable.append(parts[0])
                            if (parts.size > 1) {
                                editable.append("-").append(parts[1])
                            }
                            if (parts.size > 2) {
                                editable.append(parts[2])
                            }
                        }
                    } else if (length < mask.length) {
                        // Per-keystroke path: if the next mask slot is a literal it is appended,
                        // so "123" under "###.###.###-##" becomes "123."; if a character landed
                        // where a literal belongs, that literal is inserted before it, turning
                        // "123.4567" into "123.456.7".
                        if (mask[length] != '#') {
                            editable.append(mask[length])
                        } else if (length > 0 && mask[length - 1] != '#') {
                            editable.insert(length - 1, mask, length - 1, length)
                        }
                    } else if (length > mask.length) {
                        editable.delete(mask.length, length)
                    }
                    selfChanging = false
                }
            }
        }
    }
}
