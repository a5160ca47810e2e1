package com.galrovel.android.sdk.promo.callback;

/**
 *  @Description: 推广广告事件回调，由接入方实现
 */
public interface GalrovelPromoListener {
	/** 广告准备失败，errorCode 见 ErrorCode */
	void onPreparedFail(String errorCode);

	/** 插屏广告的三张图片已下载完毕 */
	void onPreparedForInterstitialAD();

	/** 图标广告：图片地址、标题和下载地址 */
	void onPreparedForIconAD(String contentText, String actionText, String tipText);

	/** 点击广告链接的结果，"0" 为成功 */
	void onClickedCallback(String extraData);
}
