/*
 * Receives foreground and background notices from AppLifecycleHandler.
 */
package br.gov.tordetra.cnhe.lifecycle

interface LifecycleListener {
    fun onForeground()
    fun onBackground()
}
