/*
 * Adapts a Kotlin lambda to OnSuccessListener, passing each untyped result through.
 */
package br.gov.tordetra.cnhe.dv

import com.google.android.gms.tasks.OnSuccessListener

internal class SuccessCallback(private val callback: (Any?) -> Unit): OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) = callback(result)
}
