/*
 * Builds a notice of type noticeTypeId addressed to exactly one recipient in class classId;
 * NotificationType is 0 unless changed afterwards.
 */
package br.com.welronor.agendatellme.models;

public class JsonNoticeData {

    public int NotificationType = 0;
    public JsonNoticeTypeData NoticeType;
    public String Message;
    public JsonRecipientData[] Recipents;

    public JsonNoticeData(int noticeTypeId, String message, int recipientId, String classId) {
        NoticeType = new JsonNoticeTypeData(noticeTypeId);
        Message = message;
        Recipents = new JsonRecipientData[1];
        Recipents[0] = new JsonRecipientData(recipientId, classId);
    }
}
