/*
 * Lets the user type feedback and send it. submit passes the text box contents to Service.feedBack
 * and shows a success toast when the reply code is 0, or a failure toast for any other code or a
 * failed request. Pressing back also hides the soft keyboard.
 */
package com.oblalor.speedgcn.view.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.Transporter;

public class SuggestionFeedbackActivity extends MyActivity {

    @Bind(R.id.feedBackContent) EditText content;
    @Bind(R.id.feedBackBtn) TextView btn;

    /**
     * Holds this activity; onBackPressed and the toasts use it once onCreate has set it.
     */
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_feedback);
        ButterKnife.bind(this);
        setToolBarsName(R.string.my_suggestion_back);
        context = this;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed. Hiding the keyboard uses the window token of whichever
        // view has focus, and is skipped when no view does.
        View focus = ((Activity) context).getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @OnClick(R.id.feedBackBtn)
    void submit(){

        // The text is sent as typed, including when it is empty; the toasts appear only once the
        // asynchronous callback runs.
        Service.feedBack(
                content.getText().toString()
                ,new DataHandler<Transporter>(Transporter.class) {

            @Override
            public void onSuccess(Transporter data) {

                if (data.code == 0)
                {
                    Toast.makeText(context, "Save Success", Toast.LENGTH_LONG).show();
                }
                else {
                    onFail();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                onFail();
            }
        });
    }

    /**
     * Both the non-zero code path and the request-failure path call this, so they show the same
     * message.
     */
    void onFail() {
        Toast.makeText(context, "Save Failed", Toast.LENGTH_LONG).show();
    }
}
