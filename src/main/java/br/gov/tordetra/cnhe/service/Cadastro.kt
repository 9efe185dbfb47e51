/*
 * Result of cadastrarNoPortal. The message and the validation error list may each be null.
 */
package br.gov.tordetra.cnhe.service

data class Cadastro(
    val mensagem: String?,
    val errosValidacao: List<Validacao>?
)
