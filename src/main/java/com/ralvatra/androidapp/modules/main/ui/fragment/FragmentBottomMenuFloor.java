/*
 * Shows the adapter's entries in a single-column RecyclerView and opens CategoriesActivity when
 * the adapter reports a category tap. onCreateView inflates the list, sets it up through
 * initFloorList and returns it as the whole fragment view. The adapter reports taps through
 * BottomMenuFloorListener, which this fragment implements. The tap passes the tapped area and
 * category ids on as extras.
 */
package com.ralvatra.androidapp.modules.main.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.ui.RecyclerViewMargin;
import com.ralvatra.androidapp.modules.main.ui.activity.CategoriesActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.MainActivity;
import com.ralvatra.androidapp.modules.main.ui.adapter.BottomMenuFloorRecyclerViewAdapter;
import com.calvetra.sdk.qtracker.core.model.category.QCategory;

import java.util.List;

public class FragmentBottomMenuFloor extends Fragment implements BottomMenuFloorRecyclerViewAdapter.BottomMenuFloorListener {
    private static final String TAG = "FragmentBottomMenuFloor";

    private RecyclerView rvFloor;

    private BottomMenuFloorRecyclerViewAdapter rvAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root is the RecyclerView itself, so the inflated view is cast and returned
        // directly. initFloorList relies on rvFloor being assigned here first.
        rvFloor = (RecyclerView) inflater.inflate(R.layout.fragment_bottom_menu_floor, container, false);

        initFloorList();

        // The list is fetched only to be printed to standard output; it is not handed to the
        // adapter here.
        List schoolAreaList = AppCache.getInstance().getDetailSchoolArea();

        System.out.println("FragmentBottomMenuFloor detail: " + schoolAreaList);

        return rvFloor;
    }

    private void initFloorList()
    {
        rvFloor.addItemDecoration(new RecyclerViewMargin(getContext(), 3));

        rvAdapter = new BottomMenuFloorRecyclerViewAdapter(getContext());
        rvAdapter.setBottomMenuFloorListener(this);

        // A grid with a single span lays out like a vertical list, one entry per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
        rvFloor.setLayoutManager(layoutManager);
        rvFloor.setAdapter(rvAdapter);
    }

    @Override
    public void onClickCategory(String schoolAreaId, QCategory category) {
        Intent intent = new Intent(getContext(), CategoriesActivity.class);
        intent.putExtra("categoryId", category.getId());
        intent.putExtra("schoolAreaId", schoolAreaId);
        // Started through the activity, not the fragment, so the result goes
        // to the activity's onActivityResult.
        getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_CATEGORIES);
    }
}
