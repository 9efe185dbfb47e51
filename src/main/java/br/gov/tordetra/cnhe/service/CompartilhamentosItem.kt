/*
 * One entry of a share list; every field has a default and alias may be null.
 */
package br.gov.tordetra.cnhe.service

data class CompartilhamentosItem (

    val id : String = "",
    val destinatario : String = "",
    val alias : String? = "",
    val situacao : Int = 0
)
