/*
 * Lets the user type one or more comma-separated email addresses and sends them to the service as
 * page invitations, together with the page id from the launching intent. The send button checks
 * every address first, and only when all of them pass does inviteExternalImportFriendToPageByEmail
 * run. That method checks the network, starts the shared API countdown timer, shows a loading
 * dialog and issues the request. The reply callback or the timer action then reports the result
 * and dismisses the loading dialog.
 */
package com.oblalor.speedgcn.view.page;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.chipsedittext.ChipsItem;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.Transporter;

import java.util.ArrayList;
import java.util.Arrays;

public class SendInvitationByEmailActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // uses it.
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_invitation_by_email);
        setToolBarsName(R.string.send_invitation_by_email);
        // This is null when the launching intent carries no such extra, and it is passed to the
        // service unchanged.
        pageId = getIntent().getStringExtra("EXTRA_PAGE_ID");
        mSendBtn = (TextView) findViewById(R.id.send_btn);
        mEmail = (EditText) findViewById(R.id.email);
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEmail.getText().toString().length() != 0) {
                    String[] separated = mEmail.getText().toString().split(",");
                    for (int i = 0; i < separated.length; i++) {
                        separated[i] = separated[i].trim();
                        // The loop stops at the first address that fails the check and sends
                        // nothing, so one bad address blocks the whole batch.
                        if (!LoadResImage.isEmailValid(separated[i])) {
                            DialogValidation.showOneButtonDialog(SendInvitationByEmailActivity.this, R.string.email_format_wrong);
                            return;
                        }
                    }
                    inviteExternalImportFriendToPageByEmail(new ArrayList<String>(Arrays.asList(separated)));
                } else {
                    DialogValidation.showOneButtonDialog(SendInvitationByEmailActivity.this, R.string.warning_send_invitation_by_email_1);
                }
            }
        });
    }

    ArrayList<ChipsItem> arrCountry;
    String pageId;
    EditText mEmail;
    TextView mSendBtn;

    /**
     * Without a network nothing is sent, and the no-internet dialog is shown instead.
     */
    void inviteExternalImportFriendToPageByEmail(final ArrayList<String> email) {
        if (!InternetChecking.isNetworkAvailable(this)) { // network not available
            getData.noInternetDialog.show();
        } else {
            // When the timer invokes this action, it shows the connection error and closes the
            // loading dialog. Both service callbacks below call stopAPICountDownTimer.
            getData.startAPICountDownTimer(new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.showOneButtonDialog(SendInvitationByEmailActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
            DialogValidation.loadingShow(SendInvitationByEmailActivity.this);
            Service.inviteExternalImportFriendToPageByEmail(pageId, email, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    if (data.code == 0) {
                        mEmail.setText(null);
                        DialogValidation.showOneButtonDialog(SendInvitationByEmailActivity.this
                                , getString(R.string.success_send_email_to_user, email));
                    } else if (data.code == 1006) {
                        DialogValidation.showOneButtonDialog(SendInvitationByEmailActivity.this, R.string.warning_send_invitation_by_email_2);
                    } else {
                        DialogValidation.showOneButtonDialog(SendInvitationByEmailActivity.this, R.string.unable_to_connect);
                    }
                    getData.stopAPICountDownTimer();
                    DialogValidation.loadingDismiss();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    System.out.println("data error= " + throwable);
                    getData.stopAPICountDownTimer();
                    DialogValidation.showOneButtonDialog(SendInvitationByEmailActivity.this, R.string.unable_to_connect);
                    DialogValidation.loadingDismiss();
                }
            });
        }
    }
}
