package com.r2f.ww.share.login;

// 注册时的用户资料，OnLoginListener.onRegister的参数；本应用的登录流程不调用onRegister
public class UserInfo
{
}
