package org.velreren.android.corejar.model;

import org.velreren.android.corejar.QYVedioLib;
import org.velreren.android.corejar.utils.StringUtils;

/**
 * The login state. mLoginResponse stays null until a login succeeds.
 */
public class UserInfo {
	public LoginResponse mLoginResponse;

	/**
	 * True only when QYVedioLib.mUserInfo holds a login response with a non-empty uid. The argument
	 * is ignored.
	 */
	public static boolean isLogin(Object o) {
		UserInfo info = QYVedioLib.mUserInfo;
		return info != null && info.mLoginResponse != null
				&& !StringUtils.isEmpty(info.mLoginResponse.uid);
	}

	/**
	 * The part of a login reply the app keeps.
	 */
	public static class LoginResponse {
		public String uid;
	}
}
