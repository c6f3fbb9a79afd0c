/*
 * Runs the tree DAO against the library's Spring context. One transaction inserts five
 * departments, and a second prints tree XML and a search. A mock request whose session holds a
 * user and a data policy then passes through ClientInfoFilter, so DataPolicyEngine can rewrite a
 * query. Tree calls must run inside a transaction, and addPolicy must run inside the filter chain.
 */
package com.raldefen.synframe.example;

import com.raldefen.synframe.common.Constants;
import com.raldefen.synframe.common.spring.SpringContextInit;
import com.raldefen.synframe.common.util.clientinfo.ClientInfoFilter;
import com.raldefen.synframe.common.util.datapolicy.DataPolicyEngine;

import java.util.Collections;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/** A department tree on the Spring context of the library, then one request under a data policy. */
public class DeptTreeExample {

    public static void main(String[] args) throws Exception {
        ApplicationContext context = SpringContextInit.getApplicationContext();
        // Created through the bean factory so the context can inject the DAO's session factory.
        final DeptDao dao = context.getAutowireCapableBeanFactory().createBean(DeptDao.class);
        TransactionTemplate tx = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));
        // Tree calls use the current Hibernate session, so they run in the template's transaction;
        // returning office lets its generated id and code be read after commit.
        final Dept head = tx.execute(status -> {
            Dept office = add(dao, -1L, "Head office");
            Dept sales = add(dao, office.id, "Sales");
            add(dao, office.id, "Research");
            add(dao, sales.id, "Sales north");
            add(dao, -1L, "Branch office");
            return office;
        });
        tx.execute(status -> {
            // With null the XML lists the top level under a root item -1 named Company; with
            // head.id it lists Head office's children, Sales and Research.
            System.out.println(dao.getTreeDataToXml(-1L, "Company", null));
            System.out.println(dao.getTreeDataToXml(-1L, "Company", head.id));
            // Prints backslash-separated id paths from -1 for names containing Sales, here Sales
            // and Sales north.
            System.out.println(dao.searchNode("Sales"));
            return null;
        });

        // The login left the user's values and data policies in the session; the filter hands them on.
        MockHttpServletRequest request = new MockHttpServletRequest();
        // Children's order codes extend their parent's, so the like policy below with Head
        // office's code is meant to match that subtree.
        Map<String, Object> user = Collections.singletonMap(Constants.LOGIN_DEPT_CODE, (Object) head.code);
        request.getSession().setAttribute(Constants.USER_INFO_SESSION, user);
        request.getSession().setAttribute(Constants.DATA_POLICY_SESSION, Collections.singletonMap(
                Constants.LOGIN_WS_DATAPOLICY_TYPE_AUTO, Collections.singletonMap("1",
                        Collections.singletonMap("EXAMPLE_DEPT", "DEPT_CODE like '@LOGIN_DEPT_CODE%'"))));
        final JdbcTemplate jdbc = new JdbcTemplate(context.getBean(javax.sql.DataSource.class));
        // SQLException is wrapped because the chain lambda may throw only IOException and
        // ServletException.
        new ClientInfoFilter().doFilter(request, new MockHttpServletResponse(), (req, res) -> {
            try {
                String sql = DataPolicyEngine.addPolicy("select DEPT_NAME from EXAMPLE_DEPT d order by DEPT_CODE");
                System.out.println(sql);
                System.out.println(jdbc.queryForList(sql, String.class));
            } catch (java.sql.SQLException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static Dept add(DeptDao dao, Long parentId, String name) {
        Dept dept = new Dept(parentId, name);
        dao.addTreeData(dept);
        return dept;
    }
}
