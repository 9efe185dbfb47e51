/*
 * Shared Portuguese error messages for statuses 500, 404, 401 and 400, kept as single instances in
 * the companion object.
 */
package br.gov.tordetra.cnhe.error

class ErrorMessage constructor(code: Int, val mensagem: String) {
    companion object {
        val server500 = ErrorMessage(500, "Sistema indisponível no momento. Por favor, tente mais tarde.")
        val server404 = ErrorMessage(404, "Não foi possível encontrar o recurso solicitado.")
        val unauthorized = ErrorMessage(401, "Usuário não autorizado.")
        val service400 = ErrorMessage(400, "Erro de validação nos dados de entrada.")
    }

    /**
     * The text shown is only mensagem; the status code passed in does not appear in it.
     */
    override fun toString(): String = mensagem
}
