/*
 * Lets the user pick the app language from a stored list of codes and applies the choice after a
 * confirmation dialog. onCreate first reapplies any saved locale and colours the status and title
 * bars from stored style strings. It then reads the pipe-separated "app_lang" codes: with none it
 * closes at once, otherwise it fills the adapter with a spacer row, one row per code and a closing
 * spacer. Tapping a row not marked as current highlights it and calls showConfirmDialog, whose yes
 * button hands the code to FunLib.changeLanguage and whose no button clears the highlight through
 * scheduleListReset. The static activeContext is set in onCreate, and the dialog and adapter are
 * built on it afterwards.
 */
package com.app.lsnmall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AnimResources;
import app.util.CategoryListAdapter;
import app.util.CustomDialog;
import app.util.DrawableResources;
import app.util.FunLib;
import app.util.ColorResources;
import app.util.LayoutResources;
import app.util.PreferenceStore;
import app.util.StringResources;
import app.util.ViewResources;
import app.util.AppConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class LangSettingsActivity extends AppCompatActivity {

	/**
	 * Holds the spacer and language rows and the highlighted position; it is created only on the
	 * path where "app_lang" has codes.
	 */
	private CategoryListAdapter adapter;
	private ListView listView;
	/**
	 * Static, so it points at the most recently created instance of this activity.
	 */
	public static Context activeContext;
	private CustomDialog dialog;

	/**
	 * Builds and shows a yes/no dialog for one language code. Both listeners reach the dialog
	 * through the field, which is assigned before show, so it is set by the time either button is
	 * tapped.
	 */
	private void showConfirmDialog(final String langCode)
	{
		dialog = new CustomDialog(activeContext, getString(StringResources.appName), getString(StringResources.langChangeConfirm),
				Gravity.CENTER, getString(android.R.string.yes), getString(android.R.string.no),
				new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						((ByappsApplication) getApplication()).stateTag = "";
						// Yes path: the application's stateTag is emptied just before the chosen
						// code is handed to FunLib.changeLanguage.
						FunLib.changeLanguage(activeContext, langCode);
						dialog.dismiss();
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// No path: the row highlighted by the tap is cleared after the delay, so
						// no pending choice stays marked.
						scheduleListReset();
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private void scheduleListReset()
	{
		// Posts to a Handler on the calling thread's looper; after 300 ms the adapter's selected
		// position is set to -1. It is called when the dialog is declined and once at the end of
		// onCreate.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run()
			{
				adapter.setSelectedPosition(-1);
			}
		}, 300);
	}

	/**
	 * finish must come first, because overridePendingTransition applies the close animations to
	 * the transition that finish starts.
	 */
	public void closeWithTransition()
	{
		finish();
		overridePendingTransition(AnimResources.closeEnter, AnimResources.closeExit);
	}

	@Override
	public void onBackPressed()
	{
		// The back key uses the same animated close as the close button and the empty-list case.
		closeWithTransition();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// "set_lang" holds language and country joined by an underscore, so "en_US" gives new
		// Locale("en", "US"). It becomes the default locale and is pushed into the resource
		// configuration before any layout is inflated, so strings load in that language.
		String language = PreferenceStore.getString(this, "set_lang", "");
		if (!language.equals(""))
		{
			String[] langSet = language.split("_");
			Locale appLocale = new Locale(langSet[0], langSet[1]);
			Locale.setDefault(appLocale);
			Configuration config = new Configuration();
			config.setLocale(appLocale);
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}

		// "status_set" is a pipe-separated style whose first field is the status bar colour; black
		// is used when nothing is stored.
		String statusStyle = PreferenceStore.getString(this, "status_set", "");
		if (statusStyle.equals("")) statusStyle = "#000000";

		// Pattern.quote is needed because split takes a regex, and a bare "|" would match the
		// empty string between every character.
		String[] statusColor = statusStyle.split(Pattern.quote("|"));

		// Portrait is forced unless AppConfig.rotationEnabled is set.
		if (!AppConfig.rotationEnabled) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Window features must be requested before setContentView; the custom title layout is then
		// installed with setFeatureInt after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(Color.parseColor(statusColor[0]));
		// The light-status-bar flag, which draws dark icons, is set only when FunLib.isLightColor
		// returns false for the bar colour.
		if (!FunLib.isLightColor(statusColor[0]))
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		setContentView(LayoutResources.langSettings);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, LayoutResources.customTitle);

		activeContext = this;

		// A value such as "ko|en|ja" lists the offered codes. A value made only of separators,
		// like "|", splits to an empty array because trailing empty strings are dropped, so it
		// counts as unset just like an empty string.
		String appLang = PreferenceStore.getString(this, "app_lang", "");
		String[] appLangSet = appLang.split(Pattern.quote("|"));
		boolean isSetParam = true;
		if ((appLang.equals("")) || (appLangSet.length < 1)) isSetParam = false;

		if (!isSetParam)
		{
			// With nothing to choose from, the activity finishes right away and the rest of the
			// setup is skipped.
			closeWithTransition();
		}
		else
		{
			RelativeLayout naviLayout = (RelativeLayout) findViewById(ViewResources.titleBarLayout);
			TextView naviTitle = (TextView) findViewById(ViewResources.titleText);
			naviTitle.setText(getString(StringResources.langSettingsTitle));

			// 리스트뷰 불러오기 및 adapter 설정
			listView = (ListView) findViewById(ViewResources.listView);
			adapter = new CategoryListAdapter(LangSettingsActivity.activeContext);

			// 선택색상 설정 (네비게이션바 컬러값 적용해서 약 10% 강도의 alpha 값 강제 설정)
			String naviColor = PreferenceStore.getString(LangSettingsActivity.activeContext, "navi_set", "");
			// Without a stored "navi_set", the first field of "tabstyle" (default
			// "#f8f8f8|text_1") supplies the title bar colour.
			if (naviColor.equals(""))
			{
				String tabStyle = PreferenceStore.getString(LangSettingsActivity.activeContext, "tabstyle", "#f8f8f8|text_1");
				String[] tabStyleSet = tabStyle.split(Pattern.quote("|"));
				naviColor = tabStyleSet[0];
			}
			ImageButton closeBtn = (ImageButton) findViewById(ViewResources.titleCloseButton);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					closeWithTransition();
				}
			});

			// When isLightColor returns false, the title text and close button get the alternate
			// colour and background.
			boolean naviDarkMode = FunLib.isLightColor(naviColor);
			if (!naviDarkMode)
			{
				naviTitle.setTextColor(FunLib.getColorCompat(activeContext, R.color.general_text3));
				closeBtn.setBackgroundResource(DrawableResources.closeButtonBackground);
			}
			// "default" is treated as white, and white gets a bordered drawable instead of a flat
			// fill.
			if (naviColor.equals("default")) naviColor = "#ffffff";
			// Inserting "1A" after the hash turns "#3366cc" into the ARGB value "#1A3366cc".
			adapter.setSelectedColor(naviColor.replace("#", "#1A"));
			if (naviColor.equals("#ffffff"))
			{
				naviLayout.setBackgroundResource(R.drawable.vi_view_line5);
			}
			else
			{
				naviLayout.setBackgroundColor(Color.parseColor(naviColor));
			}

			// 리스트 아이템 추가
			HashMap<String, String> value;
			// Display names keyed by code. A code in "app_lang" that is missing here gets a null
			// label, and "tw" is the code used for the traditional script entry.
			HashMap<String, String> lang = new HashMap<String, String>();
			lang.put("ko", "한국어");
			lang.put("en", "English");
			lang.put("ja", "日本語");
			lang.put("zh", "简体中文");
			lang.put("tw", "繁體中文");
			lang.put("vi", "Tiếng Việt");
			// Current language code; the matching row is flagged "on" = "1".
			String nowLang = FunLib.getLanguageCode(activeContext);
			String langname;
			// 스페이서 추가
			value = new HashMap<String, String>();
			value.put("type", "section");
			value.put("list", "");
			adapter.addItem(value);
			for (int i = 0; i < appLangSet.length; i++)
			{
				langname = lang.get(appLangSet[i]);
				value = new HashMap<String, String>();
				value.put("type", "list");
				value.put("list", langname);
				value.put("code", appLangSet[i]);
				value.put("on", (nowLang.equals(appLangSet[i]) ? "1" : "0"));
				adapter.addItem(value);
			}
			// 스페이서 추가
			value = new HashMap<String, String>();
			value.put("type", "section");
			value.put("list", "");
			adapter.addItem(value);

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View v, int position, long id)
				{
					// Spacer rows have type "section" and are ignored. The row flagged as the
					// current language is ignored too, so only a different language opens the
					// dialog.
					if ((adapter.getItem(position).get("type")).equals("list"))
					{
						if (!(adapter.getItem(position).get("on")).equals("1"))
						{
							String code = (String) adapter.getItem(position).get("code");
							adapter.setSelectedPosition(position);
							showConfirmDialog(code);
						}
					}
				}
			});

			// Clears any highlight 300 ms after the list is first shown.
			scheduleListReset();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Rebinds every row each time the activity resumes, so the list reflects the adapter's
		// current flags and highlight.
		adapter.notifyDataSetChanged();
	}

}
