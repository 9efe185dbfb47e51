/*
 * A nullable field name paired with a nullable validation message.
 */
package br.gov.tordetra.cnhe.service

data class Validacao(
        val campo: String?,
        val mensagem: String?)
