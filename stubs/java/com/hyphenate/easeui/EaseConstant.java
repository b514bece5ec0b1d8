package com.hyphenate.easeui;

/**
 * Stand-in for EaseUI's EaseConstant (HuanXin chat UI kit, not served here): the app's Constant
 * extends it and uses none of its own members.
 */
public class EaseConstant {
}
