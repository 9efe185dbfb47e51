package br.gov.tordetra.cnhe.dv

/**
 * Estados utilizados no processo de obtenção da foto facial para o processo de Detecção de Vida.
 */
enum class DVEstado {
    /**
     * Ordinals follow declaration order, so reordering changes ordinal() and compareTo results.
     */
    ESPERANDO_FACE,
    ESPERANDO_PISQUE_OLHO_ESQUERDO,
    ESPERANDO_PISQUE_DIREITO,
    ESPERANDO_SORRISO,
    ESPERANDO_SELFIE,
    DETECCAO_CONCLUIDA
}
