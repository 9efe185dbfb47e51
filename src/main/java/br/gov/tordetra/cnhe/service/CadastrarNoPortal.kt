/*
 * Request body of cadastrarNoPortal, with all five fields as non-null strings.
 */
package br.gov.tordetra.cnhe.service

data class CadastrarNoPortal(
    val cpf: String,
    val senha: String,
    val nome: String,
    val email: String,
    val nascimento: String
)
