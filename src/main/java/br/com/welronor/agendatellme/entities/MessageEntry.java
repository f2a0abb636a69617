/*
 * Gson model of one message in a thread, exposing the author only through accessors: reads go
 * through UserNameUtils.truncateName, while haveAuthor checks the raw stored value. Role checks
 * compare the numeric authorRole with a UserRoleId constant.
 */
package br.com.welronor.agendatellme.entities;

import br.com.welronor.agendatellme.util.UserNameUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Gson model for one message in a thread; isEdited and isDeleted have no @SerializedName and are
 * read under their own names.
 */
public class MessageEntry
{
    @SerializedName(value = "Id", alternate = "id")
    public int id;

    @SerializedName(value = "Date", alternate = "date")
    public Date date;

    @SerializedName(value = "AuthorRole", alternate = "authorRole")
    public int authorRole;

    @SerializedName(value = "Author", alternate = "author")
    private String author;

    @SerializedName(value = "Text", alternate = "text")
    public String text;

    @SerializedName(value = "IsHtml", alternate = "isHtml")
    public boolean isHtml;

    @SerializedName(value = "IsCheck", alternate = "isCheck")
    public boolean isChecked;

    @SerializedName(value = "Attachments", alternate = "attachments")
    public AttachmentData[] attachments;

    @SerializedName(value = "CheckAction", alternate = "checkAction")
    public String checkAction;

    @SerializedName(value = "IsHeadName", alternate = "isHeadName")
    public boolean isHeadName;

    @SerializedName(value = "IsHeadDateTime", alternate = "isHeadDateTime")
    public boolean isHeadDateTime;

    @SerializedName(value = "IsSelf", alternate = "isSelf")
    public boolean isSelf;

    @SerializedName(value = "IsClosed", alternate = "isClosed")
    public boolean isClosed;

    public boolean isEdited;
    public boolean isDeleted;

    /**
     * Tests the stored field rather than the truncated value that getAuthor returns, so the answer
     * is true for any non-null author.
     */
    public boolean haveAuthor()
    {
        return this.author != null;
    }

    /**
     * Only ever sets the flag to true; clearing it means writing isChecked directly.
     */
    public void setChecked()
    {
        this.isChecked = true;
    }

    public String getAuthor()
    {
        return UserNameUtils.truncateName(author);
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    /**
     * Matches when authorRole equals roleQuery.ordinal(), so the number from the server must line
     * up with the constant's position in UserRoleId; a null roleQuery throws NullPointerException.
     */
    public boolean isFromRole(UserRoleId roleQuery)
    {
        return this.authorRole == roleQuery.ordinal();
    }
}
