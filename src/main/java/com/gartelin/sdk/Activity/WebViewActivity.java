/*
 * Shows a URL from the launching intent in a WebView, optionally above the lock screen, and on
 * leaving starts an intent stored as a URI string. onCreate picks one of two layouts: a bare
 * WebView, or a WebView below a 44dp bar with back, close and refresh buttons. Both paths then
 * call init to set up the WebView and load the URL. URLs that begin with "http" load in the page,
 * and any other scheme goes to loadLocalApp as a VIEW intent. Back and close both end in
 * closeSkipIntent and then finishWhenLocked, which delays the finish by 100 ms through the handler
 * while the keyguard is up.
 */
package com.gartelin.sdk.Activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gartelin.sdk.utils.CommonUtil;
import com.gartelin.sdk.utils.IdUtils;
import com.gartelin.sdk.utils.LogHelper;
import com.gartelin.sdk.utils.UserInfoUtil;

import java.net.URISyntaxException;
import java.util.List;

public class WebViewActivity extends Activity {
    /**
     * Intent extra keys read in onCreate. URL holds the page to open, and INTENT_URL holds a
     * URI-form intent that is started when the page is left.
     */
    public static final String URL = "gartelin_url";
    public static final String INTENT_URL = "webview_intent_uri";
    public static final String GURRENT_AD_TYPE = "webview_ad_type";
    public static final String IS_SHOW_LOCKED = "webview_show_locked";
    /**
     * Value that either of the two int extras must equal for the window to show over the lock
     * screen. onCreate reads them with a default of -1, so an absent extra never matches.
     */
    public static final int IS_SHOW = 1;

    /**
     * View ids generated once when the class loads and shared by every instance. The WebView is
     * laid out BELOW mTopNaviId, so that id must stay set on the bar.
     */
    public static final int mTopNaviId = IdUtils.generateViewId();
    public static final int mTopBackImgId = IdUtils.generateViewId();
    public static final int mTopRefreshId = IdUtils.generateViewId();
    public static final int mTopCloseId = IdUtils.generateViewId();

