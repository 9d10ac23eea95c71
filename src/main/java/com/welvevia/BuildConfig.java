package com.welvevia;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.welvevia.free";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lite";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.3.1";
  public static final String FCM_PROJECT_NUMBER = "YOUR_FCM_PROJECT_NUMBER";
  public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
  public static final String ADMOB_INTERSTITIAL_AD_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
  public static final String URL_PURCHASE_ADDITIONAL_NUMBER = "http://purchase.example/";
  public static final String GOOGLE_ANALYTICS_CAMPAIGN_URL = "https://support.example/knowledgebase/faq";
  public static final String ADMOB_REWARDED_VIDEO_AD_UNIT_ID = "YOUR_ADMOB_REWARDED_VIDEO_AD_UNIT_ID";
  public static final String ADMOB_RECYCLE_DID_REWARDED_VIDEO_AD_UNIT_ID = "YOUR_ADMOB_RECYCLE_DID_REWARDED_VIDEO_AD_UNIT_ID";
}
