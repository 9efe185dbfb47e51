/*
 * Body of LoginComGovBrService.login, carrying code, urlRedirect and so, which defaults to "1".
 */
package br.gov.tordetra.cnhe.service

data class LoginGovBr(
    val code: String,
    val urlRedirect: String,
    val so: String = "1"
)
