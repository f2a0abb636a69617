/*
 * Stand-in for Flutter's FlutterEngine (the Flutter embedding is not on the registry): it holds
 * the stand-in Dart side.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    /**
     * Releases the engine: its Dart side drops the app's handlers and the calls it received.
     */
    public void destroy() {
        dartExecutor.destroy();
    }

    /**
     * The channel that Flutter's navigation goes through.
     */
    public MethodChannel getNavigationChannel() {
        return new MethodChannel(dartExecutor, "flutter/navigation");
    }
}
