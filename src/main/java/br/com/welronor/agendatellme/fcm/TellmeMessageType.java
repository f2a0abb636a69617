/*
 * Push message kinds. A push's MessageType number is used as an index into values(), so the order
 * of these constants must match what the server sends.
 */
package br.com.welronor.agendatellme.fcm;

public enum TellmeMessageType {
    AbsenceMessage,
    NoticeMessage,
    InfoMessage,
    TeacherMessage,
    ClassActivityMessage,
    ClassActivityMessageThread,
    DailyEating,
    AdditionalInfo,
    CalendarEventReminder,
    CheckIn,
    OpinionPoll,
    NewContract,
    Sale,
    Popup,
    PedagogicalMessage,
    GeneralMessage,
    ServiceChannelMessage,
    IntranetMessage,
    OccurrenceMessage,
    InfirmaryMessage,
}
