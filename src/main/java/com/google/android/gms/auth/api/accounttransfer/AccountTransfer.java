/*
 * Builds, once at class load, an Api descriptor named "AccountTransfer.ACCOUNT_TRANSFER_API" from
 * a new client key and builder, then creates two zzao objects.
 */
package com.google.android.gms.auth.api.accounttransfer;

import G5.a_2;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.auth.zzao;

public final class AccountTransfer {

    // The API descriptors are constructed here but not kept.
    static {
        Api.ClientKey clientKey = new Api.ClientKey<>();
        a_2 clientBuilder = new a_2();
        new Api<>("AccountTransfer.ACCOUNT_TRANSFER_API", clientBuilder, clientKey);
        new zzao();
        new zzao();
    }

    /**
     * The private constructor blocks instantiation, so the class is only used for its static
     * initializer.
     */
    private AccountTransfer() {}
}
