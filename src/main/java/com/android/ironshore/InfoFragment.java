/*
 * Shows a web page in the Info tab: BASE_API plus INFO_URL, with its "$lang" placeholder replaced
 * by LANG_CODE.
 */
package com.android.ironshore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.android.ironshore.util.StringConstants;

/**
 * Info tab: the company information page in the user's language.
 */
public class InfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        WebView webView = view.findViewById(R.id.info_webview);
        // Without a WebViewClient, link clicks would leave for an outside browser; with one they
        // stay in the tab.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(StringConstants.BASE_API
                + StringConstants.INFO_URL.replace("$lang", StringConstants.LANG_CODE));
        return view;
    }
}
