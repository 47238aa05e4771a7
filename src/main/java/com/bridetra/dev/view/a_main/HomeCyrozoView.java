/*
 * Displays six picture-book tallies (all, insect, plant, mammal, reptile and amphibian, bird) in a
 * layout it inflates into itself. The constructor finds one TextView per tally. setHomeCyrozoView
 * fills them from a CyrozoCounts, clearCounts blanks them, and HomeFragment chooses between the
 * two.
 */
package com.bridetra.dev.view.a_main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.agreement.CyrozoCounts;

import jp.co.bridetra.NANICOLENS.R;

/**
 * Shows six picture-book counts, which are filled as strings from CyrozoCounts.
 */
public class HomeCyrozoView extends LinearLayout {

    // 全部数
    public TextView allCountView;
    // 昆虫数
    public TextView insectCountView;
    // 植物数
    public TextView plantCountView;
    // 哺乳類数
    public TextView mammalCountView;
    // 爬虫類・両生類数
    public TextView reptileCountView;
    // 鳥数
    public TextView birdCountView;

    public HomeCyrozoView(Context context, AttributeSet attrs) {

        super(context, attrs, 0);
        // Inflating with this as the parent attaches item_home_cyrozo inside this LinearLayout, so
        // root is this view and the lookups below search its children. A layout missing one of the
        // six ids leaves that field null.
        View root =
            LayoutInflater.from(getContext()).inflate(R.layout.item_home_cyrozo, this);

        // 各件数の表示欄
        allCountView = root.findViewById(R.id.home_cyrozo_all_count);
        insectCountView = root.findViewById(R.id.home_cyrozo_insect_count);
        plantCountView = root.findViewById(R.id.home_cyrozo_plant_count);
        mammalCountView = root.findViewById(R.id.home_cyrozo_mammal_count);
        reptileCountView = root.findViewById(R.id.home_cyrozo_reptile_count);
        birdCountView = root.findViewById(R.id.home_cyrozo_bird_count);
    }

    /**
     * Blanks all six tallies instead of showing zeros. HomeFragment calls this when a response has
     * no books and on every no-news path.
     */
    public void clearCounts() {
        allCountView.setText("");
        insectCountView.setText("");
        plantCountView.setText("");
        mammalCountView.setText("");
        reptileCountView.setText("");
        birdCountView.setText("");
    }

    /**
     * Each value is shown as given. HomeFragment.cyrozo builds them with String.valueOf.
     */
    public void setHomeCyrozoView(CyrozoCounts cyrozoCounts) {
        // cyrozoCounts must be non-null. A null field shows as empty text, because TextView treats
        // null as empty.
        allCountView.setText(cyrozoCounts.allCount);
        insectCountView.setText(cyrozoCounts.insectCount);
        plantCountView.setText(cyrozoCounts.plantCount);
        mammalCountView.setText(cyrozoCounts.mammalCount);
        reptileCountView.setText(cyrozoCounts.reptileCount);
        birdCountView.setText(cyrozoCounts.birdCount);
    }
}
