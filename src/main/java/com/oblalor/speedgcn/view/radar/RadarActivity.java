/*
 * Shows an animated radar screen with a people/business toggle, and opens the matching list when
 * the radar is tapped. onCreate applies a theme, binds views, selects the people option, and
 * starts three frame animations and one rotation before it attaches any listener. onCheckedChanged
 * records the selected radio button in checkedIds, and onClick reads that value to pick
 * PeopleActivity or BusinessActivity.
 */
package com.oblalor.speedgcn.view.radar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyActivity;

public class RadarActivity extends MyActivity implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private Context context;

    // 本类成员
    private GestureDetector gd;
    /**
     * 1 means people and 2 means business. It starts at 1 to match the radio button checked in
     * onCreate.
     */
    private int checkedIds = 1;

    @Bind(R.id.textView)
    TextView textView;
    @Bind(R.id.iv_radar)
    ImageView ivRadar;
    @Bind(R.id.imageView1)
    ImageView imageView1;
    @Bind(R.id.imageView2)
    ImageView imageView2;
    @Bind(R.id.imageView4)
    ImageView imageView4;
    @Bind(R.id.imageView3)
    ImageView imageView3;

    @Bind(R.id.radar_rb_people)
    RadioButton radarRbPeople;
    @Bind(R.id.radar_rb_business)
    RadioButton radarRbBusiness;
    @Bind(R.id.content_rg)
    RadioGroup contentRg;

    @Bind(R.id.LinearLayout1)
    RelativeLayout LinearLayout1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the window and the
        // inflated views are created with it.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_index);
        ButterKnife.bind(this);

        setToolBarsName(R.string.radar_title);
        // 初始化时，默认选中"人"
        radarRbPeople.setChecked(true);

        pointPlay();
        operatingAnim();
        // Listeners are attached last, so the setChecked call above fires no onCheckedChanged.
        // That is why checkedIds must already hold 1 for people.
        initListener();
    }

    private void initListener() {
        contentRg.setOnCheckedChangeListener(this);
        ivRadar.setOnClickListener(this);
        radarRbBusiness.setOnClickListener(this);
        radarRbPeople.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bt_back:
                finish();
                break;

            case R.id.iv_radar:
                // Reads the last selection recorded by onCheckedChanged; a value other than 1 or 2
                // opens nothing.
                if (checkedIds == 1) {
                    // 单击,跳转到人的列表
                    startActivity(new Intent(this, PeopleActivity.class));
                } else if (checkedIds == 2) {
                    // 单击,跳转到商机的列表
                    startActivity(new Intent(this, BusinessActivity.class));
                }

                System.out.println("雷达被点击了******");
                break;
            // Clicking a radio button triggers both this log line and onCheckedChanged. The
            // selection itself is recorded only in onCheckedChanged.
            case R.id.radar_rb_people:
                System.out.println("人被点击了******");
                break;
            case R.id.radar_rb_business:
                System.out.println("商机被点击了******");
                break;
            default:
                break;
        }
    }

    /**
     * @功能描述 : 圆点播放逻辑
     */
    private void pointPlay() {
        // Each view gets its own transition drawable, which must be an animation-list resource,
        // because getBackground is cast to AnimationDrawable below.
        imageView2.setBackgroundResource(R.drawable.remote_recording_transition);

        imageView3.setBackgroundResource(R.drawable.remote_recording_transition1);

        imageView4.setBackgroundResource(R.drawable.remote_recording_transition2);

        // 把帧动画涂在View中
        AnimationDrawable remote_recording_transition = (AnimationDrawable) imageView2
                .getBackground();

        AnimationDrawable remote_recording_transition1 = (AnimationDrawable) imageView3
                .getBackground();

        AnimationDrawable remote_recording_transition2 = (AnimationDrawable) imageView4
                .getBackground();

        // All three frame animations start together here, and nothing in this class stops them.
        remote_recording_transition.start();
        remote_recording_transition1.start();
        remote_recording_transition2.start();

    }

    /**
     * 单选按钮事件监听
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Ids other than the two radio buttons leave checkedIds unchanged.
        switch (checkedId) {
            case R.id.radar_rb_people:
                System.out.println("人被选中了");
                checkedIds = 1;
                break;
            case R.id.radar_rb_business:
                System.out.println("商机被选中了");
                checkedIds = 2;
                break;
        }
    }

    /**
     * @功能描述 : 旋转动画
     */
    private void operatingAnim() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this,
                R.anim.radar_rotate);
        // The linear interpolator replaces any interpolator from the resource, so the sweep turns
        // at a constant speed with no easing at its start or end.
        LinearInterpolator lin = new LinearInterpolator();

        operatingAnim.setInterpolator(lin);

        if (operatingAnim != null) {
            // Only imageView1 rotates; imageView2, imageView3 and imageView4 run the frame
            // animations started in pointPlay.
            imageView1.startAnimation(operatingAnim);
        }
    }
}
