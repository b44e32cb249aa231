package com.quadatix.minigameweb.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.quadatix.minigameweb.R;
import com.quadatix.minigameweb.utils.DevConstants;
import com.quadatix.minigameweb.utils.HttpHandler;
import com.quadatix.minigameweb.utils.Tools;

public class GameActivity extends AppCompatActivity {

    private WebView webView;
    private String gameUrl;
    private AsyncTask<Void, Void, String> getMainPageTask;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        Tools.setSystemBarColor(this, R.color.grey_90);

        webView = (WebView) findViewById(R.id.gameWebView);
        webView.getSettings().setJavaScriptEnabled(true);

        Intent intent = getIntent();
        boolean isLandscape = intent.getBooleanExtra(DevConstants.INTENT_KEY_GAME_LANDSCAPE, false);
        if (isLandscape) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        gameUrl = intent.getExtras().getString(DevConstants.INTENT_KEY_GAME_LINK);

        webView.getSettings().setDomStorageEnabled(true);
        // Inject JS functions into web
        webView.addJavascriptInterface(new WebAppInterface(this), DevConstants.ACTIVITY_JS_OBJECT_NAME);

        getMainPageTask = new GetMainPageTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // set full screen mode
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is what MainActivity checks for REQUEST_CODE_PLAY_GAME before it may show an
        // interstitial.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        getMainPageTask.cancel(true);
        webView.destroy();
        super.onDestroy();
    }

    class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Called from the web page to close the game */
        @JavascriptInterface
        public void onExitWebApp() {
            setResult(RESULT_OK, new Intent());
            // Invoked from the page's JavaScript rather than from a button; it returns the same
            // result as the back key.
            finish();
        }
    }

    class GetMainPageTask extends AsyncTask<Void, Void, String> {
        private String baseUrl;

        @Override
        protected String doInBackground(Void... params) {
            // The URL must contain "index.html": without it lastIndexOf returns -1 and substring
            // throws. Example: "games/abc/index.html" gives the base "games/abc/".
            baseUrl = gameUrl.substring(0, gameUrl.lastIndexOf("index.html"));
            Crashlytics.log(Log.INFO, this.getClass().getName(), "Base url: " + baseUrl);
            HttpHandler httpHandler = new HttpHandler();
            // Load html data from url
            return httpHandler.makeServiceCall(gameUrl, getString(R.string.asset_encrypted_seed));
        }

        @Override
        protected void onPostExecute(String result) {
            Crashlytics.log(Log.INFO, this.getClass().getName(), "Html content: \n" + result);
            // The fetched HTML is loaded under baseUrl so that relative script and asset paths in
            // the page resolve against the game's own folder.
            webView.loadDataWithBaseURL(baseUrl, result, "text/html", "utf-8", null);
        }
    }
}
