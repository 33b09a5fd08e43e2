/*
 * Shows the details of one knowledge point. onCreate asks the server for the detail using the
 * intent's "id" extra and shows an empty view when nothing comes back. loadDetail then needs the
 * HTML template stored under "SearchDetailPage" in HtmlDao. When that template is missing or more
 * than a week old, it shows the loading dialog and requests it from the server through a
 * KnowledgeDetailCallback; otherwise it renders straight away. renderHtml fills the template's
 * placeholders with the detail fields and loads the result into the WebView.
 */
package com.lanvavik.weishi.student.view;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvavik.weishi.cache.HtmlDao;
import com.lanvavik.weishi.common.exception.DatabaseException;
import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.KnowledgeDetailEntity;
import com.lanvavik.weishi.common.serverapi.entity.ResourceEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.serverapi.handler.GetKnowledgeDetailHandler;
import com.lanvavik.weishi.common.serverapi.handler.GetResourceHandler;
import com.lanvavik.weishi.common.util.Logger;
import com.lanvavik.weishi.student.R;
import com.lanvavik.weishi.ui.activity.BaseFragmentActivity;
import com.lanvavik.weishi.ui.dialog.LoadingDialog;

import java.util.Calendar;
import java.util.regex.Matcher;

/**
 * 展示题库搜索中知识点详情信息的Activity
 */
public class KnowledgeDetailActivity extends BaseFragmentActivity implements OnClickListener {

	HtmlDao resourceDao;

	LoadingDialog loadingDialog;

	String detailId;

	View emptyView;

	WebView webView;

	/**
	 * Replaces only the first occurrence of each placeholder, in a fixed order, with the matching
	 * argument, or with nothing when that argument is null. A placeholder that isn't found leaves
	 * the HTML unchanged. quoteReplacement keeps any $ or backslash in the text literal, so it is
	 * not read as a group reference.
	 */
	private String fillTemplate(String html, String name, String content, String date, String watcher, String desc,
			String tag) {
		if (name != null) {
			html = html.replaceFirst("#title#", Matcher.quoteReplacement(name));
		} else {
			html = html.replaceFirst("#title#", "");
		}
		if (content != null) {
			html = html.replaceFirst("#options#", Matcher.quoteReplacement(content));
		} else {
			html = html.replaceFirst("#options#", "");
		}
		if (date != null) {
			html = html.replaceFirst("#topics#", Matcher.quoteReplacement(date));
		} else {
			html = html.replaceFirst("#topics#", "");
		}
		if (watcher != null) {
			html = html.replaceFirst("#analyse#", Matcher.quoteReplacement(watcher));
		} else {
			html = html.replaceFirst("#analyse#", "");
		}
		if (desc != null) {
			html = html.replaceFirst("#method#", Matcher.quoteReplacement(desc));
		} else {
			html = html.replaceFirst("#method#", "");
		}
		if (tag != null) {
			html = html.replaceFirst("#discuss#", Matcher.quoteReplacement(tag));
		} else {
			html = html.replaceFirst("#discuss#", "");
		}

		return html;
	}

	final void loadDetail(KnowledgeDetailEntity resource) {
		boolean isDbHasDetailHtml = false;
		ResourceEntity entity = null;

		// A DatabaseException is logged and treated the same as a missing template, so the page
		// falls back to a server download.
		try {
			entity = resourceDao.getHtml("SearchDetailPage");
			if (null != entity) {
				Logger.debug("KnowledgeDetailActivity", "find html in db");
				isDbHasDetailHtml = true;
			}
		} catch (DatabaseException e) {
			Logger.error("KnowledgeDetailActivity", "catch exception when query html from db, e:" + e.getMessage());
		}

		// 检查数据库是否存在详情页面,不存在则从服务器获取
		if (!isDbHasDetailHtml) {
			Logger.debug("KnowledgeDetailActivity", "download html from server");

			loadingDialog.showLoading(getSupportFragmentManager(), getTAG());

			// 0L is passed as the last update time because there is no stored copy, and the
			// callback receives null as the cached entity.
			new GetResourceHandler(this, new KnowledgeDetailCallback(this, resource, null))
					.requestResource("SearchDetailPage", 0L);

		} else {
			// 比较数据库中的知识点详情页面的更新时间
			Calendar cal = Calendar.getInstance();
			// 当前时间(秒)
			long nowTime = cal.getTimeInMillis() / 1000;

			// 604800 seconds is seven days (7 × 24 × 3600). Both sides are in seconds because
			// nowTime was divided by 1000. For example, a template stored 8 days ago gives 691200
			// > 604800 and is checked with the server, while one stored 6 days ago (518400) is
			// used directly.
			if (nowTime - entity.updateTime > 604800L) {
				Logger.debug("KnowledgeDetailActivity", "html is too old, will check for update");

				loadingDialog.showLoading(getSupportFragmentManager(), getTAG());

				// The stored entity and its updateTime go with the request, so the callback has
				// the cached copy alongside the server's answer.
				new GetResourceHandler(this, new KnowledgeDetailCallback(this, resource, entity))
						.requestResource("SearchDetailPage", entity.updateTime);
			} else {
				Logger.debug("KnowledgeDetailActivity", "will use html from db directly");

				// 数据库已经存在详情页面
				renderHtml(entity, resource);
			}
		}
	}

	final void renderHtml(ResourceEntity entity, KnowledgeDetailEntity resource) {
		// The argument order maps resource.content to #title#, optionstr to #options#, topics to
		// #topics#, analyse to #analyse#, method to #method# and discuss to #discuss#, whatever
		// fillTemplate's parameter names suggest.
		String content = fillTemplate(entity.content, resource.content, resource.optionstr, resource.topics,
				resource.analyse, resource.method, resource.discuss);

		// With the asset base URL, relative references in the template resolve against the app's
		// assets folder. A null history URL is passed.
		webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "UTF-8", null);
	}

	@Override
	protected String getTAG() {
		return "KnowledgeDetailActivity";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_detail);

		TextView view = (TextView) findViewById(R.id.title_name);
		view.setText(getString(R.string.knowledge_detail));

		loadingDialog = LoadingDialog.newInstance();
		resourceDao = HtmlDao.getInstance(this);

		View backBtn = findViewById(R.id.back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		emptyView = findViewById(R.id.empty_view);
		webView = (WebView) findViewById(R.id.detail_view);

		WebSettings webSettings = webView.getSettings();
		// JavaScript and file access are both enabled for the template, which is loaded against
		// the file-based asset URL.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(new KnowledgeWebViewClient(this, this));

		// The WebView starts out visible; the callback swaps to the empty view only if no detail
		// arrives.
		emptyView.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);

		detailId = this.getIntent().getStringExtra("id");

		ServerCallback<KnowledgeDetailEntity> callback = new ServerCallback<KnowledgeDetailEntity>() {
			@Override
			public void onResult(KnowledgeDetailEntity resource, ServerErrorEntity error) {
				// Only a null detail switches to the empty view. The error argument is not
				// inspected, so a detail that arrives with an error is still loaded.
				if (null == resource) {
					emptyView.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
				} else {
					loadDetail(resource);
				}
			}
		};

		new GetKnowledgeDetailHandler(this, callback).getKnowledgeDetail(detailId);
	}

}
