/*
 * Mirrors ListaCrlvItem but adds idCompartilhamento, niOrigem, niDestino and a required situacao
 * Int, and drops the compartilhamentos list; text fields default to empty.
 */
package br.gov.tordetra.cnhe.service

data class ListaCrlvTerceirosItem(
    val idCompartilhamento: String = "",
    val niOrigem: String = "",
    val niDestino: String = "",
    val identificacaoUnicaVeiculo: String = "",
    val sequencialCrlv: String = "",
    val renavam: String = "",
    val numeroSegurancaCrv: String = "",
    val marcaModelo: String = "",
    val exercicio: String = "",
    val placa: String = "",
    val situacao: Int,

    val restricoesIndicadores: RestricoesIndicadores?
)
