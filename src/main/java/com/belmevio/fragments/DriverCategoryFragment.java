/*
 * Lets the user toggle six category cards on and off. Each card's state is kept as its own boolean
 * preference. A selected card is painted btn_color and an unselected card white. findViews
 * restores the colors from the stored flags. Each tap flips one flag and repaints its card. Submit
 * writes nothing, and Reset clears all six flags and colors. The key strings must stay the same
 * across findViews, onClick and the reset block, or a card's color and its stored flag drift
 * apart.
 */
package com.belmevio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.belmevio.R;
import com.belmevio.utils.Prefs;

/**
 * The preferences, not the card colors, hold the state. Every handler reads the flag first and
 * then paints to match it.
 */
public class DriverCategoryFragment extends Fragment implements View.OnClickListener {
    private TextView lbl;
    private CardView  layoutMothePakshi,layoutChotePakshi,layoutBadak,layoutGavranPakshi,layoutKadaknath,layoutBater;
    private Button btnSubmit,btnReset;
    private Context mContext;

    public DriverCategoryFragment() {
        // empty constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_driver_category, container, false);
        // Must be assigned before findViews, which reads the six preference flags through
        // mContext.
        mContext = getActivity();
        findViews(rootView);
        return  rootView;
    }
    /**
     * Binds the views, registers this fragment as the click handler for all six cards and both
     * buttons, and then paints each card from its stored flag.
     */
    private void findViews(View view){
        this.lbl = view.findViewById(R.id.lbl);
        this.layoutMothePakshi = view.findViewById(R.id.layout_mothe_pakshi);
        this.layoutChotePakshi = view.findViewById(R.id.layout_chote_pakshi);

        this.layoutGavranPakshi = view.findViewById(R.id.layout_gavran_pakshi);
        this.layoutBadak = view.findViewById(R.id.layout_badak);
        this.layoutKadaknath = view.findViewById(R.id.layout_kadaknath);
        this.layoutBater = view.findViewById(R.id.layout_bater);
        this.btnSubmit = view.findViewById(R.id.btn_submit);
        this.btnReset = view.findViewById(R.id.btn_reset);
        this.layoutMothePakshi.setOnClickListener(this);
        this.layoutChotePakshi.setOnClickListener(this);

        this.layoutBadak.setOnClickListener(this);
        this.layoutGavranPakshi.setOnClickListener(this);
        this.layoutKadaknath.setOnClickListener(this);
        this.layoutBater.setOnClickListener(this);
        this.btnSubmit.setOnClickListener(this);
        this.btnReset.setOnClickListener(this);

        // Each flag defaults to false, so on the first run, before anything has been saved, every
        // card starts white.
        if(Prefs.getSharedPreferenceBoolean(mContext,"prefs_mothe", false)){
            layoutMothePakshi.setBackgroundColor(getResources().getColor(R.color.btn_color));
        } else {
            layoutMothePakshi.setBackgroundColor(getResources().getColor(R.color.white));
        }
        if(Prefs.getSharedPreferenceBoolean(mContext,"prefs_chote", false)){
            layoutChotePakshi.setBackgroundColor(getResources().getColor(R.color.btn_color));
        } else {
            layoutChotePakshi.setBackgroundColor(getResources().getColor(R.color.white));
        }
        if(Prefs.getSharedPreferenceBoolean(mContext,"prefs_badak", false)){
            layoutBadak.setBackgroundColor(getResources().getColor(R.color.btn_color));
        } else {
            layoutBadak.setBackgroundColor(getResources().getColor(R.color.white));
        }
        if(Prefs.getSharedPreferenceBoolean(mContext,"prefs_gavran", false)){
            layoutGavranPakshi.setBackgroundColor(getResources().getColor(R.color.btn_color));
        } else {
            layoutGavranPakshi.setBackgroundColor(getResources().getColor(R.color.white));
        }
        if(Prefs.getSharedPreferenceBoolean(mContext,"prefs_kadaknath", false)){
            layoutKadaknath.setBackgroundColor(getResources().getColor(R.color.btn_color));
        } else {
            layoutKadaknath.setBackgroundColor(getResources().getColor(R.color.white));
        }
        if(Prefs.getSharedPreferenceBoolean(mContext,"prefs_bater", false)){
            layoutBater.setBackgroundColor(getResources().getColor(R.color.btn_color));
        } else {
            layoutBater.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }
    @Override
    public void onClick(View v) {
        // Each card case reads its flag, writes the opposite value, and paints the matching color.
        // For example, if prefs_badak is true, a tap writes false and paints white; the next tap
        // writes true and paints btn_color.
        switch (v.getId()) {
            case R.id.layout_mothe_pakshi:
                // The current state is read from preferences rather than from the card's color, so
                // a stale color cannot cause a wrong toggle.
                boolean mothePakshi = Prefs.getSharedPreferenceBoolean(mContext,"prefs_mothe", false);
                if(mothePakshi){
                    Prefs.setSharedPreferenceBoolean(mContext,"prefs_mothe",false);
                    layoutMothePakshi.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    Prefs.setSharedPreferenceBoolean(mContext,"prefs_mothe",true);
                    layoutMothePakshi.setBackgroundColor(getResources().getColor(R.color.btn_color));
                }
                break;
            // Same toggle, stored under prefs_chote.
            case R.id.layout_chote_pakshi:
                boolean chotePakshi = Prefs.getSharedPreferenceBoolean(mContext,"prefs_chote", false);
                if(chotePakshi){
                    Prefs.setSharedPreferenceBoolean(mContext,"prefs_chote",false);
                    layoutChotePakshi.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    Prefs.setSharedPreferenceBoolean(mContext,"prefs_chote",true);
                    layoutChotePakshi.setBackgroundColor(getResources().getColor(R.color.btn_color));
                }
                break;
            // Same toggle, stored under prefs_badak.
            case R.id.layout_badak:
                boolean badak = Prefs.getSharedPreferenceBoolean(mContext,"prefs_badak", false);
                if(badak){
                    Prefs.setSharedPreferenceBoolean(mContext,"prefs_badak",false);
                    layoutBadak.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    Prefs.setSharedPreferenceBoolean(mContext,"prefs_badak",true);
                    layoutBadak.setBackgroundColor(getResources().getColor(R.color.btn_color));
                }
                break;
            // Same toggle, stored under prefs_gavran.
            case R.id.layout_gavran_pakshi:
                boolean gavranPakshi = Prefs.getSharedPreferenceBoolean(mContext,"prefs_gavran", false);
                if(gavranPakshi){
                    Prefs.setSharedPreferenceBoolean(mContext,"prefs_gavran",false);
                    layoutGavranPakshi.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    Prefs.setSharedPreferenceBoolean(mContext,"prefs_gavran",true);
                    layoutGavranPakshi.setBackgroundColor(getResources().getColor(R.color.btn_color));
                }
                break;
            // Same toggle, stored under prefs_kadaknath.
            case R.id.layout_kadaknath:
                boolean kadaknath = Prefs.getSharedPreferenceBoolean(mContext,"prefs_kadaknath", false);
                if(kadaknath){
                    Prefs.setSharedPreferenceBoolean(mContext,"prefs_kadaknath",false);
                    layoutKadaknath.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    Prefs.setSharedPreferenceBoolean(mContext,"prefs_kadaknath",true);
                    layoutKadaknath.setBackgroundColor(getResources().getColor(R.color.btn_color));
                }
                break;
            // Same toggle, stored under prefs_bater.
            case R.id.layout_bater:
                boolean bater = Prefs.getSharedPreferenceBoolean(mContext,"prefs_bater", false);
                if(bater){
                    Prefs.setSharedPreferenceBoolean(mContext,"prefs_bater",false);
                    layoutBater.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    Prefs.setSharedPreferenceBoolean(mContext,"prefs_bater",true);
                    layoutBater.setBackgroundColor(getResources().getColor(R.color.btn_color));
                }
                break;
            // Each tap has already stored its flag, so this case only shows a toast and changes
            // neither the preferences nor the colors.
            case R.id.btn_submit:
                Toast.makeText(mContext, "category सेव झाली आहेत.", Toast.LENGTH_SHORT).show();
                break;
            // Paints all six cards white and writes false to all six keys. This matches the
            // defaults in findViews, so a recreated view also shows every card unselected.
            case R.id.btn_reset:
                Toast.makeText(mContext, "category रीसेट झाली आहेत. ", Toast.LENGTH_SHORT).show();
                layoutMothePakshi.setBackgroundColor(getResources().getColor(R.color.white));
                layoutChotePakshi.setBackgroundColor(getResources().getColor(R.color.white));

                layoutGavranPakshi.setBackgroundColor(getResources().getColor(R.color.white));
                layoutBadak.setBackgroundColor(getResources().getColor(R.color.white));
                layoutKadaknath.setBackgroundColor(getResources().getColor(R.color.white));
                layoutBater.setBackgroundColor(getResources().getColor(R.color.white));
                Prefs.setSharedPreferenceBoolean(mContext,"prefs_mothe",false);
                Prefs.setSharedPreferenceBoolean(mContext,"prefs_chote",false);
                Prefs.setSharedPreferenceBoolean(mContext,"prefs_badak",false);
                Prefs.setSharedPreferenceBoolean(mContext,"prefs_gavran",false);
                Prefs.setSharedPreferenceBoolean(mContext,"prefs_kadaknath",false);
                Prefs.setSharedPreferenceBoolean(mContext,"prefs_bater",false);
                break;
        }
    }
}
