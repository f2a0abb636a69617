/*
 * Builds a notice addressed to one service channel that also names the students it concerns, each
 * copied from a Recipient into its id and class id. The constructor always sets NotificationType
 * to 0. ExitAuthorization stays null unless it is set afterwards.
 */
package br.com.welronor.agendatellme.models;

import br.com.welronor.agendatellme.entities.Recipient;

import java.util.ArrayList;
import java.util.Map;

public class JsonServiceChannelNoticeData {

    public int NotificationType;
    public JsonNoticeTypeData NoticeType;
    public String Message;
    public JsonRecipientServiceChannelData[] Recipents;
    public JsonRecipientData[] Students;
    /** The exit authorization fields by name, for an exit authorization channel only. */
    public Map<String, String> ExitAuthorization;

    public JsonServiceChannelNoticeData(int noticeTypeId, String message, String serviceChannelId, ArrayList<Recipient> studentList) {
        NotificationType = 0;
        NoticeType = new JsonNoticeTypeData(noticeTypeId);
        Message = message;
        Recipents = new JsonRecipientServiceChannelData[1];
        Recipents[0] = new JsonRecipientServiceChannelData(serviceChannelId);
        // The array is sized from the list, so an empty list gives an empty Students array and a
        // null list throws here.
        Students = new JsonRecipientData[studentList.size()];

        int studentIndex = 0;
        for (Recipient recipient : studentList) {
            Students[studentIndex] = new JsonRecipientData(recipient.id, recipient.classId);
            studentIndex++;
        }
    }
}
