// Stands in for the Flutter embedding's FlutterFragmentActivity (io.flutter:flutter_embedding,
// not served by any registry here): a plain FragmentActivity that creates an engine and hands it to
// configureFlutterEngine, as the real one does on start.
package io.flutter.embedding.android;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No Flutter view is shown, unlike the library's activity, which puts Flutter content on
        // screen.
        configureFlutterEngine(new FlutterEngine(this));
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
