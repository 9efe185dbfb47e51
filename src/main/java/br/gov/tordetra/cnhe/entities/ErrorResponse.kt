/*
 * Response subclass that passes its nullable message to DefaultResponse.
 */
package br.gov.tordetra.cnhe.entities

class ErrorResponse(mensagem: String?): DefaultResponse(mensagem)
