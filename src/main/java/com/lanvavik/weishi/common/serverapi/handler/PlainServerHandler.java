/*
 * Adds nothing to BooleanResultHandler except a public constructor taking a context and a
 * callback.
 */
package com.lanvavik.weishi.common.serverapi.handler;

import android.content.Context;

import com.lanvavik.weishi.common.serverapi.ServerCallback;

public class PlainServerHandler extends BooleanResultHandler {

    public PlainServerHandler(Context context, ServerCallback callback) {
        super(context, callback);
    }

}
