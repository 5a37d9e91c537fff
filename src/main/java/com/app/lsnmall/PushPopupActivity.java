/*
 * Presents a push notification as a full-screen popup that can wake the display and appear over
 * the lock screen. The intent supplies the message, an optional image, and the open url, open type
 * and check idx. The last three are forwarded to MainActivity only when the user picks the button
 * that opens content. Every exit path, including back and a repeated pause, goes through
 * closePopup.
 */
package com.app.lsnmall;

import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.ColorResources;
import app.util.LayoutResources;
import app.util.NetworkManager;
import app.util.AnimResources;
import app.util.ViewResources;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

// #PUSH
public class PushPopupActivity extends AppCompatActivity {

    /**
     * Lets the popup survive exactly one pause; closePopup resets it.
     */
    private boolean pausedOnce = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Turns the screen on and shows the popup above the keyguard, so a push can be seen on a
        // locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        setContentView(LayoutResources.pushPopup);

        Intent intent = getIntent();
        String msg = intent.getStringExtra("msg");
        String openUrl = intent.getStringExtra("openurl");
        String imgUrl = intent.getStringExtra("imgurl");
        String openType = intent.getStringExtra("openType");
        String pushCheckIdx = intent.getStringExtra("pushCheckIdx");

        NetworkImageView pushImage = findViewById(ViewResources.pushImage);

        ImageView cardView = findViewById(ViewResources.pushCard);
        float f;

        f = 5;
        // Outer and inner corner radii of 5 px with a 30 px inset on every side. The drawable is
        // therefore a rounded frame 30 px thick whose middle stays unpainted.
        ShapeDrawable cardBackground = new ShapeDrawable(new RoundRectShape(new float[] {f,f,f,f,f,f,f,f}, new RectF(30,30,30,30), new float[] {f,f,f,f,f,f,f,f}));
        cardBackground.getPaint().setColor( getResources().getColor(ColorResources.popupBackgroundColor) );
        cardBackground.getPaint().setAntiAlias(true);

        cardView.setBackground(cardBackground);

        TextView txt_dialog_alert = findViewById(ViewResources.pushMessage);
        txt_dialog_alert.setText(msg);

        // An empty image url hides the image view with GONE, so it takes no space and the layout
        // closes around the message.
        if (imgUrl.equals("")) {
            pushImage.setVisibility(View.GONE);
        } else {
            ImageLoader imageLoader = NetworkManager.getInstance(this).getImageLoader();
            pushImage.setImageUrl(imgUrl, imageLoader);
        }

        Button cancelBtn = findViewById(ViewResources.positiveButton);
        Button okBtn = findViewById(ViewResources.negativeButton);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the push target fields to MainActivity instead of opening anything here,
                // then closes the popup.
                Intent intent = new Intent(PushPopupActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putExtra("openurl", openUrl);
                intent.putExtra("openType", openType);
                intent.putExtra("pushCheckIdx", pushCheckIdx);

                startActivity(intent);

                closePopup();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The first pause is only recorded; the second one closes the popup.
        if (pausedOnce) {
            closePopup();
        } else {
            pausedOnce = true;
        }
    }

    @Override
    public void onBackPressed() { closePopup(); }

    private void closePopup() {
        // With the flag cleared first, the onPause that follows finish only sets it again instead
        // of calling closePopup a second time.
        pausedOnce = false;
        this.finish();
        this.overridePendingTransition(AnimResources.dismissEnter, AnimResources.dismissExit);
    }

}
