/*
 * Stand-in for Flutter's BinaryMessenger (the Flutter embedding is not on the registry): it
 * carries method calls between the app's MethodChannels and the engine's Dart side.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /**
     * Delivers a call that the app makes on the channel to the Dart side.
     */
    void send(String channel, MethodCall call);

    /**
     * Keeps the app's handler of the channel for the calls that the Dart side makes.
     */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
