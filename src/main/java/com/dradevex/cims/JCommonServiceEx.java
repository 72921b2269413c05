package com.dradevex.cims;

import cn.jpush.android.service.JCommonService;

/** =============================================================
*	增强型推送服务。
*   =============================================================
*/

public class JCommonServiceEx extends JCommonService { }
