/*
 * Callbacks for login, registration and logout events, keyed by platform name or user.
 */
package com.r2f.ww.share.login;

import java.util.HashMap;

// 登陆事件通知接口
public interface OnLoginListener
{
    public boolean onLogin(String platform, HashMap<String, Object> res);

    public boolean onRegister(UserInfo user);

    public void onLogout(String platform);

}
