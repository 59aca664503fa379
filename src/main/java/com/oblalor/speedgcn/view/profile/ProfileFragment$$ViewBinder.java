/*
 * Binds the two views that ProfileFragment annotates with @Bind. bind looks each one up by ID in
 * the root view and fails with the field name if it is absent. unbind clears both fields.
 */
package com.oblalor.speedgcn.view.profile;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;

public class ProfileFragment$$ViewBinder<T extends ProfileFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeRefreshLayout'");
        target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_container, "field 'mSwipeRefreshLayout'");
    }

    @Override
    public void unbind(T target) {
        // Clearing these references lets the view hierarchy be released while the fragment object
        // lives on.
        target.mListView = null;
        target.mSwipeRefreshLayout = null;
    }
}
