/*
 * Presents an invite screen with a paged banner, a link to the rules screen and four buttons that
 * share an invitation through WeChat, WeChat Moments, QQ or QZone. initViews must run before
 * bindClickListeners because the listeners are attached to the views it looks up. Each share
 * button calls share with its platform name. share fills a ShareBuilder with a fixed title, text
 * and image, uses the InviteApi invite URL as both the title link and the content link, and shows
 * it.
 */
package com.dravonex.med.dic.my.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.dorvebex.api.InviteApi;
import core.share.ShareBuilder;
import core.share.ShareTheme;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dravonex.med.dic.R;
import com.dravonex.med.dic.activity.base.BaseFragmentActivity;
import com.dravonex.med.dic.my.share.util.PageFrameLayout;

/**
 * 功能名称：邀请好友
 */
public class InvitingFriendActivity extends BaseFragmentActivity {

    public Context context;
    public TextView wechatView, wechatMomentsView, qqView, qzoneView;
    public PageFrameLayout contentFrameLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inviting_friend_activity);
        context = this;
        initViews();
        bindClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void initViews() {
        setHeaderBack();
        setHeaderTitle("邀请好友");
        contentFrameLayout = (PageFrameLayout)findViewById(R.id.contentFrameLayout);
        // Two layouts are passed as the banner pages, together with the on and off banner
        // drawables.
        contentFrameLayout.setUpViews(new int[]{R.layout.loading_banner_meddic,R.layout.loading_banner_drugref},R.drawable.inviting_friend_banner_on,R.drawable.inviting_friend_banner_off);
        wechatView = (TextView) findViewById(R.id.wechat_tv);
        wechatMomentsView = (TextView) findViewById(R.id.wechatmoments_tv);
        qqView = (TextView) findViewById(R.id.qq_tv);
        qzoneView = (TextView) findViewById(R.id.qzone_tv);
    }

    public final void bindClickListeners() {
        // The rules link is looked up inline rather than stored, and it opens InvitingRuleActivity
        // without finishing this screen, so going back returns here.
        findViewById(R.id.detail_rules_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),InvitingRuleActivity.class);
                startActivity(intent);
            }
        });
        wechatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The platform names are the NAME constants of the ShareSDK platform classes.
                share(getContext(), Wechat.NAME, true);
            }
        });
        wechatMomentsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(getContext(), WechatMoments.NAME, true);
            }
        });
        qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(getContext(), QQ.NAME, true);
            }
        });
        qzoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(getContext(), QZone.NAME, true);
            }
        });
    }

    private Context getContext(){
        return context;
    }

    public void share(Context context, String platform, boolean silent){
        ShareBuilder shareBuilder = new ShareBuilder();
        // setSilent receives the inverse of the argument; every caller here passes true, so the
        // builder is set to non-silent.
        shareBuilder.setSilent(!silent);
        // A null platform leaves the builder's platform unset.
        if(platform!=null){
            shareBuilder.setPlatform(platform);
        }

        // The invite link is fetched once and reused for both the title link and the shared URL.
        String link = InviteApi.getProductInviteUrl();
        shareBuilder.setTheme(ShareTheme.CLASSIC);
        shareBuilder.disableSsoWhenAuthorize();
        shareBuilder.setTitle("和我一起免费使用《医药学大词典》吧");
        shareBuilder.setTitleUrl(link);
        shareBuilder.setText("邀请好礼：MeSH词典——美国国立医学图书馆编制的权威性主题词表");
        shareBuilder.setImageUrl("http://assets.example/res/app/shareLogo.png");
        shareBuilder.setUrl(link);
        // The site name and site URL come from string resources rather than literals.
        shareBuilder.setSite(getString(R.string.app_name));
        shareBuilder.setSiteUrl(getString(R.string.site_url));
        // Uses the passed context, which every caller in this class supplies as this activity
        // through getContext.
        shareBuilder.show(context);
    }
}
