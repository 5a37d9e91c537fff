/*
 * Shows a full-window dialog with a title, a message, an optional network image and one or two
 * buttons. A constructor only stores the texts, listeners and image URL, and no view is touched
 * until onCreate. onCreate dims the window behind, inflates dialogLayout and binds the views. It
 * then fills in the title, the labels, the message and the listeners in that order, because each
 * step uses the bound view fields. Which variant appears depends on whether imageUrl is empty and
 * which listeners are non-null.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

public class CustomDialog extends Dialog {
    
    private Context context;
    
    private TextView titleView, messageView;
    private NetworkImageView dialogImageView;
    private ImageView iconImage;
    private Button positiveButton, negativeButton;
    private String positiveLabel;
    private String negativeLabel;
    private String imageUrl;
    private String title, message;
    /**
     * Gravity flags for the message text only; the title's gravity is set separately in
     * setMessage.
     */
    private int messageGravity;
    private View.OnClickListener positiveListener, negativeListener;
    private String logTag = "*>CustomDialog";
    
    /**
     * Text-only variant: imageUrl is set to an empty string, so setMessage hides both image views.
     */
    public CustomDialog(Context context, String title, String message, int messageGravity, String positiveLabel, String negativeLabel, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        super(context,android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.title = title;
        this.message = message;
        this.messageGravity = messageGravity;
        this.imageUrl = "";
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
    }
    
    /**
     * Single-button variant: negativeLabel and negativeListener stay null, so setClickListeners
     * takes its positive-only branch. imageUrl must be non-null because setMessage calls equals on
     * it.
     */
    public CustomDialog(Context context, String title, String message, String imageUrl, int messageGravity, String positiveLabel, View.OnClickListener positiveListener) {
        super(context,android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.title = title;
        this.message = message;
        this.imageUrl = imageUrl;
        this.messageGravity = messageGravity;
        this.positiveLabel = positiveLabel;
        this.positiveListener = positiveListener;
    }
    
    public CustomDialog(Context context, String title, String message, String imageUrl, int messageGravity, String positiveLabel, String negativeLabel, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        super(context,android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.title = title;
        this.message = message;
        this.imageUrl = imageUrl;
        this.messageGravity = messageGravity;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
    }
    
    /**
     * If both listeners are non-null, both buttons get one. If only the positive listener is set,
     * the negative button and its container are hidden. If positiveListener is null, neither
     * branch runs and no button gets a listener.
     */
    private void setClickListeners(View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        Log.d(logTag, "setClickListener");
        
        // Both buttons exist
        if(positiveListener != null && negativeListener != null) {
            positiveButton.setOnClickListener(positiveListener);
            negativeButton.setOnClickListener(negativeListener);
        // Only positive button exists
        }else if(positiveListener != null && negativeListener == null) {
            positiveButton.setOnClickListener(positiveListener);
            negativeButton.setVisibility(View.GONE);
            findViewById(ViewResources.negativeButtonContainer).setVisibility(View.GONE);
        }
    }
    
    private void setMessage(String message) {
        messageView.setText(message);
        messageView.setGravity(messageGravity);
        
        // An empty URL selects the text-only look: both image views are hidden and the title is
        // centered and bold. Otherwise the icon is shown and the NetworkImageView loads the URL
        // through NetworkManager's ImageLoader.
        if(imageUrl.equals("")){
            iconImage.setVisibility(View.GONE);
            dialogImageView.setVisibility(View.GONE);
            titleView.setGravity(Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL);
            titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        }else{
            iconImage.setVisibility(View.VISIBLE);
            dialogImageView.setImageUrl(imageUrl, NetworkManager.getInstance(context).getImageLoader());
        }
    }
    
    private void bindViews() {
        iconImage = (ImageView)findViewById(ViewResources.dialogIcon);
        titleView = (TextView)findViewById(ViewResources.dialogTitleView);
        messageView = (TextView)findViewById(ViewResources.dialogMessageView2);
        dialogImageView = (NetworkImageView)findViewById(ViewResources.dialogImageView);
        positiveButton = (Button)findViewById(ViewResources.positiveButton);
        negativeButton = (Button)findViewById(ViewResources.negativeButton);
    }
    
    /**
     * This overloads rather than overrides Dialog.setTitle, whose parameter is CharSequence, so
     * the String call in onCreate picks this version. It also sets both button labels, so the
     * negative label is applied even when that button is later hidden.
     */
    private void setTitle(String title) {
        titleView.setText(title);
        positiveButton.setText(positiveLabel);
        negativeButton.setText(negativeLabel);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A new LayoutParams with FLAG_DIM_BEHIND and dimAmount 0.3 is applied to the window,
        // dimming what lies behind the dialog.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.3f;
        
        getWindow().setAttributes(layoutParams);
        
        setContentView(LayoutResources.dialogLayout);
        // bindViews must run right after setContentView and before the setters below, which all
        // use the fields it fills.
        bindViews();
        setTitle(title);
        setMessage(message);
        Log.d("coldddaa>>", title);
        setClickListeners(positiveListener, negativeListener);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(logTag, "onKeyDown");
        // For Back, super.onKeyDown is skipped and false is returned, so the Dialog's default Back
        // handling does not start from this press. Every other key goes to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
