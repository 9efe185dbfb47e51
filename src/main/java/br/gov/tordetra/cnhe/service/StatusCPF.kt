/*
 * Holds the portal status of a CPF as parsed from ValidarCPFService.validarCPF, with an optional
 * message.
 */
package br.gov.tordetra.cnhe.service

data class StatusCPF(
        val cadastradoPortal : Boolean,
        val ativoPortal : Boolean,
        val linkAtivacaoExpirado : Boolean,
        val habilitadoOutroDispositivo : Boolean,
        val mensagem : String?)
