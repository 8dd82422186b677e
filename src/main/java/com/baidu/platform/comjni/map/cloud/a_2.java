/*
 * Builds a signed request url for one of three cloud queries, fetches it through the async HTTP
 * client and routes the JSON reply or the failure back to one CloudListener. Each of the three
 * request methods sets searchType and withToken, then buildUrl() finishes the url and send() hands
 * it to the client with a b callback. b reports failures through reportEmpty() and, on the main
 * thread, passes replies to reportReply(); both pick the result class from searchType. Listener
 * calls and the listener setter share lock, so swapping the listener does not interleave with a
 * delivery.
 */
package com.baidu.platform.comjni.map.cloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.http.AsyncHttpClient;
import com.baidu.mapapi.http.HttpClient;
import com.baidu.mapsdkplatform.comjni.util.AppMD5;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends cloud search, detail and reverse-geocode requests, and hands each parsed reply to the
 * listener. searchType holds the type of the last request started, so a reply is parsed as
 * whichever type was asked for last.
 */
public class a_2 implements ICloudCenter {
    /**
     * Set through a(CloudListener) under lock; every callback dereferences it, so it must be set
     * before any request is sent.
     */
    private CloudListener listener;
    /**
     * Becomes 10001 (search), 10002 (detail) or 10003 (reverse geocode) when a request starts; it
     * is 0 before that, and reportEmpty() then calls nothing.
     */
    private int searchType;
    protected final Lock lock = new ReentrantLock();
    private AsyncHttpClient httpClient;
    /**
     * Bound to the main looper in the constructor, so anything posted to it runs on the UI thread.
     */
    Handler handler;
    /**
     * Raw body of the latest successful reply, written by b before the reply is dispatched.
     */
    String lastReply;

    // whether the auth token is appended to the request url
    private boolean withToken = true;
    // whether the request url is signed
    private boolean signed = true;

    public a_2() {
        this.httpClient = new AsyncHttpClient();
        this.handler = new Handler(Looper.getMainLooper());
    }

    // Reports an empty result of the current search type with the given status
    void reportEmpty(int state) {
        // Only the types 10001, 10002 and 10003 give a callback. Any other value of searchType is
        // dropped without a word.
        switch (this.searchType) {
            // The status here comes from the caller, not from a parsed reply, so the result object
            // is left empty.
            case 10001:
                CloudSearchResult csr = new CloudSearchResult();
                this.lock.lock();
                try {
                    this.listener.onGetSearchResult(csr, state);
                } finally {
                    this.lock.unlock();
                }
                break;
            case 10002:
                DetailSearchResult dsr = new DetailSearchResult();
                this.lock.lock();
                try {
                    this.listener.onGetDetailSearchResult(dsr, state);
                } finally {
                    this.lock.unlock();
                }
                break;
            case 10003:
                CloudRgcResult rsr = new CloudRgcResult();
                this.lock.lock();
                try {
                    this.listener.onGetCloudRgcResult(rsr, state);
                } finally {
                    this.lock.unlock();
                }
                break;
        }
    }

    /**
     * Looper.myLooper() is null on a thread without a looper, which also counts as not main.
     */
    final boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Returns false without sending when buildUrl() gave null; of those cases only the missing
     * token also produces a listener callback.
     */
    private boolean send(String url) {
        boolean result = false;
        if (url != null) {
            httpClient.get(url, new b(this));
            result = true;
        }
        return result;
    }

    /**
     * A null or empty url yields null with no callback. Otherwise the parts are joined with "&",
     * so the url is expected to carry a query already. The sign goes last because it is an MD5
     * over the encoded query as it stands: with withToken true, "...?q=x" becomes
     * "...?q=x&token=T<phone info>&sign=S", where S covers q, the token and the phone info, and
     * anything appended after it would be unsigned.
     */
    private String buildUrl(String url) {
        if (url == null || url.equals("")) {
            return null;
        }
        String token = HttpClient.getAuthToken();
        // With no token nothing is sent; the listener gets an empty result of the current type
        // with status -4.
        if (token == null) {
            reportEmpty(-4);
            return null;
        }
        if (withToken)
            url += "&token=" + AppMD5.encodeUrlParamsValue(token);
        url += HttpClient.getPhoneInfo();
        if (signed) {
            // Round-tripping through Uri extracts just the encoded part after '?', which is the
            // text the signature is computed over.
            String query = Uri.parse(url).buildUpon().build().getEncodedQuery();
            url += "&sign=" + AppMD5.getSignMD5String(query);
        }
        return url;
    }

    /**
     * A body that is not a JSON object is dropped after its trace is printed, so the listener gets
     * no callback at all. A parse error inside a result is only printed, and the listener still
     * receives the partly filled result with whatever status it holds.
     */
    final void reportReply(String res) {
        JSONObject json;
        try {
            json = new JSONObject(res);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }
        switch (this.searchType) {
            case 10001:
                CloudSearchResult csr = new CloudSearchResult();
                try {
                    csr.parseFromJSON(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.lock.lock();
                try {
                    this.listener.onGetSearchResult(csr, csr.status);
                } finally {
                    this.lock.unlock();
                }
                break;
            case 10002:
                DetailSearchResult dsr = new DetailSearchResult();
                try {
                    dsr.parseFromJSON(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.lock.lock();
                try {
                    this.listener.onGetDetailSearchResult(dsr, dsr.status);
                } finally {
                    this.lock.unlock();
                }
                break;
            case 10003:
                CloudRgcResult rsr = new CloudRgcResult();
                try {
                    rsr.parseFromJSON(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.lock.lock();
                try {
                    this.listener.onGetCloudRgcResult(rsr, rsr.status);
                } finally {
                    this.lock.unlock();
                }
                break;
        }
    }

    @Override
    public void a(CloudListener listener) {
        this.lock.lock();
        this.listener = listener;
        this.lock.unlock();
    }

    @Override
    public boolean a(String url) {
        // The type and token flag are set before the url is built, because buildUrl() and the
        // reply handling both read them. Only reverse geocoding adds the token.
        this.searchType = 10001;
        this.withToken = false;
        return send(buildUrl(url));
    }

    @Override
    public boolean b(String url) {
        this.searchType = 10002;
        this.withToken = false;
        return send(buildUrl(url));
    }

    @Override
    public boolean c(String url) {
        this.searchType = 10003;
        this.withToken = true;
        return send(buildUrl(url));
    }

}
