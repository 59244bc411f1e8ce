/*
 * Platform check for login: canGetUserInfo reports whether the platform's client is valid.
 */
package com.r2f.ww.share.login;

import cn.sharesdk.framework.Platform;

public class Tool
{
    // 平台可用于登录并取得用户资料时为true
    public static boolean canGetUserInfo(Platform plat)
    {
        return plat.isClientValid();
    }
}
