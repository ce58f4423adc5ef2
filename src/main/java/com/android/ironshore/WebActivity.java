package com.android.ironshore;

import android.os.Bundle;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.android.ironshore.databinding.ActivityWebBinding;

/**
 * Shows the web page named by its "url" extra.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityWebBinding binding = ActivityWebBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Pages and their links stay in this view instead of opening a browser.
        binding.genericWebview.setWebViewClient(new WebViewClient());
        binding.genericWebview.getSettings().setJavaScriptEnabled(true);
        binding.genericWebview.loadUrl(getIntent().getStringExtra("url"));
    }
}
