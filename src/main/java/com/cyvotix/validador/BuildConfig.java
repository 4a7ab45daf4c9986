package com.cyvotix.validador;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cyvotix.validador";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodLite";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "2.7.1-lite";
  public static final String FLAVOR_edition = "lite";
  public static final String FLAVOR_environment = "prod";
  public static final String VALIDATOR_CONFIG_PIN = "<VALIDATOR_CONFIG_PIN>";
}
