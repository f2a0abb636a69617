/*
 * Shows an additional-info card: author, check-in and check-out times, and care records such as
 * baths, nappies, pops, urines, naps, behaviour, bottles, medicines and observations. Short values
 * go into a two-column grid and multi-line values into a single-column list, each backed by its
 * own adapter created once in the constructor. bind runs ClassActivityHolder.bind first, then
 * builds two fresh lists of label and value pairs and hands them to the adapters, so no item from
 * a previous entry survives recycling. The private formatters turn record arrays into text,
 * trimming the last three characters off each time string.
 */
package br.com.welronor.agendatellme.holders.timeline;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.ApiActivity;
import br.com.welronor.agendatellme.adapters.timeline.AdditionalInfoSubItemAdapter;
import br.com.welronor.agendatellme.entities.AdditionalInfo;
import br.com.welronor.agendatellme.entities.Author;
import br.com.welronor.agendatellme.entities.Bath;
import br.com.welronor.agendatellme.entities.Bootle;
import br.com.welronor.agendatellme.entities.Medicine;
import br.com.welronor.agendatellme.entities.Nap;
import br.com.welronor.agendatellme.entities.Pop;
import br.com.welronor.agendatellme.entities.Timeline;
import br.com.welronor.agendatellme.entities.UserRoleId;
import br.com.welronor.agendatellme.models.AdditionalInfoSubItem;
import br.com.welronor.agendatellme.util.StringHelper;

import java.util.ArrayList;

public class AdditionInfoHolder extends ClassActivityHolder {

    private final AdditionalInfoSubItemAdapter subItemsAdapter;
    private final AdditionalInfoSubItemAdapter subItemsOneLineAdapter;

    public AdditionInfoHolder(ApiActivity activity, View view, ActivityIcons icons) {
        super(activity, view, icons);

        // Two adapters over two RecyclerViews: subItemsAdapter feeds the grid and
        // subItemsOneLineAdapter feeds the full-width list.
        subItemsAdapter = loadRecyclerSubItems();
        subItemsOneLineAdapter = loadRecyclerSubItemsOneLine();
    }


    private AdditionalInfoSubItemAdapter loadRecyclerSubItems() {
        RecyclerView recyclerSubItems = itemView.findViewById(R.id.list_subitems);
        // A grid with two columns places sub-items side by side; for example, entrance and exit
        // share one row.
        recyclerSubItems.setLayoutManager(new GridLayoutManager(activity, 2));

        AdditionalInfoSubItemAdapter adapter = new AdditionalInfoSubItemAdapter(activity, new ArrayList<>());
        recyclerSubItems.setAdapter(adapter);
        return adapter;
    }

    private AdditionalInfoSubItemAdapter loadRecyclerSubItemsOneLine() {
        RecyclerView recyclerSubItems = itemView.findViewById(R.id.list_subitems_one_line);
        recyclerSubItems.setLayoutManager(new LinearLayoutManager(activity));

        AdditionalInfoSubItemAdapter adapter = new AdditionalInfoSubItemAdapter(activity, new ArrayList<>());
        recyclerSubItems.setAdapter(adapter);
        return adapter;
    }


