/*
 * Tests TreeDataDao on a five-node tree built before each test: two top nodes, two children under
 * the first and one under the second. Order codes are three-digit segments after the prefix 001,
 * so each code begins with its parent's. Assertions read columns back over JDBC and compare exact
 * tree XML, search paths, reordering and deletion. TreeNode rows are flagged as deleted, while
 * Dept rows are removed.
 */
package com.raldefen.synframe.common.util.dhtmlxtree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.raldefen.synframe.common.spring.AbstractTransactionalSynFrameServiceTestCase;
import com.raldefen.synframe.common.orm.GenericsUtils;
import com.raldefen.synframe.example.Dept;
import com.raldefen.synframe.example.DeptDao;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** TreeDataDao on applicationContext.xml and the Oracle stand-in, each test rolled back. */
public class TreeDataDaoTest extends AbstractTransactionalSynFrameServiceTestCase {

    /**
     * A concrete subclass, so the generic constructor can resolve TreeNode as the entity class.
     */
    static class TreeNodeDao extends TreeDataDao<TreeNode> {
    }

    private TreeNodeDao dao;
    private TreeNode a;
    private TreeNode b;
    private TreeNode a1;
    private TreeNode a2;
    private TreeNode b1;

    @Before
    public void addTree() {
        // Created through the context's bean factory so the DAO receives its session factory.
        dao = applicationContext.getAutowireCapableBeanFactory().createBean(TreeNodeDao.class);
        a = add(-1L, "Alpha");
        b = add(-1L, "Beta");
        a1 = add(a.id, "Alpha one");
        a2 = add(a.id, "Alpha two");
        b1 = add(b.id, "Beta one");
        flush();
    }

    private TreeNode add(Long parentId, String name) {
        TreeNode node = new TreeNode(parentId, name);
        dao.addTreeData(node);
        return node;
    }

    private Map<String, Object> row(TreeNode node) {
        return jdbcTemplate.queryForMap("select ORDER_CODE, HAS_CHILD, DELETED from TEST_TREE_NODE where ID = ?",
                node.id);
    }

    @Test
    public void addTreeDataGivesOrderCodesAndMarksParents() {
        // The first top node gets 001001 and the next 001002; children append 001 and 002 to their
        // parent's code.
        assertEquals("001001", row(a).get("ORDER_CODE"));
        assertEquals("001002", row(b).get("ORDER_CODE"));
        assertEquals("001001001", row(a1).get("ORDER_CODE"));
        assertEquals("001001002", row(a2).get("ORDER_CODE"));
        // Adding a child sets the parent's HAS_CHILD to Y; a leaf keeps N.
        assertEquals("Y", row(a).get("HAS_CHILD"));
        assertEquals("N", row(a1).get("HAS_CHILD"));
    }

