/*
 * Shares one cookie jar across HttpURLConnection calls: after b(Context) or a(Context) builds the
 * manager over a b store, a(connection, url) copies the cookies that match the URL into the Cookie
 * request header, and b(connection, url) stores whatever the response sets. Each cookie method
 * rechecks the API level and a null manager, so calling them before setup does nothing rather than
 * failing. The manager sits in one static field that every caller shares.
 */
package com.startapp.common.d;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Keeps one process-wide CookieManager that accepts every cookie; requests read from it and
 * responses write into it.
 */
public class a {

    private static CookieManager cookieManager;

    /**
     * Each call builds a new manager and drops the previous one.
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public static void a(Context context) {
        cookieManager = new CookieManager(new b(context), CookiePolicy.ACCEPT_ALL);
    }

    /**
     * Below GINGERBREAD the manager stays null, and both cookie methods then do nothing.
     */
    public static void b(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            a(context);
        }
    }

    /**
     * Must run before the connection is opened, since request properties cannot change once
     * connected. URI.create throws IllegalArgumentException on a malformed url.
     */
    public static void a(HttpURLConnection urlConnection, String url) throws IOException {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            CookieManager manager = a();
            if (manager != null) {
                // The connection's current request properties go in as the request headers; the
                // returned map holds the matching cookies under the Cookie key.
                Map<String, List<String>> cookieMap =
                        manager.get(URI.create(url), urlConnection.getRequestProperties());

                if (cookieMap != null && cookieMap.size() > 0 && cookieMap.get("Cookie").size() > 0) {
                    // Several cookies become one header value: a=1 and b=2 give "a=1; b=2".
                    urlConnection.addRequestProperty("Cookie", TextUtils.join("; ", cookieMap.get("Cookie")));
                }
            }
        }
    }

    /**
     * Call after the response arrives. Any exception, checked IOException included, escapes
     * unwrapped through sneakyThrow.
     */
    public static void b(HttpURLConnection urlConnection, String url) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                CookieManager manager = a();
                if (manager != null) {
                    // put reads the Set-Cookie headers among all the response header fields and
                    // files each cookie under this URI.
                    manager.put(URI.create(url), urlConnection.getHeaderFields());
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; its RuntimeException return type only lets the compiler
            // accept this throw without a declared checked exception.
            throw sneakyThrow(thrown);
        }
    }


    /**
     * Null until a or b(Context) has run on GINGERBREAD or later.
     */
    public static CookieManager a() {
        return cookieManager;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
