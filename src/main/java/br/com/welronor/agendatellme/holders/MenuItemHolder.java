/*
 * Binds one MobileMenuEntry to a menu row with three parts: an icon, a label and a count badge.
 * The icon comes from the entry's URL through Glide, or from a fixed iconId table when there is no
 * URL. The label is the entry's own text, or a string chosen by functionalityId. Each bind hides
 * the pressed overlay and replaces the click handler, and a tap shows the overlay, so it stays
 * visible until the row is bound again. The adapter must call setOnItemMenuClickListener before
 * any tap, because the click handler calls the listener directly. getLabel is static, so other
 * code can resolve the same labels without a holder.
 */
package br.com.welronor.agendatellme.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.entities.MobileMenuEntry;
import br.com.welronor.agendatellme.entities.SchoolFunctionalities;
import br.com.welronor.agendatellme.entities.SchoolIcons;
import br.com.welronor.agendatellme.util.GlideApp;

import java.util.Locale;

public class MenuItemHolder extends RecyclerView.ViewHolder {

    /**
     * Set by the adapter through setOnItemMenuClickListener and read on every tap of a bound row,
     * not when bind runs.
     */
    private ItemMenuClickListener onItemClickListener;

    /**
     * Taken from the item view once; used for Glide requests and for string resources.
     */
    private final Context mContext;

    /**
     * Overlay that marks the tapped entry: hidden on every bind, shown by the click handler.
     */
    private final ImageView clickShape;
    private final ImageView iconMenu;
    private final TextView labelMenu;
    /**
     * Badge that shows uncheckCount; it is hidden when the count is below 1.
     */
    private final TextView uncheckCount;

    public MenuItemHolder(View itemView) {
        super(itemView);

        mContext = itemView.getContext();

        this.clickShape = itemView.findViewById(R.id.click_shape);
        this.iconMenu = itemView.findViewById(R.id.icon_menu);
        this.labelMenu = itemView.findViewById(R.id.label_menu);
        this.uncheckCount = itemView.findViewById(R.id.uncheck_count);
    }

    private String getString(int resId) {
        return mContext.getString(resId);
    }

    /**
     * Rewrites every view and the click handler for the given entry, so a recycled holder keeps
     * nothing from the entry it showed before.
     */
    public void bind(MobileMenuEntry menu) {
        // Reset here because a recycled row may still show the overlay from an earlier tap.
        clickShape.setVisibility(View.GONE);

        // Only a null iconUrl uses the local table; any non-null URL is handed to Glide and
        // resized to 256 by 256 pixels.
        if (menu.iconUrl == null) {
            int imageResource = getMenuIcon(menu);
            iconMenu.setImageResource(imageResource);
        } else {
            GlideApp.with(mContext)
                    .load(menu.iconUrl)
                    .override(256, 256)
                    .into(iconMenu);
        }

        labelMenu.setText(getLabel(mContext, menu));

        // Formatted with the device's default locale, so the digits follow local number style; a
        // count of 3 gives "3".
        String uncheckCountStr = String.format(Locale.getDefault(), "%d", menu.uncheckCount);
        uncheckCount.setText(uncheckCountStr);

        // The text is always set, but zero and negative counts hide the badge; 1 or more shows it.
        if (menu.uncheckCount < 1)
            uncheckCount.setVisibility(View.GONE);
        else
            uncheckCount.setVisibility(View.VISIBLE);

        // The lambda captures this entry, while getAdapterPosition is read at tap time, so the
        // reported position follows any moves made since binding.
        itemView.setOnClickListener(view -> {
            clickShape.setVisibility(View.VISIBLE);
            onItemClickListener.onItemMenuClick(getAdapterPosition(), menu);
        });
    }

