package com.raldefen.synframe.common;

/**
 * 登录用户的当前部门，ExtSystemUserInfo中对外系统提供的部门信息
 */
public class CurrDept {

}