    @Override
    public void bind(Context context, Timeline timeline) {
        // The super call must come first because ClassActivityHolder.bind hides the author views;
        // the lines below make them visible again for this card type.
        super.bind(context, timeline);

        AdditionalInfo additionalInfo = timeline.additionalInfo;

        labelAuthor.setVisibility(View.VISIBLE);
        textAuthor.setVisibility(View.VISIBLE);
        Author author = additionalInfo.author;
        // With no author, the label and name keep whatever ClassActivityHolder.bind wrote from the
        // timeline itself.
        if( author != null) {
            labelAuthor.setText(UserRoleId.getDescription(context, author.authorRole));
            textAuthor.setText( author.name );
        }

        // ----- Sub itens ------ //
        ArrayList<AdditionalInfoSubItem> subitens = new ArrayList<>();
        // Sub-items are added in a fixed order, entrance, exit, bath, nappies, pop, urine, nap and
        // behaviour, and a missing value skips its item rather than leaving a blank cell.
        if( additionalInfo.checkin != null ) {
            subitens.add(
                    new AdditionalInfoSubItem(
                            context.getString(R.string.entrada_label),
                            additionalInfo.checkin.time
                    )
            );
        }

        if( additionalInfo.checkout != null ) {
            subitens.add(
                    new AdditionalInfoSubItem(
                            context.getString(R.string.saida_label),
                            additionalInfo.checkout.time
                    )
            );
        }

        // Per-bath times take priority over the bath count: the count is shown only when the baths
        // array is empty. baths, pops, bottles and medicines are read with .length unguarded, so
        // they must be non-null.
        if( additionalInfo.baths.length > 0 ) {
            subitens.add(
                    new AdditionalInfoSubItem(
                            context.getString(R.string.additionalinfo_bath),
                            bathsToString(additionalInfo.baths)
                    )
            );
        } else if( additionalInfo.bathCounts != null ) {
            subitens.add(
                    new AdditionalInfoSubItem(
                            context.getString(R.string.additionalinfo_bath),
                            Integer.toString(additionalInfo.bathCounts)
                    )
            );
        }

        if( additionalInfo.nappies != null ) {
            subitens.add(
                    new AdditionalInfoSubItem(
                            context.getString(R.string.additionalinfo_nappies),
                            Integer.toString(additionalInfo.nappies)
                    )
            );
        }

        if( additionalInfo.pops.length > 0) {
            subitens.add(
                    new AdditionalInfoSubItem(
                            context.getString(R.string.additionalinfo_pop),
                            popsToString(context, additionalInfo.pops)
                    )
            );
        }

        if( additionalInfo.urines != null ) {
            subitens.add(
                    new AdditionalInfoSubItem(
                            context.getString(R.string.additionalinfo_urine),
                            Integer.toString(additionalInfo.urines)
                    )
            );
        }

        // Naps
        if( additionalInfo.napCounts != null || (additionalInfo.naps != null && additionalInfo.naps.length > 0) ) {
            // Added when there is a nap count or at least one nap; napsToString merges both into
            // one value.
            subitens.add(
                    new AdditionalInfoSubItem(
                            context.getString(R.string.additionalinfo_nap),
                            napsToString(context, additionalInfo.napCounts, additionalInfo.naps)
                    )
            );
        }

        if( !TextUtils.isEmpty(additionalInfo.behavior) ) {
            subitens.add(
                    new AdditionalInfoSubItem(
                            context.getString(R.string.additionalinfo_behavior),
                            additionalInfo.behavior
                    )
            );
        }
        // The adapter receives a new list on each bind, so items from the previously bound entry
        // are replaced.
        subItemsAdapter.setSubItems( subitens );



        // ---- Sub itens one line ---- //
        ArrayList<AdditionalInfoSubItem> subItensOneLine = new ArrayList<>();
        // Bottles
        if( additionalInfo.bottles.length > 0 ) {
            subItensOneLine.add(
                    new AdditionalInfoSubItem(
                            context.getString(R.string.additionalinfo_bottles),
                            bottlesToString(context, additionalInfo.bottles)
                    )
            );
        }

        // Medicines
        if( additionalInfo.medicines.length > 0 ) {
            // Bottles, medicines and observations span several lines, so they go into the one-line
            // list rather than the grid.
            subItensOneLine.add(
                    new AdditionalInfoSubItem(
                            context.getString(R.string.additionalinfo_medicines),
                            medicinesToString(context, additionalInfo.medicines)
                    )
            );
        }

        if( !TextUtils.isEmpty(additionalInfo.observations) ) {
            subItensOneLine.add(
                    new AdditionalInfoSubItem(
                            context.getString(R.string.additionalinfo_observation),
                            additionalInfo.observations
                    )
            );
        }
        subItemsOneLineAdapter.setSubItems( subItensOneLine );
    }

