/*
 * Inflates the profile layout and keeps the host activity in mContext; no views are looked up or
 * filled in, so the screen shows only what the layout defines.
 */
package com.belmevio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belmevio.R;

public class ProfileFragment extends Fragment {

    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View profileView = inflater.inflate(R.layout.fragment_profile, container, false);
        mContext = getActivity();

        return profileView;
    }

}
