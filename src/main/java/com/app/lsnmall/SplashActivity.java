package com.app.lsnmall;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppConfig;
import app.util.AnimResources;
import app.util.FunLib;
import app.util.LayoutResources;
import app.util.PreferenceStore;
import app.util.ViewResources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * Splash screen that shows a stored splash image, a bundled GIF or an animated image, then
 * finishes after a delay read from preferences.
 */
public class SplashActivity extends AppCompatActivity {

    private Context context;
    private String logTag = "*>SplashActivity"; //Activity의 이름을 따서 변경(에러 찾기 쉽게)

    private int showSeconds;

    private GifImageView gifView;
    private boolean timeUp = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate"); //Activity의 이름을 따서 변경(에러 찾기 쉽게)

        //노치영역 설정
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The translucent flag must be cleared and system bar backgrounds drawn by the window, or
        // the transparent status bar color is not applied.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        //창 애니메이션 설정
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);

        //Activity와 연결할 XML 설정
        setContentView(LayoutResources.activitySplash);

        context = this; //context 함수내에서 자주 쓰이는 객체이므로 미리 변수 저장

        //필요한 객체 연결 및 설정
        reportScreenSize();
        setupSplash();
    }

    /**
     * Marks the timer as done so back presses are honoured, asks the main activity to check push
     * agreement, then finishes. Any exception from that call is swallowed so finishing still
     * happens.
     */
    private void openMainAndFinish() {
        timeUp = true; //Main 으로 이동할 때 또는 뒤로가기 버튼 눌렀을 때

        try {
            ((MainActivity) MainActivity.appContext).checkPushAgreement();
        } catch (Exception e) {}

        finish();
        // The transition must follow finish() directly to apply to this exit.
        overridePendingTransition(AnimResources.enterAnim, AnimResources.exitAnim);
    }

    /**
     * Stores the screen size in pixels as strings under "height" and "width".
     */
    private void reportScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        PreferenceStore.putString(this, "height", String.valueOf(height));
        PreferenceStore.putString(this, "width", String.valueOf(width));
    }

    private class TimeoutTask implements Runnable {
        @Override
        public void run() {
            timeUp = true;

            openMainAndFinish();
        }
    }

    private void scheduleTimeout() {
        // The delay is in milliseconds, so 2 seconds gives 2000.
        new Handler().postDelayed(new TimeoutTask(), showSeconds * 1000);
    }

    private void setupSplash() {
        // Defaults to 2 seconds. Zero or negative values are raised to 1 below, so the timer
        // always waits at least one second.
        showSeconds = PreferenceStore.getInt(context, "splash_showtime", 2); //Splash 화면 출력 시간
        String newSplash = PreferenceStore.getString(context, "newsplash", ""); //Splash 파일 경로
        String savedSplash = PreferenceStore.getString(context, "savedsplash", ""); //메인에서 저장한 Splash 파일 주소
        String splashAni = PreferenceStore.getString(context, "splash_ani", ""); //Splash animation 정보

        //Timer 에 준비
        if (showSeconds <= 0) showSeconds = 1;

        //Splash 를 구성하는 객체들 연결
        RelativeLayout layout = findViewById(ViewResources.splashLayout);
        ImageView splashView = findViewById(ViewResources.splashImage);
        gifView = findViewById(ViewResources.splashGif);

        //Splash animation 판별
        boolean animated = false;
        if (!splashAni.equals("")) {
            try {
                // The format is "name|color". The "|" is quoted because split takes a regex. If
                // the color is missing or does not parse, animation stays off, but splashAni
                // already holds the name.
                String[] aniParts = splashAni.split(Pattern.quote("|")); //animation 정보 정제
                splashAni = aniParts[0];
                layout.setBackgroundColor(Color.parseColor(aniParts[1])); //back color

                animated = true;
            } catch (Exception ex) {
                animated = false;
            }
        }

        //Splash 출력하기
        if (!newSplash.equals("")) {
            // A saved name containing "_ani." widens the image. For non-GIF files it also turns
            // animation on.
            if (savedSplash.contains("_ani.")) {
                final DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                int imgWidth = FunLib.dpToPx(context, 450); //image width 설정
                // For example, a 1920 px tall screen gives 1920*900/1280 = 1350 px. The larger of
                // this and 450 dp is used.
                int heightBasedWidth = (displayMetrics.heightPixels * 900) / 1280;
                imgWidth = imgWidth <= heightBasedWidth ? heightBasedWidth : imgWidth;
                splashView.getLayoutParams().width = imgWidth;
            }

            // The first frame is shown as a still bitmap while the task reads the whole file for
            // the GIF view.
            if (newSplash.contains(".gif")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                Bitmap s_image = BitmapFactory.decodeFile(newSplash, options); //Splash 파일로 부터 image 설정
                splashView.setImageBitmap(s_image);

                gifView.setVisibility(View.VISIBLE);

                // The local path is turned into a file URL so the same URL-reading task handles
                // it.
                new GifDownloadTask().execute("file:///" + newSplash);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                Bitmap s_image = BitmapFactory.decodeFile(newSplash, options); //Splash 파일로 부터 image 설정
                splashView.setImageBitmap(s_image); //Splash image 설정
                splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                if (savedSplash.contains("_ani.")) animated = true;
            }
        } else {
            //기본 gif splash 출력
            if (AppConfig.useGifSplash) {
                int resId = getResources().getIdentifier("splash_android_gif", "drawable", getPackageName());

                Bitmap s_image = BitmapFactory.decodeResource(getResources(), resId);
                splashView.setImageBitmap(s_image);
                gifView.setVisibility(View.VISIBLE);

                try {
                    // Builds an android.resource URI so the raw GIF bytes are read, not a decoded
                    // single-frame bitmap.
                    Uri resPath = new Uri.Builder()
                            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                            .authority(getResources().getResourcePackageName(resId))
                            .appendPath(getResources().getResourceTypeName(resId))
                            .appendPath(getResources().getResourceEntryName(resId))
                            .build();

                    InputStream inputStream = getContentResolver().openInputStream(resPath);
                    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(); //Bitmap 대신 바이트 배열로 이미지 저장

                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];

                    try {
                        int len = 0;
                        while ((len = inputStream.read(buffer)) != -1) { //gif 이미지를 바이트로
                            byteBuffer.write(buffer, 0, len); //gif 이미지를 바이트로
                        }
                        // The whole file is buffered first because the GIF view is given one byte
                        // array.
                        gifView.setBytes(byteBuffer.toByteArray());
                        gifView.startAnimation();
                    } finally {
                        byteBuffer.close();
                        inputStream.close();
                    }
                } catch (IOException ignored) {
                }


            }

        }

        //Splash 애니메이션
        if (animated) {
            // With animation the timer starts only after it ends, about 1 s (100 ms offset plus
            // 900 ms). One second is taken off so a 3 s setting gives 1 s of animation plus 2 s of
            // waiting.
            if (showSeconds > 1) showSeconds -= 1;

            int slideDistance = 90; //이동 거리
            slideDistance = FunLib.dpToPx(context, slideDistance);

            // This default slides left by 90 dp. It is used when the name is empty, e.g.
            // "|#ffffff".
            Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -slideDistance, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0); //이동 animation 생성

            if (splashAni.contains("scale")) { /*크기 조절 animation 생성*/
                // "scaleup" grows from 0. Any other "scale" name shrinks from 2x. Both end at
                // normal size around the centre.
                float scale = splashAni.equals("scaleup") ? 0 : 2; /*커지는 경우와 작아지는 경우 설정*/
                animation = new ScaleAnimation(scale,  /*시작 가로 크기 설정*/
                        1,  /*끝 가로 크기 설정*/
                        scale, /*시작 세로 크기 설정*/
                        1, /*끝 세로 크기 설정*/
                        Animation.RELATIVE_TO_SELF, 0.5f, /*가로 중심점 설정*/
                        Animation.RELATIVE_TO_SELF, 0.5f); /*세로 중심점 설정*/
            } else if (!splashAni.equals("")) {
                // Start offsets are fractions of the view's own size, and all end at 0. "left"
                // starts one width to the right, "right" one width to the left, "up" one height
                // below, "down" one height above. Other names do not move.
                float tx = splashAni.equals("left") ? 1 : 0, /*이동될 전체 가로 크기*/
                        txto = 0, /*끝나는 지점 가로 크기*/
                        ty = splashAni.equals("up") ? 1 : 0, /*이동될 전체 세로 크기*/
                        ytto = 0; /*끝나는 지점 세로 크기*/
                tx = splashAni.equals("right") ? -1 : tx; /*오른쪽 이동될 가로 크기로 설정*/
                ty = splashAni.equals("down") ? -1 : ty; /*아래쪽 이동될 세로 크기로 설정*/
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, tx, /*시작 가로 위치 지점 설정*/
                        Animation.RELATIVE_TO_SELF, txto, /*끝 가로 위치 지점 설정*/
                        Animation.RELATIVE_TO_SELF, ty, /*시작 세로 위치 지점 설정*/
                        Animation.RELATIVE_TO_SELF, ytto); /*끝 세로 위치 지점 설정*/

            }
            animation.setFillAfter(true); /*이동된 위치에 유지*/

            animation.setDuration(900); /*지속되는 전체 시간(1/1000초)*/
            animation.setStartOffset(100); // 애니매이션 지연 설정(1/1000초)

            animation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.overshoot_interpolator)); // 애니매이션 속도 설정

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { //애니메이션 시작 시 자동 호출되는 메소드
                }

                @Override
                public void onAnimationRepeat(Animation animation) { //애니메이션 반복 시 자동 호출되는 메소드
                }

                @Override
                public void onAnimationEnd(Animation animation) { //애니메이션 종료 시 자동 호출되는 메소드
                    // The timer starts only when the animation has ended.
                    scheduleTimeout();
                }
            }
            );

            splashView.startAnimation(animation); /*애니메이션이 적용되는 객체*/
        } else {
            scheduleTimeout(); //Splash 화면 타이머 모드 동작
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until the timer has fired.
        if (timeUp) openMainAndFinish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        if (AppConfig.rotationEnabled) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //마지막 Activity 인 경우 플래그 해제
        if (((ByappsApplication) getApplication()).isLastActivity()) ByappsApplication.enabled = false;

    }

    /**
     * Reads every byte from the URL into the GIF view and starts it, off the main thread. On
     * IOException the still first frame stays.
     */
    private class GifDownloadTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                InputStream inputStream = new URL(params[0]).openStream();
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(); //Bitmap 대신 바이트 배열로 이미지 저장

                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];

                try {
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) { //gif 이미지를 바이트로
                        byteBuffer.write(buffer, 0, len); //gif 이미지를 바이트로
                    }

                    gifView.setBytes(byteBuffer.toByteArray());
                    gifView.startAnimation();

                } finally {
                    byteBuffer.close();
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
            return null;
        }
    }
}
