package com.app.lsnmall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.nio.ByteBuffer;

/**
 * Image view that plays an animated GIF given as bytes. From API 28 the bytes are decoded by
 * ImageDecoder into an AnimatedImageDrawable; older devices draw the frames of an
 * android.graphics.Movie. setBytes/startAnimation may be called from a worker thread: the view is
 * only changed through post/postInvalidate. Bytes that do not decode leave the view as it was.
 */
public class GifImageView extends ImageView {

    private volatile Movie movie;
    private volatile long startTime = -1;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBytes(byte[] bytes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final Drawable drawable;
            try {
                drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
            } catch (Exception e) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    setImageDrawable(drawable);
                }
            });
            return;
        }
        Movie decoded = Movie.decodeByteArray(bytes, 0, bytes.length);
        if (decoded == null) return;
        startTime = -1;
        movie = decoded;
        // Movie frames are drawn by the software renderer.
        post(new Runnable() {
            @Override
            public void run() {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            }
        });
        postInvalidate();
    }

    public void startAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            post(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = getDrawable();
                    if (drawable instanceof Animatable) ((Animatable) drawable).start();
                }
            });
            return;
        }
        startTime = SystemClock.uptimeMillis();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Movie m = movie;
        if (m == null || m.width() <= 0 || m.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        long start = startTime;
        int duration = m.duration() > 0 ? m.duration() : 1000;
        m.setTime(start < 0 ? 0 : (int) ((SystemClock.uptimeMillis() - start) % duration));

        // The frame keeps its aspect ratio and is centred: it fills the view for CENTER_CROP and
        // fits inside it otherwise, as the drawable does on newer devices.
        float scaleX = (float) getWidth() / m.width();
        float scaleY = (float) getHeight() / m.height();
        float scale = getScaleType() == ScaleType.CENTER_CROP ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        canvas.save();
        canvas.translate((getWidth() - m.width() * scale) / 2f, (getHeight() - m.height() * scale) / 2f);
        canvas.scale(scale, scale);
        m.draw(canvas, 0, 0);
        canvas.restore();

        if (start >= 0) postInvalidateOnAnimation();
    }
}
