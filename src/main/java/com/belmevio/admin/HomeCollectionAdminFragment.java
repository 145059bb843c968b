/*
 * Home screen for the collection admin: it shows the stored profile name and three cards, each of
 * which swaps a different collection screen into the host's frame_container. The host activity
 * must be CollectionAdminDashboardActivity, because every click casts mContext to it to set the
 * toolbar title.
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

public class HomeCollectionAdminFragment extends Fragment implements View.OnClickListener {

    private CardView layoutOne, layoutTwo, layoutThree;
    private TextView lbl;

    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home_collection_admin, container, false);

        mContext = getActivity();

        findViews(rootView);

        return rootView;
    }

    private void findViews(View rootView) {
        lbl = (TextView) rootView.findViewById(R.id.lbl);
        layoutOne = (CardView) rootView.findViewById(R.id.layout_one);
        layoutTwo = (CardView) rootView.findViewById(R.id.layout_two);
        layoutThree = (CardView) rootView.findViewById(R.id.layout_three);

        // Falls back to an empty string, leaving the label blank, when no name is stored.
        String profileName = Prefs.getSharedPreferenceString(mContext, "prefs_name", "");
        lbl.setText(profileName);

        layoutOne.setOnClickListener(this);
        layoutTwo.setOnClickListener(this);
        layoutThree.setOnClickListener(this);

    }

    /**
     * The toolbar title is set before the switch, so it changes on every click handled here,
     * whichever card was tapped.
     */
    @Override
    public void onClick(View v) {
        ((CollectionAdminDashboardActivity) mContext).setToolBarTitle("Collection Admin");
        switch (v.getId()) {
            case R.id.layout_one: //Jama Shodh
                openFragment(null, CollectionAdminJamaShodhFragment.class, true);
                break;

            case R.id.layout_two: //Jama Shodh prakar anusar
                openFragment(null, CollectionAdminJamaShodhPrakarNusarFragment.class, true);
                break;

            case R.id.layout_three: //total jama
                openFragment(null, CollectionAdminTotalJamaFragment.class, true);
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
        // Replaces whatever the host's frame_container holds, using an empty tag.
        fragmentTransaction.replace(R.id.frame_container, fragment, "").commit();
    }
}
