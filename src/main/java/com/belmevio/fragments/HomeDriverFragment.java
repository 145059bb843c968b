/*
 * Home menu for the driver role. It shows the saved user name and four cards, and each card swaps
 * a different fragment into R.id.frame_container with slide animations. Before navigating, onClick
 * casts the context to DriverDashboardActivity to set a fixed toolbar title, so this fragment
 * expects that activity as its host.
 */
package com.belmevio.fragments;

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
import com.belmevio.activities.DriverDashboardActivity;
import com.belmevio.utils.Prefs;

public class HomeDriverFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private TextView lbl;
    /**
     * Each card maps to one destination fragment in onClick.
     */
    private CardView layoutAddChalan, layoutFindChalan, layoutFindWeight, layoutPakshi;

    public HomeDriverFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View thisFragment = inflater.inflate(R.layout.fragment_home_driver, container, false);
        // Set before findViews because findViews reads the shared preferences through this
        // context.
        mContext = getActivity();
        findViews(thisFragment);


        return thisFragment;
    }

    private void findViews(View view) {
        lbl = (TextView) view.findViewById(R.id.lbl);
        layoutAddChalan = (CardView) view.findViewById(R.id.layout_add_chalan);
        layoutFindChalan = (CardView) view.findViewById(R.id.layout_find_chalan);
        layoutFindWeight = (CardView) view.findViewById(R.id.layout_find_weight);
        layoutPakshi = (CardView) view.findViewById(R.id.layout_pakshi);

        // Shows an empty label when no name has been saved.
        String userName = Prefs.getSharedPreferenceString(mContext, "prefs_name", "");
        lbl.setText(userName);

        layoutAddChalan.setOnClickListener(this);
        layoutFindChalan.setOnClickListener(this);
        layoutFindWeight.setOnClickListener(this);
        layoutPakshi.setOnClickListener(this);
    }

    /**
     * The cast below throws ClassCastException if the host activity is not
     * DriverDashboardActivity. The title is set before the switch, so it is set even for a view id
     * that matches no case.
     */
    @Override
    public void onClick(View v) {
        ((DriverDashboardActivity) mContext).setToolBarTitle("Sunrise Poultry");
        switch (v.getId()) {
            case R.id.layout_add_chalan:
                openFragment(null, DriverChalanFragment.class, true);
                break;

            case R.id.layout_find_chalan:
                openFragment(null, DriverFindChalanFragment.class, true);
                break;

            case R.id.layout_find_weight:
                openFragment(null, DriverFindWeightFragment.class, true);
                break;
            case R.id.layout_pakshi:
                openFragment(null, DriverCategoryFragment.class, true);
                break;


        }
    }


    /**
     * The fragment argument is always replaced by a reflective newInstance of fragmentClass, which
     * needs a public no-argument constructor. If that fails, the stack trace is printed and the
     * call continues with the argument as passed.
     */
    private void openFragment(Fragment fragment, Class fragmentClass, boolean openInNewActivity) {
        try {
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The flag only decides whether the slide animations apply; every caller here passes true.
        // The four animations cover enter, exit, pop-enter and pop-exit.
        if (openInNewActivity) {
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_right, R.anim.exit_to_left);
        }
        // replace removes the fragment currently in the container. No back-stack entry is added in
        // this method, and the tag is empty.
        ft.replace(R.id.frame_container, fragment, "").commit();

    }
}
