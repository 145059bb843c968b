/*
 * Shows the announcements screen by inflating the driver announcements layout and keeping the host
 * activity in mContext. No views are looked up or filled, so only the static layout content
 * appears.
 */
package com.belmevio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belmevio.R;

public class ShopkeeperAnnouncementsFragment extends Fragment {

    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View driverAnnouncementsView = inflater.inflate(R.layout.fragment_driver_announcements, container, false);
        mContext = getActivity();
        return driverAnnouncementsView;
    }
}
