/*
 * Reuses the vertical game grid from its parent fragment and changes only the message shown when
 * the list is empty.
 */
package com.quadatix.minigameweb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadatix.minigameweb.R;

/**
 * Vertical gallery fragment for Favorite games
 */
public class FragmentFavoriteGallery extends FragmentVerticalGridGallery {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        TextView tvNoItem = (TextView) rootView.findViewById(R.id.tv_no_item);
        // This must run after super.onCreateView, which inflates the layout holding tv_no_item.
        tvNoItem.setText(R.string.text_no_favorite_item);

        return rootView;
    }
}
