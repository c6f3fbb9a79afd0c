/*
 * Serializable parameter bean for an external user login: a login id, a subsystem id and a map of
 * subsystem resources. Each has a getter and setter with no checks, so any of them may be null.
 */
package com.raldefen.synframe.common;

import java.io.Serializable;
import java.util.Map;

/**
 * 对外的用户登录的参数类: 登录Id, 子系统Id, 子系统资源MAP
 *
 */
public class UserLoginParam implements Serializable {

    /** serial id */
    private static final long serialVersionUID = -2166093157701660126L;


    /** 登录用户ID */
    private String loginId;

    /** 子系统ID */
    private String systemId;

    /** 子系统资源MAP */
    private Map<String, String> systemResMap;


    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public Map<String, String> getSystemResMap() {
        return systemResMap;
    }

    /**
     * The map is kept by reference. Serialization only succeeds if its runtime class is itself
     * serializable.
     */
    public void setSystemResMap(Map<String, String> systemResMap) {
        this.systemResMap = systemResMap;
    }
}
