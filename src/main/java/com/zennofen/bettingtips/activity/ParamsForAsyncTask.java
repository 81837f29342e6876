/*
 * Bundles a Context and a string so both pass as one argument.
 */
package com.zennofen.bettingtips.activity;

import android.content.Context;

public class ParamsForAsyncTask {
    public Context ctx;
    public String str;

    public ParamsForAsyncTask(Context ctx, String str) {
        this.ctx = ctx;
        this.str = str;
    }
}
