package com.lanvavik.weishi.student.view;

import android.view.View;

import com.lanvavik.weishi.common.serverapi.ServerCallback;
import com.lanvavik.weishi.common.serverapi.entity.KnowledgeDetailEntity;
import com.lanvavik.weishi.common.serverapi.entity.ResourceData.ResourceInnerData;
import com.lanvavik.weishi.common.serverapi.entity.ResourceEntity;
import com.lanvavik.weishi.common.serverapi.entity.ServerErrorEntity;
import com.lanvavik.weishi.common.util.Logger;

/**
 * Gets the detail page template. A new template is stored in the html cache and used; without one
 * the cached template (may be null) is used, and with neither the empty view shows.
 */
class KnowledgeDetailCallback extends ServerCallback<ResourceInnerData> {

    final KnowledgeDetailActivity activity;
    final KnowledgeDetailEntity detail;
    final ResourceEntity cached;

    KnowledgeDetailCallback(KnowledgeDetailActivity activity, KnowledgeDetailEntity detail, ResourceEntity cached) {
        this.activity = activity;
        this.detail = detail;
        this.cached = cached;
    }

    @Override
    public void onResult(ResourceInnerData data, ServerErrorEntity error) {
        activity.loadingDialog.dismissLoading();
        ResourceEntity template = cached;
        if (data != null && data.hasData && data.data != null) {
            template = data.data;
            try {
                activity.resourceDao.saveHtml(template);
            } catch (Exception e) {
                Logger.error("KnowledgeDetailActivity", "save html error, e:" + e.getMessage());
            }
        }
        if (template == null) {
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.webView.setVisibility(View.GONE);
        } else {
            activity.renderHtml(template, detail);
        }
    }
}
