/*
 * Names three biometric options: ANDROID_SDK, REPRINT and NENHUMA.
 */
package br.gov.tordetra.cnhe.ui.dialogfragment

enum class TipoBiometria {
  ANDROID_SDK,
  REPRINT,
  NENHUMA
}
