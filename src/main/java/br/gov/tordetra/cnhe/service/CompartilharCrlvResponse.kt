/*
 * Reply to compartilharCrlv, carrying a non-null id and mensagem string.
 */
package br.gov.tordetra.cnhe.service

data class CompartilharCrlvResponse (

    val id : String,
    val mensagem : String
)
