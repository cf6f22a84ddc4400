package com.velvitor.hamanavi.Activity

import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.velvitor.hamanavi.R

class WebViewActivity : ParentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_view)
        findViewById<TextView>(R.id.page_title).text = "お知らせ"
        var url: String = intent.getStringExtra("url")!!
        url=   url.replace("http://", "https://", false )

        if(""!=url){
            val webView = findViewById<WebView>(R.id.webView)
            // Setting a client makes links the user follows load inside this WebView rather than
            // being handed to another app.
            webView.setWebViewClient(object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // false なら WebView 自身で URL を開く
                    return false;
                }
            })
            webView.loadUrl(url);
            webView.getSettings().setJavaScriptEnabled(true);
        }else{
            intenter(MainActivity::class.java);
        }

    }
}
