/*
 * Carries only the new alias, sent as the body of atualizarAliasCompartilhamento.
 */
package br.gov.tordetra.cnhe.service

data class AtualizarCompartilhamentoRequest(
    val alias: String
)
