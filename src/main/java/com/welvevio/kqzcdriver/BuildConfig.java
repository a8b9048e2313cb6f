package com.welvevio.kqzcdriver;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welvevio.kqzcdriver";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qq";
  public static final int VERSION_CODE = 71;
  public static final String VERSION_NAME = "2.5.1";
  public static final String API_BASE_URL = "https://api.example/";
  public static final String ERP_API_BASE_URL = "https://erp.example/";
  public static final String TCP_HOST = "tcp.example";
  public static final int REVISION = 2;
  public static final String BUILD_TIME = "2018-11-30 13:11:23";
  public static final String COMMIT_HASH = "1b66b5f51f";
}
