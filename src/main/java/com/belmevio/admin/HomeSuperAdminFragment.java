/*
 * Shows the super-admin home screen: a label with the stored profile name and five cards, each of
 * which opens its own admin screen. onCreateView inflates the layout, keeps the host activity as
 * mContext, and then findViews binds the label and wires every card to onClick, so clicks only
 * work after that setup. onClick sets the host toolbar title and hands the chosen fragment class
 * to openFragment, which builds an instance and swaps it into frame_container with a slide
 * animation.
 */
package com.belmevio.admin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belmevio.R;
import com.belmevio.utils.Prefs;

public class HomeSuperAdminFragment extends Fragment implements View.OnClickListener {

    private TextView lbl;
    private CardView layoutFindWeight, layoutTotalVajan, layoutUpdatePaperrate, layoutJamaShodhaPrakarNusar,
            layoutEkunJama;

    /**
     * Host activity captured in onCreateView; onClick casts it to SuperAdminDashboardActivity, so
     * this fragment must only be hosted there.
     */
    private Context mContext;

    public HomeSuperAdminFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_super_admin, container, false);
        mContext = getActivity();
        findViews(rootView);
        return rootView;
    }

    private void findViews(View v) {
        lbl = v.findViewById(R.id.lbl);

        layoutFindWeight = v.findViewById(R.id.layout_find_weight);
        layoutTotalVajan = v.findViewById(R.id.layout_total_vajan);
        layoutUpdatePaperrate = v.findViewById(R.id.layout_change_paper_rate);
        layoutJamaShodhaPrakarNusar = v.findViewById(R.id.layout_jama_shodha_prakar_nusar);
        layoutEkunJama = v.findViewById(R.id.layout_ekun_jama);

        // Label text is whatever Prefs returns for key "prefs_name", with "" passed as the
        // fallback.
        String profile = Prefs.getSharedPreferenceString(mContext, "prefs_name", "");
        lbl.setText(profile);

        layoutFindWeight.setOnClickListener(this);
        layoutTotalVajan.setOnClickListener(this);
        layoutUpdatePaperrate.setOnClickListener(this);
        layoutJamaShodhaPrakarNusar.setOnClickListener(this);
        layoutEkunJama.setOnClickListener(this);
    }

    /**
     * Each card maps to one fragment class by view id; an id not in the switch does nothing beyond
     * setting the title.
     */
    @Override
    public void onClick(View v) {
        ((SuperAdminDashboardActivity) mContext).setToolBarTitle("Sample Poultry");
        Fragment fragment = null;
        switch (v.getId()) {
            case R.id.layout_find_weight:
                fragment = null;
                openFragment(fragment, DriverAdminFindWeightFragment.class, true);
                break;

            case R.id.layout_total_vajan:
                fragment = null;
                openFragment(fragment, DriverAdminTotalWeightFragment.class, true);
                break;

            case R.id.layout_change_paper_rate:
                fragment = null;
                openFragment(fragment, DriverAdminUpdatePaperRateFragment.class, true);
                break;

            case R.id.layout_jama_shodha_prakar_nusar:
                fragment = null;
                openFragment(fragment, CollectionAdminJamaShodhPrakarNusarFragment.class, true);
                break;

            case R.id.layout_ekun_jama:
                fragment = null;
                openFragment(fragment, CollectionAdminTotalJamaFragment.class, true);
                break;
        }
    }

    private void openFragment(Fragment fragment, Class fragmentClass, boolean isAnimation) {
        try {
            // The fragment is built by reflection, so each target class needs a public no-argument
            // constructor.
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The same enter and exit animation pair is passed for both the forward and the pop
        // transitions.
        if (isAnimation)
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_right, R.anim.exit_to_left);
        // replace removes whatever is currently in frame_container; the transaction is not added
        // to the back stack.
        transaction.replace(R.id.frame_container, fragment, "").commit();
    }
}
