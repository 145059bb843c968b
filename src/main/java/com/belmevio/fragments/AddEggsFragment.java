/*
 * Fragment that only inflates the fragment_add_eggs layout and returns it, with no listeners or
 * state of its own.
 */
package com.belmevio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belmevio.R;

public class AddEggsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_add_eggs, container, false);

        return view;
    }
}
