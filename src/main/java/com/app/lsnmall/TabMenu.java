/*
 * Builds a row of tab buttons from a list of item maps (name, img, url, bcnt, disable) and keeps a
 * parallel list of the views made for each one. Callers add items with addTab or addItem and then
 * call setStyle or rebuildTabs; the tabs exist only after that rebuild. Each tab's icon comes from
 * one of four places: a bundled drawable chosen by theme and tab name, a PNG saved in internal
 * storage, a remote PNG loaded with Glide, or a background download that caches the PNG and then
 * repaints the tab. A tap calls the item click listener unless the item is flagged disabled, and
 * badge and prev/next state are read from preferences or set by the caller after the build.
 */
package com.app.lsnmall;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.util.FunLib;
import app.util.LayoutResources;
import app.util.PreferenceStore;
import app.util.ViewResources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/** TabMenu Layout */

public class TabMenu extends RelativeLayout {

    private String logTag = "*>TabMenu";
    private View rootView; //메인 View

    public Context context; //컨텍스트
    private String bgColor = "#ffffff"; //배경 색 설정
    private String tabTheme = "default_1"; //테마 이름 설정

    /**
     * Each entry is a HashMap from addItem; its index is the tab position passed to the click
     * listener and must line up with tabViews.
     */
    public ArrayList items = new ArrayList<>(); //아이템 정보 목록
    /**
     * Filled only by rebuildTabs through addTabView, in the same order as items, so
     * tabViews.get(i) holds the layout, button and badge of items.get(i).
     */
    public ArrayList tabViews = new ArrayList<>(); //아이템의 View 정보 목록
    /**
     * Names that get themed icons and badge counts; updateBadges reads the key "badge_" plus each
     * name and relies on "settings" being at index 14.
     */
    private String tabNames[] = { "naverlive", "prev", "next", "home", "reload", "close", "cart", "viewed", "news", "push", "coupon", "my", "delivery", "category", "settings", "share", "instagram", "more" }; //기본 제공 탭 이름 목록

    /**
     * Set in setBgColor, so setBgColor has to run before rebuildTabs for the icons to pick the
     * matching "_w" or plain variant; setStyle keeps that order.
     */
    private boolean lightBackground; // 배경이 어두운 색인지 확인 (true면 흰색 "_w" 아이콘)
    private LinearLayout tabContainer; /*아이템 목록 저장 레이아웃*/

