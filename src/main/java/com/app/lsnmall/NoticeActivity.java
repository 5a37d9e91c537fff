/*
 * Shows a dimmed popup notice with the app name formatted into its message. Confirming stores the
 * current date string under "notice_confirm" and closes with the popup close animation. Back press
 * is ignored, so the confirm button or a permission result with request code 2020 closes it.
 */
package com.app.lsnmall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AnimResources;
import app.util.FunLib;
import app.util.LayoutResources;
import app.util.PreferenceStore;
import app.util.StringResources;
import app.util.ViewResources;

public class NoticeActivity extends AppCompatActivity {

    private Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh LayoutParams replaces the window attributes, keeping only the dim flag at 30
        // percent.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.3f;
        getWindow().setAttributes(layoutParams);
        getWindow().setWindowAnimations( android.R.style.Animation_Toast );

        setContentView( LayoutResources.activity_notice );
        context = this;


        TextView tvTitle = findViewById(ViewResources.notice_text);
        // notice_message is used as a format string that takes the app name.
        tvTitle.setText( String.format(getString(StringResources.notice_message), getString(StringResources.appName)) );


        Button button = findViewById(ViewResources.btn_confirm);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmNotice();
            }
        });
    }

    /**
     * Stores the date before finishing, so the confirmation is recorded even though the screen
     * then closes.
     */
    private void confirmNotice(){
        PreferenceStore.putString(context, "notice_confirm", FunLib.getDateString());
        finish();
        overridePendingTransition(AnimResources.popup_close_enter, AnimResources.popup_close_exit);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * For request code 2020 the notice is confirmed whatever the grant results are. Other codes do
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2020: {
                if(grantResults.length > 0){
                    int grantResult = grantResults[0];
                }

                confirmNotice();
            }
            break;
        }
    }

    /**
     * Left empty so the back key cannot dismiss the notice unconfirmed.
     */
    @Override
    public void onBackPressed() {

    }

}
