package com.oblalor.speedgcn.model;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.db.PagesFeedSQL;

/**
 * Base of the app's fragments, the counterpart of MyActivity: once attached it holds the
 * application (getData) and the stored preferences (saveData), plus the page rows the page and
 * feed screens work on.
 */
public class MyFragment extends Fragment {
    public MyApplication getData;
    public SaveData saveData;
    public MyPagesSQL pagesSQL;
    public PagesFeedSQL pagesFeedSQL;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getData = (MyApplication) context.getApplicationContext();
        saveData = new SaveData(context);
    }
}
