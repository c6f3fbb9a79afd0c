/*
 * Keeps one static ApplicationContext for code outside Spring. The listener stores the web
 * application's root context on startup and clears it on shutdown. When nothing is stored,
 * getApplicationContext builds a context from the classpath applicationContext.xml instead.
 */
package com.raldefen.synframe.common.spring;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SpringContextInit implements ServletContextListener {

	private static final String CONFIG_LOCATION = "classpath:applicationContext.xml";

	private static ApplicationContext springContext;

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		// A standalone context built by getApplicationContext() is closed. After shutdown, a later
		// getApplicationContext() call builds a new standalone context.
		if (springContext instanceof ClassPathXmlApplicationContext) {
			((ClassPathXmlApplicationContext) springContext).close();
		}
		springContext = null;
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		// Stores null if no root web context is registered, and a later lookup then builds a
		// standalone context.
		springContext = WebApplicationContextUtils.getWebApplicationContext(event.getServletContext());
	}

	/**
	 * Synchronized so that concurrent first callers create only one standalone context.
	 */
	public static synchronized ApplicationContext getApplicationContext() {
		if(springContext == null){
			springContext = new ClassPathXmlApplicationContext(CONFIG_LOCATION);
		}
		return springContext;
	}
}
