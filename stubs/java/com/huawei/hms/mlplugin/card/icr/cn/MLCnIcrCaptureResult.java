// Stand-in for HMS ML Kit's com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureResult (the fields
// read from a Chinese ID card); no registry serves the HMS SDKs.
package com.huawei.hms.mlplugin.card.icr.cn;

public class MLCnIcrCaptureResult {
    public String name;
    public String sex;
    public String nation;
    public String birthday;
    public String address;
    public String idNum;
}
