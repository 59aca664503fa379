/*
 * Connects the upload-video screen to its layout. bind looks up four required views by id, casts
 * them and stores them in the target's fields, then gives three views debounced click listeners
 * that call the target's reviewVideo, trimVideo and chooseVideo. unbind clears the stored fields
 * so the screen no longer holds those views.
 */
package com.oblalor.speedgcn.view.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblalor.speedgcn.R;

public class UploadVideoActivity$$ViewBinder<T extends com.oblalor.speedgcn.view.profile.UploadVideoActivity>
  implements ButterKnife.ViewBinder<T>
{
  public void bind(ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // so a layout that drops one of these views fails here at bind time.
    view = (View)finder.findRequiredView(source, R.id.video_thumbnail, "field 'mVideoThumbnail'");
    target.mVideoThumbnail = ((ImageView)finder.castView(view, R.id.video_thumbnail, "field 'mVideoThumbnail'"));
    view = (View)finder.findRequiredView(source, R.id.video_play_btn, "field 'mVideoPlayBtn'");
    target.mVideoPlayBtn = ((ImageView)finder.castView(view, R.id.video_play_btn, "field 'mVideoPlayBtn'"));
    view = (View)finder.findRequiredView(source, R.id.video_layout, "field 'mVideoLayout' and method 'reviewVideo'");
    target.mVideoLayout = ((RelativeLayout)finder.castView(view, R.id.video_layout, "field 'mVideoLayout'"));
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clickedView)
      {
        target.reviewVideo();
      }
    });
    view = (View)finder.findRequiredView(source, R.id.upload_btn, "field 'mUploadBtn' and method 'trimVideo'");
    target.mUploadBtn = ((TextView)finder.castView(view, R.id.upload_btn, "field 'mUploadBtn'"));
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clickedView)
      {
        target.trimVideo();
      }
    });
    // This view only gets a click listener and no field keeps it, which is why unbind has nothing
    // to clear for it.
    view = (View)finder.findRequiredView(source, R.id.uploadButton, "method 'chooseVideo'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clickedView)
      {
        target.chooseVideo();
      }
    });
  }

  public void unbind(T target)
  {
    target.mVideoThumbnail = null;
    target.mVideoPlayBtn = null;
    target.mVideoLayout = null;
    target.mUploadBtn = null;
  }
}