    /**
     * Created in onCreate before either layout branch runs, so init, the button listeners and
     * goBackAction find it set.
     */
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature only takes effect before content is set, so it comes ahead of both
        // setContentView calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Either extra equal to IS_SHOW lets the window appear over the keyguard. The flag is
        // added before super.onCreate and before any content view.
        if (getIntent().getIntExtra(GURRENT_AD_TYPE, -1) == IS_SHOW || getIntent().getIntExtra(IS_SHOW_LOCKED, -1) == IS_SHOW) {
            LogHelper.e("times", "----WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        super.onCreate(savedInstanceState);

        LogHelper.e("times", "----mTopNaviId=" + mTopNaviId + "----mTopBackImgId" + mTopBackImgId);

        mWebView = new WebView(this);

        // A null result from CommonUtil.getSdkContextWapper selects the bare full-screen WebView,
        // and any other result builds the bar layout in initView. Both branches run the same init
        // and load steps afterwards.
        if (CommonUtil.getSdkContextWapper(this) == null) {

            setContentView(mWebView);
            init();
            String url = getIntent().getStringExtra(URL);
            if (!TextUtils.isEmpty(url)) {
                if(url.startsWith("http") || url.startsWith("https")){
                    mWebView.loadUrl(url);
                } else {
                    loadLocalApp(url);
                }
            }
            // Kept for closeSkipIntent, which starts it once the user leaves by back or close. A
            // null or empty value means nothing is started.
            mIntentUri = getIntent().getStringExtra(INTENT_URL);
        }else {
            initView();
        }
    }

    /**
     * Builds the root layout: a 44dp white bar at the top holds back (left), close (45dp from the
     * left) and refresh (right) buttons plus a 1px divider. The WebView fills the space below the
     * bar. The method then sets the content view and runs the same init and load steps as the bare
     * branch.
     */
    private void initView(){
        RelativeLayout mRootView = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRootView.setFitsSystemWindows(true);
        mRootView.setLayoutParams(params);


        RelativeLayout mTopNaviLayout = new RelativeLayout(this);
        // 44dp converted to pixels for this screen. At density 3.0 that is 132 px, and the integer
        // cast drops any fraction.
        RelativeLayout.LayoutParams paramsNavi = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics()));
        paramsNavi.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mTopNaviLayout.setBackgroundColor(Color.WHITE);
        mTopNaviLayout.setLayoutParams(paramsNavi);
        mTopNaviLayout.setId(mTopNaviId);
        //返回按钮布局
        RelativeLayout mBtnBackRL = new RelativeLayout(this);
        RelativeLayout.LayoutParams paramBtnRl = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.MATCH_PARENT);
        paramBtnRl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        paramBtnRl.addRule(RelativeLayout.CENTER_VERTICAL);
        mBtnBackRL.setLayoutParams(paramBtnRl);
        mBtnBackRL.setId(mTopBackImgId);


        ImageView backImage = new ImageView(this);
        backImage.setImageBitmap(CommonUtil.getImgBitmapFromAssetsFile(this, "icon_gartelin_back.png"));

        RelativeLayout.LayoutParams backlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        backlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        backImage.setLayoutParams(backlp);
        mBtnBackRL.addView(backImage);
        // Same action as the system back key: step back in page history, or leave when there is
        // none.
        mBtnBackRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.e("times", "-----backImage.setOnClickListener");
                goBackAction();
            }
        });

        //刷新按钮布局
        RelativeLayout mBtnRefreshRL = new RelativeLayout(this);
        RelativeLayout.LayoutParams paramBtnRefreshRl = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.MATCH_PARENT);
        paramBtnRefreshRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramBtnRefreshRl.addRule(RelativeLayout.CENTER_VERTICAL);
        mBtnRefreshRL.setLayoutParams(paramBtnRefreshRl);
        mBtnRefreshRL.setId(mTopRefreshId);


        ImageView freshImage = new ImageView(this);
        freshImage.setImageBitmap(CommonUtil.getImgBitmapFromAssetsFile(this, "icon_gartelin_refresh.png"));

        RelativeLayout.LayoutParams freshlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        freshlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        freshImage.setLayoutParams(freshlp);
        mBtnRefreshRL.addView(freshImage);
        mBtnRefreshRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.e("times", "-----mBtnRefreshRL---OnClickListener");
                // Reloads whatever page the WebView shows now, which is not necessarily the URL
                // from the intent.
                mWebView.reload();
            }
        });


        //关闭按钮布局
        RelativeLayout mBtnCloseRL = new RelativeLayout(this);
        RelativeLayout.LayoutParams paramBtnCloseRl = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.MATCH_PARENT);
        paramBtnCloseRl.addRule(RelativeLayout.CENTER_VERTICAL);
        // A 45dp left margin puts the close button just right of the 44dp back button, leaving a
        // 1dp gap. No other rule ties it to the back button.
        paramBtnCloseRl.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        mBtnCloseRL.setLayoutParams(paramBtnCloseRl);
        mBtnCloseRL.setId(mTopCloseId);


        ImageView closeImage = new ImageView(this);
        closeImage.setImageBitmap(CommonUtil.getImgBitmapFromAssetsFile(this, "icon_gartelin_close.png"));

        RelativeLayout.LayoutParams closelp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        closelp.addRule(RelativeLayout.CENTER_IN_PARENT);
        closeImage.setLayoutParams(closelp);
        mBtnCloseRL.addView(closeImage);
        mBtnCloseRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.e("times", "-----mBtnCloseRL------setOnClickListener");
                // finish only marks the activity as finishing, so closeSkipIntent can still start
                // the stored intent afterwards. finishWhenLocked then handles the keyguard case.
                finish();

                closeSkipIntent();
                finishWhenLocked();
            }
        });


        //线
        View lineView = new View(this);
        // The height is a raw 1, so the divider is one pixel on every density rather than 1dp.
        RelativeLayout.LayoutParams lineViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        lineViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lineView.setLayoutParams(lineViewParams);
        lineView.setBackgroundColor(Color.parseColor("#cccccc"));

        // The order of these adds only sets drawing order. Positions come from each child's layout
        // rules.
        mTopNaviLayout.addView(mBtnBackRL);
        mTopNaviLayout.addView(mBtnCloseRL);
        mTopNaviLayout.addView(lineView);
        mTopNaviLayout.addView(mBtnRefreshRL);

        RelativeLayout.LayoutParams rl_match_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Keeps the WebView below the bar, which works because mTopNaviId was set on the bar
        // earlier.
        rl_match_params.addRule(RelativeLayout.BELOW, mTopNaviId);
        mRootView.addView(mTopNaviLayout);
        mRootView.addView(mWebView, rl_match_params);

        setContentView(mRootView);
        init();
        String url = getIntent().getStringExtra(URL);

        if (!TextUtils.isEmpty(url)) {
            if(url.startsWith("http") || url.startsWith("https")){
                mWebView.loadUrl(url);
            } else {
                loadLocalApp(url);
            }
        }
        mIntentUri = getIntent().getStringExtra(INTENT_URL);

    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish-on-back with history navigation first.
        goBackAction();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void goBackAction() {
        // Pages in history are walked back one at a time. Only when none remain does the activity
        // start the stored intent and finish.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            closeSkipIntent();
            finishWhenLocked();
        }
    }

    protected void finishWhenLocked() {
        // Passing true skips the immediate finish, so the keyguard check decides when the activity
        // ends.
        finishWhenLocked(true);
    }

    /**
     * With nextUnlock false the activity is finished at once, and the keyguard check below still
     * runs. When the keyguard is showing, the show-when-locked flag is cleared and finish is
     * posted 100 ms later through mHandler. Otherwise finish runs straight away.
     */
    protected void finishWhenLocked(boolean nextUnlock) {
        if (!nextUnlock) {
            finish();
        }

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // inKeyguardRestrictedInputMode reports whether the lock screen currently restricts input.
        boolean showingLocked = km.inKeyguardRestrictedInputMode();
        LogHelper.e("times", "finishWhenLocked showingLocked:" + showingLocked);
        if (showingLocked) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            mHandler.sendEmptyMessageDelayed(H.MSG_FINISH_ACTIVITY, 100);
        } else {
            finish();
        }

    }

    /**
     * Built along with the activity on the thread that creates it, which is the main thread, so
     * handleMessage and its finish call run there.
     */
    private Handler mHandler = new H();

    private final class H extends Handler {
        private static final int MSG_FINISH_ACTIVITY = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only MSG_FINISH_ACTIVITY is handled, and any other what value is ignored.
                case MSG_FINISH_ACTIVITY:
                    finish();
                    break;
            }
        }
    }

    private String mIntentUri;

    /**
     * Starts the intent stored from INTENT_URL, if there is one. Parse errors and a missing target
     * activity are printed and swallowed, so leaving the page does not throw from here.
     */
    private void closeSkipIntent() {
        if (TextUtils.isEmpty(mIntentUri)) {
            return;
        }

        Intent intent;
        try {
            intent = Intent.parseUri(mIntentUri, 0);
            // Clearing the selector makes the intent resolve by its own action, data and component
            // rather than through a selector intent.
            intent.setSelector(null);
            // Removes the four URI grant flags, so the started activity gets no read, write,
            // persistable or prefix URI grant through this intent. All other flags are kept.
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            // An intent that resolves to a non-exported activity of this app is not started.
            if (targetsOwnPrivateActivity(intent)) {
                return;
            }
            startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when any activity matching the intent under MATCH_DEFAULT_ONLY belongs to this
     * package and is not exported. A null list or no such match gives false. One match is enough,
     * even if activities of other apps also match.
     */
    private boolean targetsOwnPrivateActivity(Intent intent) {
        List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos == null) {
            return false;
        }
        for (ResolveInfo info : infos) {
            if (info.activityInfo != null
                    && getPackageName().equals(info.activityInfo.packageName)
                    && !info.activityInfo.exported) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the user agent, JavaScript, the WebView client, caching, storage and the download
     * listener. Both layouts call it after setContentView and before loading the URL.
     */
    private void init() {

        WebSettings settings = mWebView.getSettings();
        StringBuilder builder = new StringBuilder(WebSettings.getDefaultUserAgent(this));
        // Appends a fixed tag to the default user agent. For version name V and device id D, the
        // suffix is " Acmeview/V (10085; D; 0)".
        builder.append(" Acmeview/").append(UserInfoUtil.getLocalVersionName(this))
                .append(" (")
                .append(10085)
                .append("; ").append(UserInfoUtil.getDid(this))
                .append("; ").append(0)
                .append(")");
        settings.setUserAgentString(builder.toString());
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so the page with that certificate is not
                // shown.
                handler.cancel();
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Uses the same prefix test as onCreate: http and https links load in this view,
                // and other schemes leave through loadLocalApp. Both paths return true, so the
                // WebView never handles the navigation itself.
                if(url.startsWith("http") || url.startsWith("https")){
                    view.loadUrl(url);
                } else {
                    loadLocalApp(url);
                    return true;
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 10 * 1024 * 1024 = 10,485,760 bytes.
        settings.setAppCacheMaxSize(10 * 1024 * 1024);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setGeolocationEnabled(true);
        settings.setLoadWithOverviewMode(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        // Downloads are not handled in the WebView. The URL goes to whichever app views it; if none
        // does, the error is printed and the page stays.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hands a non-http URL, such as "tel:123", to whichever app views it. If no app does, the
     * error is printed and the page stays as it is.
     */
    private void loadLocalApp(String url){
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
