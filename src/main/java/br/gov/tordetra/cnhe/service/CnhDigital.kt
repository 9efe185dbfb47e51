/*
 * Every property has a default, so CnhDigital() is valid. pdf and p7s start as empty strings and
 * the rest start as null.
 */
package br.gov.tordetra.cnhe.service

data class CnhDigital(
        val dadosCnh: DadosCnh? = null,
        val retratoCondutor: Image? = null,
        val assinaturaCondutor: Image? = null,
        val cnhFrente: Image? = null,
        val cnhVerso: Image? = null,
        val pdf: String? = "",
        val qrCode: Image? = null,
        val p7s: String? = ""
)
