/*
 * Shows a web document in a WebView; the launching intent supplies the page URL and a document
 * type, and the type picks the action bar title.
 */
package com.evralin.shaihei.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evralin.shaihei.R;

public class CommonDocsActivity extends BaseNormalActivity{

	public final static String EXTRA_URL="urlTOLoad";
	public final static String EXTRA_DOC_TYPE="docType";
	/** 使用指南类型文档--*/
	public final static int DOC_TYPE_USER_GUIDE=1;
	/**用户协议类型*/
	public final static int DOC_TYPE_AGREEMENT=2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_docs);

		WebView webview=(WebView) findViewById(R.id.webview);
		String url= getIntent().getStringExtra(EXTRA_URL);
		// A missing or empty URL leaves the WebView blank instead of loading anything.
		if(!TextUtils.isEmpty(url)){
			webview.loadUrl(url);
		}
		ActionBar actionBar= getSupportActionBar();
		if(actionBar!=null){
			// A missing type defaults to the user guide. Any value other than 1 or 2 keeps the
			// existing title.
			int docType= getIntent().getIntExtra(EXTRA_DOC_TYPE, DOC_TYPE_USER_GUIDE);
			if(docType==DOC_TYPE_USER_GUIDE){
				actionBar.setTitle(R.string.title_user_guide);
			}else if(docType==DOC_TYPE_AGREEMENT){
				actionBar.setTitle(R.string.title_agreement);
			}
		}
	}
	
}
