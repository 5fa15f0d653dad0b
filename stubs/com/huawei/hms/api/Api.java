// Stand-in for Huawei HMS push, a service that is not served here (com.huawei.hms.api.Api): names one API a client connects to.
package com.huawei.hms.api;

public class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
