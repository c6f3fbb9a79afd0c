/*
 * Plain holder for the login user data given to external systems: a role type character, two
 * string-to-string maps for function and data authority, and SysUser and CurrDept objects. Every
 * field starts null.
 */
package com.raldefen.synframe.common;

import java.util.Map;

/**
 * 对外系统提供登录用户信息JSON对象
 *
 */
public class ExtSystemUserInfo {

    private Character roleType;

    /**
     * The setter and getter pass this map reference through unchanged, so a caller's later edits
     * show here.
     */
    private Map<String, String> funcAuth;

    private Map<String, String> dataAuth;

    private SysUser sysUser;

    private CurrDept currDept;

    public Character getRoleType(){
        return roleType;
    }

    public void setRoleType(Character roleType) {
        this.roleType = roleType;
    }

    public Map<String, String> getFuncAuth() {
        return funcAuth;
    }

    public void setFuncAuth(Map<String, String> funcAuth) {
        this.funcAuth = funcAuth;
    }

    public Map<String, String> getDataAuth() {
        return dataAuth;
    }

    public void setDataAuth(Map<String, String> dataAuth) {
        this.dataAuth = dataAuth;
    }
    
    public SysUser getSysUser() {
		return sysUser;
	}

	public void setSysUser(SysUser sysUser) {
		this.sysUser = sysUser;
	}
	
	public CurrDept getCurrDept() {
		return currDept;
	}

	public void setCurrDept(CurrDept currDept) {
		this.currDept = currDept;
	}
}
