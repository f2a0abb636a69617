/*
 * Gson-mapped record of one class activity entry for a student: the date, class, teacher,
 * homework, books read, meal entries, extra info, attachments, and the action links and counters
 * shown with it. Each field accepts both the capitalized key and a lower-case alternate. The
 * helper methods only read or set single fields, so no method depends on another being called
 * first.
 */
package br.com.welronor.agendatellme.entities;

import br.com.welronor.agendatellme.util.UserNameUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class StudentClassActivity {

    @SerializedName(alternate = {"date"}, value = "Date")
    public Date date;

    @SerializedName(alternate = {"class"}, value = "Class")
    public String studentClass;

    @SerializedName(alternate = {"student"}, value = "Student")
    public String student;

    @SerializedName(alternate = {"teacher"}, value = "Teacher")
    public String teacher;

    @SerializedName(alternate = {"checked"}, value = "Checked")
    public boolean isChecked;

    @SerializedName(alternate = {"homeWork"}, value = "HomeWork")
    public String homeWork;

    @SerializedName(alternate = {"booksReaded"}, value = "BooksReaded")
    public String[] booksReaded;

    @SerializedName(alternate = {"eatingEntries"}, value = "EatingEntries")
    public DailyEating[] eatingEntries;

    @SerializedName(alternate = {"additionalInfo"}, value = "AdditionalInfo")
    public AdditionalInfo additionalInfo;

    @SerializedName(alternate = {"attachments"}, value = "Attachments")
    public AttachmentData[] attachments;

    @SerializedName(alternate = {"description"}, value = "Description")
    public String description;

    @SerializedName(alternate = {"topicId"}, value = "TopicId")
    public String topicId;

    @SerializedName(alternate = {"checkAction"}, value = "CheckAction")
    public String checkAction;

    @SerializedName(alternate = {"replyAction"}, value = "ReplyAction")
    public String replyAction;

    @SerializedName(alternate = {"commentsCount"}, value = "CommentsCount")
    public int commentsCount;

    @SerializedName(alternate = {"uncheckedCount"}, value = "UncheckedCount")
    public int uncheckedCount;

    /**
     * Only ever moves the flag to true; this class offers no way to clear it again.
     */
    public void setChecked () {
        isChecked = true;
    }

    public String getStudentName () {
        return student;
    }

    /**
     * Passes the raw teacher name through truncateName, whereas getStudentName returns the student
     * name untouched.
     */
    public String getTruncatedTeacherName() {
        return UserNameUtils.truncateName(teacher);
    }

    /**
     * Both a null array and a zero-length array count as no meals, so callers can check here
     * before iterating.
     */
    public boolean isEating(){
        return eatingEntries != null && eatingEntries.length > 0;
    }

    /**
     * True whenever the object is present, even if its own fields are empty.
     */
    public boolean isAditionalInfo() {
        return additionalInfo != null;
    }
}
