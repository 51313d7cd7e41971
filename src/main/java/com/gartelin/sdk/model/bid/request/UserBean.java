/*
 * User section of the bid request, holding only the user id.
 */
package com.gartelin.sdk.model.bid.request;

public class UserBean {
    public String id;
}
