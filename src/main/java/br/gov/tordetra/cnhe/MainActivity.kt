/*
 * Hosts the Flutter app in a fragment-capable Android activity, leaving engine setup to the base
 * class.
 */
package br.gov.tordetra.cnhe

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity: FlutterFragmentActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
    }
}
