/*
 * Holds a license summary as plain strings; every field defaults to empty so partial construction
 * still works, and three fields also accept null.
 */
package br.gov.tordetra.cnhe.service

data class ResumoCnh(
        val nome: String = "",
        val numeroRegistro: String = "",
        val numeroFormulario: String = "",
        val dataValidade: String = "",
        val categoria: String = "",
        val situacaoBloqueio: String = "",
        val motivoBloqueio: String = "",
        val tarja: String? = "",
        val mensagemTarjaCnh: String? = "",
        val mensagemTarjaQrCode: String? = "",
        val exibir: String = ""
)
