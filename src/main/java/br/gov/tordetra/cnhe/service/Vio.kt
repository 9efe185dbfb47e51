/*
 * Carries a required key with a nullable code and message.
 */
package br.gov.tordetra.cnhe.service

data class Vio(
        val key : String,
        val codigo: String?,
        val mensagem: String?)
