/*
 * Shows a titled page with JavaScript and DOM storage turned on, and answers the page's file
 * inputs in several steps. onShowFileChooser keeps the page's callback and opens a choice view.
 * Picking image or video starts a GET_CONTENT activity, and its result is passed to
 * MasterAPI.onActivityResult. The result comes back as a broadcast, and the receiver turns it into
 * URIs for the stored callback; cancelling answers null. The receiver is registered in onCreate
 * and removed in onDestroy.
 */
package com.evdalio.sdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evdalio.sdk.core.MasterAPI;
import com.evdalio.sdk.master.LoadFileLinener;
import com.evdalio.sdk.utils.XResourceUtil;
import com.evdalio.sdk.view.Yx_LoadFileView;

/**
 * A titled web page (extras "title" and "url") with a back button. With "js_name" the page
 * reaches the SDK through an SPJsBridge of that name, which logs in when "is_login". A file
 * chooser asked for by the page is offered through Yx_LoadFileView; its result comes back through
 * MasterAPI.onActivityResult's "action_js_callback_result" broadcast.
 */
public class SPWebviewActivity extends Activity {
    /**
     * Request code for the GET_CONTENT pick; MasterAPI.onActivityResult receives it together with
     * the result.
     */
    public static final int FILE_CHOOSER_REQUEST = 51426;
    /**
     * The page's pending file request. It is set when the page asks and cleared once answered, so
     * each request is answered once.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private final BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts of any other type, or those arriving with no pending request, are
            // ignored.
            if (mFilePathCallback != null && "file_select".equals(intent.getStringExtra("type"))) {
                Intent data = intent.getParcelableExtra("data");
                // parseResult turns the result code and intent into URIs. Any code other than
                // RESULT_OK, including the RESULT_CANCELED default, gives null, which tells the
                // page that nothing was chosen.
                mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(intent.getIntExtra("resultCode", RESULT_CANCELED), data));
                mFilePathCallback = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(XResourceUtil.getLayoutId(this, "yx_webview_activity"));
        ((TextView) findViewById(XResourceUtil.getId(this, "tv_title"))).setText(getIntent().getStringExtra("title"));
        findViewById(XResourceUtil.getId(this, "iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(XResourceUtil.getId(this, "web_view"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                mFilePathCallback = filePathCallback;
                showLoadFile();
                return true;
            }
        });
        String jsName = getIntent().getStringExtra("js_name");
        // Without js_name the page gets no bridge object.
        if (jsName != null) {
            webView.addJavascriptInterface(new SPJsBridge(this, getIntent().getBooleanExtra("is_login", false)), jsName);
        }
        registerReceiver(mResultReceiver, new IntentFilter("action_js_callback_result"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * 1 picks an image, 2 a video; 3 (a touch beside the choices) cancels the page's request.
     */
    private void showLoadFile() {
        new Yx_LoadFileView(this, new LoadFileLinener() {
            @Override
            public void call(int type) {
                if (type == 3) {
                    // Null ends the request with no files, so the page can ask again.
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Type 1 asks for images. Type 2, and any other value except 3, asks for videos.
                intent.setType(type == 1 ? "image/*" : "video/*");
                startActivityForResult(intent, FILE_CHOOSER_REQUEST);
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is handed to MasterAPI instead of being used here, and it returns through the
        // broadcast the receiver above listens for.
        MasterAPI.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mResultReceiver);
        super.onDestroy();
    }
}
