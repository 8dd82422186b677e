package com.zenvenor.finddoctor.util;

public class Constants {

    public static final String LOGIN_URL = "http://203.0.113.10:17001";
    public static final String BASE_URL = "http://203.0.113.10:18000";
    public static final String IMAGE_URL = "http://203.0.113.10/upload/";
}
