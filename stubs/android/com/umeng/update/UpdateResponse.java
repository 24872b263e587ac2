/*
 * 桩(stand-in)：友盟自动更新SDK的新版本信息；替代品不知道任何新版本，所以它是空的。
 */
package com.umeng.update;

/**
 * Has no fields here, unlike Umeng's, which carries the new version's details.
 */
public class UpdateResponse {
}
