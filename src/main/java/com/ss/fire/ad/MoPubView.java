/*
 * A FrameLayout subclass that only keeps the context it was built with; its constructor passes a
 * null attribute set.
 */
package com.ss.fire.ad;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private Context mContext;
    private static final String CUSTOM_EVENT_BANNER_ADAPTER_FACTORY = "com.mopub.mobileads.factories.CustomEventBannerAdapterFactory";

    public MoPubView(Context context){
        super(context, null);
        mContext = context;
    }
}
