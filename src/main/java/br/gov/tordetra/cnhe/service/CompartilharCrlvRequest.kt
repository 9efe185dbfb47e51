/*
 * Body of compartilharCrlv; all three fields are required, as none has a default.
 */
package br.gov.tordetra.cnhe.service

data class CompartilharCrlvRequest (

    val destinatario : String,
    val numeroRenavam : String,
    val alias : String
)
