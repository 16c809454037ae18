/*
 * Runs the site inside one WebView and links it to native features: photo picking and capture,
 * WeChat login, Alipay payment, sharing, image saving and update prompts. onReceivedTitle reads
 * the page address and the '_-_-_'-separated fields of the page title to set the toolbar text and
 * colors, the share button, the homeUrl target, and the update check. The WebViewClient routes pay
 * and WeChat links to their SDK or app, serves local images for /canvas/ URLs, and shows a delayed
 * loading dialog or an offline error view. Pages call the JsBridge registered as "network";
 * results return through onActivityResult and onResume and reach the page through javascript: URLs
 * such as getPhoto and getPhotos. Shared fields such as homeUrl, currentUrl, imageLimit and
 * cameraImageUri carry state between these steps.
 */
package com.zalvevik.www.zalvevik;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zalvevik.www.zalvevik.wxapi.WXEntryActivity;
import com.zhihu.matisse.Matisse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most callbacks below dereference webView, which onCreate assigns after setContentView and then
 * wires to the chrome client, the view client and the toolbar buttons.
 */
public class MainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private WebView webView;//声明WebView对象

    private FrameLayout frameLayout;
    private ProgressDialog progressDialog;
    private Dialog loadingDialog;
    /**
     * Address of the page most recently started, set in onPageStarted; the JsBridge methods pass
     * it to isSiteUrl before opening the photo chooser or starting a WeChat login.
     */
    private String currentUrl;
    private TextView errorText, backButton, titleText, errorRetryText, shareButton;

    /**
     * Source address for fetchImageBitmap; an address that java.net.URL rejects makes that method
     * print the error and return null.
     */
    private String imageUrl = "";

    /**
     * Target of a tap on the title text. onReceivedTitle reassigns it for each page: the matched
     * address on the home page, a javascript: URL that clicks the page's #homebtn on other site
     * pages, or history.back() on off-site pages without field data. Deep links in onCreate and
     * onNewIntent replace it with the linked page.
     */
    private String homeUrl = "https://m.demo.example/";
    /**
     * Set alongside homeUrl on site sub-pages to a javascript: URL that clicks #backbtn; the
     * toolbar back button itself calls webView.goBack().
     */
    private String backUrl = "https://m.demo.example/";
    /**
     * Copied from title field 7 on the home page; showUpdateDialog treats "1" as a browser
     * download and any other value as a hand-off to an installed app store.
     */
    private String updateFlag = "0";

    private HashMap<String, Object> paramMap;
    private ArrayList<Map<String, Object>> mapList;
    private ListView listView;

    private ShareAction shareAction;
    private ArrayList<String> itemList;
    private ArrayAdapter<String> itemAdapter;
    private UMShareListener shareListener;

    /**
     * Main-thread handler that holds the delayed showLoadingRunnable; dismissLoadingDialog removes
     * the pending post from it.
     */
    private Handler handler = new Handler();

    /**
     * The gallery and camera codes are matched in onActivityResult; the two permission codes tag
     * the separate requests made in requestPermissions.
     */
    private static final int galleryRequestCode = 126, cameraRequestCode = 127, storagePermissionRequest = 1, cameraPermissionRequest = 111;
    /**
     * File URI that the camera app is asked to write into; openCamera sets it before launching,
     * and the cameraRequestCode branch of onActivityResult reads the photo back from it.
     */
    private Uri cameraImageUri;

    /**
     * Application id passed to both WXAPIFactory.createWXAPI and registerApp in loginWeChat.
     */
    private static final String wxAppId = "YOUR_WECHAT_APP_ID";
    protected static final int modeNone = 0;
    protected static final int modeCamera = 1;
    protected static final int modeGallery = 2;

    private static final int optionTwo = 2;
    private static final int optionThree = 3;

    private static final int defaultSize = 272;
    private static final String newsUrl = "http://news.example/api/news/latest";
    ValueCallback<Uri> uploadCallback;
    ValueCallback<Uri[]> uploadCallbackArray;
    public static final int modeDefault = 1;
    private final int initialState = modeNone;
    /**
     * Selection cap passed into the album picker chain. Pages can change it through
     * JsBridge.imgnum, and onReceivedTitle sets it back to 9 on every member-site page.
     */
    private int imageLimit = 9;
    /**
     * Long presses on the WebView offer the save-image dialog only while this equals modeDefault;
     * any other value makes the listener consume them with no action.
     */
    private int longPressMode = modeDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the setStatusBarColor calls in
        // onReceivedTitle to take effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // setFlags changes only the bits inside the mask, and ~FLAG_FULLSCREEN has that bit
        // cleared, so this call clears FLAG_FULLSCREEN and keeps the status bar visible.
        getWindow().setFlags(~WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // When the system has only brought an existing task to the front, this new instance closes
        // at once, so the activity already on the stack stays the one shown.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            this.finish();
            return;
        }

        // 禁止应用字体随系统改变
        Resources resources = super.getResources();
        // setToDefaults gives a fontScale of 1. Applying it before setContentView means the layout
        // inflates with unscaled text sizes whatever the system font setting is.
        Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config,resources.getDisplayMetrics());

        setContentView(R.layout.activity_main);// 设置加载的界面



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        getWindow().setBackgroundDrawableResource(R.color.white);
        // Runtime permissions exist only from Android 6.0, and the checkSelfPermission calls in
        // requestPermissions are API 23 methods.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            requestPermissions();
        }
        //获取的是本地跳转，即本界面的intent
        Intent intent = getIntent();
        webView = findViewById(R.id.webview);
        errorText = findViewById(R.id.erro);
        errorRetryText = findViewById(R.id.erro2);
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.textView);
        backButton = findViewById(R.id.BackBtn);
        shareButton = findViewById(R.id.ShareBtn);

        backButton.setClickable(true);
        backButton.setFocusable(true);
        // Steps back through WebView history only; on the first page the tap does nothing, while
        // the hardware back key in onKeyDown finishes the activity in that case.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        // Retry hides the error views and reloads the home address only when isNetworkAvailable
        // reports a network; otherwise the error view stays up and a toast is shown.
        errorRetryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable(MainActivity.this)) {
                    errorText.setVisibility(View.GONE);
                    errorRetryText.setVisibility(View.GONE);
                    webView.loadUrl("https://m.demo.example/");
                    webView.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(MainActivity.this, "网络不可用", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Loads homeUrl unless the WebView is already on exactly that address. On sub-pages
        // homeUrl is a javascript: URL, so the tap runs script in the current page instead of
        // navigating.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!homeUrl.equals(webView.getUrl())) {
                    webView.loadUrl(homeUrl);
                }

            }
        });


        shareButton.setClickable(true);
        shareButton.setFocusable(true);
        // This one WeakReference-backed listener receives the results of every share that
        // shareBoardListener starts.
        shareListener = new ShareResultListener(this);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the share board with six platforms; the platform tapped is handed to
                // shareBoardListener, which builds and sends the actual share.
                new ShareAction(MainActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                        .setShareboardclickCallback(shareBoardListener)
                        .open();
            }
        });

        // JavaScript must be enabled for the javascript: URLs this activity loads (getPhoto,
        // getPhotos, the #homebtn and #backbtn clicks) and for the JsBridge calls.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().supportMultipleWindows();
        webView.requestFocus();

        // Appends " Demo (version)" to the stock user agent, so every request carries the app
        // version; onReceivedTitle rebuilds the same suffix on each title.
        String UA = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(UA + " Demo (" + getAppVersion(this) + ")");

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true marks the long press as handled, so the WebView runs no default
                // long-press behavior either.
                if (longPressMode != modeDefault) {
                    return true;
                }

                // getHitTestResult describes the element under the last touch; for IMAGE_TYPE and
                // SRC_IMAGE_ANCHOR_TYPE, getExtra() returns the image address.
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();

                // 如果是图片类型或者是带有图片链接的类型
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                    // 弹出保存图片的对话框
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("保存图片到本地");
                    builder.setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stored in a field that the worker thread below reads; each
                                    // confirmation overwrites the previous address.
                                    imageUrlToSave = hitTestResult.getExtra();
                                    //获取图片
                                    File dir = new File(Environment.getExternalStorageDirectory() + "/demo/Image/demo/");
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }

                                    // Network I/O in saveImageFromUrl would block the UI thread,
                                    // so it runs on a new thread, and that method posts its toasts
                                    // back with runOnUiThread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            saveImageFromUrl(imageUrlToSave);
                                        }
                                    }).start();

                                }
                            });

                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });
                    builder.create().show();

                    return true;
                }
                // Long presses on anything other than an image return false, so the WebView
                // handles them as usual.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);



            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The branches below choose by the WebView's current address; the field data they
                // parse comes from webView.getTitle(), not from the title argument.
                String pageUrl = webView.getUrl();


                    // Each title first resets the page to a hidden share button and the default
                    // blue toolbar and status bar; the branches below then override these per page
                    // type.
                    shareButton.setVisibility(View.GONE);
                    toolbar.setBackgroundColor(Color.parseColor("#0084ff"));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        //calling setStatusBarColor in a lower version will cause error.
                        getWindow().setStatusBarColor(Color.parseColor("#0084ff"));
                    }

                // split("Demo")[0] keeps the stock part before the marker, so rebuilding on every
                // title does not stack suffixes: "X Demo (1.2)" becomes "X " and then "X Demo
                // (1.2)" again.
                String UA = webView.getSettings().getUserAgentString();
                    webView.getSettings().setUserAgentString(UA.split("Demo")[0]+"Demo (" + getAppVersion(MainActivity.this) + ")");


                    // Home page test: the exact home address, or the home address followed by a
                    // query string. The matched address becomes homeUrl, so a later title tap
                    // reloads it with the same query.
                    if (pageUrl.equals("https://m.demo.example/") || pageUrl.contains("https://m.demo.example/?")) {
                        homeUrl = pageUrl;
                        backButton.setVisibility(View.INVISIBLE);
                        shareButton.setVisibility(View.VISIBLE);
                        titleText.setText("示例应用");

                        getAppVersion(MainActivity.this);
                        //判断版本，检查更新
                        if (webView.getTitle().contains("_-_-_")) {
                            // On the home page the title fields are read as: index 2 the remote
                            // version, 3 the update text and 7 the update flag. A marked title
                            // with fewer than eight fields throws ArrayIndexOutOfBoundsException.
                            String remoteVer = webView.getTitle().split("_-_-_")[2];
                            updateFlag = webView.getTitle().split("_-_-_")[7];
                            String updateContent = webView.getTitle().split("_-_-_")[3];
                            //获取版本号
                            if (compareVersion(remoteVer, getAppVersion(MainActivity.this)) > 0) {
                                // The dialog shows only when compareVersion is positive, i.e. the
                                // remote version is newer; an equal or older remote version shows
                                // nothing.
                                showUpdateDialog(remoteVer, updateContent);
                            }
                        }
                    } else {
                        // Member-site pages show a back button and take their label from the page
                        // title: a fixed label for pay titles, the part before the first
                        // underscore when there is one, and a fixed label otherwise.
                        if (pageUrl.contains("user.demo.example")) {
                            homeUrl = "javascript:$('#homebtn').click();";
                            backUrl = "javascript:$('#backbtn').click();";
                            backButton.setVisibility(View.VISIBLE);
                            imageLimit = 9;
                            if (webView.getTitle().contains("/pay")){
                                titleText.setText("支付");
                            }else if (webView.getTitle().contains("_")) {
                                titleText.setText(webView.getTitle().split("_")[0]);
                            }else{
                                titleText.setText("会员中心");
                            }
                        } else if (pageUrl.contains(".demo.example") && webView.getTitle().indexOf("_-_-_") != -1) {
                            // Other site pages with field data take the toolbar and status bar
                            // color from field 4 and the label from field 1; Color.parseColor
                            // throws IllegalArgumentException if field 4 is not a color string.
                            homeUrl = "javascript:$('#homebtn').click();";
                            backButton.setVisibility(View.VISIBLE);
                            backUrl = "javascript:$('#backbtn').click();";
                            shareButton.setVisibility(View.VISIBLE);
                            toolbar.setBackgroundColor(Color.parseColor(webView.getTitle().split("_-_-_")[4]));
                            titleText.setText((webView.getTitle().split("_-_-_")[1]));

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                //calling setStatusBarColor in a lower version will cause error.
                                getWindow().setStatusBarColor(Color.parseColor(webView.getTitle().split("_-_-_")[4]));
                            }
                        } else if (pageUrl.contains(".demo.example")) {
                            // Site pages without field data keep the default blue and show the app
                            // name.
                            homeUrl = "javascript:$('#homebtn').click();";
                            backButton.setVisibility(View.VISIBLE);
                            backUrl = "javascript:$('#backbtn').click();";
                            titleText.setText("示例应用");
                            shareButton.setVisibility(View.VISIBLE);
                        } else {
                            // Off-site pages: with field data they are styled like site pages;
                            // otherwise the label is cleared and a title tap goes back one history
                            // step.
                            if (webView.getTitle().contains("_-_-_")) {
                                homeUrl = "javascript:$('#homebtn').click();";
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    //calling setStatusBarColor in a lower version will cause error.
                                    getWindow().setStatusBarColor(Color.parseColor(webView.getTitle().split("_-_-_")[4]));
                                }
                                toolbar.setBackgroundColor(Color.parseColor(webView.getTitle().split("_-_-_")[4]));
                                titleText.setText((webView.getTitle().split("_-_-_")[1]));
                            } else {
                                homeUrl = "javascript:history.back();";
                                titleText.setText("");
                            }
                            backButton.setVisibility(View.VISIBLE);
                        }
                    }


                super.onReceivedTitle(view, title);

                // A title arriving also ends the loading state, so the dialog can close, or its
                // pending post be dropped, before onPageFinished runs.
                dismissLoadingDialog();
            }

        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Offline, returning false lets the WebView try the load itself, and onPageStarted
                // then replaces the WebView with the error view.
                if (!isNetworkAvailable(MainActivity.this)) {
                    return false;
                }
                if (url.contains("weixin://")) {
                    // 调用微信
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MainActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }else if (url.contains("alipay.com")) {
                    // 调用支付宝
                    PayTask payTask = new PayTask(MainActivity.this);
                    // payInterceptorWithUrl returns whether the SDK took the URL; if it did, the
                    // H5PayCallback later reports a return URL or none.
                    boolean isIntercepted = payTask.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            // 支付结果返回
                            final String url = result.getReturnUrl();
                            // A non-empty return URL is loaded back into the WebView and an empty
                            // one loads the site's pay-failure page; both loads go through
                            // runOnUiThread because WebView methods must be called on the UI
                            // thread.
                            if (!TextUtils.isEmpty(url)) {
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 支付完成后返回H5页面
                                        webView.loadUrl(url);
                                    }
                                });
                            }else{
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 支付失败
                                        webView.loadUrl("https://user.demo.example/main?a=pay_fail");
                                    }
                                });

                            }
                        }
                    });

                    // 已由支付宝SDK拦截处理
                    if (isIntercepted) {
                        return true;
                    }
                    // URLs the SDK declines are loaded in the WebView as ordinary pages.
                    webView.loadUrl(url);
                    return true;
                } else if ("user.demo.example".equals(Uri.parse(url).getHost())) {
                    //加入js
                    webView.addJavascriptInterface(new JsBridge(),"network");
                    // Member-site pages load with a Referer header naming the member site, after
                    // the JsBridge is registered under "network".
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", "https://user.demo.example");
                    webView.loadUrl(url, extraHeaders);
                    return true;
                } else if ("m.demo.example".equals(Uri.parse(url).getHost())) {
                    // Registers the JsBridge under "network" before loading; a bridge added with
                    // addJavascriptInterface becomes visible to page scripts from the next page
                    // load on.
                    webView.addJavascriptInterface(new JsBridge(),"network");
                    webView.loadUrl(url);
                    return true;
                }
                // Every remaining URL is loaded in this same WebView rather than in an external
                // browser.
                webView.loadUrl(url);
                return true;
            }

            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                if (url.startsWith("https://user.demo.example/canvas/") || url.startsWith("https://m.demo.example/canvas/")) {
                    try {
                        String fileUrl = url.replace("https://user.demo.example/canvas/","").replace("https://m.demo.example/canvas/","");
                        Uri fileUri = Uri.parse(fileUrl);
                        String imagePath = fileUri.getPath();
                        // Returning null hands the request back to the WebView's normal loading,
                        // so paths that are not decodable image files go to the network.
                        if (imagePath == null || !isImageFile(imagePath)) {
                            return null;
                        }
                        // The stream is passed into WebResourceResponse, which reads it as the
                        // response body sent to the page.
                        FileInputStream fis = new FileInputStream(imagePath);
                        return (new WebResourceResponse("image/png", "UTF-8", fis));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            // Decodes only the header: with inJustDecodeBounds no pixels are allocated, and a file
            // BitmapFactory cannot parse leaves outWidth and outHeight at -1, so the check returns
            // false.
            private boolean isImageFile(String path) {
                File file = new File(path);
                if (!file.isFile()) {
                    return false;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                return options.outWidth > 0 && options.outHeight > 0;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // On a load error the WebView is hidden and blanked with about:blank; the retry
                // text then reloads the home address.
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("网络连接错误"+"\n\n"+"请检查网络连接后重试");
                errorRetryText.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                webView.loadUrl("about:blank");
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                // The network is checked as each page starts; offline, the error view replaces the
                // WebView and no loading dialog is scheduled.
                if (!isNetworkAvailable(MainActivity.this)) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("网络连接错误"+"\n\n"+"请检查网络连接后重试");
                    errorRetryText.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    return;
                }
                super.onPageStarted(webView, url, bitmap);
                // Recorded for the isSiteUrl checks in JsBridge.
                currentUrl = url;
                webView.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                errorRetryText.setVisibility(View.GONE);
                // The dialog is posted 400 ms later, so a page that finishes or delivers a title
                // sooner never shows it, because dismissLoadingDialog removes the pending post.
                handler.postDelayed(showLoadingRunnable, 400);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Closes the loading dialog, or cancels its pending post, when the page ends.
                super.onPageFinished(webView, url);
                dismissLoadingDialog();
            }
        });
        if (intent != null) {
            Uri uri = intent.getData();
            // Deep link: the q parameter must pass isSiteUrl; it becomes homeUrl and loads with
            // the t parameter appended as ?t=. A missing t is null and is appended as the text
            // "null". Any other launch loads the default home.
            if (uri != null && isSiteUrl(uri.getQueryParameter("q"))) {
                String url = uri.getQueryParameter("q");
                String shareid = uri.getQueryParameter("t");

                homeUrl=url;
                webView.loadUrl(homeUrl+"?t="+shareid);
            }else{
                webView.loadUrl(homeUrl);
            }
        }


    }

    /**
     * Starts true, so onResume also uses a successful login reported before loginWeChat ran here;
     * it is cleared once a code has been consumed.
     */
    boolean loginPending = true;
    public String loginCode;
    /**
     * Asks the WeChat app for an authorization code with the snsapi_userinfo scope, or toasts if
     * the app is not installed; the reply is picked up in onResume through the static
     * loginSucceeded and authCode fields of WXEntryActivity.
     */
    public void loginWeChat() {
        IWXAPI api = WXAPIFactory.createWXAPI(MainActivity.this, wxAppId, true);
        api.registerApp(wxAppId);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(MainActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            loginPending= true;
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "demo";
            api.sendReq(req);
        }
    }

    /**
     * Downloads imageUrl on the calling thread and decodes it. A malformed address or an I/O error
     * is printed and yields null, and a stream BitmapFactory cannot decode also yields null.
     */
    public Bitmap fetchImageBitmap() {
        Bitmap bitmap = null;
        URL fileUrl = null;
        try {
            fileUrl = new URL(imageUrl);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        if (fileUrl != null) {
            HttpURLConnection conn;
            try {
                conn = (HttpURLConnection) fileUrl.openConnection();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Posted by onPageStarted with a 400 ms delay; showLoadingDialog closes any dialog still
     * showing before it creates a new one.
     */
    Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {

            showLoadingDialog("加载中");
        }
    };

    /**
     * 显示Dialog
     */
    private void showLoadingDialog(String msg) {
        // Closing first keeps at most one loading dialog open at a time.
        dismissLoadingDialog();

        loadingDialog = new Dialog(this, R.style.loading_dialog_style);// 创建自定义样式dialog
        loadingDialog.setCancelable(true); // 允许取消
        loadingDialog.setContentView(R.layout.layout_loading_dialog); // 设置布局
        loadingDialog.show();
    }

    /**
     * 隐藏Dialog
     */
    private void dismissLoadingDialog() {
        // Removing the pending runnable first stops a delayed show from opening a dialog after the
        // page has already finished.
        handler.removeCallbacks(showLoadingRunnable);
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    private void enableHomeAsUp() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * android.R.id.home navigates to the parent activity declared for this one; every other item
     * goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // 点击标题栏左侧logo
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The back key walks WebView history first and finishes the activity only from the first page;
     * other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //监听到系统返回按钮，查看webview是否能返回
            if (webView.canGoBack()) {
                webView.goBack();//返回webView上一个页面
            } else {
                finish();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled; //按键事件处理完毕
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both the static success flag and loginPending must be set. Clearing both before loading
        // means a later resume does not send the same code again.
        if (WXEntryActivity.loginSucceeded && loginPending) {
            loginPending = false;
            WXEntryActivity.loginSucceeded = false;
            loginCode = WXEntryActivity.authCode;
            Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT)
                    .show();
            // The authorization code is appended as the code query parameter of the site's login
            // page, which is loaded in the WebView.
            webView.loadUrl("https://www.demo.example/wxlogin?state=demoapp&code=" + loginCode);
        }

    }

    /**
     * Handles a deep link that arrives while the activity is alive, as onCreate does for a new
     * launch but with no fallback load; setIntent makes later getIntent calls return this intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            //判断是否有数据传过来
            Uri uri = intent.getData();
            if (uri != null && isSiteUrl(uri.getQueryParameter("q"))) {
                String url = uri.getQueryParameter("q");
                String shareid = uri.getQueryParameter("t");

                homeUrl=url;
                webView.loadUrl(homeUrl+"?t="+shareid);
            }
        }
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK gets every result first so its share and authorization flows can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Gallery result: the picked URI is turned into a file path, decoded at a reduced size and
        // sent to the page. Any exception, such as a null cursor or null data, ends in the
        // upload-failure toast.
        if (requestCode == galleryRequestCode) {
            if (resultCode == RESULT_OK) {
                try {
                    String FilePath = "";
                    // DeviceUtil.isNewApi() chooses between the scheme-aware lookup with a
                    // 1200-pixel limit and a branch that always queries MediaStore with a
                    // 1400-pixel limit.
                    if(DeviceUtil.isNewApi()){
                        Uri uri = data.getData();
                        /*
                         * 通过uri获取图片路径
                         */
                        String scheme = uri.getScheme();
                        // content URIs are resolved through the MediaStore DATA column; the cursor
                        // is closed in finally even when reading it throws.
                        if ("content".equals(scheme)) {
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};

                            //从系统表中查询指定Uri对应的照片
                            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                            try {
                                cursor.moveToFirst();

                                //获取照片路径
                                FilePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                            } finally {
                                cursor.close();
                            }
                        } else if ("file".equals(scheme)) {
                            // file URIs already carry the path. Other schemes leave no usable
                            // path, so decoding returns null and the encode step reports the
                            // error.
                            FilePath = uri.getPath();
                        }else{
                            FilePath = "";
                        }
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // With inJustDecodeBounds set, decodeFile only fills outWidth and
                        // outHeight, so the sample size can be chosen before any pixels are
                        // allocated.
                        Bitmap bitmap = BitmapFactory.decodeFile(FilePath, options); // 此时返回bm为空

                        options.inJustDecodeBounds = false;

                        int imgW = options.outWidth;
                        int imgH = options.outHeight;

                        int rate = 0;
                        int maxWidth = 1200;
                        // A longer side over 1200 sets the rate by truncated division: 3000x2000
                        // gives rate 2 and decodes at about 1500x1000, while 2000x1000 gives 1. A
                        // square image matches neither branch, so the rate stays 0 and becomes 1.
                        if(imgW>imgH && imgW > maxWidth) {
                            rate = (int) (options.outWidth / (float) maxWidth);
                        } else if( imgW<imgH && imgH > maxWidth) {
                            rate = (int) (options.outHeight / (float) maxWidth);
                        }

                        if (rate <= 0)
                            rate = 1;
                        // inSampleSize divides each side, and BitmapFactory rounds it down to a
                        // power of two, so a rate of 3 decodes at half size.
                        options.inSampleSize = rate;
                        bitmap = BitmapFactory.decodeFile(FilePath, options);

                        sendImageToPage(bitmap);
                    }else{
                        Uri uri = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        //从系统表中查询指定Uri对应的照片

                        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                        try {
                            cursor.moveToFirst();

                            //获取照片路径
                            FilePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                        } finally {
                            cursor.close();
                        }
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        Bitmap bitmap = BitmapFactory.decodeFile(FilePath, options); // 此时返回bm为空

                        options.inJustDecodeBounds = false;
                        int imgW = options.outWidth;
                        int imgH = options.outHeight;

                        int rate = 0;
                        // This branch allows up to 1400 pixels on the longer side before
                        // subsampling; for example 2800x1000 gives rate 2.
                        int maxWidth = 1400;
                        if(imgW>imgH && imgW > maxWidth) {
                            rate = (int) (options.outWidth / (float) maxWidth);
                        } else if( imgW<imgH && imgH > maxWidth) {
                            rate = (int) (options.outHeight / (float) maxWidth);
                        }
                        if (rate <= 0)
                            rate = 1;
                        options.inSampleSize = rate;
                        bitmap = BitmapFactory.decodeFile(FilePath, options);

                        sendImageToPage(bitmap);
                    }
                } catch (Exception e) {

                    Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }else if (requestCode == cameraRequestCode) {
            if (resultCode == RESULT_OK) {
                try {
                    // Camera result: the photo is read from cameraImageUri, set in openCamera,
                    // since EXTRA_OUTPUT has the camera write the image to that file; a file URI
                    // resolves straight to its path.
                    Uri uri = cameraImageUri;
                    String picPath = "";
                    /*
                     * 通过uri获取图片路径
                     */
                    String scheme = uri.getScheme();
                    if ("content".equals(scheme)) {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        //从系统表中查询指定Uri对应的照片
                        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        //获取照片路径
                        picPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                        cursor.close();
                    } else if ("file".equals(scheme)) {
                        picPath = uri.getPath();
                    }else{
                        picPath = "";
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    Bitmap bitmap = BitmapFactory.decodeFile(picPath, options); // 此时返回bm为空

                    options.inJustDecodeBounds = false;
                    int imgW = options.outWidth;
                    int imgH = options.outHeight;
                    int rate = 0;
                    int maxWidth = 1200;
                    if(imgW>imgH && imgW > maxWidth) {
                        rate = (int) (options.outWidth / (float) maxWidth);
                    } else if( imgW<imgH && imgH > maxWidth) {
                        rate = (int) (options.outHeight / (float) maxWidth);
                    }

                    if (rate <= 0)
                        rate = 1;
                    options.inSampleSize = rate;
                    bitmap = BitmapFactory.decodeFile(picPath, options);

                    sendImageToPage(bitmap);

                } catch (Exception e) {
                    Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }else if (requestCode==0){
            // Matisse multi-selection result: each URI's path is appended followed by a space, so
            // two images give "/a.jpg /b.jpg ", and URIs of other schemes add nothing.
            if (resultCode == RESULT_OK) {
                List<Uri> mSelected = Matisse.obtainResult(data);
                String FilePath = "";
                for (int i=0;i<mSelected.size();i++){
                    String scheme = mSelected.get(i).getScheme();
                    if ("content".equals(scheme)) {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        //从系统表中查询指定Uri对应的照片
                        Cursor cursor = getContentResolver().query(mSelected.get(i), filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        //获取照片路径
                        FilePath += cursor.getString(cursor.getColumnIndex(filePathColumn[0])) + " ";
                        cursor.close();
                    } else if ("file".equals(scheme)) {
                        FilePath += mSelected.get(i).getPath() + " ";
                    }else{
                        FilePath += "";
                    }
                }
                // 路径作为转义后的字符串传给页面
                webView.loadUrl("javascript:getPhotos(" + JSONObject.quote(FilePath) + ")");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    final class JsBridge  {//将本地Activity中的方法映射到js中(映射后js可以不经过URL直接调用)
        @JavascriptInterface  // sdk17版本以上需要加上这个注解
        public void clickOnAndroid() {    //被js调用
            // The photo chooser opens only while the last started page is on the site's domain, as
            // judged by isSiteUrl(currentUrl).
            if (isSiteUrl(currentUrl)) showPhotoChooser();
        }
        @JavascriptInterface  // sdk17版本以上需要加上这个注解
        public void wxlogin() {    //被js调用
            // WeChat login is gated by the same currentUrl check.
            if (isSiteUrl(currentUrl)) loginWeChat();
        }
        @JavascriptInterface
        public void imgnum(int num) {
            // Sets the cap handed to the album picker; no range check is applied, and
            // onReceivedTitle sets it back to 9 on member-site pages.
            imageLimit = num;
        }
    }

    /**
     * Only toasts when external storage is not mounted; otherwise item 0 launches openCamera and
     * item 1 openAlbumPicker, and cancelling the dialog does nothing.
     */
    protected final void showPhotoChooser() {
        if(isExternalStorageMounted()) {
            String[] options = new String[]{"拍照", "相册"};
            new AlertDialog.Builder(this).setItems(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch(which) {
                        case 0:
                            openCamera();
                            break;
                        case 1:
                            openAlbumPicker();
                            break;
                    }
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {

                }
            }).show();
        }
    }

    /**
     * Starts Matisse with the current imageLimit and an ImageSizeFilter; the chosen URIs are read
     * back with Matisse.obtainResult in onActivityResult.
     */
    private void openAlbumPicker(){
                Matisse.from(this)
                .choose(com.zhihu.matisse.c.b(), false)
                .a(R.style.Matisse_Dracula)
                .b(true)
                .b(imageLimit)
                .addFilter(new ImageSizeFilter(100, 100, 4*1024*1024))
                .c(1)
                .thumbnailScale(0.85f)
                .imageEngine(new com.zhihu.matisse.a.a.a())
                .f(0);
    }

    /**
     * Creates the shared image folder if needed, names the file from System.currentTimeMillis()
     * with a .jpg suffix, and keeps its URI in cameraImageUri for the result handler.
     */
    private void openCamera() {// 请求相机
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        File dir = new File(Environment.getExternalStorageDirectory() +"/demo/Image/demo/");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir, System.currentTimeMillis()+".jpg");
        cameraImageUri = Uri.fromFile(file);

        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                cameraImageUri);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));

        startActivityForResult(intent, cameraRequestCode);
    }


    /**
     * Encodes the bitmap and calls the page's getPhoto with a JSON object whose img field holds a
     * data URL; building it with JSONObject escapes the line breaks that Base64.DEFAULT inserts. A
     * null or empty encoding only shows a toast.
     */
    private void sendImageToPage(Bitmap rawImage) {
        final String resultData = encodeBitmapToBase64(rawImage);
        if (!TextUtils.isEmpty(resultData)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("img", "data:image/png;base64,"+resultData);
                webView.loadUrl("javascript:getPhoto("+obj+")");
            }catch (JSONException ex){
                Toast.makeText(MainActivity.this, "图片传输错误，请重新操作", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(MainActivity.this, "图片错误，请重新操作", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Compresses to JPEG at quality 90 in memory and Base64-encodes the bytes; any exception,
     * including one from a null bitmap, shows a toast and returns null.
     */
    public String encodeBitmapToBase64(Bitmap image) {
        String base64String = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 将Bitmap压缩成JPEG编码，质量为90%，把压缩后的数据存放到baos中
            image.compress(Bitmap.CompressFormat.JPEG,90, baos);
            baos.flush();
            baos.close();
            // 将byte[]转换成base64
            byte[] bitmapBytes = baos.toByteArray();
            base64String = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
        }catch (Exception e) {
            Toast.makeText(MainActivity.this, "图片过大", Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
        return base64String;
    }



    /**
     * Compares the external storage state with MEDIA_MOUNTED and toasts when it differs, so
     * callers only need the boolean.
     */
    public final boolean isExternalStorageMounted() {
        boolean state = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(!state) {
            Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
        }
        return state;
    }

    /**
     * Asks for storage together with camera if storage is missing, then asks for camera alone if
     * it is not granted at this moment; both checks run before any answer arrives, so two requests
     * can be issued back to back.
     */
    private void requestPermissions() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA}, storagePermissionRequest);
        }
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraPermissionRequest);
        }
    }

    /**
     * 获取当前应用版本号
     */
    private String getAppVersion(Context context) {
        // Reads the versionName of the app's own package; a null name or a failed lookup yields an
        // empty string.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo("com.zalvevik.www.zalvevik", 0).versionName;
            if (TextUtils.isEmpty(versionName)) {
                versionName = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return versionName;
    }

    /** 逐段比较版本号(如 1.10 与 1.9.5)，a 较新时返回正数 */
    private static int compareVersion(String a, String b) {
        // Missing segments count as 0, so 1.2 against 1.2.0 returns 0, and 2.0 against 10.0
        // returns -8. A non-numeric segment makes Integer.parseInt throw NumberFormatException.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /**
     * Opens the market details page for packageName through one fixed store component; if that
     * component is absent, the ActivityNotFoundException is printed and nothing opens.
     */
    public static void openMarketApp(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent it = new Intent(Intent.ACTION_VIEW,uri);
        try {
            it.setClassName("com.tencent.android.qqdownloader", "com.tencent.pangu.link.LinkProxyActivity");
            context.startActivity(it);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the remote version, the installed version from getAppVersion and the update text.
     */
    private void showUpdateDialog(String v_remote_name, String v_description) {//弹窗提示版本更新
        AlertDialog.Builder builder = new AlertDialog.Builder(this); //创建对话框
        builder.setIcon(R.mipmap.ic_launcher); //设置图标
        builder.setTitle("发现新版本");
        builder.setMessage("最新版本："+v_remote_name+"\n当前版本："+getAppVersion(this)+"\n"+v_description);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int whichButton) {
                // updateFlag "1" opens the download page in the browser; otherwise the first
                // installed store in the fixed order below gets a market link, one store uses its
                // own page through openSamsungStore, and the browser is the last resort.
                if (updateFlag.equals("1")) {
                    Uri uri = Uri.parse("https://www.demo.example/getapp");
                    Intent intent = new Intent(Intent.ACTION_VIEW , uri);        //启动浏览器
                    MainActivity.this.startActivity(intent); // 启动浏览器
                }else{
                    if (isPackageInstalled(MainActivity.this, "com.tencent.android.qqdownloader")) {
                        openMarketWithTarget(getApplicationContext(),"com.zalvevik.www.zalvevik","com.tencent.android.qqdownloader");
                    }else if (isPackageInstalled(MainActivity.this, "com.qihoo.appstore")) {
                        openMarketWithTarget(getApplicationContext(),"com.zalvevik.www.zalvevik","com.qihoo.appstore");
                    }else if (isPackageInstalled(MainActivity.this, "com.xiaomi.market")) {
                        openMarketWithTarget(getApplicationContext(),"com.zalvevik.www.zalvevik","com.xiaomi.market");
                    }else if (isPackageInstalled(MainActivity.this, "com.oppo.market")) {
                        openMarketWithTarget(getApplicationContext(),"com.zalvevik.www.zalvevik","com.oppo.market");
                    }else if (isPackageInstalled(MainActivity.this, "com.huawei.appmarket")) {
                        openMarketWithTarget(getApplicationContext(),"com.zalvevik.www.zalvevik","com.huawei.appmarket");
                    }else if (isPackageInstalled(MainActivity.this, "com.bbk.appstore")) {
                        openMarketWithTarget(getApplicationContext(),"com.zalvevik.www.zalvevik","com.bbk.appstore");
                    }else if (isPackageInstalled(MainActivity.this, "com.sec.android.app.samsungapps")) {
                        openSamsungStore(getApplicationContext(),"com.zalvevik.www.zalvevik");
                    }else if (isPackageInstalled(MainActivity.this, "com.baidu.appsearch")) {
                        openMarketWithTarget(getApplicationContext(),"com.zalvevik.www.zalvevik","com.baidu.appsearch");
                    }else if (isPackageInstalled(MainActivity.this, "com.coolapk.market")) {
                        openMarketWithTarget(getApplicationContext(),"com.zalvevik.www.zalvevik","com.coolapk.market");
                    }else if (isPackageInstalled(MainActivity.this, "com.meizu.mstore")) {
                        openMarketWithTarget(getApplicationContext(),"com.zalvevik.www.zalvevik","com.meizu.mstore");
                    }else if (isPackageInstalled(MainActivity.this, "com.lenovo.leos.appstore")) {
                        openMarketWithTarget(getApplicationContext(),"com.zalvevik.www.zalvevik","com.lenovo.leos.appstore");
                    }else {
                        Uri uri = Uri.parse("https://www.demo.example/getapp");
                        Intent intent = new Intent(Intent.ACTION_VIEW , uri);
                        MainActivity.this.startActivity(intent); // 启动浏览器
                    }
                    // Runs after whichever store branch above was taken.
                    openMarketApp(MainActivity.this,"com.zalvevik.www.zalvevik");
                }

            }
        });
        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }

    /**
     * An empty packageName returns early, and a non-empty marketPackage pins the intent to that
     * store. FLAG_ACTIVITY_NEW_TASK is needed because callers pass an application context.
     * Failures are printed, not thrown.
     */
    public static void openMarketWithTarget(Context context, String packageName, String marketPackage) {
        try {
            if (TextUtils.isEmpty(packageName))
                return;
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPackage)) {
                intent.setPackage(marketPackage);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a list of every installed package name and checks membership, so each call does one
     * full package query; showUpdateDialog may call it many times in a row.
     */
    public static boolean isPackageInstalled(final Context context, final String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if(pinfo != null){
            for(int i=0; i<pinfo.size();i++){
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }

    /**
     * Opens the store app's detail page for packageName, returning true when startActivity
     * succeeds and false when no activity handles the intent.
     */
    public static boolean openSamsungStore(Context context, String packageName) {
        Uri uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId="
                + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.sec.android.app.samsungapps");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }


    private String pendingPath = "";

    /** 是否为本站(demo.example)的网页地址 */
    public static boolean isSiteUrl(String url) {
        // Accepts only http and https with a host equal to demo.example or ending in
        // .demo.example; the leading dot in the suffix rejects hosts that merely end with the same
        // letters. A null url is parsed as empty and returns false.
        Uri uri = Uri.parse(url == null ? "" : url);
        String host = uri.getHost();
        return ("https".equals(uri.getScheme()) || "http".equals(uri.getScheme()))
                && host != null && (host.equals("demo.example") || host.endsWith(".demo.example"));
    }

    /**
     * A null context, no active network, or an active network that reports unavailable all give
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null)
                return activeNetwork.isAvailable();
        }
        return false;
    }

    private String imageUrlToSave = "";

    /**
     * 保存图片
     *
     * @param url 源图片
     */
    public void saveImageFromUrl(String url) {
        // Runs on the worker thread started from the long-press dialog. Only an HTTP 200 response
        // is decoded; any other code or an exception ends with a failure toast posted through
        // runOnUiThread, and data that does not decode saves nothing and shows no toast.
        try {
            URL httpUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap != null) {
                    saveBitmapToGallery(bitmap);
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "保存失败，稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            conn.disconnect();
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, "保存失败。", Toast.LENGTH_SHORT).show();
                }
            });

            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 under a millisecond timestamp name in the folder
     * created by the long-press handler, then broadcasts a media scan so gallery apps list the new
     * file. Toasts go through runOnUiThread because this runs on the download thread.
     */
    private void saveBitmapToGallery(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory() +"/demo/Image/demo/");
        File file = new File(dir, System.currentTimeMillis()+".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, "已保存至手机相册", Toast.LENGTH_SHORT).show();
                }
            });
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
        } catch (IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, "保存失败.", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * Posts the saved-to-gallery toast to the UI thread; the file argument is not read.
     */
    private void onImageSaved(File file) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, "已保存至手机相册", Toast.LENGTH_SHORT).show();
            }
        });
    }

    String pendingTitle = "";

    /**
     * Builds the share for the tapped platform from the current page. Titles without '_-_-_' share
     * the page URL with the page title as both texts.
     */
    private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // The toast appears as soon as a platform is tapped, before the share SDK reports any
            // result.
            Toast.makeText(MainActivity.this, "分享操作正在后台进行中", Toast.LENGTH_SHORT).show();
            if (!webView.getTitle().contains("_-_-_")) {//标题中没有分享信息时，分享标题和链接
                UMWeb web = new UMWeb(webView.getUrl());
                web.b(webView.getTitle());//标题
                web.a(webView.getTitle());//描述
                new ShareAction(MainActivity.this).withMedia(web).setPlatform(share_media).setCallback(shareListener).share();
                return;
            }
            // With field data, field 0 is the title, 2 the description and 3 the thumbnail; when
            // field 4 holds no '#', fields 5 and 6 supply the description and thumbnail instead.
            // Titles whose field 4 is a color such as #0084ff keep fields 2 and 3.
            String title = webView.getTitle().split("_-_-_")[0];
            String description = webView.getTitle().split("_-_-_")[2];
            String pageUrl = webView.getUrl();

            String thumbUrl = webView.getTitle().split("_-_-_")[3];
            if (webView.getTitle().split("_-_-_")[4].indexOf("#")==-1){
                description = webView.getTitle().split("_-_-_")[5];
                thumbUrl = webView.getTitle().split("_-_-_")[6];
            }
            // For SINA the thumbnail is swapped to a larger variant by file-name suffix, e.g.
            // name_120.jpg becomes name_640o.jpg, and the description becomes the title; that
            // share also carries the title as text.
            if(share_media.name().equals("SINA")){
                thumbUrl=thumbUrl.replace("_120.jpg", "_640o.jpg").replace("logo72.png", "logo.png");
                description = title;
            }
            if(share_media.name().equals("SINA")) {
                UMImage thumb = new UMImage(MainActivity.this, thumbUrl);
                UMWeb web = new UMWeb(pageUrl);
                web.b(title);//标题
                web.a(description);//描述
                web.setThumb(thumb);
                new ShareAction(MainActivity.this)
                        .withMedia(web)
                        .withText(title)
                        .setPlatform(share_media)
                        .setCallback(shareListener)
                        .share();
            }else{
                UMImage thumb = new UMImage(MainActivity.this, thumbUrl);
                UMWeb web = new UMWeb(pageUrl);
                web.b(title);//标题
                web.a(description);//描述
                web.setThumb(thumb);
                new ShareAction(MainActivity.this)
                        .withMedia(web)
                        .setPlatform(share_media)
                        .setCallback(shareListener)
                        .share();
            }

        }
    };

    /**
     * Static with a WeakReference, so the listener held by share actions does not keep the
     * activity alive; toasts use whatever activity the reference still holds.
     */
    private static class ShareResultListener implements UMShareListener {
        private WeakReference<MainActivity> activityRef;

        private ShareResultListener(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * WEIXIN_FAVORITE gets its own saved message; every other platform toasts success unless
         * it is in the listed set of thirteen SHARE_MEDIA constants, which stay silent. onError
         * skips the same set.
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(activityRef.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS && platform != SHARE_MEDIA.EMAIL && platform != SHARE_MEDIA.FLICKR && platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR && platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST && platform != SHARE_MEDIA.LINKEDIN && platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS && platform != SHARE_MEDIA.YNOTE && platform != SHARE_MEDIA.EVERNOTE) {
                    Toast.makeText(activityRef.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS && platform != SHARE_MEDIA.EMAIL && platform != SHARE_MEDIA.FLICKR && platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR && platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST && platform != SHARE_MEDIA.LINKEDIN && platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS && platform != SHARE_MEDIA.YNOTE && platform != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(activityRef.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancellation toasts for every platform, with no exclusions.
            Toast.makeText(activityRef.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }

}