    /**
     * Writes the bitmap as a lossless PNG to the app files directory under fileName plus fix. For
     * example, "cart" with "_url" becomes files/cart_url.png, and the preference "cart_url" is set
     * to that full path. On an IO error the stack trace is printed and no path is stored.
     */
    private void saveBitmapToFile(Bitmap bitmap, String fileName, String fix) {
        File storageDir; // 내부 저장소
        storageDir = context.getFilesDir(); // 내부 저장소
        storageDir = new File(storageDir.getAbsolutePath());
        String filePath = "/" + fileName + fix + ".png";

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File fileSave = new File(storageDir.getAbsolutePath() + filePath);

        FileOutputStream out;
        try {
            fileSave.createNewFile();
            out = new FileOutputStream(fileSave);
            // The path is saved only after compress and close succeed, so a stored path always
            // points to a file that was fully written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            //image 경로 저장
            PreferenceStore.putString(context, fileName + fix, storageDir.getAbsolutePath() + filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads both icon variants for the item at position, each on its own thread. For example,
     * name "cart" with img "c1" gives cart_url.png and cart_url_w.png. The preference under the
     * tab name is set to "c1" only after the plain variant is saved, which makes the next
     * addTabView with the same img skip Glide and use applyTabBackground.
     */
    private void downloadTabIcon(final ImageView tabView, final int position) {
        final String fileName = (String) ((HashMap) items.get(position)).get("name");
        String iconName = (String) ((HashMap) items.get(position)).get("img");

        final String tabImage = "https://cdn.tabicons.example/tabmenu/shop/" + iconName + ".png";
        final String tabImage_w = "https://cdn.tabicons.example/tabmenu/shop/" + iconName + "_w.png";

        //저장된 정보 비교
        String iconNameSaved = PreferenceStore.getString(context, fileName, "");
        // Runs when no icon name is stored for this tab yet or the stored name differs from the
        // requested one; otherwise the files already on disk are reused.
        if (!iconNameSaved.equals(iconName) || iconNameSaved.equals("")) {
            //원본
            new Thread() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(tabImage);
                        HttpURLConnection conn= (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        Bitmap s_image = BitmapFactory.decodeStream(is);
                        if (s_image == null) return; // not an image: nothing is saved
                        saveBitmapToFile(s_image, fileName, "_url"); //저장
                        // Written after the file, so an earlier failure leaves the name unrecorded
                        // and the download is tried again on the next build.
                        PreferenceStore.putString(context, fileName, iconName); // 받은 아이콘 이름 저장
                        
                        // This worker thread cannot touch views, so the repaint is posted to the
                        // view's UI queue.
                        tabView.post(() -> applyTabBackground(tabView, position, lightBackground)); // tab icon에 Background 적용하기
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

            //밝은 배경용 이미지
            new Thread() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(tabImage_w);
                        HttpURLConnection conn= (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        Bitmap s_image = BitmapFactory.decodeStream(is);
                        if (s_image == null) return; // not an image: nothing is saved
                        // The white variant neither records the icon name nor repaints;
                        // applyTabBackground loads it later when the background needs it.
                        saveBitmapToFile(s_image, fileName, "_url_w"); //저장
                        
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Picks the tab icon and sets it as the view background. For a known tab with an img, it uses
     * the cached PNG if there is one and otherwise loads the remote image and starts a download.
     * For a known tab with no img, it uses the bundled "tab_<theme>_<name>" drawable; for any
     * other name it uses "tab_new". bgLight adds the "_w" suffix in each case.
     */
    private void applyTabBackground(final ImageView tabView, final int position, boolean bgLight) {
        final String fileName = (String) ((HashMap) items.get(position)).get("name");
        final String iconName = (String) ((HashMap) items.get(position)).get("img");

        //배경색 이미지가 밝으면 선식 배경이미지 가져오기
        int resID = 0;
        if (isKnownTab(fileName)) {
            //기본 테마 이미지 또는 가이드 원칙 이미지가 아닐 경우
            if (!iconName.equals("")) {
                //path값 확인 후 path가 있는 경우
                final String pathName = context.getFilesDir().getAbsolutePath() + "/" + fileName + "_url" + (bgLight ? "_w" : "") + ".png";
                // Checks the same path that saveBitmapToFile builds for the suffix "_url" or
                // "_url_w".
                boolean isPathCheck = new File(pathName).exists();

                if (isPathCheck) {
                    //path에서 불러오기
                    ((Activity) getContext()).runOnUiThread(new Runnable() { //UI 활성화
                        @Override
                        public void run() {
                            try {
                                Bitmap b_image = BitmapFactory.decodeFile(pathName); //디바이스에 저장된 파일에서 이미지 불러오기
                                // Scaled to a 35dp square, the same size Glide is given for remote
                                // icons, so cached and remote icons match in size.
                                b_image = Bitmap.createScaledBitmap(b_image, FunLib.dpToPx(getContext(), 35), FunLib.dpToPx(getContext(), 35), true); //이미지 리사이즈
                                BitmapDrawable d_image = new BitmapDrawable(getResources(), b_image);

                                tabView.setBackground(d_image);
                            } catch (Exception ex) {
                            }
                        }
                    });

                } else {
                    ((Activity) getContext()).runOnUiThread(new Runnable() { //UI 활성화
                        @Override
                        public void run() {
                            try {
                                final String tabImage = "https://cdn.tabicons.example/tabmenu/shop/" + iconName + (lightBackground ? "_w" : "") + ".png";
                                // Glide puts the image into the view's image, not its background,
                                // and the download that follows replaces it later with a cached
                                // background.
                                Glide.with(context.getApplicationContext()).load(tabImage).override(FunLib.dpToPx(context, 35), FunLib.dpToPx(context, 35)).into(tabView); //원격 이미지 대입

                                //downloadTabIcon 이미지 다운받기
                                downloadTabIcon(tabView, position);
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            } else {
                // For example, theme "default_1", name "home" and bgLight true give
                // "tab_default_1_home_w".
                String resName = "tab_" + tabTheme + "_" + fileName + (bgLight ? "_w" : "") + "";
                resID = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());

                // getIdentifier returns 0 when no drawable has that name, and
                // setBackgroundResource(0) clears the background.
                tabView.setBackgroundResource(resID);
            }
        } else {
            String resName = "tab_new" + (bgLight ? "_w" : "") + "";
            resID = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());

            tabView.setBackgroundResource(resID);
        }
    }

    /**
     * Updates every item whose name matches, so duplicate tab names all get the same badge state;
     * tabViews must already be built for these indexes.
     */
    private void updateBadge(String fileName, int count) {
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (((String) ((HashMap) items.get(i)).get("name")).equals(fileName)) {
                    TextView badge = (TextView) ((HashMap) tabViews.get(i)).get("badge");
                    if (count > 0) {
                        // The badge shows a fixed "N" marker, not the count.
                        badge.setText("N"); //Badge 글씨 넣기
                        badge.setVisibility(VISIBLE); //Badge 보이게 설정
                    } else {
                        badge.setVisibility(GONE); //Badge 안보이게 설정
                    }
                }
            }
        }
    }

    private void initView(Context context) {
        Log.d(logTag, "init"); //Log 보여주기
        this.context = context; //Context 설정
        this.rootView = inflate(context, LayoutResources.tabMenu, this); //tab을 담을 View 설정

        tabContainer = rootView.findViewById(ViewResources.tabContainer);
    }

    /**
     * A "none" name adds nothing, which lets a configuration leave a slot empty.
     */
    public void addTab(String name, String img, String url, int bcnt) {
        if (!name.equals("none")) {
            final HashMap hm = new HashMap();
            hm.put("url", url);
            hm.put("img", img);
            hm.put("bcnt", bcnt);
            hm.put("name", name);

            addItem(hm); //아이템 추가
        }
    }

    private boolean isKnownTab(String name) {
        for (String aKnownName: tabNames) {
            if (aKnownName.equals(name)) return true;
        }
        return false;
    }

    private boolean isNavButton(String name) {
        String[] names = { "prev", "next" };
        for (int i = 0; i < 2; i++) {
            if (names[i].equals(name)) return true;
        }
        return false;
    }

    /**
     * Dims the background to 90 of 255 and stores "disable" in the item. The touch listener
     * ignores clickable, so the click is blocked only by that stored flag.
     */
    private void setTabDisabled(int index, boolean disabled) {
        if (tabViews.size() > 0) {
            ImageView btnTab = (ImageView) ((HashMap) tabViews.get(index)).get("btn");
            if (disabled) {
                btnTab.getBackground().setAlpha(90);
                btnTab.setClickable(false);
                ((HashMap) items.get(index)).put("disable", "Y");
            } else {
                btnTab.getBackground().setAlpha(255);
                btnTab.setClickable(true);
                ((HashMap) items.get(index)).put("disable", "N");
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view1, int position, String menuName, String pageUrl); //클릭 시 아이템의 번호 인터페이스 설정
    }

    /**
     * Called without a null check on ACTION_UP, so it must be set before the user can tap an
     * enabled tab.
     */
    private OnItemClickListener itemClickListener; //클릭 시 아이템의 번호 설정

    /**
     * Inflates one tab for items.get(position), records its views in tabViews, chooses how to load
     * its icon, and wires its touch handling.
     */
    private void addTabView(final int position, final HashMap item) {
        final ViewGroup parent = tabContainer;
        final View subView = LayoutInflater.from(context).inflate(LayoutResources.tabMenuItem, parent, false);

        tabContainer.addView(subView);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subView.getLayoutParams();
        // Integer weight shared evenly, e.g. 3 items give 33 each and 7 items give 14 each; the
        // equal weights keep tab widths equal.
        layoutParams.weight = 100 / items.size();
        subView.setLayoutParams(layoutParams);

        final ImageView btnTab = subView.findViewById(ViewResources.tabButton);
        final TextView badge = subView.findViewById(ViewResources.tabBadge);

        HashMap tabView = new HashMap();
        tabView.put("layout", subView); //자세히
        tabView.put("btn", btnTab); //자세히
        tabView.put("badge", badge); //자세히
        tabViews.add(tabView);

        final String tabName = (String) item.get("name");
        final String iconName = (String) item.get("img");
        final String pageUrl = (String) item.get("url");

        //저장된 정보 비교
        String iconNameSaved = PreferenceStore.getString(context, tabName, "");
        // A new or changed icon name is shown from the remote URL right away while the download
        // caches it; an empty or already cached name goes through applyTabBackground.
        if (!iconName.equals("") && !iconNameSaved.equals(iconName)) {
            final String tabImage = "https://cdn.tabicons.example/tabmenu/shop/" + iconName + (lightBackground ? "_w" : "") + ".png";

            ((Activity) getContext()).runOnUiThread(new Runnable() { //UI 활성화
                @Override
                public void run() {
                    Glide.with(context.getApplicationContext()).load(tabImage).override(FunLib.dpToPx(context, 35), FunLib.dpToPx(context, 35)).into(btnTab); //원격 이미지 대입

                    // Prev and next start dimmed, matching the disabled state updateNavState sets
                    // at the end of this method.
                    if (tabName.equals("prev") || tabName.equals("next")) {
                        btnTab.setAlpha(90);
                    }

                    //downloadTabIcon 이미지 다운받기
                    downloadTabIcon(btnTab, position);
                }
            });
        } else {
            applyTabBackground(btnTab, position, lightBackground); // tab icon에 Background 적용하기
        }

        btnTab.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // addItem always fills in "disable", so this lookup always has a value to
                        // compare.
                        if ( !((String) ((HashMap) items.get(position)).get("disable") ).equals("Y") ) {
                            itemClickListener.onItemClick(view, position, tabName, pageUrl); //클릭 이벤트 처리
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        applyTabBackground(btnTab, position, lightBackground); //기본 상태의 배경 적용
                        break;
                }
                return true;
            }
        });

        // Nav buttons start disabled; their web view enables them once it can go back or forward.
        if (isNavButton(tabName)) updateNavState(tabName, true); //이전/다음 버튼 상태 갱신
    }

    /**
     * Defaults "disable" to "N" so the touch handler's check never meets a missing key; an
     * existing value from the caller is kept.
     */
    public void addItem(HashMap item) {
        if (!item.get("name").equals("none")) {
            if (!item.containsKey("disable")) item.put("disable", "N");
            items.add(item); //아이템 입력
        }
    }

    /**
     * Badges are looked up by known tab names, so tabs with other names never show a badge.
     */
    public void updateBadges() {
        if (tabNames.length > 0) {
            boolean hasNoticeBadge = false;
            for (int i = 0; i < tabNames.length; i++) {
                int count = PreferenceStore.getInt(context, "badge_" + tabNames[i], 0);
                updateBadge(tabNames[i], count);

                if (count > 0 && ("news".equals(tabNames[i]) || "push".equals(tabNames[i]) || "coupon".equals(tabNames[i]))) {
                    hasNoticeBadge = true;
                }
            }

            // Runs after the loop, so a news, push or coupon badge forces the settings badge on
            // even when the settings count itself is 0.
            if (hasNoticeBadge && tabNames != null && tabNames.length > 15 && tabNames[14].equals("settings")) updateBadge(tabNames[14], 1);
        }
    }

    /**
     * Clears only the data; the old tab views stay on screen until rebuildTabs runs.
     */
    public void clearItems() {
        items = new ArrayList();
    }

    /**
     * Throws away all tab views and rebuilds them in item order, which keeps tabViews
     * index-aligned with items before the badges are applied.
     */
    public void rebuildTabs() {
        tabContainer.removeAllViews();
        tabViews = new ArrayList();

        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                addTabView(i, (HashMap) items.get(i));
            }
        }

        updateBadges();
    }

    public void updateNavState(String tabName, boolean disabled) {
        try {
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    if (((String) ((HashMap) items.get(i)).get("name")).equals(tabName)) {
                        try {
                            // The caller passes its own web view's history. Exceptions leave the
                            // state unchanged.
                            setTabDisabled(i, disabled);
                        } catch (Exception ex) {}
                    }
                }
            }
        } catch (Exception ex) {}
    }

    /**
     * Only the XML constructor exists, so the layout is inflated and the container is found as
     * soon as the view is created.
     */
    public TabMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setBgColor(String bgColor) {
        Log.d(logTag, "setBgColor:" + bgColor);

        // Both empty and "default" fall back to white before parsing.
        if (bgColor.equals("")) bgColor = "white";
        if (bgColor.equals("default")) bgColor = "white";

        this.bgColor = bgColor;

        // A dark background (isLightColor true) selects the white "_w" icon variants.
        lightBackground = FunLib.isLightColor(bgColor);

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and the
        // exception is not caught here.
        tabContainer.setBackgroundColor(Color.parseColor(bgColor)); //배경 색 설정
    }

    public void setOnItemClickListener(OnItemClickListener listener) { //리스너 설정
        Log.d(logTag, "setOnItemClickListener");

        this.itemClickListener = listener;
    }

    /**
     * Input is "color|theme", e.g. "#000000|default_2"; with no "|" the current theme is kept. The
     * tabs are then rebuilt so the icons follow the new background and theme.
     */
    public void setStyle(String style) {
        String[] styles = style.split(Pattern.quote("|"));

        setBgColor(styles[0]); //배경 색 설정
        setTabStyle(styles.length > 1 ? styles[1] : tabTheme); //테마 설정

        rebuildTabs(); //탭 설정 업데이트
    }

    /**
     * Takes effect only at the next rebuildTabs, because drawable names are resolved while the
     * tabs are built.
     */
    public void setTabStyle(String theme) {
        tabTheme = theme;
    }
}
