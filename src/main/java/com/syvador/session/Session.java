package com.syvador.session;

public class Session {
    public static String deviceToken, city, district;
}
