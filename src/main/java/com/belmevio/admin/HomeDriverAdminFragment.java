/*
 * Home screen for the driver admin: it shows the stored profile name and four cards that open the
 * chalan search, weight search, paper-rate update and total-weight screens. Each tap swaps a new
 * instance of that screen into the host's frame_container with a right-to-left slide. Clicks cast
 * mContext to DriverAdminDashboardActivity to set the toolbar title, so only that activity can
 * host this fragment.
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

public class HomeDriverAdminFragment extends Fragment implements View.OnClickListener {
    private CardView layoutFindWeight, layoutFindChalan, layoutUpdatePaperrate, layoutTotalVajan;
    private TextView lbl;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home_driver_admin, container, false);

        mContext = getActivity();

        findViews(rootView);

        return rootView;
    }

    private void findViews(View rootView) {
        lbl = (TextView) rootView.findViewById(R.id.lbl);
        layoutFindChalan = (CardView) rootView.findViewById(R.id.layout_find_chalan);
        layoutFindWeight = (CardView) rootView.findViewById(R.id.layout_find_weight);
        layoutTotalVajan = (CardView) rootView.findViewById(R.id.layout_total_vajan);
        layoutUpdatePaperrate = (CardView) rootView.findViewById(R.id.layout_change_paper_rate);

        // Falls back to an empty string, leaving the label blank, when no name is stored.
        String profileName = Prefs.getSharedPreferenceString(mContext, "prefs_name", "");
        lbl.setText(profileName);

        layoutFindChalan.setOnClickListener(this);
        layoutFindWeight.setOnClickListener(this);
        layoutTotalVajan.setOnClickListener(this);
        layoutUpdatePaperrate.setOnClickListener(this);
    }

    /**
     * The toolbar title is set before the switch, so it changes on every click handled here,
     * whichever card was tapped.
     */
    @Override
    public void onClick(View v) {
        ((DriverAdminDashboardActivity) mContext).setToolBarTitle("Sample Poultry");
        switch (v.getId()) {
            case R.id.layout_find_chalan: //this is used to find chalan details
                openFragment(null, DriverAdminFindChalanFragment.class, true);
                break;

            case R.id.layout_find_weight: //this is used to find weight details
                openFragment(null, DriverAdminFindWeightFragment.class, true);
                break;

            case R.id.layout_change_paper_rate: //this is used to change paper rate details
                // This card opens DriverAdminUpdatePaperRateFragment, which loads today's rates as
                // soon as its view is created.
                openFragment(null, DriverAdminUpdatePaperRateFragment.class, true);
                break;

            case R.id.layout_total_vajan: //this is used to show total weight details
                openFragment(null, DriverAdminTotalWeightFragment.class, true);
                break;

        }
    }

    /**
     * Ignores the fragment argument and creates a new instance of the given class reflectively,
     * which needs a public no-argument constructor; if that fails, the trace is printed and null
     * goes on to replace. The transaction is not added to the back stack.
     */
    private void openFragment(Fragment fragment, Class ActivityName,
                              boolean needAnimation) {
        try {
            fragment = (Fragment) ActivityName.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (needAnimation)
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_right, R.anim.exit_to_left);
        fragmentTransaction.replace(R.id.frame_container, fragment, "").commit();
    }
}
