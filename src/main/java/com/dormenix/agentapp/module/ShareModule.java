/*
 * Opens the OnekeyShare sharing UI filled with fixed title, text, comment and link values. React
 * Native finds it under the name ShareInfoModule.
 */
package com.dormenix.agentapp.module;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class ShareModule extends ReactContextBaseJavaModule {

	public ShareModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@ReactMethod
	public void share() {
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle("标题");
		// titleUrl标题链接
		oks.setTitleUrl("http://sharesdk.cn");

		// text是分享文本
		oks.setText("我是分享文本");
		// url分享链接
		oks.setUrl("http://sharesdk.cn");
		// comment是对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite("");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");

		// 启动分享GUI
		oks.show(getReactApplicationContext());
	}

	@Override
	public String getName() {
		// JS code must use this name, not the class name ShareModule.
		return "ShareInfoModule";
	}

}
