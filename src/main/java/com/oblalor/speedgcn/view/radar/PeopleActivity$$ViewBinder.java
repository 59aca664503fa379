/*
 * Sets the five view fields of a PeopleActivity from its layout by resource id when bound, and
 * clears them when unbound. bind must run before the activity uses any of these fields. Each
 * lookup goes through findRequiredView, so a missing view is reported with the quoted field name
 * instead of leaving the field null.
 */
package com.oblalor.speedgcn.view.radar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.view.radar.flingswipe.SwipeFlingAdapterView;

public class PeopleActivity$$ViewBinder<T extends PeopleActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.right, "field 'right'");
        // castView returns the found view as the field's declared type: TextView, ImageView or
        // SwipeFlingAdapterView.
        target.right = finder.castView(view, R.id.right, "field 'right'");
        view = finder.findRequiredView(source, R.id.left, "field 'left'");
        target.left = finder.castView(view, R.id.left, "field 'left'");
        view = finder.findRequiredView(source, R.id.people_frame, "field 'frame'");
        target.frame = finder.castView(view, R.id.people_frame, "field 'frame'");
        view = finder.findRequiredView(source, R.id.iv_people_non, "field 'ivPeopleNon'");
        target.ivPeopleNon = finder.castView(view, R.id.iv_people_non, "field 'ivPeopleNon'");
        view = finder.findRequiredView(source, R.id.tv_hint, "field 'mTvHint'");
        target.mTvHint = finder.castView(view, R.id.tv_hint, "field 'mTvHint'");
    }

    @Override
    public void unbind(T target) {
        // Nulling each field drops the activity's references to the views once they are released.
        target.right = null;
        target.left = null;
        target.frame = null;
        target.ivPeopleNon = null;
        target.mTvHint = null;
    }
}
