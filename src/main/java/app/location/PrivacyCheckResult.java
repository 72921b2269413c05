/*
 * Pairs a privacy check's result code with the SDK info it ran with, and fixes the reason text
 * from the code when the result is built.
 */
package app.location;

/**
 * Result of the location SDK's privacy compliance check: code the result code, reason its reason.
 * 1 passed; 2/3 the privacy policy was not shown / its show state is unset; 4/5 the policy does
 * not name the map SDK / that state is unset; 6/7 the user did not agree / that state is unset;
 * 8 no API key; 9 no SDK info. sdkInfo is the SDK info the check ran with.
 */
public final class PrivacyCheckResult {
    public final Object sdkInfo;
    public final int code;
    public final Object reason;

    public PrivacyCheckResult(int code, Object sdkInfo) {
        this.sdkInfo = sdkInfo;
        this.code = code;
        // Derived once in the constructor, so reason always matches the final code.
        this.reason = reason(code);
    }

    /**
     * Codes 1 to 8 each map to their own message; 9 and any other value, including 0 or negative
     * codes, get the SDK-info failure message.
     */
    private static String reason(int code) {
        switch (code) {
            case 1:
                return "成功";
            case 2:
                return "隐私权政策未弹窗展示给用户";
            case 3:
                return "未设置隐私权政策的弹窗展示状态";
            case 4:
                return "隐私权政策未包含定位SDK的隐私说明";
            case 5:
                return "未设置隐私权政策是否包含定位SDK的隐私说明";
            case 6:
                return "用户未同意隐私权政策";
            case 7:
                return "未设置用户是否同意隐私权政策";
            case 8:
                return "未配置apikey";
            default:
                return "获取SDK信息失败";
        }
    }
}
