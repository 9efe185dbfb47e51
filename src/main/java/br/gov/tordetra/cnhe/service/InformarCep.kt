/*
 * Wraps one non-null numero string in a data class.
 */
package br.gov.tordetra.cnhe.service

data class InformarCep (
        val numero: String
)
