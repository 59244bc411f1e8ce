/*
 * Third-party login through ShareSDK. setPlatform names the platform, and login requests the
 * user's profile from it. Only a completed user-info action reaches the listener, with the
 * platform name and the returned data; an error or a cancellation shows a toast instead.
 * setPlatform must come before login, while the listener is read when the result arrives.
 */
package com.r2f.ww.share.login;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

// 第三方登录：按设置的平台授权并取得用户资料，通过OnLoginListener通知结果
public class LoginApi
{
    private String platform;
    private OnLoginListener loginListener;

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public void setOnLoginListener(OnLoginListener loginListener)
    {
        this.loginListener = loginListener;
    }

    public void login(final Context context)
    {
        Platform plat = ShareSDK.getPlatform(platform);
        // A name ShareSDK does not know gives no platform, so login does nothing and reports
        // nothing.
        if (plat == null)
        {
            return;
        }
        plat.setPlatformActionListener(new PlatformActionListener()
        {
            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> res)
            {
                // Completions of any other action are ignored; the listener hears only of user
                // info.
                if (action == Platform.ACTION_USER_INFOR && loginListener != null)
                {
                    loginListener.onLogin(plat.getName(), res);
                }
            }

            @Override
            public void onError(Platform plat, int action, Throwable t)
            {
                t.printStackTrace();
                Toast.makeText(context, "登录失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform plat, int action)
            {
                Toast.makeText(context, "已取消登录", Toast.LENGTH_SHORT).show();
            }
        });
        // 授权并取得用户资料
        plat.showUser(null);
    }
}
