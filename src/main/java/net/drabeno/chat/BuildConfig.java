package net.drabeno.chat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "net.drabeno.chat";
  public static final String BUILD_TYPE = "liveRelease";
  public static final String VERSION_NAME = "1.2.3";
  public static final int ENV = 3;
  public static final int VERSION_CODE = 23;
}
