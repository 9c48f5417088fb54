package com.synelor.ducduc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.synelor.hajimiai";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hajimiai";
  public static final int VERSION_CODE = 10000;
  public static final String VERSION_NAME = "1.0.1";
  public static final String API_BASE_URL = "https://api.app.example/";
  public static final String ASSETS_URL_PREFIX = "https://assets.app.example/";
  public static final String AGREEMENT_URL = "https://assets.app.example/hajimi/aidoc/agreement.html";
  public static final boolean IS_OVERSEA = false;
  public static final boolean IS_PHONE_LOGIN_ONLY = true;
  public static final String PRIVACY_URL = "https://assets.app.example/hajimi/aidoc/privacy.html";
}
