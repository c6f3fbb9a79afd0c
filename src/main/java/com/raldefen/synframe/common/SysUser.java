package com.raldefen.synframe.common;

/**
 * 登录用户，ExtSystemUserInfo中对外系统提供的用户信息
 */
public class SysUser {

}
