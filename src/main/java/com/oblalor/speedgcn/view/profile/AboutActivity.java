/*
 * Sets up the About screen. It shows the installed package's version name and makes two text views
 * into links. Each link reads a URL from string resources and opens CustomBrowserActivity with
 * extras "url" and an empty "title".
 */
package com.oblalor.speedgcn.view.profile;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.view.CustomBrowserActivity;

public class AboutActivity extends MyActivity {
    TextView mOffcialWebsite, mCurrentVersion, mServiceAgreement;
    PackageInfo pinfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated views
        // pick it up.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setToolBarsName(R.string.my_about);
        mOffcialWebsite = (TextView) findViewById(R.id.offcial_website);
        mCurrentVersion = (TextView) findViewById(R.id.current_version);
        mServiceAgreement = (TextView) findViewById(R.id.service_agreement);
        try {
            // Flags 0 asks the package manager for basic package data only; versionName is part of
            // that.
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mCurrentVersion.setText(pinfo.versionName);

        mOffcialWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.official_website);
                // Both links build the same kind of intent; only the string resource read for
                // "url" differs.
                Intent i = new Intent(AboutActivity.this, CustomBrowserActivity.class);
                i.putExtra("url", url);
                i.putExtra("title", "");
                startActivity(i);
            }
        });

        mServiceAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.service_agreement);
                Intent i = new Intent(AboutActivity.this, CustomBrowserActivity.class);
                i.putExtra("url", url);
                i.putExtra("title", "");
                startActivity(i);
            }
        });
    }
}
