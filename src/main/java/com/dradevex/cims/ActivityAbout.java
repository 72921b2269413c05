/*
 * Shows an about screen to a signed-in user. onCreate builds the layout and the custom action bar,
 * shows a progress indicator and sends the request for the about content. The static fillContent
 * takes the activity as its argument. It fills the logo animation, the client and server versions,
 * the serial number, the about text and the links from aboutText, url and url2 plus
 * AppUtils.serverConfig. onClick either closes the screen or opens an external page.
 */
package com.dradevex.cims;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.util.Locale;

import app.ui2.JsonRequestTask;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;

import app.core.CallbackRouter;

public class ActivityAbout extends BaseActivity implements View.OnClickListener {
    /**
     * fillContent reads these three fields, so they must be set before it runs. url2 must be
     * non-null there, and an empty url2 hides its view instead of showing blank text.
     */
    public String aboutText;
    public String url;
    public String url2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no positive session user id the activity skips every later step, including
        // setContentView, so no view of this screen exists in that case.
        if (AppUtils.sessionUserId <= 0)
            return;

        setContentView(R.layout.activity_about);
        setFullScreenUi(true, true);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The bar is hidden, yet its custom view still gets the title, the subtitle and the
            // back button listener.
            actionBar.hide();
            actionBar.setElevation(0);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.action_bar);

            View v = actionBar.getCustomView();
            if (v != null) {
                TextView textView = v.findViewById(R.id.title);
                textView.setText(R.string.titleAbout);
                textView = actionBar.getCustomView().findViewById(R.id.subTitle);
                textView.setText(AppUtils.userFullName + "@" + AppUtils.currentCommunityName);

                v.findViewById(R.id.btnBack).setOnClickListener(this);
            }
        }

        AppUtils.showProgress(this);
        // The request body is an empty JSON object and is sent asynchronously, so the content
        // fields keep their default null until the response is handled.
        new JsonRequestTask("setup.gsp?a=about", "{}", new CallbackRouter(14, this)).execute();
    }

    public static void fillContent(ActivityAbout a) {
        Drawable drawable = ((ImageView)a.findViewById(R.id.logo)).getDrawable();
        // Only an animated drawable is started; a static logo is left as it is.
        if (drawable instanceof Animatable) {
            ((Animatable)drawable).start();
        }

        // If the package lookup fails, info stays empty and the client version label is blanked.
        // On success, versionName 2.1 and versionCode 35 give the text "2.1 build 35".
        String info = "";
        try {
            PackageInfo packageInfo = a.getPackageManager().getPackageInfo(a.getPackageName(), 0);
            info = String.format(Locale.CHINA, "%s build %d", packageInfo.versionName, packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView)a.findViewById(R.id.version4client)).setText(info);

        TextView textView = (TextView)a.findViewById(R.id.version4server);
        textView.setText(AppUtils.serverConfig.versionName + " build " + AppUtils.serverConfig.buildNumber);

        textView = (TextView)a.findViewById(R.id.sn);
        textView.setText("DEMO-APP-" + AppUtils.serverConfig.serialNumber);

        textView = (TextView)a.findViewById(R.id.about);
        textView.setText(a.aboutText);

        textView = (TextView)a.findViewById(R.id.url);
        // The click listener goes on the beian view, while the url text is set on a separate view.
        a.findViewById(R.id.beian).setOnClickListener(a);
        textView.setText(a.url);

        if (!a.url2.isEmpty())
            ((TextView)a.findViewById(R.id.url2)).setText(a.url2);
        else
            a.findViewById(R.id.url2).setVisibility(View.GONE);

        a.findViewById(R.id.btnOK).setOnClickListener(a);
    }

    @Override
    public void onClick(View v) {
        // Back and OK both finish the activity. beian opens a fixed web page through ACTION_VIEW,
        // and the system chooses the app that handles it.
        switch (v.getId()) {
            case R.id.btnBack:
            case R.id.btnOK:
                finish();
                break;
            case R.id.beian:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn/")));
                break;
            default:
        }
    }
}
