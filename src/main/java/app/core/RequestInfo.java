/*
 * Holds the address, channel type, phase timings, server-reported values and error codes of one
 * network request. copy and clone give a field-by-field shallow copy. buildKey joins the main
 * fields into a '#'-separated summary that is then encrypted and encoded. toString prints every
 * field, with degradeType shown by name.
 */
package app.core;

import android.text.TextUtils;

import app.text.TextHelper;
import util.StringUtils;
import util.Helpers;

public final class RequestInfo
        implements Cloneable {
    /**
     * 请求CSID
     */
    public String csid;

    /**
     * 降级类型
     */
    public int degradeType;
    /**
     * 服务器IP
     */
    public String serverIp;
    /**
     * 服务器Path
     */
    public String path;
    /**
     * 服务器Host
     */
    public String hostname;
    /**
     * 整体耗时
     */
    public long totalTime;
    /**
     * DNS耗时
     */
    public long dnsTime;
    /**
     * 连接建立耗时
     */
    public long connectionTime;
    /**
     * 写入(请求)耗时
     */
    public long writeTime;
    /**
     * 读取(响应)耗时
     */
    public long readTime;

    /**
     * 服务器时间
     */
    public String serverTime;

    /**
     * 返回的数据大小
     */
    public String datasize;
    /**
     * 错误码
     */
    public int errorCode;
    /**
     * 错误码细分
     */
    public int errorCodeSub;

    public final RequestInfo copy() {

        RequestInfo clone = null;
        try {
            // The class implements Cloneable, so Object.clone does not throw here and the null
            // result is not reached; all fields are primitives or immutable strings, so a shallow
            // copy is enough.
            clone = (RequestInfo) super.clone();
        } catch (CloneNotSupportedException ignore) {
        }
        return clone;
    }

    /**
     * 生成RequestInfo对象的摘要信息
     */
    public final String buildKey() {
        // Layout is ip#path#type#connectionTime#readTime#totalTime, with '-' for an empty ip or
        // path; e.g. no ip, path /a, connectionTime 20, readTime 5, totalTime 40 gives -#/a#, the
        // type name, then #20#5#40 before encryption. dnsTime and writeTime are not included.
        String prefix;
        //服务器ip
        if (!TextUtils.isEmpty(serverIp)) {
            prefix = StringUtils.concat(new StringBuilder(), serverIp, "#");
        } else {
            prefix = "-#";
        }
        //请求路径
        String withPath = !TextUtils.isEmpty(path) ? StringUtils.concat(TextHelper.builderOf(prefix), path, "#")
                : StringUtils.join(prefix, "-#");
        //该Req使用的通道类型
        String withType = TextHelper.builderOf(withPath).append(TextHelper.typeName(degradeType)).append("#").toString();
        //连接时间
        String withConnection = TextHelper.builderOf(withType).append(connectionTime).append("#").toString();

        String withRead = TextHelper.builderOf(withConnection).append(readTime).append("#").toString();
        //整体耗时
        String plain = TextHelper.builderOf(withRead).append(totalTime).toString();
        // The summary bytes are encrypted with XXTEA under the fixed key literal, and
        // ResponseEncoder turns the resulting bytes into the returned string.
        return ResponseEncoder.encode(DeviceUtils.xxteaEncrypt(plain.getBytes(), "YXBtX25ldHdvcmtf".getBytes()));
    }

    @Override
    public final Object clone() {
        return copy();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("RequestInfo{csid='").append(csid).append("', degradeType=");
        String typeName;
        // Codes 1 to 7 print their constant names; any other value, including the int default 0,
        // prints the text null.
        switch (degradeType) {
            case 1:
                typeName = "FIRST_NONDEGRADE";
                break;
            case 2:
                typeName = "NEVER_GRADE";
                break;
            case 3:
                typeName = "DEGRADE_BYERROR";
                break;
            case 4:
                typeName = "DEGRADE_ONLY";
                break;
            case 5:
                typeName = "FIX_NONDEGRADE";
                break;
            case 6:
                typeName = "FIX_DEGRADE_BYERROR";
                break;
            case 7:
                typeName = "FIX_DEGRADE_ONLY";
                break;
            default:
                typeName = "null";
                break;
        }
        return Helpers.appendAndBuild(builder.append(typeName).append(", serverIp='").append(serverIp).append("', path='")
                .append(path).append("', hostname='").append(hostname).append("', totalTime=").append(totalTime)
                .append(", DNSTime=").append(dnsTime).append(", connectionTime=").append(connectionTime)
                .append(", writeTime=").append(writeTime).append(", readTime=").append(readTime)
                .append(", serverTime='").append(serverTime).append("', datasize='").append(datasize)
                .append("', errorcode=").append(errorCode).append(", errorcodeSub="), errorCodeSub, '}');
    }
}
