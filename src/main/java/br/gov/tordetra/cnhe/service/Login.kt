/*
 * Credentials sent as the body of LoginService.login; so defaults to "1".
 */
package br.gov.tordetra.cnhe.service

data class Login(
    val ni: String,
    val senha: String,
    val so: String = "1"
)
