/*
 * Part of the Oracle stand-in (see OracleStubDriver): rewrites the text of Oracle's hierarchical
 * queries into the recursive common table expressions of H2, which then runs them.
 *
 * A query block "SELECT ... FROM table [alias] [WHERE ...] START WITH cond CONNECT BY PRIOR a = b
 * [ORDER BY ...]", alone or nested in parentheses, becomes
 * "SELECT ... FROM (WITH RECURSIVE h(columns) AS (anchor UNION ALL step) SELECT * FROM h) alias
 * [WHERE ...] [ORDER BY ...]": the anchor rows are those of START WITH, each step joins the table's
 * rows to the level above through the CONNECT BY condition, PRIOR naming the row above, and the
 * block's WHERE still filters the rows of the hierarchy. SYS_CONNECT_BY_PATH(column, 'sep') becomes
 * a path column of the CTE, and a select-list alias used inside an ORDER BY expression is replaced
 * by its expression. Only these forms are known; as START WITH moves before WHERE, a block with
 * parameters in both would bind them out of order.
 */
package oraclestub;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ConnectByRewriter {

    private static final Pattern SELECT = keyword("select");
    private static final Pattern FROM = keyword("from");
    private static final Pattern WHERE = keyword("where");
    private static final Pattern START_WITH = keyword("start\\s+with");
    private static final Pattern CONNECT_BY = keyword("connect\\s+by");
    private static final Pattern ORDER_BY = keyword("order\\s+by");
    private static final Pattern PRIOR = Pattern.compile(
            "(?i)^\\s*prior\\s+(?:\\w+\\.)?(\\w+)\\s*=\\s*(?:\\w+\\.)?(\\w+)\\s*$");
    private static final Pattern PATH = Pattern.compile(
            "(?i)sys_connect_by_path\\s*\\(\\s*(?:\\w+\\.)?(\\w+)\\s*,\\s*('(?:[^']|'')*')\\s*\\)");
    private static final Pattern ALIASED = Pattern.compile("(?is)^(.*\\S)\\s+(?:as\\s+)?(\\w+)$");

    private ConnectByRewriter() {
    }

    private static Pattern keyword(String regex) {
        return Pattern.compile("(?i)\\b" + regex + "\\b");
    }

    static String rewrite(Connection connection, String sql) throws SQLException {
        int[] depth = depths(sql);
        int count = 0;
        for (int at = find(START_WITH, sql, depth, 0, sql.length(), -2); at >= 0;
                at = find(START_WITH, sql, depth, 0, sql.length(), -2)) {
            sql = rewriteBlock(connection, sql, depth, at, ++count);
            depth = depths(sql);
        }
        return sql;
    }

    /** Rewrites the query block holding the START WITH found at {@code at}. */
    private static String rewriteBlock(Connection connection, String sql, int[] depth, int at, int n)
            throws SQLException {
        int level = depth[at];
        int begin = at;
        while (begin > 0 && (depth[begin - 1] >= level || depth[begin - 1] == -1)) {
            begin--;
        }
        int end = at;
        while (end < sql.length() && (depth[end] >= level || depth[end] == -1)) {
            end++;
        }
        int select = find(SELECT, sql, depth, begin, end, level);
        int from = find(FROM, sql, depth, begin, end, level);
        int where = find(WHERE, sql, depth, from, at, level);
        int connect = find(CONNECT_BY, sql, depth, at, end, level);
        int order = find(ORDER_BY, sql, depth, connect, end, level);
        int connectEnd = order < 0 ? end : order;

        String selectList = sql.substring(select + "select".length(), from).trim();
        String[] table = sql.substring(from + "from".length(), where < 0 ? at : where).trim().split("\\s+");
        String alias = table.length > 1 ? table[table.length - 1] : table[0];
        String startCond = after(sql, START_WITH, at, connect);
        String connectCond = after(sql, CONNECT_BY, connect, connectEnd);
        Matcher prior = PRIOR.matcher(connectCond);
        if (!prior.matches()) {
            throw new SQLException("stand-in knows only CONNECT BY PRIOR a = b, not: " + connectCond);
        }

        String cte = "CB_H" + n;
        List<String> columns = columns(connection, table[0]);
        StringBuilder anchor = new StringBuilder();
        StringBuilder step = new StringBuilder();
        for (String column : columns) {
            anchor.append(anchor.length() == 0 ? "" : ", ").append(alias).append('.').append(column);
            step.append(step.length() == 0 ? "" : ", ").append("CB_C.").append(column);
        }
        StringBuffer newSelect = new StringBuffer();
        Matcher path = PATH.matcher(selectList);
        StringBuilder cteColumns = new StringBuilder(String.join(", ", columns));
        for (int p = 1; path.find(); p++) {
            String pathColumn = "CB_PATH" + p;
            cteColumns.append(", ").append(pathColumn);
            anchor.append(", CAST(").append(path.group(2)).append(" || ").append(alias).append('.')
                    .append(path.group(1)).append(" AS VARCHAR)");
            step.append(", ").append(cte).append('.').append(pathColumn).append(" || ").append(path.group(2))
                    .append(" || CB_C.").append(path.group(1));
            path.appendReplacement(newSelect, Matcher.quoteReplacement(alias + "." + pathColumn));
        }
        path.appendTail(newSelect);

        StringBuilder block = new StringBuilder("select ").append(newSelect).append(" from (with recursive ")
                .append(cte).append('(').append(cteColumns).append(") as (select ").append(anchor)
                .append(" from ").append(table[0]).append(' ').append(alias).append(" where ").append(startCond)
                .append(" union all select ").append(step).append(" from ").append(table[0]).append(" CB_C join ")
                .append(cte).append(" on ").append(cte).append('.').append(prior.group(1)).append(" = CB_C.")
                .append(prior.group(2)).append(") select * from ").append(cte).append(") ").append(alias);
        if (where >= 0) {
            block.append(' ').append(sql, where, at);
        }
        if (order >= 0) {
            block.append(' ').append(orderBy(newSelect.toString(), sql.substring(order, end)));
        }
        return sql.substring(0, begin) + block + sql.substring(end);
    }

    /** Replaces select-list aliases used inside ORDER BY expressions by their expressions. */
    private static String orderBy(String selectList, String orderBy) {
        for (String item : split(selectList)) {
            Matcher aliased = ALIASED.matcher(item.trim());
            if (aliased.matches() && aliased.group(1).matches("(?s).*[\\w)']")) {
                Pattern inside = Pattern.compile("(?i)(?<=\\()\\s*" + aliased.group(2) + "\\s*(?=[),])");
                orderBy = inside.matcher(orderBy).replaceAll(Matcher.quoteReplacement("(" + aliased.group(1) + ")"));
            }
        }
        return orderBy;
    }

    /** The items of a list, split at the commas outside parentheses and string literals. */
    private static List<String> split(String list) {
        int[] depth = depths(list);
        List<String> items = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < list.length(); i++) {
            if (list.charAt(i) == ',' && depth[i] == 0) {
                items.add(list.substring(start, i));
                start = i + 1;
            }
        }
        items.add(list.substring(start));
        return items;
    }

    private static String after(String sql, Pattern keyword, int from, int to) {
        Matcher m = keyword.matcher(sql).region(from, to);
        m.lookingAt();
        return sql.substring(m.end(), to).trim();
    }

    private static List<String> columns(Connection connection, String table) throws SQLException {
        List<String> columns = new ArrayList<String>();
        ResultSet rs = connection.getMetaData().getColumns(null, null, table.toUpperCase(), null);
        try {
            while (rs.next()) {
                columns.add(rs.getString("COLUMN_NAME"));
            }
        } finally {
            rs.close();
        }
        if (columns.isEmpty()) {
            throw new SQLException("stand-in found no columns of table " + table);
        }
        return columns;
    }

    /**
     * The first match of the keyword in [from, to) outside string literals, at the given
     * parenthesis depth (-2: any depth); -1 when there is none.
     */
    private static int find(Pattern keyword, String sql, int[] depth, int from, int to, int level) {
        Matcher m = keyword.matcher(sql).region(from, to);
        while (m.find()) {
            int d = depth[m.start()];
            if (d != -1 && (level == -2 || d == level)) {
                return m.start();
            }
        }
        return -1;
    }

    /** Parenthesis depth of each character, -1 inside string literals; parentheses count outside. */
    private static int[] depths(String sql) {
        int[] depth = new int[sql.length()];
        int d = 0;
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
                depth[i] = -1;
            } else if (quoted) {
                depth[i] = -1;
            } else if (c == '(') {
                depth[i] = d++;
            } else if (c == ')') {
                depth[i] = --d;
            } else {
                depth[i] = d;
            }
        }
        return depth;
    }
}
