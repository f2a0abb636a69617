/*
 * Gson model of an opinion poll and its questions, each question carrying its options, range
 * bounds and the answer already given. Answer fields are boxed Integers, so an absent value stays
 * null instead of becoming 0. OpinionPollTypes names the integer codes for a question type.
 */
package br.com.welronor.agendatellme.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class OpinionPoll{

       @SerializedName(value = "Name", alternate = "name")
       public String name;

       @SerializedName(value = "Description", alternate = "description")
       public String description;

       @SerializedName(value = "ClassName", alternate = "className")
       public String className;

       @SerializedName(value = "Questions", alternate = "questions")
       public ArrayList<OpinionPollQuestion> questions;

       @SerializedName(value = "LimitDateAnswer", alternate = "limitDateAnswer")
       public Date limitDateAnswer;

       @SerializedName(value = "PublishDate", alternate = "publishDate")
       public Date publishDate;

       @SerializedName(value = "Id", alternate = "id")
       public int id;

       @SerializedName(value = "SendedAnswerDate", alternate = "sendedAnswerDate")
       public Date sendedAnswerDate;

       @SerializedName(value = "UserNameWhoAnswered", alternate = "userNameWhoAnswered")
       public String UserNameWhoAnswered;

       @SerializedName(value = "StudentName", alternate = "studentName")
       public String studentName;

       /**
        * Only the exact key chargeableId is read; unlike the other fields there is no PascalCase
        * alternate, so a ChargeableId key would be ignored.
        */
       @SerializedName("chargeableId")
       public Integer chargeableId;

       /**
        * Declared as a non-static inner class, like OpinionPollQuestion, so code that creates one
        * directly needs an enclosing OpinionPoll instance.
        */
       public class OpinionPollQuestionOption{

           @SerializedName(value = "Id", alternate = "id")
           public int id;

           /**
            * The order is reversed here: lowercase name is the written key and Name is the
            * alternate.
            */
           @SerializedName(value = "name", alternate = "Name")
           public String name;

       }

       public class OpinionPollQuestion{

           @SerializedName(value = "Id", alternate = "id")
           public int id;

           @SerializedName(value = "Question", alternate = "question")
           public String question;

           /**
            * The JSON Type key fills typeQuestion, an int; OpinionPollTypes lists 0, 1 and 2.
            */
           @SerializedName(value = "Type", alternate = "type")
           public int typeQuestion;

           /**
            * Bounds are boxed, so a missing limit is null and distinct from a limit of 0; the same
            * holds for minValue and maxValue below.
            */
           @SerializedName(value = "MaxOptions", alternate = "maxOptions")
           public Integer maxOptions;

           @SerializedName(value = "MinOptions", alternate = "minOptions")
           public Integer minOptions;

           @SerializedName(value = "AnswerOption", alternate = "answerOption")
           public Integer answerOption;

           @SerializedName(value = "AnswerText", alternate = "answerText")
           public String answerText;

           @SerializedName(value = "AnswerValue", alternate = "answerValue")
           public Integer answerValue;

           @SerializedName(value = "MinValue", alternate = "minValue")
           public Integer minValue;

           @SerializedName(value = "MinValueDescription", alternate = "minValueDescription")
           public String minValueDescription;

           @SerializedName(value = "MaxValue", alternate = "maxValue")
           public Integer maxValue;

           @SerializedName(value = "MaxValueDescription", alternate = "maxValueDescription")
           public String maxValueDescription;

           @SerializedName(value = "IsRequired", alternate = "isRequired")
           public boolean isRequired;

           @SerializedName(value = "Options", alternate = "options")
           public ArrayList<OpinionPollQuestionOption> options;

           /**
            * Stays null, not an empty list, when the key is absent.
            */
           @SerializedName(value = "MultipleAnswerOptions", alternate = "multipleAnswerOptions")
           public ArrayList<Integer> multipleAnswerOptions;
       }

       /**
        * Compile-time constants are allowed in this inner class, so they can be read as
        * OpinionPoll.OpinionPollTypes.Text without any instance.
        */
       public class OpinionPollTypes{

           public static final int MultipleChoice  = 0;

           public static final int LinearScale  = 1;

           public static final int Text  = 2;

       }
}
