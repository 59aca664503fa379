/*
 * Offers two tabs that each open GBJudgeCategoryActivity and differ only in the "type" extra: the
 * first sends "AWAITING_APPROVAL" and the second "PENDING". The category screen passes that value
 * to its list request and on to the status screen it opens. The toolbar shows
 * gb_judge_round_selector_title with up navigation enabled.
 */
package com.oblalor.speedgcn.view.gb.judge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyActivity;

public class GBJudgeRoundSelectorActivity extends MyActivity implements View.OnClickListener{
    RelativeLayout mTab1, mTab2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies before the window and toolbar views
        // are created.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gb_judge_round_selector);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final TextView mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mActionBarTitle.setText(getString(R.string.gb_judge_round_selector_title));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(null);

        mTab1 = (RelativeLayout) findViewById(R.id.tab_1);
        mTab2 = (RelativeLayout) findViewById(R.id.tab_2);

        mTab1.setOnClickListener( this );
        mTab2.setOnClickListener( this );

    }


    @Override
    public void onClick(View view) {
        // Both tabs share this listener; any other view id falls through and does nothing.
        switch (view.getId()){
            case R.id.tab_1:
                Intent intent1 = new Intent( GBJudgeRoundSelectorActivity.this, GBJudgeCategoryActivity.class);
                intent1.putExtra("type", "AWAITING_APPROVAL");
                startActivity(intent1);
                break;
            case R.id.tab_2:
                Intent intent2 = new Intent( GBJudgeRoundSelectorActivity.this, GBJudgeCategoryActivity.class);
                intent2.putExtra("type", "PENDING");
                startActivity(intent2);
                break;
        }
    }
}
