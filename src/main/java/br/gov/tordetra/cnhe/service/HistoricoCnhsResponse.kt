/*
 * Pairs numeroRegistro with a mutable ArrayList of HistoricoCnhResponse entries; neither may be
 * null.
 */
package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.entities.HistoricoCnhResponse

data class HistoricoCnhsResponse (
        val numeroRegistro: String,
        val historicoCnh: ArrayList<HistoricoCnhResponse>
)
