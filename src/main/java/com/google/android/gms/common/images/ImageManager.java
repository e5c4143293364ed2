/*
 * Holds only fields and no methods: a Context, a Handler, an ExecutorService, three raw Maps, and
 * static members.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.internal.os;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class ImageManager {
    Context c;
    Handler d;
    ExecutorService e;
    b_2 f;
    os g;
    Map h;
    Map i;
    Map j;

    /**
     * Static, so every ImageManager shares this one object.
     */
    static final Object a = new Object();

    static HashSet b = new HashSet();
}
