/*
 * Both fields are nullable, and each takes its default when omitted.
 */
package br.gov.tordetra.cnhe.service

data class Image (
    val base64 : String? = "",
    val type : String? = ""
)
