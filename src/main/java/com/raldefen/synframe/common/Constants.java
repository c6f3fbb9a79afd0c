package com.raldefen.synframe.common;

/**
 * Holds shared keys and codes and cannot be instantiated. The three *_SESSION values are attribute
 * names, so renaming one breaks every reader of that attribute. The "@"-prefixed values and the
 * resource and policy type strings are compared as literal text, so their spelling must stay
 * unchanged.
 */
public final class Constants {

	/**
	 * 不能被外部创建实例
	 */
	private Constants() {}

	/** 用户信息信息的 session 名 */
	public static  final String USER_INFO_SESSION = "userSessionInfo";

	/** 用户菜单信息的 session 名 */
	public static final String MENU_INFO_SESSION = "userMenu";

	/** 用户数据权限的 session 名 */
	public static final String DATA_POLICY_SESSION = "userDataPolicy";
    
	/* 登录用户: 用户ID */
	public static final String LOGIN_USER_ID = "@LOGIN_USER_ID";

	/* 登录用户: 用户姓名 */
	public static final String LOGIN_USER_NAME = "@LOGIN_USER_NAME";

	/* 登录用户: 用户帐号 */
	public static final String LOGIN_USER_LOGID = "@LOGIN_USER_LOGID";

	/* 登录用户: 所属机构ID */
	public static final String LOGIN_ORG_ID = "@LOGIN_ORG_ID";

	/* 登录用户: 所属机构名称 */
	public static final String LOGIN_ORG_NAME = "@LOGIN_ORG_NAME";

	/* 登录用户: 当前兼职部门ID */
	public static final String LOGIN_DEPT_ID = "@LOGIN_DEPT_ID";

	/** 当前兼职部门名称 */
	public static final String LOGIN_DEPT_NAME = "@LOGIN_DEPT_NAME";

	/** 登录用户: 拥有岗位ID */
	public static final String LOGIN_STATION_ID = "@LOGIN_STATION_ID";

	/** 登录用户: 拥有岗位名称 */
	public static final String LOGIN_STATION_NAME = "@LOGIN_STATION_NAME";

	/** 登录用户: 所属上级部门编码 */
	public static final String LOGIN_PDEPT_CODE = "@LOGIN_PDEPT_CODE";

	/** 登录用户: 所属部门编码 */
	public static final String LOGIN_DEPT_CODE = "@LOGIN_DEPT_CODE";

	/** 登录用户: 所属部门编码(四位) */
	public static final String SUB_DEPT_CODE_4 = "@SUB_DEPT_CODE_4";

	/** 登录用户: 所属部门编码(六位) */
	public static final String SUB_DEPT_CODE_6 = "@SUB_DEPT_CODE_6";

	/** 登录用户: 所属部门编码(8位) */
	public static final String SUB_DEPT_CODE_8 = "@SUB_DEPT_CODE_8";

	/** 登录用户: 当前兼职部门类别 */
	public static final String LOGIN_DEPT_CLASS = "@LOGIN_DEPT_CLASS";	
	
	/** 登录用户: 部门等级 */
	public static final String LOGIN_DEPT_SORT = "@LOGIN_DEPT_SORT";

	// 资源类型，基础
	public static final String LOGIN_WS_RES_TYPE_BASE = "BASE";
	// 资源类型，常规
	public static final String LOGIN_WS_RES_TYPE_NORMAL = "NORMAL";
	// 数据策略类型，自动策略
	public static final String LOGIN_WS_DATAPOLICY_TYPE_AUTO = "autoPolicy";
	// 数据策略类型，手动策略
	public static final String LOGIN_WS_DATAPOLICY_TYPE_HAND = "handPolicy";
}
