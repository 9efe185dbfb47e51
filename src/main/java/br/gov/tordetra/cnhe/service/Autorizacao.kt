/*
 * All three fields are nullable, so every reader must handle null.
 */
package br.gov.tordetra.cnhe.service

data class Autorizacao (
   val dispositivoAtivado: Boolean?,
   val dispositivoBloqueado: Boolean?,
   val token: String?
)
