package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.cloud.CloudListener;

/**
 * Cloud search: a(listener) sets who gets the results; a, b and c start a search, detail and
 * reverse-geocode request for the url given, and answer whether it was sent.
 */
public interface ICloudCenter {
    /**
     * The results of every later a, b or c request go to this listener.
     */
    void a(CloudListener listener);

    /**
     * a, b and c take the full request url and differ only in the kind of request sent.
     */
    boolean a(String url);

    boolean b(String url);

    boolean c(String url);
}
