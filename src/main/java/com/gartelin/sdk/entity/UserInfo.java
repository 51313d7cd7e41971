/*
 * Wraps the given device id in a UserBean as its id.
 */
package com.gartelin.sdk.entity;

import android.content.Context;

import com.gartelin.sdk.model.bid.request.UserBean;

public class UserInfo {
    public static UserBean getUser(Context context, String did) {
        UserBean mUser = new UserBean();
        mUser.id = did;
        return mUser;
    }
}
