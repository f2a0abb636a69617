/*
 * Builds slash-joined route strings from a push id, for example id 42 gives Notice/42/StudentTopic
 * or Timeline/42.
 */
package br.com.welronor.agendatellme.fcm;

public class MessageTypeHack {

    public static String getReplyAction(String pushId) {
        return "Notice" + "/" + pushId + "/" + "StudentTopic";
    }

    static String getCheckAction(String pushId) {
        return "Timeline" + "/" + pushId;
    }
}
