/*
 * Holds a driver's licence number with an optional form number and issue date.
 */
package br.gov.tordetra.cnhe.entities

data class HabilitacaoResumo(
    val numero: String,
    val numeroFormularioRenach: String?,
    val dataEmissao: String?
)
