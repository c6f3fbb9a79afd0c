/*
 * Checks that SpringContextInit's static accessor returns the root web context while the listener
 * is active. After contextDestroyed it returns one other context, the same on each call, that
 * defines a transactionManager bean.
 */
package com.raldefen.synframe.common.spring;

import static org.junit.Assert.assertSame;

import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

public class SpringContextInitTest {

    @Test
    public void givesTheWebContextElseTheContextFile() {
        MockServletContext servletContext = new MockServletContext();
        StaticWebApplicationContext web = new StaticWebApplicationContext();
        // The listener finds the context under the standard root attribute that Spring's web
        // context loader uses.
        servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, web);
        SpringContextInit listener = new SpringContextInit();
        listener.contextInitialized(new ServletContextEvent(servletContext));
        assertSame(web, SpringContextInit.getApplicationContext());
        listener.contextDestroyed(new ServletContextEvent(servletContext));
        ApplicationContext outside = SpringContextInit.getApplicationContext();
        assertSame(outside, SpringContextInit.getApplicationContext());
        // getBean throws if no such bean exists, so this call acts as the assertion.
        outside.getBean("transactionManager");
    }
}
