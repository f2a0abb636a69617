/*
 * Timeline card for a day's eating records, extending the class activity card with a nested
 * vertical list of eating sub-items. bind scans the eatings to decide whether they all share one
 * author and role. If they do, the author appears once in the card header and each sub-item hides
 * its own; otherwise the header author is hidden and each sub-item shows its author. The
 * showAuthor flag handed to the sub-item adapter carries that decision.
 */
package br.com.welronor.agendatellme.holders.timeline;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.adapters.timeline.EatingSubItemAdapter;
import br.com.welronor.agendatellme.entities.DailyEating;
import br.com.welronor.agendatellme.entities.Timeline;
import br.com.welronor.agendatellme.entities.UserRoleId;
import br.com.welronor.agendatellme.util.UserNameUtils;

public class EatingHolder extends ClassActivityHolder {

    private final EatingSubItemAdapter subItemsAdapter;

    public EatingHolder(ApiActivity activity, View view, ActivityIcons icons) {
        super(activity, view, icons);

        // The nested list is set up once here; each bind only swaps the adapter's data.
        RecyclerView subItemsList = view.findViewById(R.id.list_subitems);
        subItemsList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        // Starts empty; setSubItems on each bind supplies the card's records.
        subItemsAdapter = new EatingSubItemAdapter(activity, new DailyEating[0]);
        subItemsList.setAdapter(subItemsAdapter);
    }

    @Override
    public void bind(Context context, Timeline timeline) {
        // Runs first, so the author views written below override anything the superclass bind put
        // there.
        super.bind(context, timeline);

        boolean showAuthor;
        String author = null;
        int authorRole = -1;

        String lastAuthor = null;
        int lastAuthorRole = -1;
        boolean identicalAuthors = true;

        DailyEating[] eatings = timeline.eatings;

        // Compares each eating with the one just before it, not with the first. Example: authors
        // (A, role 2), (A, role 2), (B, role 2) stops at the third eating and clears
        // identicalAuthors, while a single eating always passes.
        for (DailyEating eating : eatings) {
            // The first eating passes because lastAuthor is still null. A null previous author or
            // a negative previous role also skips the comparison, while a null author on the
            // current eating fails equals.
            boolean identicalAuthor = (lastAuthor == null) ||
                    (lastAuthorRole < 0) ||
                    (lastAuthor.equals(eating.author) && lastAuthorRole == eating.authorRole);

            if (!identicalAuthor) {
                identicalAuthors = false;
                break;
            }

            lastAuthor = eating.author;
            lastAuthorRole = eating.authorRole;
        }

        // The author is shown once in the header only when every eating shares it
        if (identicalAuthors) {
            // After a full loop, lastAuthor holds the last eating's author, which here matches
            // every other one.
            author = lastAuthor;
            authorRole = lastAuthorRole;
        }
        // An empty eatings array, or a shared null author, leaves author null and hides the
        // header author. Each sub-item then shows its own.
        showAuthor = author != null;

        if (!showAuthor) {
            labelAuthor.setVisibility(View.GONE);
            textAuthor.setVisibility(View.GONE);
        } else {
            labelAuthor.setVisibility(View.VISIBLE);
            textAuthor.setVisibility(View.VISIBLE);
        }

        // Both texts are set even when the views are hidden. With no shared author, authorRole is
        // -1 and author is null.
        labelAuthor.setText(UserRoleId.getDescription(context, authorRole));
        textAuthor.setText(UserNameUtils.truncateName(author));
        // showAuthor true tells each sub-item to hide its own author row.
        subItemsAdapter.setSubItems(timeline.eatings, showAuthor);
    }
}
