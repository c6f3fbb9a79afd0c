/*
 * Servlet filter that binds the session's user map and data policy map to the request thread while
 * the chain runs. Static getters can then serve DataPolicyEngine without the request. Values exist
 * only between the set calls and the finally block, so outside a filtered request the getters
 * return null.
 */
package com.raldefen.synframe.common.util.clientinfo;

import com.raldefen.synframe.common.Constants;

import java.io.IOException;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 将登录时存于session的用户信息和数据策略放入当前请求的线程，供DataPolicyEngine读取；请求结束时清除
 */
public class ClientInfoFilter implements Filter {

	/** 当前请求的登录用户信息，键为Constants中的变量名，如"@LOGIN_USER_ID" */
	private static final ThreadLocal<Map<String, Object>> USER_INFO = new ThreadLocal<Map<String, Object>>();

	/** 当前请求的数据策略，键为Constants.LOGIN_WS_DATAPOLICY_TYPE_AUTO或LOGIN_WS_DATAPOLICY_TYPE_HAND */
	private static final ThreadLocal<Map<String, Object>> DATA_POLICY = new ThreadLocal<Map<String, Object>>();

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	@SuppressWarnings("unchecked")
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// A request without a session carries no user values and no policies.
		HttpSession session = ((HttpServletRequest) request).getSession(false);
		if (session != null) {
			USER_INFO.set((Map<String, Object>) session.getAttribute(Constants.USER_INFO_SESSION));
			DATA_POLICY.set((Map<String, Object>) session.getAttribute(Constants.DATA_POLICY_SESSION));
		}
		try {
			chain.doFilter(request, response);
		} finally {
			// Cleared even when the chain throws, so a pooled thread never carries one request's
			// user into the next.
			USER_INFO.remove();
			DATA_POLICY.remove();
		}
	}

	@Override
	public void destroy() {
	}

	/**
	 * 当前请求的登录用户信息，请求之外为null
	 */
	public static Map<String, Object> getUserInfoMap() {
		return USER_INFO.get();
	}

	/**
	 * 当前请求中指定类型的自动数据策略：表名 -> where条件sql，没有时为null
	 * @param type 策略类型，如"1"
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> getAutoPolicyMapOfType(String type) {
		Map<String, Object> policy = DATA_POLICY.get();
		if (policy == null) {
			return null;
		}
		// Expected shape: the AUTO key maps policy type to table name to where SQL, as the example
		// sets it for type "1".
		Map<String, Map<String, String>> autoPolicy =
				(Map<String, Map<String, String>>) policy.get(Constants.LOGIN_WS_DATAPOLICY_TYPE_AUTO);
		// Null both when no AUTO policies exist and when the given type is absent.
		return autoPolicy == null ? null : autoPolicy.get(type);
	}
}
