/*
 * Home menu for the eggs-driver role. It shows the saved user name and eight cards, and each card
 * swaps a different fragment into R.id.frame_container with slide animations. Three cards lead to
 * the eggs-driver screens, including EggsDriverFindWeightFragment, and four lead to collection
 * screens. layoutPakshi gets a click listener but has no case in onClick, so tapping it only sets
 * the title. onClick casts the context to EggsDriverDashboardActivity to set a fixed toolbar
 * title, so this fragment expects that activity as its host.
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
import com.belmevio.activities.EggsDriverDashboardActivity;
import com.belmevio.utils.Prefs;

public class HomeEggsDriverFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private TextView lbl;
    /**
     * Driver-side cards; layoutPakshi is looked up and listened to but maps to no destination.
     */
    private CardView layoutAddChalan, layoutFindChalan, layoutFindWeight, layoutPakshi;
    /**
     * Collection-side cards, handled in the same onClick as the driver cards.
     */
    private CardView layoutOne, layoutTwo, layoutThree, layoutFour;

    public HomeEggsDriverFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View thisFragment = inflater.inflate(R.layout.fragment_home_eggs_driver, container, false);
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

        layoutOne = (CardView) view.findViewById(R.id.layout_one);
        layoutTwo = (CardView) view.findViewById(R.id.layout_two);
        layoutThree = (CardView) view.findViewById(R.id.layout_three);
        layoutFour = (CardView) view.findViewById(R.id.layout_four);

        // All eight cards share this fragment as their listener; onClick tells them apart by view
        // id.
        layoutOne.setOnClickListener(this);
        layoutTwo.setOnClickListener(this);
        layoutThree.setOnClickListener(this);
        layoutFour.setOnClickListener(this);

        layoutAddChalan.setOnClickListener(this);
        layoutFindChalan.setOnClickListener(this);
        layoutFindWeight.setOnClickListener(this);
        layoutPakshi.setOnClickListener(this);
    }

    /**
     * The cast below throws ClassCastException if the host activity is not
     * EggsDriverDashboardActivity. The title is set before the switch, so a tap on layoutPakshi,
     * which matches no case, still sets it.
     */
    @Override
    public void onClick(View v) {
        ((EggsDriverDashboardActivity) mContext).setToolBarTitle("Sunrise Poultry");
        switch (v.getId()) {
            case R.id.layout_add_chalan:
                openFragment(null, EggsDriverChalanFragment.class, true);
                break;

            case R.id.layout_find_chalan:
                openFragment(null, EggsDriverFindChalanFragment.class, true);
                break;

            case R.id.layout_find_weight:
                openFragment(null, EggsDriverFindWeightFragment.class, true);
                break;

            case R.id.layout_one:
                openFragment(null, CollectionEggSubmitCashFragment.class, true);
                break;
            case R.id.layout_two:
                openFragment(null, CollectionEggJamaShodhFragment.class, true);
                break;

            case R.id.layout_three:
                openFragment(null, CollectionEggJamaShodhPrakarNusarFragment.class, true);
                break;
            case R.id.layout_four:
                // Opens the same DriverAnnouncementsFragment class that the other two home menus
                // use for their fourth card.
                openFragment(null, DriverAnnouncementsFragment.class, true);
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