    public void setOnItemMenuClickListener(ItemMenuClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Maps iconId (not functionalityId) to a local resource. Ids 5, 28 and 33 share one drawable,
     * 30 and 31 use mipmap foregrounds, and any id without a case, such as 10, gets menu_default.
     */
    private int getMenuIcon(MobileMenuEntry menu) {
        switch (menu.iconId) {
            case SchoolIcons.Routine:
                return R.drawable.menu_rotinadiaria;
            case SchoolIcons.Teacher:
                return R.drawable.menu_avisosprof;
            case SchoolIcons.Coord:
            case SchoolIcons.Pedagogical: // Pedagógico
            case SchoolIcons.Occurrences:
                return R.drawable.menu_avisoscoord;
            case SchoolIcons.Absence:
                return R.drawable.menu_faltas;
            case SchoolIcons.Media:
                return R.drawable.menu_midias;
            case SchoolIcons.Entradasaida:
                return R.drawable.menu_entradasaida;
            case SchoolIcons.Notas:
                return R.drawable.menu_notas;
            case SchoolIcons.Financial:
                return R.drawable.menu_financeiro;
            case SchoolIcons.FilhoSemFila:
                return R.drawable.menu_filhosemfila;
            case SchoolIcons.Calendario:
                return R.drawable.menu_calendario;
            case SchoolIcons.OpinionPoll:
                return R.drawable.menu_opinion_poll;
            case SchoolIcons.Favorite:
                return R.drawable.menu_favoritos;
            case SchoolIcons.Unicef:
                return R.drawable.menu_unicef;
            case SchoolIcons.BusCarMe:
                return R.drawable.menu_buscarme;
            case SchoolIcons.Matricula:
                return R.drawable.menu_matricula;
            case SchoolIcons.ActiveSoft:
                return R.drawable.menu_activesoft;
            case SchoolIcons.Talkative:
                return R.drawable.menu_talkative;
            case SchoolIcons.DailyPoll:
                return R.drawable.menu_daily_form;
            case SchoolIcons.SiteAbelhuda:
                return R.drawable.menu_abelhuda_loja;
            case SchoolIcons.GoAbelhuda:
                return R.drawable.menu_abelhuda_go;
            case SchoolIcons.Cashless:
                return R.drawable.menu_cashless;
            case SchoolIcons.Pagamento:
                return R.drawable.menu_pagamento;
            case SchoolIcons.Site:
                return R.drawable.menu_site;
            case SchoolIcons.GeneralNotice:
                return R.drawable.menu_avisosgerais;
            case SchoolIcons.Documents:
                return R.mipmap.ic_menu_directory_foreground;
            case SchoolIcons.ServiceChannel:
                return R.mipmap.ic_menu_service_foreground;
            case SchoolIcons.InfirmaryHealth:
                return R.drawable.menu_enfermaria;
            default:
                return R.drawable.menu_default;
        }
    }

    /**
     * Returns the entry's own label when it has non-whitespace text, otherwise a string resource
     * picked by functionalityId. For example, a label of "  " with functionalityId 9 yields the
     * grades string. An id with no case, such as 13, returns an empty string, so the row shows no
     * text.
     */
    public static String getLabel(Context context, MobileMenuEntry menuEntry) {
        if (menuEntry.label != null && !menuEntry.label.trim().equals(""))
            return menuEntry.label;

        switch (menuEntry.functionalityId) {
            case SchoolFunctionalities.Site:
                return context.getString(R.string.website);
            case SchoolFunctionalities.Facebook:
                return context.getString(R.string.facebook);
            case SchoolFunctionalities.Instagram:
                return context.getString(R.string.instagram);
            case SchoolFunctionalities.Routine:
                return context.getString(R.string.daily_routine);
            case SchoolFunctionalities.Teacher:
                return context.getString(R.string.teacher_notices);
            case SchoolFunctionalities.Coord:
                return context.getString(R.string.coordination_notices);
            case SchoolFunctionalities.Absence:
                return context.getString(R.string.absences);
            case SchoolFunctionalities.Media:
                return context.getString(R.string.medias);
            case SchoolFunctionalities.Entradasaida:
                return context.getString(R.string.checkin_out);
            case SchoolFunctionalities.Notas:
                return context.getString(R.string.grades);
            case SchoolFunctionalities.Simulado:
                return context.getString(R.string.simulate);
            case SchoolFunctionalities.Financial:
                return context.getString(R.string.financial);
            case SchoolFunctionalities.FilhoSemFilaAndroid:
                return context.getString(R.string.filho_sem_fila);
            case SchoolFunctionalities.Calendario:
                return context.getString(R.string.calendar);
            case SchoolFunctionalities.OpinionPoll:
                return context.getString(R.string.opinion_survey);
            case SchoolFunctionalities.Contract:
                return context.getString(R.string.title_activity_contract);
            case SchoolFunctionalities.DailyPoll:
                return context.getString(R.string.title_activity_daily_poll);
            case SchoolFunctionalities.Pagamento:
                return context.getString(R.string.tellme_pay);
            case SchoolFunctionalities.Pedagogical:
                return context.getString(R.string.pedagogical_notices);
            case SchoolFunctionalities.GeneralNotice:
                return context.getString(R.string.general_notices);
            case SchoolFunctionalities.Documents:
                return context.getString(R.string.docs);
            case SchoolFunctionalities.ServiceChannel:
                return context.getString(R.string.service_channel);
            case SchoolFunctionalities.Occurrence:
                return context.getString(R.string.title_activity_occurrence);
            case SchoolFunctionalities.InfirmaryHealth:
                return context.getString(R.string.infirmary_health);
            case SchoolFunctionalities.Configuracao:
                return context.getString(R.string.settings);
        }

        return "";
    }

    /**
     * Callback to the adapter or screen; it receives the position at tap time and the entry
     * captured at bind.
     */
    public interface ItemMenuClickListener {
        void onItemMenuClick(int position,
                             MobileMenuEntry menu);
    }
}
