package com.eldenia.photoaudio.imagepager;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.eldenia.photoaudio.R;
import com.eldenia.utils.JavadActivity;

/**
 * Photos and audio notes of the point named by the extra "PointName", with tiles to take a
 * new photo or record a new note.
 */
public class ImageGridActivity extends JavadActivity {

    public PhotoImageAdapter _adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_image_grid);

        String pointName = getIntent().getStringExtra("PointName");
        if (pointName == null)
            pointName = "";
        setTitleActionBar(pointName);

        _adapter = new PhotoImageAdapter(this, pointName);
        GridView grid = (GridView) findViewById(R.id.gridview);
        grid.setAdapter(_adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new photo, an edited photo or a new recording: the list is read from the folders again.
        _adapter.loadMediaList();
        _adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        if (_adapter != null && _adapter.mediaPlayer != null) {
            _adapter.mediaPlayer.release();
            _adapter.mediaPlayer = null;
        }
        super.onDestroy();
    }
}
