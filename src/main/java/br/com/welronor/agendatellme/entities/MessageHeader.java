/*
 * Gson model of a message thread summary, turned into display text through getters. Sender text
 * comes from schoolMember and schoolMemberRoleId. Recipient text prefers the student, then the
 * first target member, and falls back to an empty string. The label getter and the name getter
 * check those sources in the same order, so they stay paired.
 */
package br.com.welronor.agendatellme.entities;

import android.content.Context;

import br.com.welronor.agendatellme.sharedpreferences.LabelResourceStorage;
import br.com.welronor.agendatellme.util.StringHelper;
import br.com.welronor.agendatellme.util.UserNameUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class MessageHeader
{
	@SerializedName(value = "MessageId", alternate = "messageId")
	public int messageId;

    @SerializedName(value = "MessageType", alternate = "messageType")
    public int messageType;

	/**
	 * The JSON Date key fills sentDate, while date holds the AbsenceDate value.
	 */
	@SerializedName(value = "Date", alternate = "date")
	public Date sentDate;

	@SerializedName(value = "AbsenceDate", alternate = "absenceDate")
	public Date date;

	@SerializedName(value = "Messages", alternate = "messages")
	public String message;

	/**
	 * Counts arrive as strings, not numbers, so callers get the text exactly as sent.
	 */
	@SerializedName(value = "MessageCount", alternate = "messageCount")
	public String messageCount;

	@SerializedName(value = "UncheckedCount", alternate = "uncheckedCount")
	public String uncheckedCount;

	@SerializedName(value = "Students", alternate = "students")
	private String student;

	@SerializedName(value = "StudentClass", alternate = "studentClass")
	public String studentClass;

	@SerializedName(value = "Members", alternate = "members")
    private String member;

    @SerializedName(value = "SchoolMemberRoleId", alternate = "schoolMemberRoleId")
    public int schoolMemberRoleId;

    @SerializedName(value = "SchoolMember", alternate = "schoolMember")
    private String schoolMember;

    @SerializedName(value = "ReplyAction", alternate = "replyAction")
    public String replyAction;

    @SerializedName(value = "CheckAction", alternate = "checkAction")
    public String checkAction;

    @SerializedName(value = "TopicHeaderAction", alternate = "topicHeaderAction")
    public String topicHeaderAction;

    @SerializedName(value = "Attachments", alternate = "attachments")
    public AttachmentData[] attachments;

    @SerializedName(value = "TargetMembers", alternate = "targetMembers")
    public TimelineUser[] targetMembers;

	/**
	 * Both overloads delegate to UserRoleId.getDescription; this one passes no
	 * LabelResourceStorage.
	 */
	public String getSchoolMemberLabel(Context context)
	{
		return UserRoleId.getDescription(context, schoolMemberRoleId);
	}
    public String getSchoolMemberLabel(Context context, LabelResourceStorage labelResourceStorage)
    {
        return UserRoleId.getDescription(context, schoolMemberRoleId, labelResourceStorage);
    }
    public String getSchoolMember()
    {
        return UserNameUtils.truncateName(schoolMember);
    }

	/**
	 * Unlike the other name getters, returns the student text without truncation.
	 */
	public String getStudent()
	{
		return student;
	}

	/**
	 * Gives the same result as getSchoolMemberLabel(context), just as getAuthor gives the same
	 * result as getSchoolMember.
	 */
	public String getAuthorLabel(Context context)
	{
		return UserRoleId.getDescription(context, schoolMemberRoleId);
	}
    public String getAuthor()
    {
        return UserNameUtils.truncateName(schoolMember);
    }

    public String getDestinationLabel(Context context)
    {
        // The student wins whenever it is non-null, even if targetMembers is also present.
        if (student != null)
            return StringHelper.getStudentLabel(context);

        // Only the first target member is used: with three members the label reflects
        // targetMembers[0].role alone, and an empty array falls through to "".
        if (targetMembers != null && targetMembers.length > 0)
            return UserRoleId.getDescription(context, targetMembers[0].role);

        return "";
    }
    public String getDestination()
    {
        if (student != null)
            return student;

        if (targetMembers != null && targetMembers.length > 0)
            return UserNameUtils.truncateName(targetMembers[0].name);

        return "";
    }
}
