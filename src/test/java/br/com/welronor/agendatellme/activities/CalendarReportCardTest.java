/*
 * Tests the report card screen. From the main menu it lists one card per student, and tapping a
 * card starts the same activity again, showing either grades by subject or a learning report.
 * opened taps a card, builds the activity that the tap started and returns its list.
 */
package br.com.welronor.agendatellme.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import br.com.welronor.agendatellme.R;

public class CalendarReportCardTest extends CalendarScreens {

    private static RecyclerView opened(View card) {
        card.performClick();
        return open(ReportCardActivity.class, started(ReportCardActivity.class)).findViewById(R.id.report_card_recycler_view);
    }

    @Test
    public void reportCardsOpenTheirGradesAndLearningReports() {
        RecyclerView cards = fromMenu("Boletim", ReportCardActivity.class).findViewById(R.id.report_card_recycler_view);
        assertEquals("Lucas Souza", text(row(cards, 0), R.id.report_card_student_name));
        assertEquals("Infantil 4 B - 1º semestre", text(row(cards, 1), R.id.report_card_course));
        // There are exactly two cards, one for each student of the signed-in account.
        assertEquals(2, cards.getAdapter().getItemCount());

        // The first card opens grades: one row per subject, with its teacher, a nested list of
        // tests with their results, and the subject's average.
        RecyclerView grades = opened(row(cards, 0));
        View maths = row(grades, 0);
        assertEquals("Matemática", text(maths, R.id.report_card_course));
        assertEquals("Marta Alves", text(maths, R.id.report_card_teacher));
        View secondTest = row(maths.findViewById(R.id.list_subitems), 1);
        assertEquals("Prova 2", text(secondTest, R.id.examination_level_label));
        assertEquals("9,0", text(secondTest, R.id.examination_level_result));
        assertEquals("8,8", text(maths, R.id.report_card_average_result));
        // The subject in row 2 has no average, so its whole average layout is gone rather than
        // left empty.
        assertEquals(View.GONE, row(grades, 2).findViewById(R.id.layout_card_average).getVisibility());

        // The second card opens a learning report, whose rows hold comments and lists nested three
        // deep: skills, then groups within each skill, then the group's items, each with a
        // description and a concept.
        View learning = row(opened(row(cards, 1)), 0);
        assertEquals("Marina se adaptou muito bem e participa das rodas de conversa.", text(learning, R.id.report_card_comments));
        View skill = row(learning.findViewById(R.id.reportcard_learning_skill_recycler_view), 0);
        assertEquals("Infantil 4 B - Linguagem oral", text(skill, R.id.report_learning_skill_name));
        View group = row(skill.findViewById(R.id.reportcard_learning_skill_group_recycler_view), 0);
        assertEquals("Comunicação", text(group, R.id.report_learning_skill_group_name));
        View item = row(group.findViewById(R.id.report_learning_recycler_view), 1);
        assertEquals("Reconta histórias ouvidas", text(item, R.id.report_learning_skill_group_item_description));
        assertEquals("Em desenvolvimento", text(item, R.id.report_learning_skill_group_item_concept));
    }
}