    @Test
    public void getTreeDataToXmlGivesFirstLevelUnderTheRoot() {
        // With no node id the document id is 0, and a root item -1 with the given name holds the
        // top level.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tree id=\"0\">"
                + "<item id=\"-1\" text=\"Root\" open=\"1\" child=\"1\">"
                + item(a, "Alpha", "1", "1") + item(b, "Beta", "1", "2") + "</item></tree>",
                dao.getTreeDataToXml(-1L, "Root", null));
    }

    @Test
    public void getTreeDataToXmlGivesChildrenOfANode() {
        // With a node id the document id is that node, and its children are listed directly.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tree id=\"" + a.id + "\">"
                + item(a1, "Alpha one", "0", "1") + item(a2, "Alpha two", "0", "2") + "</tree>",
                dao.getTreeDataToXml(-1L, "Root", a.id));
    }

    @Test
    public void getTreeDataToXmlWithFilterKeepsOnlyBranchesToTheGivenNodes() {
        // The filter is a comma-separated id list; only top nodes with a listed node in their
        // subtree are kept, here Beta because of b1.
        String top = dao.getTreeDataToXml(-1L, "Root", null, String.valueOf(b1.id));
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tree id=\"0\">"
                + "<item id=\"-1\" text=\"Root\" open=\"1\" child=\"1\">" + item(b, "Beta", "1", "2")
                + "</item></tree>", top);
        // At a level the same rule applies to the children: a2 is listed, and b1 lies outside a.
        String level = dao.getTreeDataToXml(-1L, "Root", a.id, a2.id + "," + b1.id);
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tree id=\"" + a.id + "\">"
                + item(a2, "Alpha two", "0", "2") + "</tree>", level);
        // The descendant a1 keeps the branch through its ancestor a open.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tree id=\"" + a.id + "\">"
                + item(a1, "Alpha one", "0", "1") + "</tree>", dao.getTreeDataToXml(-1L, "Root", a.id, a.id + "," + a1.id));
    }

    @Test
    public void getTreeDataToXmlWithFilterKeepsBranchesWhoseIdsBeginAlike() {
        // "91000" begins with "9100" and holds "1000".
        TreeNode finance = insert(9100L, -1L, "Finance", "001003", "Y");
        TreeNode later = insert(91000L, -1L, "Later", "001004", "N");
        TreeNode ledger = insert(1000L, finance.id, "Ledger", "001003001", "Y");
        insert(1001L, ledger.id, "Audit", "001003001001", "N");
        String both = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tree id=\"0\">"
                + "<item id=\"-1\" text=\"All\" open=\"1\" child=\"1\">" + item(finance, "Finance", "1", "3")
                + item(later, "Later", "0", "4") + "</item></tree>";
        assertEquals(both, dao.getTreeDataToXml(-1L, "All", null, "9100,91000"));
        // Finance stays because of its descendants 1000 and 1001, and Later because of 91000.
        assertEquals(both, dao.getTreeDataToXml(-1L, "All", null, "91000,1000,1001"));
    }

    private TreeNode insert(Long id, Long parentId, String name, String orderCode, String hasChild) {
        jdbcTemplate.update("insert into TEST_TREE_NODE (ID, PARENT_ID, NODE_NAME, HAS_CHILD, ORDER_CODE, DELETED)"
                + " values (?, ?, ?, ?, ?, 'N')", id, parentId, name, hasChild, orderCode);
        TreeNode node = new TreeNode(parentId, name);
        node.id = id;
        return node;
    }

    private static String item(TreeNode node, String text, String child, String order) {
        // child is the HAS_CHILD flag as 1 or 0; the orderCode user data is the last code segment
        // as a number, so 001003 gives 3.
        return "<item id=\"" + node.id + "\" text=\"" + text + "\" child=\"" + child + "\">"
                + "<userdata name=\"orderCode\">" + order + "</userdata></item>";
    }

    @Test
    public void searchNodeGivesPathsInOrderCodeOrder() {
        // Matches names that contain the text, so the trailing space excludes Alpha; each path
        // runs from -1 to the node, separated by backslashes, in order-code order.
        assertEquals(Arrays.asList("-1\\" + a.id + "\\" + a1.id, "-1\\" + a.id + "\\" + a2.id),
                dao.searchNode("Alpha "));
        assertEquals(Arrays.asList("-1\\" + b.id, "-1\\" + b.id + "\\" + b1.id), dao.searchNode("Beta"));
    }

    @Test
    public void rowsOfGetInsertSqlJoinTheTree() {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("ID", id);
        row.put("PARENT_ID", b.id);
        // String values carry their own quotes. The row goes in without the DAO, and searchNode
        // still finds it with its path through b.
        row.put("NODE_NAME", "'Beta two'");
        row.put("HAS_CHILD", "'N'");
        row.put("ORDER_CODE", "'001002002'");
        row.put("DELETED", "'N'");
        jdbcTemplate.update(getInsertSql(row, "TEST_TREE_NODE"));
        assertEquals(Arrays.asList("-1\\" + b.id + "\\" + id), dao.searchNode("Beta two"));
    }

    @Test
    public void sortOrderChangesTheLevelOfANodeAndItsSubtree() {
        // The entry reads id#segment#number; here a's second segment becomes 005, its children's
        // codes follow, and b keeps 001002.
        dao.sortOrder(new String[] {a.id + "#005#2"});
        assertEquals("001005", row(a).get("ORDER_CODE"));
        assertEquals("001005001", row(a1).get("ORDER_CODE"));
        assertEquals("001005002", row(a2).get("ORDER_CODE"));
        assertEquals("001002", row(b).get("ORDER_CODE"));
    }

    @Test
    public void deleteTreeDataMarksRowsAndClearsTheParentFlag() {
        dao.deleteTreeData(new Long[] {a1.id});
        // With a DELETED column the row stays, flagged Y, and its last segment becomes 999.
        assertEquals("001001999", row(a1).get("ORDER_CODE"));
        assertEquals("Y", row(a1).get("DELETED"));
        assertEquals("Y", row(a).get("HAS_CHILD"));
        TreeNode a3 = add(a.id, "Alpha three");
        flush();
        // a3 gets 003; a1's freed 001 is not reused.
        assertEquals("001001003", row(a3).get("ORDER_CODE"));
        dao.deleteTreeData(new Long[] {a2.id, a3.id, b1.id});
        // Once no live child remains, each parent's HAS_CHILD returns to N.
        assertEquals("N", row(a).get("HAS_CHILD"));
        assertEquals("N", row(b).get("HAS_CHILD"));
        // Deleted nodes drop out of the search, leaving only a.
        assertArrayEquals(new Object[] {"-1\\" + a.id}, dao.searchNode("Alpha").toArray());
    }

    @Test
    public void deleteTreeDataWithoutDeletedFlagRemovesRows() {
        DeptDao depts = applicationContext.getAutowireCapableBeanFactory().createBean(DeptDao.class);
        Dept office = new Dept(-1L, "Office");
        depts.addTreeData(office);
        // Dept's fields are package-private in another package, so the generated ids are read
        // through reflection.
        Long officeId = (Long) GenericsUtils.getFieldValue(office, "id");
        Dept sales = new Dept(officeId, "Sales");
        depts.addTreeData(sales);
        flush();
        Long salesId = (Long) GenericsUtils.getFieldValue(sales, "id");
        // Dept's @UserData is on code, so the user data is named code and holds the segment number
        // 1.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tree id=\"" + officeId + "\"><item id=\""
                + salesId + "\" text=\"Sales\" child=\"0\"><userdata name=\"code\">1</userdata></item></tree>",
                depts.getTreeDataToXml(-1L, "Root", officeId));
        depts.deleteTreeData(new Long[] {salesId});
        // Only Office remains, and with Sales gone its HAS_CHILD is N again.
        assertEquals(Arrays.asList("N", 1), jdbcTemplate.queryForObject(
                "select HAS_CHILD, (select count(*) from EXAMPLE_DEPT) from EXAMPLE_DEPT",
                (rs, i) -> Arrays.asList(rs.getString(1), rs.getInt(2))));
    }
}
