/*
 * Maps numeric role codes to display labels. The enum has twelve constants, but both lookups
 * switch on raw int codes and never use the constants; codes 12, 13, 16 and 17 have labels without
 * a constant, and 14, 15 and any other code give an empty string. The two-argument getDescription
 * asks StringHelper for a school-locale string by key, together with the app's string resource;
 * the three-argument form passes that result and a userrole_ key to LabelResourceStorage.get.
 */
package br.com.welronor.agendatellme.entities;

import android.content.Context;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.sharedpreferences.LabelResourceStorage;
import br.com.welronor.agendatellme.util.StringHelper;

/**
 * The order of the constants matches codes 0 to 11 as used in the switches.
 */
public enum UserRoleId {
    DeveloperAdmin, SystemAdmin, SchoolAdmin, Coordinator,
    Nutritionist, Teacher, StudentContact, SchoolPrincipal,
    TeacherAssistant, Bureau, Librarian, Communication;

    /**
     * Codes 1 and 2 share the admin label. Example: role 5 looks up user_role_teacher in the
     * school locale together with the teacher resource string, while role 14 reaches the default
     * branch and returns an empty string.
     */
    public static String getDescription(Context context, int role) {
        switch (role) {
            case 0:
                return StringHelper.getStringSchoolLocale(context, "user_role_developer",
                        StringHelper.getString(context, R.string.user_role_developer));
            case 1:
            case 2:
                return StringHelper.getStringSchoolLocale(context, "user_role_admin",
                        StringHelper.getString(context, R.string.user_role_admin));
            case 3:
                return StringHelper.getStringSchoolLocale(context, "user_role_coordinator",
                        StringHelper.getString(context, R.string.user_role_coordinator));
            case 4:
                return StringHelper.getStringSchoolLocale(context, "user_role_nutritionist",
                        StringHelper.getString(context, R.string.user_role_nutritionist));
            case 5:
                return StringHelper.getStringSchoolLocale(context, "user_role_teacher",
                        StringHelper.getString(context, R.string.user_role_teacher));
            case 6:
                return StringHelper.getStringSchoolLocale(context, "user_role_student_contact",
                        StringHelper.getString(context, R.string.user_role_student_contact));
            case 7:
                return StringHelper.getStringSchoolLocale(context, "user_role_principal",
                        StringHelper.getString(context, R.string.user_role_principal));
            case 8:
                return StringHelper.getStringSchoolLocale(context, "user_role_teacherassistant",
                        StringHelper.getString(context, R.string.user_role_teacherassistant));
            case 9:
                return StringHelper.getStringSchoolLocale(context, "user_role_bureau",
                        StringHelper.getString(context, R.string.user_role_bureau));
            case 10:
                return StringHelper.getStringSchoolLocale(context, "user_role_librarian",
                        StringHelper.getString(context, R.string.user_role_librarian));
            case 11:
                return StringHelper.getStringSchoolLocale(context, "user_role_communication",
                        StringHelper.getString(context, R.string.user_role_communication));
            case 12:
                return StringHelper.getStringSchoolLocale(context, "user_role_psychologist",
                        StringHelper.getString(context, R.string.user_role_psychologist));
            case 13:
                return StringHelper.getStringSchoolLocale(context, "user_role_manager",
                        StringHelper.getString(context, R.string.user_role_manager));
            case 16:
                return StringHelper.getStringSchoolLocale(context, "user_role_general_secretary",
                        StringHelper.getString(context, R.string.user_role_general_secretary));
            case 17:
                return StringHelper.getStringSchoolLocale(context, "user_role_nurse",
                        StringHelper.getString(context, R.string.user_role_nurse));
            default:
                return "";
        }
    }

    /**
     * Always computes the plain description first, so the locale lookup runs for every role before
     * storage is asked.
     */
    public static String getDescription(Context context, int role, LabelResourceStorage labelResourceStorage) {
        String value = getDescription(context, role);

        // Storage keys use a userrole_ prefix, unlike the user_role_ keys above, so the two key
        // sets never coincide; only codes 0 to 11 have a storage key.
        switch (role) {
            case 0:
                return labelResourceStorage.get("userrole_developer", value);
            case 1:
            case 2:
                return labelResourceStorage.get("userrole_admin", value);
            case 3:
                return labelResourceStorage.get("userrole_coordinator", value);
            case 4:
                return labelResourceStorage.get("userrole_nutritionist", value);
            case 5:
                return labelResourceStorage.get("userrole_teacher", value);
            case 6:
                return labelResourceStorage.get("userrole_student_contact", value);
            case 7:
                return labelResourceStorage.get("userrole_principal", value);
            case 8:
                return labelResourceStorage.get("userrole_teacherassistant", value);
            case 9:
                return labelResourceStorage.get("userrole_bureau", value);
            case 10:
                return labelResourceStorage.get("userrole_librarian", value);
            case 11:
                return labelResourceStorage.get("userrole_communication", value);

            // Codes 12, 13, 16 and 17 return the plain description, and unknown codes return its
            // empty string.
            default:
                return value;
        }
    }
}
