/*
 * Request body for the datavalid POST: a face image string and a key.
 */
package br.gov.tordetra.cnhe.service

data class Datavalid (
        val imagemFace: String,
        val key: String
)
