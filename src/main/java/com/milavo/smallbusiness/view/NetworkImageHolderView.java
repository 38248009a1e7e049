/*
 * Renders one page of an image banner from a PushAD and turns taps into navigation. The carousel
 * calls createView, which inflates the page and keeps it in a field, and then calls UpdateUI,
 * which loads the ad's image into that same view. UpdateUI must therefore run after createView on
 * the same holder. A tap records an analytics event and then, depending on the ad's jump type,
 * opens a product page, a web page or a search. Any other jump type only logs the position.
 */
package com.milavo.smallbusiness.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bigkoo.convenientbanner.CBPageAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.SearchActivity;
import com.milavo.smallbusiness.activity.ShopProductInfoActivity;
import com.milavo.smallbusiness.bean.PushAD;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.WebViewOpenHelper;
import com.umeng.analytics.MobclickAgent;

public class NetworkImageHolderView implements CBPageAdapter.Holder<PushAD> {
    private SimpleDraweeView imageView;

    @Override
    public View createView(Context context) {
        // The root of the inflated layout must be a SimpleDraweeView, or this cast throws.
        imageView = (SimpleDraweeView) View.inflate(context, R.layout.simple_drawee_view, null);
        return imageView;
    }

    @Override
    public void UpdateUI(final Context context, final int position, final PushAD data) {
        // Picks the image source. The ad URL wins, and the replacement image is used only when the
        // URL is empty. If both are empty, the view is left holding whatever image it had before.
        String uri = data.getAdUrl();
        if(TextUtils.isEmpty(uri)){
            uri = data.getReplaceImg();
        }
        if(!TextUtils.isEmpty(uri)){
            imageView.setImageURI(Uri.parse(uri));
        }
        // A new listener is set on every UpdateUI, replacing the previous one, so a reused view
        // always acts on the current ad data.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "home_banner");
                String jumpType = data.getJumpType();
                // Jump types are compared as strings, so a null type safely falls through to the
                // logging branch. "2" opens a product by business and product id, "3" opens the
                // jump URL with the ad name, and "5" searches by product sign.
                if ("2".equals(jumpType)) {
                    Intent intent = ShopProductInfoActivity.newIntent(context, data.getBusinessId(),
                            data.getProductId());
                    context.startActivity(intent);
                } else if ("3".equals(jumpType)) {
                    WebViewOpenHelper.openWebViewActivity(context, data.getJumpUrl(), data.getAdName());
                    Log.e("marketID", data.getMarketId() + "");
                } else if ("5".equals(jumpType)) {
                    Intent intent = SearchActivity.newIntent(context, data.getProductSign());
                    context.startActivity(intent);
                } else {
                    LogUtil.d("NetworkImageHolderView", "点击了第" + position + "个, 链接为空");
                }
            }
        });
    }
}
