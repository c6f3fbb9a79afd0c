/*
 * Tests DataPolicyEngine's SQL rewriting against per-table policies held in a session. inRequest
 * builds the policies and user map, runs each SQL inside ClientInfoFilter, and collects the
 * results. The expected strings fix the exact output, spacing included. Each policied table
 * becomes a filtered subquery that keeps its alias, while other tables, update statements and text
 * in literals stay as written. Session variables in the policies are filled from the user map.
 */
package com.raldefen.synframe.common.util.datapolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.raldefen.synframe.common.Constants;
import com.raldefen.synframe.common.util.clientinfo.ClientInfoFilter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class DataPolicyEngineTest {

    private static final String JOIN = "select e.* from emp e, dept d where e.deptno = d.deptno";

    /** Runs the SQL through addPolicy (or replaceSysParam when policy is false) inside one filtered request. */
    private static List<String> inRequest(Map<String, Object> user, final boolean policy, final String... sqls)
            throws Exception {
        // Two EMP rows and one DEPT row; uniteDataPolicy joins rows for the same table with OR,
        // giving ( empno = 7788 ) OR ( mgr = 7788 ) in the expected SQL.
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        rows.add(row("EMP", "empno = @LOGIN_USER_ID"));
        rows.add(row("EMP", "mgr = @LOGIN_USER_ID"));
        rows.add(row("DEPT", "dcode like '@SUB_DEPT_CODE_4%'"));
        Map<String, Object> autoPolicy = new HashMap<String, Object>();
        autoPolicy.put("1", DataPolicyEngine.uniteDataPolicy(rows));
        Map<String, Object> policies = new HashMap<String, Object>();
        policies.put(Constants.LOGIN_WS_DATAPOLICY_TYPE_AUTO, autoPolicy);
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.getSession().setAttribute(Constants.USER_INFO_SESSION, user);
        request.getSession().setAttribute(Constants.DATA_POLICY_SESSION, policies);
        final List<String> out = new ArrayList<String>();
        // addPolicy reads thread-bound values, so the SQL is rewritten inside the servlet the
        // chain calls, while the filter holds them.
        new ClientInfoFilter().doFilter(request, new MockHttpServletResponse(), new MockFilterChain(new HttpServlet() {
            @Override
            public void service(ServletRequest req, ServletResponse res) {
                try {
                    for (String sql : sqls) {
                        out.add(policy ? DataPolicyEngine.addPolicy(sql) : DataPolicyEngine.replaceSysParam(sql));
                    }
                } catch (SQLException e) {
                    // service cannot throw SQLException, so it is rethrown unchecked and fails the
                    // test.
                    throw new IllegalStateException(e);
                }
            }
        }));
        return out;
    }

    private static Map<String, String> row(String table, String where) {
        Map<String, String> row = new HashMap<String, String>();
        row.put("OBJNAME", table);
        row.put("WHERESQL", where);
        return row;
    }

    private static Map<String, Object> user() {
        Map<String, Object> user = new HashMap<String, Object>();
        // Dept code 11010203 gives 1101 for @SUB_DEPT_CODE_4 and 110102 for @SUB_DEPT_CODE_6.
        user.put(Constants.LOGIN_USER_ID, "7788");
        user.put(Constants.LOGIN_DEPT_CODE, "11010203");
        return user;
    }

    @Test
    public void addPolicyAppliesTheSessionPoliciesOfTheRequest() throws Exception {
        // The aliases e and d follow each filtered subquery; the inserted select is lower case for
        // emp and upper case for dept, and the assertion fixes both.
        assertEquals("select e.* from  (select * from emp WHERE ( empno = 7788 )  OR ( mgr = 7788 ) ) e ,"
                + "  (SELECT * FROM dept WHERE ( dcode like '1101%' ) ) d  where e.deptno = d.deptno",
                inRequest(user(), true, JOIN).get(0));
        // Outside a filtered request there is no policy, so the SQL comes back unchanged, and the
        // filter has already cleared the user map.
        assertEquals(JOIN, DataPolicyEngine.addPolicy(JOIN));
        assertNull(ClientInfoFilter.getUserInfoMap());
    }

    @Test
    public void addPolicyReachesSubqueriesAndJoinsButNotOtherTables() throws Exception {
        List<String> sqls = inRequest(user(), true,
                "select ename from emp where sal > (select avg(sal) from emp x)",
                "select * from dept t1 left join bonus t2 on t1.deptno = t2.deptno",
                "select * from bonus",
                "select id, last_update from emp",
                "select /* all */ ename from emp /* mine */ where sal > 0");
        // The emp inside the subquery is filtered too, and a table without an alias takes its own
        // name as alias.
        assertEquals("select ename from  (SELECT * FROM emp WHERE ( empno = 7788 )  OR ( mgr = 7788 ) ) emp "
                + " where sal > (select avg(sal) from  (SELECT * FROM emp WHERE ( empno = 7788 )  OR ( mgr = 7788 ) ) x )",
                sqls.get(0));
        assertEquals("select * from  (select * from dept WHERE ( dcode like '1101%' ) ) t1  left join bonus t2"
                + " on t1.deptno = t2.deptno", sqls.get(1));
        // bonus has no policy and stays as written, also when joined to a policied table.
        assertEquals("select * from bonus", sqls.get(2));
        String emp = " (SELECT * FROM emp WHERE ( empno = 7788 )  OR ( mgr = 7788 ) ) emp ";
        // A column named last_update still leaves the query rewritten as a select.
        assertEquals("select id, last_update from " + emp, sqls.get(3));
        // Block comments are removed from the output.
        assertEquals("select  ename from " + emp + " where sal > 0", sqls.get(4));
    }

    @Test
    public void addPolicyReachesEveryQueryOfASetOperatorAndTablesAfterASubquery() throws Exception {
        List<String> sqls = inRequest(user(), true,
                "select ename from emp union select dname from dept",
                "select ename from emp where deptno > 0 union all select dname from dept where deptno > 0",
                "select ename from emp minus select dname from dept",
                "select e.ename from (select deptno from dept) d, emp e where e.deptno >= d.deptno",
                "select e.ename, (select max(dname) from dept) m from emp e",
                "select ename from emp where deptno in (select deptno from dept) and job in ('CLERK', 'EMP')",
                "update emp set sal = 1 where deptno in (select deptno from bonus) and job = 'x, emp'");
        String emp = " (SELECT * FROM emp WHERE ( empno = 7788 )  OR ( mgr = 7788 ) ) ";
        String dept = " (SELECT * FROM dept WHERE ( dcode like '1101%' ) ) ";
        // A table closed by a separator is wrapped in lower case.
        String firstEmp = " (select * from emp WHERE ( empno = 7788 )  OR ( mgr = 7788 ) ) emp  ";
        // Each query joined by union, union all or minus gets its own filtered tables.
        assertEquals("select ename from " + firstEmp + "union select dname from "
                + dept + "dept ", sqls.get(0));
        assertEquals("select ename from " + firstEmp + "where deptno > 0"
                + " union all select dname from " + dept + "dept  where deptno > 0", sqls.get(1));
        assertEquals("select ename from " + firstEmp + "minus select dname from "
                + dept + "dept ", sqls.get(2));
        // Both the table inside a derived table and a table listed after it are filtered.
        assertEquals("select e.ename from (select deptno from " + dept + "dept ) d, " + emp
                + "e  where e.deptno >= d.deptno", sqls.get(3));
        assertEquals("select e.ename, (select max(dname) from " + dept + "dept ) m from " + emp + "e ", sqls.get(4));
        // The quoted 'EMP' in the in-list is a literal, not a table, and stays unwrapped.
        assertEquals("select ename from " + emp + "emp  where deptno in (select deptno from " + dept
                + "dept ) and job in ('CLERK', 'EMP')", sqls.get(5));
        // An update statement comes back unchanged, including its subquery and the emp inside a
        // string literal.
        assertEquals("update emp set sal = 1 where deptno in (select deptno from bonus) and job = 'x, emp'", sqls.get(6));
    }

    @Test
    public void replaceSysParamFillsKnownVariablesOfTheLoggedInUser() throws Exception {
        Map<String, Object> user = user();
        user.put(Constants.LOGIN_USER_NAME, "O'Brien");
        List<String> sqls = inRequest(user, false,
                "id = @login_user_id and name = '@LOGIN_USER_NAME' and d like '@SUB_DEPT_CODE_6%' and o = @LOGIN_ORG_ID",
                "no variable here");
        // Variable names match regardless of case, a quote in a value is doubled for the SQL
        // literal, and a variable missing from the user map, here @LOGIN_ORG_ID, stays as written.
        assertEquals("id = 7788 and name = 'O''Brien' and d like '110102%' and o = @LOGIN_ORG_ID", sqls.get(0));
        assertEquals("no variable here", sqls.get(1));
        user.put(Constants.LOGIN_DEPT_CODE, "0010");
        // A code shorter than the requested prefix, here 4 characters against 6, is used whole.
        assertEquals("d like '0010%'", inRequest(user, false, "d like '@SUB_DEPT_CODE_6%'").get(0));
        // Outside a request nothing is replaced.
        assertEquals("x = @LOGIN_USER_ID", DataPolicyEngine.replaceSysParam("x = @LOGIN_USER_ID"));
    }

    @Test
    public void getSubSelectEndIndexFindsTheMatchingParenthesis() throws Exception {
        // The balanced parentheses of max(a) are skipped; index 20 is the unmatched closing
        // parenthesis that ends the subquery text.
        assertEquals(20, DataPolicyEngine.getSubSelectEndIndex("select max(a) from t) x"));
        try {
            // Without an unmatched closing parenthesis it throws SQLException whose message says
            // the right parenthesis is missing.
            DataPolicyEngine.getSubSelectEndIndex("select max(a) from t");
            fail();
        } catch (SQLException e) {
            assertEquals("缺少右括号。", e.getMessage());
        }
    }
}
