/*
 * Gson-mapped timeline entry that also splits an HTML message body into display parts.
 * getMessageHtmls lazily calls mountMessage, which parses the body with TellmeHtml and walks the
 * image positions, appending text slices and image URLs to a cached list of MessageHtml parts. The
 * other methods build author and destination labels from role codes and target members, and
 * classify the entry by comparing type with MessageType constants.
 */
package br.com.welronor.agendatellme.entities;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import br.com.welronor.agendatellme.models.MessageHtml;
import br.com.welronor.agendatellme.util.StringHelper;
import br.com.welronor.agendatellme.util.TellmeHtml;
import br.com.welronor.agendatellme.util.UserNameUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Timeline {

    private static final String TAG = "Timeline";

    public String memberName;
    public int memberRole;
    @SerializedName("class")
    public String className;
    public ClassActivity activityEntry;
    public int uncheckedCount;
    public boolean isClosed;
    public Date date;
    public String message;
    public int studentTopicId;
    public boolean isHtml;
    public boolean isFavorite;
    public int type;
    public AttachmentData[] attachments;
    public String checkAction;
    public String replyAction;
    public int commentsCount;
    public DailyEating[] eatings;
    public AdditionalInfo additionalInfo;
    public Date sentDate;
    public boolean isDeleted;
    public Date lastUpdate;
    public TimelineUser[] targetMembers;
    public String student;
    public String serviceChannelName;
    public int statusId;
    public String statusName;
    public String assignedToName;
    public String getAction;
    public Occurrence occurrence;
    public boolean allowAddNotice;

    /**
     * Transient, so Gson neither fills nor writes it; only mountMessage adds to it.
     */
    private transient List<MessageHtml> mMessageHtmls = new ArrayList<MessageHtml>();

    /**
     * Builds the parts only on the first call with a non-empty HTML message and then returns the
     * same list. With no HTML message it logs a warning and returns the list unchanged.
     */
    public List<MessageHtml> getMessageHtmls() {
        if (TextUtils.isEmpty(message) || !isHtml)
            Log.w(TAG, "Invalid message");
        else if (mMessageHtmls.isEmpty())
            mountMessage();
        return mMessageHtmls;
    }

    // Splits the HTML message into text and image parts at the image positions
    public void mountMessage() {
        // Appends to the cached list without clearing it, so a second direct call adds every part
        // again; getMessageHtmls avoids this by mounting only while the list is empty.
        if (TextUtils.isEmpty(message) || !isHtml) {
            Log.w(TAG, "Invalid message");
            return;
        }
        // The result supplies the rendered text and pairs of image URL and the text index where
        // that image sits.
        TellmeHtml.TextData textData = TellmeHtml.fromHtml(message, true);
        int prevImagePosition = 0;
        for (Pair<String, Integer> pair : textData.getUrlIndex()) {
            final String url = pair.first;
            final int imagePosition = pair.second;
            // Text is emitted only when the position has moved past the previous image; images
            // sharing one position become adjacent image parts with no text between them.
            if (prevImagePosition < imagePosition) {
                // The slice ends one character before the image index, clamped to the text length.
                // Example: text of length 10, an image at 4 and a previous position of 0 give the
                // text 0..3, then the image, and the next slice starts at 4.
                int safeEnd = imagePosition - 1;
                if (textData.getText().length() < safeEnd)
                    safeEnd = textData.getText().length();
                addText(textData.getText(), prevImagePosition, safeEnd);
                addImage(url);
                prevImagePosition = imagePosition;
            } else
                addImage(url);
        }

        // Text after the last image, or the whole text when there are no images, becomes the final
        // part.
        if (prevImagePosition < textData.getText().length())
            addText(textData.getText(), prevImagePosition, textData.getText().length());

    }

    /**
     * A reversed range is reduced to an empty one instead of letting subSequence throw. Example:
     * previous position 4 and an image at 5 give end 4, so an empty text part is added.
     */
    private void addText(Spanned text, int start, int end) {
        if (start > end)
            start = end;
        mMessageHtmls.add(new MessageHtml(text.subSequence(start, end), false));
    }

    private void addImage(String url) {
        mMessageHtmls.add(new MessageHtml(url, true));
    }

    public String getStudent() {
        return student;
    }

    public String getAuthorLabel (Context context) {
        return UserRoleId.getDescription(context, memberRole);
    }

    public String getAuthor() {
        return UserNameUtils.truncateName(memberName);
    }

    /**
     * A non-null student takes precedence over target members, and only the first target member's
     * role is used; with neither, the label is empty.
     */
    public String getDestinationLabel (Context context) {
        if (student != null) {
            return StringHelper.getStudentLabel(context);
        } else {
            return targetMembers != null && targetMembers.length > 0 ? UserRoleId.getDescription(context, targetMembers[0].role) : "";
        }
    }

    /**
     * Same precedence as getDestinationLabel, but the student name is returned as is while a
     * target member's name is truncated.
     */
    public String getDestination() {
        if (student != null) {
            return student;
        } else {
            return targetMembers != null && targetMembers.length > 0 ? UserNameUtils.truncateName(targetMembers[0].name) : "";
        }
    }

    public boolean isClassActivity() {
        return activityEntry != null;
    }

    public boolean isAdditionalInfo() {
        return additionalInfo != null;
    }

    /**
     * Unlike StudentClassActivity.isEating, an empty array still counts as true here.
     */
    public boolean isEating() {
        return eatings != null;
    }

    /**
     * Type codes are the MessageType constants; each method tests one code.
     */
    public boolean isCoordinatorNotice() {
        return type == MessageType.NoticeMessage;
    }

    public boolean isTeacherNotice() {
        return type == MessageType.TeacherMessage;
    }

    public boolean isAbsence() {
        return type == MessageType.AbsenceMessage;
    }

    public boolean isPedagogicalNotice() {
        return type == MessageType.PedagogicalMessage;
    }

    public boolean isGeneralNotice() {
        return type == MessageType.GeneralMessage;
    }

    public boolean isPopupNotice() {
        return type == MessageType.PopupMessage;
    }

    public boolean isServiceChannelNotice() {
        return type == MessageType.ServiceChannelMessage;
    }

    public boolean isInfirmaryHealthNotice() {
        return type == MessageType.InfirmaryHealthMessage;
    }

    public boolean isOccurrence() {
        return type == MessageType.OccurrenceMessage;
    }
}
