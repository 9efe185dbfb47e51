/*
 * Adapts a Kotlin lambda to OnFailureListener, forwarding each exception unchanged.
 */
package br.gov.tordetra.cnhe.dv

import com.google.android.gms.tasks.OnFailureListener

internal class FailureCallback(private val callback: (Exception) -> Unit): OnFailureListener {
    override fun onFailure(e: Exception) = callback(e)
}
