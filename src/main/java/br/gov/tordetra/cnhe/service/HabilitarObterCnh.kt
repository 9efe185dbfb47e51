/*
 * Holds the ddd, numeroCelular and key strings sent as the habilitar POST body.
 */
package br.gov.tordetra.cnhe.service

data class HabilitarObterCnh (
        val ddd: String,
        val numeroCelular: String,
        val key : String
)
