/*
 * Binds the radar screen's ten views from the inflated layout into the activity's fields, and
 * clears them again on unbind. Each id is looked up with findRequiredView and cast with castView
 * to the field's type. A missing id, or a widget of another class, makes bind fail with a message
 * naming the field. ButterKnife.bind in onCreate calls this after setContentView.
 */
package com.oblalor.speedgcn.view.radar;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;

public class RadarActivity$$ViewBinder<T extends RadarActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textView, "field 'textView'");
    target.textView = finder.castView(view, R.id.textView, "field 'textView'");
    view = finder.findRequiredView(source, R.id.iv_radar, "field 'ivRadar'");
    target.ivRadar = finder.castView(view, R.id.iv_radar, "field 'ivRadar'");
    view = finder.findRequiredView(source, R.id.imageView1, "field 'imageView1'");
    target.imageView1 = finder.castView(view, R.id.imageView1, "field 'imageView1'");
    view = finder.findRequiredView(source, R.id.imageView2, "field 'imageView2'");
    target.imageView2 = finder.castView(view, R.id.imageView2, "field 'imageView2'");
    // imageView4 is bound before imageView3. Each lookup is independent, so this order has no
    // effect.
    view = finder.findRequiredView(source, R.id.imageView4, "field 'imageView4'");
    target.imageView4 = finder.castView(view, R.id.imageView4, "field 'imageView4'");
    view = finder.findRequiredView(source, R.id.imageView3, "field 'imageView3'");
    target.imageView3 = finder.castView(view, R.id.imageView3, "field 'imageView3'");
    view = finder.findRequiredView(source, R.id.radar_rb_people, "field 'radarRbPeople'");
    target.radarRbPeople = finder.castView(view, R.id.radar_rb_people, "field 'radarRbPeople'");
    view = finder.findRequiredView(source, R.id.radar_rb_business, "field 'radarRbBusiness'");
    target.radarRbBusiness = finder.castView(view, R.id.radar_rb_business, "field 'radarRbBusiness'");
    // The RadioGroup that holds the two radio buttons; the activity listens on it to track which
    // one is selected.
    view = finder.findRequiredView(source, R.id.content_rg, "field 'contentRg'");
    target.contentRg = finder.castView(view, R.id.content_rg, "field 'contentRg'");
    // This field is typed RelativeLayout, so the layout element with this id must be a
    // RelativeLayout for the cast to succeed.
    view = finder.findRequiredView(source, R.id.LinearLayout1, "field 'LinearLayout1'");
    target.LinearLayout1 = finder.castView(view, R.id.LinearLayout1, "field 'LinearLayout1'");
  }

  /**
   * Clears each of the ten fields set in bind; the two lists must stay in step.
   */
  @Override public void unbind(T target) {
    target.textView = null;
    target.ivRadar = null;
    target.imageView1 = null;
    target.imageView2 = null;
    target.imageView4 = null;
    target.imageView3 = null;
    target.radarRbPeople = null;
    target.radarRbBusiness = null;
    target.contentRg = null;
    target.LinearLayout1 = null;
  }
}
