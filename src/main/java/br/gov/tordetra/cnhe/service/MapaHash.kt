/*
 * Request body wrapper for the DadosHashCrlv list sent by ObterListaDocumentosService.
 */
package br.gov.tordetra.cnhe.service

data class MapaHash(var mapaHash: List<DadosHashCrlv>)