    /**
     * Drops the last three characters of each time and joins the results with ", "; times
     * "09:30:00" and "17:45:00" give "09:30, 17:45". A time shorter than three characters makes
     * substring throw.
     */
    private String bathsToString(Bath[] baths) {
        ArrayList<Object> strings = new ArrayList<>(baths.length);
        for(Bath bath : baths) {
            strings.add( bath.time.substring(0, bath.time.length() - 3));
        }
        return TextUtils.join(", ", strings);
    }

    /**
     * A pop with a time is formatted through pop_text with the trimmed time and its type. A pop
     * with only a type shows the type alone, and a pop with neither is skipped. Lines are joined
     * with StringHelper.EOL.
     */
    private String popsToString(Context context, Pop[] pops) {
        ArrayList<String> strings = new ArrayList<>(pops.length);
        for(Pop pop : pops) {
            if( pop.time != null ) {
                strings.add(
                        context.getString(
                                R.string.pop_text,
                                pop.time.substring(0, pop.time.length() - 3),
                                pop.type
                        )
                );
            } else if( pop.type != null ) {
                strings.add(pop.type);
            }
        }
        return TextUtils.join(StringHelper.EOL, strings);
    }

    /**
     * Each bottle becomes its parts joined by " - ": the trimmed time when present, then the
     * quantity formatted through bottle_text, then the content when not empty. A bottle with time
     * "10:00:00", quantity 120 and content "milk" yields "10:00", the bottle_text result for 120,
     * and "milk" joined by " - ".
     */
    private String bottlesToString(Context context, Bootle[] bootles) {
        ArrayList<String> strings = new ArrayList<>(bootles.length);
        for(Bootle bootle : bootles) {
            ArrayList<String> part = new ArrayList<>();
            if( bootle.time != null ) {
                part.add(bootle.time.substring(0, bootle.time.length() - 3));
            }
            part.add(
                context.getString(
                    R.string.bottle_text,
                    bootle.quantity
                )
            );

            if( !TextUtils.isEmpty(bootle.content) ) {
                part.add(bootle.content);
            }

            strings.add(
                TextUtils.join(" - ", part)
            );
        }
        return TextUtils.join(StringHelper.EOL, strings);
    }

    /**
     * The count line, when napCounts is non-null, comes first. Each nap then follows on its own
     * line: with its trimmed time through nap_fulltext, or with fullTime alone through nap_text
     * when time is null.
     */
    private String napsToString(Context context, Integer napCounts, Nap[] naps) {
        ArrayList<String> strings = new ArrayList<>();

        if( napCounts != null ) {
            strings.add(
                context.getString(
                    R.string.napcount_text,
                    napCounts
                )
            );
        }

        if( naps != null && naps.length > 0 ) {
            for(Nap nap : naps) {
                if( nap.time != null ) {
                    strings.add(
                        context.getString(
                                R.string.nap_fulltext,
                                nap.time.substring(0, nap.time.length() - 3),
                                nap.fullTime
                        )
                    );
                } else {
                    strings.add(
                        context.getString(
                                R.string.nap_text,
                                nap.fullTime
                        )
                    );
                }
            }
        }

        return TextUtils.join(StringHelper.EOL, strings);
    }

    /**
     * Unlike the other formatters, every medicine is formatted with its time unchecked, so each
     * medicine needs a non-null time of at least three characters.
     */
    private String medicinesToString(Context context, Medicine[] medicines) {
        ArrayList<String> strings = new ArrayList<>();

        for(Medicine medicine : medicines) {
            strings.add(
                context.getString(
                    R.string.medicine_fulltext,
                    medicine.time.substring(0, medicine.time.length() - 3),
                    medicine.name,
                    medicine.dosage
                )
            );
        }

        return TextUtils.join(StringHelper.EOL, strings);
    }
}
