/*
 * Groups a nullable ResumoCnh with two nullable CRLV item lists.
 */
package br.gov.tordetra.cnhe.service

data class Documentos (
    val resumoCnh: ResumoCnh?,
    val listaCrlvTerceiros : List<ListaCrlvTerceirosItem>?,
    val listaCrlv : List<ListaCrlvItem>?
)
