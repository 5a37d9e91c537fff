/*
 * Shows a push message in a CustomDialog with an optional image. An empty "openUrl" extra gives a
 * single dismiss button. Otherwise "open" forwards the URL, type and push index to MainActivity,
 * and "close" only dismisses. Either button also finishes this activity.
 */
package com.app.lsnmall;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.util.CustomDialog;
import app.util.StringResources;

public class ShowMSGActivity extends AppCompatActivity {
	private CustomDialog messageDialog;
	private String openUrl,openType,pushCheckIndex;



	private View.OnClickListener confirmListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Incoming "openUrl" is forwarded under the key "openurl". "pushCheckIdx" keeps its
			// name.
			Intent intent = new Intent(ShowMSGActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("openurl", openUrl);
			intent.putExtra("openType", openType);
			intent.putExtra("pushCheckIdx", pushCheckIndex);
			startActivity(intent);
			messageDialog.dismiss();
			ShowMSGActivity.this.finish();
		}
	};
	private View.OnClickListener dismissListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			messageDialog.dismiss();
			ShowMSGActivity.this.finish();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String pushMSG = intent.getStringExtra("msg");
		String imgUrl = intent.getStringExtra("imgUrl");
		openUrl = intent.getStringExtra("openUrl");
		openType = intent.getStringExtra("openType");
		pushCheckIndex = intent.getStringExtra("pushCheckIdx");

		// The "openUrl" extra must be present, because equals on a missing (null) value throws.
		if (openUrl.equals("")) {
			messageDialog = new CustomDialog(this, getString(StringResources.noticeTitle), pushMSG,imgUrl, Gravity.CENTER, getString(android.R.string.yes), dismissListener);
		}
		else{
			messageDialog = new CustomDialog(this, getString(StringResources.noticeTitle), pushMSG, imgUrl, Gravity.CENTER, getString(StringResources.openLabel),getString(StringResources.closeLabel) , confirmListener, dismissListener);

		}
		messageDialog.show();

	}
}
