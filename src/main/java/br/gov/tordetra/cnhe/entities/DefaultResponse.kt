/*
 * Base response type carrying a nullable message that subclasses may override.
 */
package br.gov.tordetra.cnhe.entities

open class DefaultResponse(
    open val mensagem: String?
)
