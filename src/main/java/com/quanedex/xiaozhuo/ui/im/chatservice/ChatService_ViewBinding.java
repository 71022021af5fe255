/*
 * Binds a ChatService's popup views (avatar, name, content, job/company) from a source view, and
 * clears them on unbind. The constructor must run before unbind, and unbind works only once per
 * binding.
 */
package com.quanedex.xiaozhuo.ui.im.chatservice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanedex.xiaozhuo.R;

public final class ChatService_ViewBinding implements Unbinder {
  private ChatService target;

  public ChatService_ViewBinding(ChatService target, View source) {
    this.target = target;

    // ButterKnife throws if the id is missing or the view is not the given type. The quoted field
    // name goes into that error message.
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_message_popup_avatar, "field 'mIvIcon'", ImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_message_popup_name, "field 'mTvName'", TextView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_message_popup_content, "field 'mTvContent'", TextView.class);
    target.mTvJobCompany = Utils.findRequiredViewAsType(source, R.id.tv_message_popup_job_company, "field 'mTvJobCompany'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatService target = this.target;
    // A second unbind call fails here, because the first call set the stored target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvIcon = null;
    target.mTvName = null;
    target.mTvContent = null;
    target.mTvJobCompany = null;
  }
}
