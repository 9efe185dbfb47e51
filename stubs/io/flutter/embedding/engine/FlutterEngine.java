// Stands in for the Flutter embedding's FlutterEngine (io.flutter:flutter_embedding, not served by
// any registry here): a plain object with no Dart runtime behind it.
package io.flutter.embedding.engine;

import android.content.Context;

public class FlutterEngine {

    /**
     * The context is ignored and no Flutter runtime is loaded.
     */
    public FlutterEngine(Context context) {
    }
}
