/*
 * Pairs a renavam string with a hash that may be null.
 */
package br.gov.tordetra.cnhe.service

data class DadosHashCrlv (
        val renavam: String,
        val hash: String?
)
