/*
 * Holds a user's nome, ni and token expiry; toString prints them under the label Usuario.
 */
package br.gov.tordetra.cnhe.domain.model

data class UserIdentity (val nome: String, val ni: String, val dataExpiracaoToken: Long) {
    override fun toString(): String {
        return "Usuario(nome=$nome, ni=$ni, dataExpiracaoToken=$dataExpiracaoToken)"
    }
}
