package com.mireza.music.utils;

public class WechatPayUtils {

}
