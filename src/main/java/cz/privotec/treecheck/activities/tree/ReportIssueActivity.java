/*
 * Loads the URL passed to show in a WebView. A plain WebViewClient keeps the links the user
 * follows inside this view instead of handing them to the browser. The shared app bar carries a
 * localized title.
 */
package cz.privotec.treecheck.activities.tree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cz.privotec.treecheck.R;
import cz.privotec.treecheck.activities.base.BaseActivity;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;

/**
 * Shows the tree's page on the web, where an issue with the tree can be reported.
 */
public class ReportIssueActivity extends BaseActivity {
    private static final String URL_EXTRA = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report_issue);
        super.onCreate(savedInstanceState);
        WebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(URL_EXTRA));
    }

    @Override
    protected String toolbarTitle() {
        return LocaleHelper.getString(R.string.tree_detail_report_issues);
    }

    public static void show(Context context, String url) {
        // The URL travels as an intent extra, so the page loads again if the screen is recreated.
        context.startActivity(new Intent(context, ReportIssueActivity.class).putExtra(URL_EXTRA, url));
    }
}
