/*
 * Screen with a back button and two image buttons, one for upload and one for issue. onCreate sets
 * the layout, binds the views, then registers this activity as the one click listener. onClick
 * dispatches on the view id: back closes the screen, and the other two buttons only show a
 * centered long toast.
 */
package com.oblalor.speedgcn.view.radar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;

public class UploadVideoActivity extends Activity implements View.OnClickListener {
    @Bind(R.id.bt_back)
    RelativeLayout btBack;
    @Bind(R.id.textView1)
    TextView textView1;
    @Bind(R.id.RelativeLayout1)
    RelativeLayout RelativeLayout1;
    @Bind(R.id.bt_radar_upload)
    ImageView btRadarUpload;
    @Bind(R.id.bt_radar_issue)
    ImageView btRadarIssue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_upload_video);
        // Binding must come after setContentView so the ids resolve, and before initListener,
        // which dereferences the bound fields.
        ButterKnife.bind(this);
        initListener();
    }

    private void initListener() {
        btBack.setOnClickListener(this);
        btRadarUpload.setOnClickListener(this);
        btRadarIssue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_radar_upload:
                Toast t = Toast.makeText(getApplicationContext(), "上传被点击了****", Toast.LENGTH_LONG);
                // Gravity.CENTER with zero offsets puts the toast in the middle of the screen
                // instead of its default position.
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
                break;
            case R.id.bt_radar_issue:
                Toast t1 = Toast.makeText(getApplicationContext(), "发布被点击了****", Toast.LENGTH_LONG);
                t1.setGravity(Gravity.CENTER, 0, 0);
                t1.show();
                break;
        }
    }
}
