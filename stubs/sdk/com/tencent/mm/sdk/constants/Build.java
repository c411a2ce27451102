package com.tencent.mm.sdk.constants;

/**
 * Stand-in for the WeChat pay SDK's constants: the lowest WeChat API level that can pay.
 */
public final class Build {
    public static final int PAY_SUPPORTED_SDK_INT = 570425345;
}
