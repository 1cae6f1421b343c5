/*
 * Shows the picture files of the app's picture folder in a three-column grid and passes the whole
 * list to the pager on a tap. onCreate fills mPaths once, before the adapter is built. The adapter
 * keeps that same list, so a grid position is also an index into mPaths. openPager turns every
 * path into a MonumentInfo_CategoryInfo in the same order, so the tapped position picks the same
 * picture in the pager.
 */
package com.belnofen.wallpaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.adapter.SimpleRecyclerCardAdapter;
import com.belnofen.wallpaper.bean.MonumentInfo_CategoryInfo;
import com.belnofen.wallpaper.service.MainService;
import com.belnofen.wallpaper.utils.Constants;
import com.belnofen.wallpaper.view.RecycleItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures saved in Constants.path, in the order the auto switch steps through them. A tap
 * opens them in ImagePagerActivity from "Download" at the tapped one.
 */
public class DownloadPictureActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    /**
     * Filled only in onCreate and shared by reference with the adapter, so the grid's positions
     * index straight into it.
     */
    private List<String> mPaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_picture);
        // listPictures returns an empty list when the folder is missing or unreadable, and sorts
        // by file name.
        for (File file : MainService.listPictures(new File(Constants.path))) {
            mPaths.add(file.getPath());
        }
        // An empty folder still gets an empty grid; the toast is only a hint.
        if (mPaths.isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.download_more_tip), Toast.LENGTH_SHORT).show();
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.download_recycler);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        SimpleRecyclerCardAdapter adapter = new SimpleRecyclerCardAdapter(this, mPaths);
        adapter.setOnItemClickListener(new RecycleItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                openPager(pos);
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    private void openPager(int position) {
        ArrayList<MonumentInfo_CategoryInfo> list = new ArrayList<MonumentInfo_CategoryInfo>();
        for (String path : mPaths) {
            MonumentInfo_CategoryInfo info = new MonumentInfo_CategoryInfo();
            // The file was saved as identity + "." + extension, so its name gives the identity.
            String name = new File(path).getName();
            // listPictures only returns names that contain a dot, so lastIndexOf never gives -1
            // here; for example, "abc123.jpg" gives the id "abc123".
            info.setId(name.substring(0, name.lastIndexOf('.')));
            info.setPath(path);
            list.add(info);
        }
        Intent intent = new Intent(this, ImagePagerActivity.class);
        // Every saved picture goes to the pager, not just the tapped one; path lets the pager use
        // the local file.
        intent.putParcelableArrayListExtra("data", list);
        intent.putExtra("from", "Download");
        intent.putExtra("position", position);
        startActivity(intent);
    }
}
