/*
 * Holds one CRLV item whose text fields default to empty strings, while its compartilhamentos list
 * and restriction indicators may be null.
 */
package br.gov.tordetra.cnhe.service

data class ListaCrlvItem(
    val ni: String = "",
    val identificacaoUnicaVeiculo: String = "",
    val sequencialCrlv: String = "",
    val renavam: String = "",
    val numeroSegurancaCrv: String = "",
    val marcaModelo: String = "",
    val exercicio: String = "",
    val placa: String = "",

    val compartilhamentos: List<CompartilhamentosItem>?,
    val restricoesIndicadores: RestricoesIndicadores?
)
