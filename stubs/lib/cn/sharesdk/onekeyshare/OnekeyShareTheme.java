package cn.sharesdk.onekeyshare;

/*
 * Stand-in for ShareSDK's one-key-share themes: OnekeyShare accepts the theme and shows no
 * share page, so the theme has no effect here.
 */
public enum OnekeyShareTheme {
	CLASSIC
}
