/*
 * Calendar event with its type, optional attachment and recipient classes. classesString turns the
 * recipients into one display line.
 */
package br.com.welronor.agendatellme.entities;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

public class EventCalendar {
    public int id;
    public int schoolId;
    public String name;
    public Date date;
    public String time;
    public String description;
    public EventsCalendarTypeModel type;
    public AttachmentData attachment;
    public RecipentModel[] classes;

    /**
     * Duplicates are dropped in first-seen order; classes 5A, 5B, 5A give "5A, 5B".
     */
    public String classesString () {
        final ArrayList<String> classesName = new ArrayList<>();
        for (RecipentModel recipentModel : classes) {
            if (! classesName.contains(recipentModel.className)) {
                classesName.add(recipentModel.className);
            }
        }
        return TextUtils.join(", ", classesName);
    }

    public class EventsCalendarTypeModel{
        public int id;
        public int schoolId;
        public String name;
        public long colorNumber;
    }
}
