/*
 * Int codes for message kinds. The numbers have gaps (2, 5 to 12 and 17 are not defined here), so
 * a received messageType may match none of these constants.
 */
package br.com.welronor.agendatellme.entities;

public class MessageType
{
    public static final int AbsenceMessage              = 0;
    public static final int NoticeMessage               = 1;
    public static final int TeacherMessage              = 3;
    public static final int ClassActivityMessage        = 4;
    public static final int PopupMessage                = 13;
    public static final int PedagogicalMessage          = 14;
    public static final int GeneralMessage              = 15;
    public static final int ServiceChannelMessage       = 16;
    public static final int OccurrenceMessage           = 18;
    public static final int InfirmaryHealthMessage      = 19;
}
