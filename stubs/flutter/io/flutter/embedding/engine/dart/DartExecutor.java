/*
 * Stand-in for Flutter's DartExecutor (the Flutter embedding is not on the registry). The Dart
 * code itself is not rebuilt: this is the engine's Dart side as a messenger, keeping the last call
 * the app sent on each channel and the app's handler of each channel, so that the stand-in
 * FlutterActivity can read the one and call the other as the Dart code would.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {

    private final Map<String, MethodCall> receivedCalls = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /**
     * There is no Dart code to run here; the stand-in FlutterActivity plays it.
     */
    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
    }

    @Override
    public void send(String channel, MethodCall call) {
        receivedCalls.put(channel, call);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /**
     * The engine is destroyed: the handlers and calls are let go.
     */
    public void destroy() {
        receivedCalls.clear();
        handlers.clear();
    }

    /**
     * The last call that the app sent on the channel, or null.
     */
    public MethodCall getReceivedCall(String channel) {
        return receivedCalls.get(channel);
    }

    /**
     * Calls the app's handler of the channel; a channel with no handler gives no answer.
     */
    public void invokeMethod(String channel, String method, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(new MethodCall(method, null), result);
        }
    }

    public static class DartEntrypoint {

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }
}
