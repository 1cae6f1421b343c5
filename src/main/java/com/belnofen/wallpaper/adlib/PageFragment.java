/*
 * One offer-wall tab built as a ListView. newInstance puts the tab index and the whole ADList into
 * the fragment's arguments. onCreateView reads them back, takes the category name at that index in
 * mADListName, and uses it as the key into mADInfoMap. getArguments is not null-checked, so the
 * fragment must be created through newInstance. The index must also be within mADListName.
 */
package com.belnofen.wallpaper.adlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belnofen.wallpaper.R;

import java.util.List;

/**
 * One tab of the offer wall: lists the ADInfo entries of the category at its position in the
 * ADList, one item_ad row each.
 */
public class PageFragment extends Fragment {
    private static final String ARG_POSITION = "position";
    private static final String ARG_AD_LIST = "adList";

    public static PageFragment newInstance(int position, ADList adList) {
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        // Every tab serializes its own copy of the whole list into its arguments.
        args.putSerializable(ARG_AD_LIST, adList);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int position = getArguments().getInt(ARG_POSITION);
        ADList adList = (ADList) getArguments().getSerializable(ARG_AD_LIST);
        // With position 2, the key is mADListName.get(2), and that category's entries fill the
        // list.
        List<ADInfo> adInfos = adList.mADInfoMap.get(adList.mADListName.get(position));
        ListView listView = new ListView(getContext());
        listView.setAdapter(new MyListViewAdapter(adInfos, R.layout.item_ad, getContext()));
        return listView;
    }
}
