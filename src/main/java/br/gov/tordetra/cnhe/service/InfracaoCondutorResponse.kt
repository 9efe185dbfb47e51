/*
 * Carries two counts, a last record id and a list of Infracao items.
 */
package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.entities.Infracao

data class InfracaoCondutorResponse(
    val quantidade: Int,
    val quantidadeReal: Int,
    val idUltimoRegistro: Int,
    val multas: List<Infracao>
)
