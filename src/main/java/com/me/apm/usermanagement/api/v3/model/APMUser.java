package com.me.apm.usermanagement.api.v3.model;

/**
 * The signed-in user as the v3 REST resources name it; the same principal as
 * com.me.apm.usermanagement.model.APMUser, which the web app's login sets.
 */
public class APMUser extends com.me.apm.usermanagement.model.APMUser {
}
