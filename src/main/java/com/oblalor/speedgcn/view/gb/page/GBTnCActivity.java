package com.oblalor.speedgcn.view.gb.page;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyActivity;

public class GBTnCActivity extends MyActivity{
    WebView myBrowser;
    String url,title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gb_tnc);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);//setting a title
        setSupportActionBar(toolbar);
        TextView mActionBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mActionBarTitle.setText(getString(R.string.gb_tnc_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(null);

        // The "ViewLink" extra is passed to the web view as page markup, not loaded as an address.
        url = getIntent().getStringExtra("ViewLink");
        title = getIntent().getStringExtra("title");

        myBrowser = (WebView) findViewById(R.id.mybrowser);
        myBrowser.getSettings().setDefaultTextEncodingName("utf-8");
        myBrowser.getSettings().setJavaScriptEnabled(true);

        // Without the extra, the web view stays blank.
        if(url!=null) {
            System.out.println("url = " + url);
            // The markup is loaded as-is, so '#' and '%' are kept literally.
            myBrowser.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        }
    }
}
