/*
 * Stand-in for Flutter's FlutterActivity (the Flutter embedding is not on the registry). The Dart
 * screen is not rebuilt: this screen plays the Dart side just enough to show the route that the
 * app sent on "channelForInitialRoute" and what the app's "methodChannelToFlutter" handler
 * answers to each method that the Dart side asks for.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

public class FlutterActivity extends Activity {

    private static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";
    private static final String[] APP_METHODS = {"getCookie", "getBaseUrl", "getPrimaryColor", "getAndroidVersion"};

    public static CachedEngineIntentBuilder withCachedEngine(String cachedEngineId) {
        return new CachedEngineIntentBuilder(cachedEngineId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String engineId = getIntent().getStringExtra(EXTRA_CACHED_ENGINE_ID);
        DartExecutor dart = FlutterEngineCache.getInstance().get(engineId).getDartExecutor();

        MethodCall route = dart.getReceivedCall("channelForInitialRoute");
        final StringBuilder shown = new StringBuilder("route: " + (route == null ? "/" : route.arguments));
        for (final String method : APP_METHODS) {
            dart.invokeMethod("methodChannelToFlutter", method,
                    result -> shown.append('\n').append(method).append(": ").append(result));
        }

        TextView textView = new TextView(this);
        textView.setText(shown);
        setContentView(textView);
    }

    public static class CachedEngineIntentBuilder {

        private final String cachedEngineId;

        CachedEngineIntentBuilder(String cachedEngineId) {
            this.cachedEngineId = cachedEngineId;
        }

        public Intent build(Context context) {
            return new Intent(context, FlutterActivity.class).putExtra(EXTRA_CACHED_ENGINE_ID, cachedEngineId);
        }
    }
}
