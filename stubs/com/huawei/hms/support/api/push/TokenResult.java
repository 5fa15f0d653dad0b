// Stand-in for Huawei HMS push, a service that is not served here (com.huawei.hms.support.api.push.TokenResult).
package com.huawei.hms.support.api.push;

public class TokenResult {
}
