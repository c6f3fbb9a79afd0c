/*
 * Builds and maintains a tree stored in one table of entity T, finding its columns and properties
 * by reflection through marker annotations (@Id, @ParentId, @OrderCode or @OrderBy, @HasChild,
 * @Deleted, @TreeNodeName, @UserData) rather than fixed names. getTreeDataToXml loads one level of
 * children, optionally narrowed to the branches that lead to given ids, and renders them as
 * dhtmlxTree XML through Dom4DhtmlXTree. searchNode returns id paths of nodes whose names match.
 * addTreeData, deleteTreeData and sortOrder keep two things consistent: the order code, built from
 * three-digit segments appended to the parent's code, and the parent's has-child flag. The native
 * SQL uses Oracle hierarchical syntax (start with / connect by, sys_connect_by_path, decode), and
 * top-level rows have parent id -1.
 */
package com.raldefen.synframe.common.util.dhtmlxtree;

import com.raldefen.synframe.common.annotation.Deleted;
import com.raldefen.synframe.common.annotation.HasChild;
import com.raldefen.synframe.common.annotation.OrderCode;
import com.raldefen.synframe.common.annotation.ParentId;
import com.raldefen.synframe.common.annotation.TreeNodeName;
import com.raldefen.synframe.common.annotation.UserData;
import com.raldefen.synframe.common.orm.GenericsUtils;
import com.raldefen.synframe.common.orm.HibernateEntityDao;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.dom4j.Document;
import org.dom4j.Element;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;

/**
 * 用于构造树型数据的工具类
 */
public class TreeDataDao<T> extends HibernateEntityDao<T> {

    /**
     * filterIds支持多个逗号隔开
     *
     * @param rootId    树型结构的根id
     * @param rootName    树型结构的跟名称
     * @param parentId    父节点id
     * @param filterIds        需要过滤的节点id
     */
    public String getTreeDataToXml(Long rootId, String rootName, Long parentId, String filterIds) {
        // 创建xml文档对象    供子节点使用
        Document doc = null;
        // 创建实体类对象    供子节点使用
        T parent = null;
        // 获取“表明该数据是否被删除”的属性名称
        String deletedPropertyName = this.getPropertyName(Deleted.class);
        // 获取“该数据父id”的属性名称
        String parentIdPropertyName = this.getPropertyName(ParentId.class);
        // 获取“该数据父id”的属性对应的类型
        Class parentIdPropertyType = this.getPropertyType(ParentId.class);
        // 获取“该数据父id”的属性对应的值。可能是id的值，也可能是对象实例
        Object parentIdPropertyValue = null;
        // 获取“该树定义的排序码”的属性名称
        // Orderby注解标识列。注解优先顺序：Orderby > OrderCode
        String orderPropertyName = null;
        // getPropertyName throws a RuntimeException when no member carries the annotation (only
        // @Deleted is exempt), so a missing @OrderBy lands in the catch and @OrderCode is used
        // instead; if that is missing too, the exception escapes.
        try {
            orderPropertyName = this.getPropertyName(OrderBy.class);
        } catch (Exception e1) {
            orderPropertyName = this.getPropertyName(OrderCode.class);
        }
        try {
            // The blank instance is only used when the parent property is typed as the entity
            // itself; newInstance needs an accessible no-arg constructor, and any failure is
            // handed to GenericsUtils.convertReflectionExceptionToUnchecked.
            parent = super.entityClass.newInstance();
        } catch (Exception e) {
            GenericsUtils.convertReflectionExceptionToUnchecked(e);
        }
        // 所有符合条件的子数据集合
        List<T> list = null;
        // 根据父id的属性类型，设置属性值
        if (parentIdPropertyType == super.entityClass) {
            // With a self-referencing parent property the query compares against an entity, so a
            // transient instance carrying only the id stands in for the parent; a null parentId
            // means the root level, e.g. rootId -1 and parentId null give an instance with id -1.
            this.setPropertyValueByAnno(parent, Id.class, parentId == null ? rootId : parentId);
            parentIdPropertyValue = parent;
        } else {
            // A plain-typed parent property is compared directly with the id value, again falling
            // back to rootId for the first load.
            parentIdPropertyValue = (parentId == null ? rootId : parentId);
        }
        // 有需要过滤的节点时
        if (filterIds != null && !"".equals(filterIds)) {
            // Filtered mode returns only those children of the requested node that lie on the path
            // to one of the filter ids; findByFilter applies the deleted flag itself.
            list = this.findByFilter(rootId, parentId, filterIds, deletedPropertyName);
        }
        // 无需要过滤的节点时
        else {
            // 无“表明该数据是否被删除”的属性时
            if (deletedPropertyName == null) {
                // Without a deleted flag every child of the parent is returned, ordered by the
                // @OrderBy or @OrderCode property.
                list = super.findBy(parentIdPropertyName, parentIdPropertyValue, orderPropertyName, true);
            }
            // 有“表明该数据是否被删除”的属性时
            else {
                // With a deleted flag only live rows ('N') are read; DISTINCT_ROOT_ENTITY
                // collapses any duplicate root entities the criteria result might contain.
                list = super.createCriteria(orderPropertyName, true,
                                Restrictions.eq(parentIdPropertyName, parentIdPropertyValue),
                                Restrictions.eq(deletedPropertyName, 'N'))
                        .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();
            }
        }
        // 根节点
        if (parentId == null) {
            // The top element is flagged "1" when at least one child was found, "0" otherwise; a
            // filtered search that matched nothing gives a null list and so "0".
            String hasChild = (list != null && list.size() > 0) ? "1" : "0";
            // The first load uses "0" as the document id and hangs the configured root under it,
            // so one response holds the root plus its first level of children.
            doc = Dom4DhtmlXTree.createNewDhtmlXTreeXml("0");
            // 加入顶节点
            Element element = Dom4DhtmlXTree.addTopElementToRootElement(doc, rootId.toString(), rootName, hasChild,
                    true);
            // 构造二级节点
            if (list != null) {
                // Second-level nodes go under the top element, not directly under the document
                // root.
                this.buildNodesForParentNode(element, list);
            }
        }
        // 子节点
        else {
            // Later loads for an expanded node use that node's id as the document id and put its
            // children straight under the document root.
            doc = Dom4DhtmlXTree.createNewDhtmlXTreeXml(parentId.toString());
            if (list != null) {
                this.buildNodesForParentNode(doc.getRootElement(), list);
            }
        }
        // Both branches above assign doc, so it is never null here.
        return doc.asXML();
    }

    /**
     * 不过滤节点
     *
     * @param rootId    树型结构的根id
     * @param rootName    树型结构的跟名称
     * @param parentId    父节点id
     */
    public String getTreeDataToXml(Long rootId, String rootName, Long parentId) {
        // An empty filter string routes the call to the unfiltered queries.
        return this.getTreeDataToXml(rootId, rootName, parentId, "");
    }

    /**
     * 根据过滤的节点ID，查找这些节点相关的树结构数据
     *
     * @param rootId    树型结构的根id
     * @param parentId    父节点id
     * @param filterIds    需要过滤的节点id
     * @param deletedPropertyName    表示是否标识删除位属性的名称
     */
    @SuppressWarnings("unchecked")
    private List<T> findByFilter(Long rootId, Long parentId, String filterIds, String deletedPropertyName) {
        // Stays null when no filter ids survive the branch reduction; the caller then builds no
        // child nodes.
        List<T> list = null;
        // Null parentId means the root level, matching the rule used by getTreeDataToXml.
        parentId = parentId == null ? rootId : parentId;
        // 当前表名称
        String tableName = getTableName();
        // 主键字段名称
        String idColumnName = getFieldName(Id.class);
        // 父ID字段名称
        String pidColumnName = getFieldName(ParentId.class);
        // 删除位字段名称
        String deleteColumnName = getFieldName(Deleted.class);
        // 条件sql
        String conditionSql = "";

        // 获取子节点中不重复树分支的ID
        filterIds = filterSameTreeBranchId(rootId, filterIds);

        // filterSameTreeBranchId returns "" when none of the ids lies under rootId, and that skips
        // the query.
        if (filterIds != null && !"".equals(filterIds)) {
            // 存在删除位时：加删除位的条件
            if (deletedPropertyName != null) {
                // The deleted condition uses the column name, because this is native SQL rather
                // than a criteria query.
                conditionSql = new StringBuilder(" and ").append(deleteColumnName).append(" = 'N'").toString();
            }

            // 查询parentId的子节点中，位于filterIds各节点到根节点路径上的节点
            StringBuilder sql = new StringBuilder().append("select {t.*} from ").append(tableName).append(" t where t.")
                    .append(pidColumnName).append(" = ? ").append(conditionSql).append(" and exists (select d.")
                    .append(idColumnName).append(" from ").append(tableName).append(" d where t.")
                    .append(idColumnName).append(" = d.").append(idColumnName).append(" start with d.")
                    .append(idColumnName).append(" in (").append(filterIds).append(")  connect by prior d.")
                    .append(pidColumnName).append(" = d.").append(idColumnName).append(")");

            // The subquery starts at each filter id and walks up through prior d.pid = d.id, so it
            // yields every ancestor; a child of parentId is kept when it is one of them. For
            // example, with filter id 12 on path 5 to 12, parent -1 returns node 5, and expanding
            // 5 returns 12. The id list is placed into the SQL as text, taken from
            // filterSameTreeBranchId's result.
            list = (List<T>) getSession().createSQLQuery(sql.toString()).addEntity("t", entityClass)
                    .setLong(0, parentId).list();
        }
        // Null when the reduced filter list was empty; otherwise the live or all children of
        // parentId on the filtered paths.
        return list;
    }

    /**
     * 有相同树分支的树ID：要排除同树分支的父ID，因为子TreeBranchId会打开这个树分支
     */
    protected String filterSameTreeBranchId(Long rootId, String filterIds) {
        // 主键字段名称
        String idColumnName = getFieldName(Id.class);
        // 父ID字段名称
        String pidColumnName = getFieldName(ParentId.class);
        // Overwritten by the query result below; rows come back as path strings.
        List<String> treeIdList = new ArrayList<String>();
        // A null filter yields "", which the caller treats as "no filter ids left".
        if (filterIds == null) {
            return "";
        }
        // 过滤的节点ID作为查询参数传入
        List<Long> filterIdList = new ArrayList<Long>();
        // Each comma-separated piece is trimmed and parsed; an empty or non-numeric piece such as
        // in "5,,7" throws NumberFormatException.
        for (String filterId : filterIds.split(",")) {
            filterIdList.add(Long.valueOf(filterId.trim()));
        }
        // 查询这些ID的树分支字符串
        StringBuilder sql = new StringBuilder("select ");
        // sys_connect_by_path with a backslash separator gives paths like "\5\12", and the literal
        // "-1" prefix turns them into "-1\5\12" whatever rootId is.
        sql.append("-1" + " || sys_connect_by_path(").append(idColumnName)
                .append(", '\\') path from ").append(getTableName()).append(" where ").append(idColumnName);
        // Only rows reachable from rootId whose id is in the list are returned, so ids outside
        // this tree drop out; rootId is appended as text.
        sql.append(" in(:filterIds) ").append("start with ").append(pidColumnName).append(" = ")
                .append(rootId).append(" connect by prior ").append(idColumnName).append(" = ").append(pidColumnName)
                .append(" order by length(path) asc");
        // 查询后得到父、子树分支的id
        treeIdList = getSession().createSQLQuery(sql.toString()).setParameterList("filterIds", filterIdList).list();
        // 通过父、子树分支的id比较树分子之间的关系，过滤掉子节点之间的树分支关系
        String newFilterIds = "";
        // Example: "-1\5", "-1\7", "-1\5\12" gives "7,12". "-1\5\12" begins with "-1\5\", so 5 is
        // dropped: the branch to 12 opens 5 as well. "-1\57" does not begin with "-1\5\".
        for (int i = 0; i < treeIdList.size(); i++) {
            // An id is dropped as soon as any other path extends it.
            boolean keepId = true;
            // The text after the last backslash is the node's own id, e.g. "12" from "-1\5\12".
            String subTreeId = treeIdList.get(i).substring(treeIdList.get(i).lastIndexOf("\\") + 1);
            // Each path is also compared with itself, which never matches because a string never
            // starts with itself plus a separator.
            for (int j = 0; j < treeIdList.size(); j++) {
                // treeIdList的第j个元素以第i个元素加路径分隔符开头，说明i是j的父id，j会打开i所在的树分支
                if (treeIdList.get(j).startsWith(treeIdList.get(i) + "\\")) {
                    // Once false it stays false; the loop keeps running but the outcome is fixed.
                    keepId = false;
                }
            }
            // No other path goes through this one, so its id is kept.
            if (keepId) {
                // Kept ids are comma-joined in the order of the result, which is by ascending path
                // length.
                newFilterIds = "".equals(newFilterIds) ? subTreeId : newFilterIds + "," + subTreeId;
            }
        }
        // May be "" when none of the requested ids lies under rootId.
        return newFilterIds;
    }

    /**
     * 构造子节点
     *
     * @param element    父元素
     * @param list    需要构造成子节点的数据集
     */
    protected void buildNodesForParentNode(Element element, List<T> list) {
        // 循环标签构造树数据
        for (T t : list) {
            // getPropertyValueByAnno throws on a null value, so every node must have a non-null
            // id, name and has-child flag.
            String id = this.getPropertyValueByAnno(t, Id.class).toString();
            // The @TreeNodeName value must be a String, or this cast fails.
            String text = (String) this.getPropertyValueByAnno(t, TreeNodeName.class);
            // The @HasChild value must be a Character; 'Y' marks the node as expandable and any
            // other value does not.
            Character hasChild = (Character) this.getPropertyValueByAnno(t, HasChild.class);
            Map<String, String> proMap = new HashMap<String, String>();
            // The "child" attribute is "1" or "0", the same convention the top element uses.
            proMap.put("child", hasChild.charValue() == 'Y' ? "1" : "0");
            // 构造树节点
            Dom4DhtmlXTree.buildTreeNode(element, id, text, this.getUserData(t), proMap);
        }
    }

    /**
     * 查询树节点，并返回节点的树分支
     *
     * @param keywords    节点名称关键字
     */
    public List<String> searchNode(String keywords) {
        // 当前表名称
        String tableName = getTableName();
        // 主键字段名称
        String primaryKeyFieldName = getFieldName(Id.class);
        // 父ID字段名称
        String parentIdFieldName = getFieldName(ParentId.class);
        // 排序代码字段名称
        String orderCodeFieldName = getFieldName(OrderCode.class);
        // 树节点名称字段名称
        String treeNodeNameFieldName = getFieldName(TreeNodeName.class);
        // 删除位字段名称
        String deletedFieldName = getFieldName(Deleted.class);

        // Returns one id path per node whose name matches, such as "-1\5\12"; the walk always
        // starts at parent -1, not at any configured root.
        StringBuilder sql = new StringBuilder("select ");
        // getFieldName returns null only for @Deleted, which is why only that column has a null
        // check here; a missing @OrderCode or @TreeNodeName column throws.
        sql.append("-1" + " || sys_connect_by_path(").append(primaryKeyFieldName).append(", '\\') path from ")
                .append(tableName).append(" where ").append(treeNodeNameFieldName).append(" like ? ")
                .append(deletedFieldName == null ? ""
                        : new StringBuilder(" and ").append(deletedFieldName).append(" = 'N' ").toString())
                .append(" start with ").append(parentIdFieldName).append(" = -1 connect by prior ")
                .append(primaryKeyFieldName).append(" = ").append(parentIdFieldName).append(" order by ")
                .append(orderCodeFieldName);
        // The keywords are bound as a parameter wrapped in %, so "dep" becomes "%dep%"; any % or _
        // inside the keywords still act as LIKE wildcards. Results are ordered by order code, so
        // paths follow tree order.
        return getSession().createSQLQuery(sql.toString()).addScalar("path", StandardBasicTypes.STRING)
                .setString(0, new StringBuilder("%").append(keywords).append("%").toString()).list();
    }

    /**
     * 排序
     */
    public void sortOrder(String[] nodeInfo) {
        // 排序代码字段名称
        String orderCodeFieldName = getFieldName(OrderCode.class);
        // 主键字段名称
        String primaryKeyFieldName = getFieldName(Id.class);
        // 父ID字段名称
        String parentIdFieldName = getFieldName(ParentId.class);
        // Order codes are three-character segments, one per level. For segment position L, the
        // substr before the new value keeps the first L-1 segments (Oracle treats start 0 as 1),
        // and the one after resumes at character L*3+1. The update covers the node and, through
        // connect by, every descendant, so their codes change at the same position. For example, L
        // 2 and value "003" turn "001002005" into "001003005".
        StringBuilder sql = new StringBuilder("update ").append(this.getTableName()).append(" set ")
                .append(orderCodeFieldName).append("=").append(" substr(").append(orderCodeFieldName)
                .append(",0,(?-1)*3) || ? || substr(").append(orderCodeFieldName).append(", ?*3 + 1) where ")
                .append(primaryKeyFieldName).append(" in (select ").append(primaryKeyFieldName).append(" from ")
                .append(this.getTableName()).append(" start with ").append(primaryKeyFieldName).append("= ? ")
                .append("connect by prior ").append(primaryKeyFieldName).append("=").append(parentIdFieldName)
                .append(")");
        // Each entry is "nodeId#newSegment#position" and runs its own update; an entry with fewer
        // than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric id or position
        // throws NumberFormatException.
        for (int i = 0; i < nodeInfo.length; i++) {
            // Parameter 0 and parameter 2 are both the segment position, one for the kept prefix
            // and one for the resumed suffix; the new segment should be three characters wide to
            // keep later segments aligned.
            getSession().createSQLQuery(sql.toString()).setLong(0, Long.parseLong(nodeInfo[i].split("#")[2]))// sortBefore
                    .setString(1, nodeInfo[i].split("#")[1])// sortAfter
                    .setLong(2, Long.parseLong(nodeInfo[i].split("#")[2]))// sortBefore
                    .setLong(3, Long.parseLong(nodeInfo[i].split("#")[0]))// nodeId
                    .executeUpdate();
        }
    }

    /**
     * 添加节点
     *
     * @param obj    待新添的对象
     */
    public void addTreeData(T obj) {
        // Parent id of the new node, read either from the referenced parent entity or from the
        // plain property.
        Long pid = null;

        // 父id对应的属性值：若父id属性的类型是实体类，该属性值是实体类实例，否则是id值
        Object parentIdPropertyValue = this.getPropertyValueByAnno(obj, ParentId.class);

        // 获取“表明该数据是否被删除”的属性名称
        String deletedPropertyName = this.getPropertyName(Deleted.class);
        // 获取“表明该数据id”的属性名称
        String idPropertyName = this.getPropertyName(Id.class);
        // 获取“该数据父id”的属性名称
        String parentIdPropertyName = this.getPropertyName(ParentId.class);
        // 获取“该数据父id”的属性对应的类型
        Class parentIdPropertyType = this.getPropertyType(ParentId.class);

        // The parent must be set, because getPropertyValueByAnno throws on null; the @Id value
        // must be a Long, or the cast fails.
        if (parentIdPropertyType == super.entityClass) {
            pid = (Long) getPropertyValueByAnno((T) parentIdPropertyValue, Id.class);
        } else {
            pid = (Long) parentIdPropertyValue;
        }

        // 顶节点
        if (pid.longValue() == -1L) {
            // Criteria for the existing top-level siblings, used only to find their highest order
            // code.
            Criteria criteria = this.createCriteria();
            // 父ID字段名称
            if (parentIdPropertyType == super.entityClass) {
                // With an entity reference the restriction goes through the association path, e.g.
                // "parent" plus "." plus "id" becomes "parent.id".
                criteria.add(Restrictions
                        .eq(new StringBuilder(parentIdPropertyName).append(".").append(idPropertyName).toString(), -1L));
            } else {
                criteria.add(Restrictions.eq(this.getPropertyName(ParentId.class), -1L));
            }

            // 存在删除位时：加删除位的条件
            if (deletedPropertyName != null) {
                // Soft-deleted siblings are left out, so their codes do not count toward the
                // maximum.
                criteria.add(Restrictions.eq(deletedPropertyName, 'N'));
            }

            // Only rows whose parent is -1 are read, and only live ones when a deleted flag exists.
            Long count = this.getLastOrderNumber(criteria);

            // 依次判断顶级节点最大排序码的序号，并返回下一个节点排序码
            String orderCode = "001"
                    + (count < 9L ? ("00" + (count + 1L)) : (count < 99L ? ("0" + (count + 1L)) : (count + 1L)))
                    .toString();

            // Top-level codes are "001" plus the next three-digit number: count 0 gives "001001",
            // 8 gives "001009", 9 gives "001010", and 99 gives "001100"; at 999 the suffix becomes
            // the four-digit "1000".
            this.setPropertyValueByAnno(obj, OrderCode.class, orderCode);
            // 保存新添数据
            this.save(obj);
        }
        // 其他子节点
        else {
            // The parent row supplies both the code prefix and the has-child flag.
            T po = this.getById(pid);
            String pOrderCode = (String) this.getPropertyValueByAnno(po, OrderCode.class);
            // The parent's @HasChild must be a non-null Character.
            char hasChild = ((Character) this.getPropertyValueByAnno(po, HasChild.class)).charValue();
            // 父节点无子节点
            if (hasChild == 'N') {
                // The first child gets the parent's code plus "001", e.g. "001002" becomes
                // "001002001", and the parent's flag turns 'Y'; both objects are saved.
                this.setPropertyValueByAnno(obj, OrderCode.class, (pOrderCode + "001"));
                this.setPropertyValueByAnno(po, HasChild.class, 'Y');
                this.save(obj);
                this.save(po);
            }
            // 父节点有子节点时
            else {
                // When the parent already has children, the next code follows the highest live
                // sibling code.
                Criteria criteria = this.createCriteria();
                // 父ID字段名称
                if (parentIdPropertyType == super.entityClass) {
                    criteria.add(Restrictions.eq(
                            new StringBuilder(parentIdPropertyName).append(".").append(idPropertyName).toString(),
                            pid));
                } else {
                    criteria.add(Restrictions.eq(this.getPropertyName(ParentId.class), pid));
                }

                // 存在删除位时：加删除位的条件
                if (deletedPropertyName != null) {
                    // Same deleted-flag rule as for top-level siblings.
                    criteria.add(Restrictions.eq(deletedPropertyName, 'N'));
                }

                // For example, parent "001002" with highest sibling "001002004" gives count 4, so
                // the new code is "001002005".
                Long count = this.getLastOrderNumber(criteria);

                // 依次判断子节点最大排序码的序号，并返回下一个节点排序码
                String orderCode = pOrderCode
                        + (count < 9L ? ("00" + (count + 1L)) : (count < 99L ? ("0" + (count + 1L)) : (count + 1L)))
                        .toString();

                // The same zero-padding rule as for top-level nodes applies to the suffix.
                this.setPropertyValueByAnno(obj, OrderCode.class, orderCode);
                this.save(obj);
            }
        }
    }

    /**
     * 删除节点
     *
     * @param ids    待删除数据id数组
     */
    public void deleteTreeData(Long[] ids) {
        // 当前表名称
        String tableName = getTableName();
        // 主键字段名称
        String primaryKeyFieldName = getFieldName(Id.class);
        // 父ID字段名称
        String parentIdFieldName = getFieldName(ParentId.class);
        // 子节点标志字段名称
        String hasChildFieldName = getFieldName(HasChild.class);
        // 排序代码字段名称
        String orderCodeFieldName = getFieldName(OrderCode.class);
        // 删除位字段名称
        String deletedFieldName = getFieldName(Deleted.class);

        // The native query returns the numeric parent column as BigDecimal values; they are read
        // before the rows are removed, since a hard delete would lose them.
        List<BigDecimal> pIdList = null;

        // 父节点ID的查询SQL
        StringBuilder queryPidSql = new StringBuilder("select distinct ").append(parentIdFieldName).append(" from ")
                .append(tableName).append(" where ").append(primaryKeyFieldName).append(" in (:ids) and ")
                .append(parentIdFieldName).append(" != -1");
        // Parents with id -1 are skipped because top-level rows have no parent row to update.
        Query query = getSession().createSQLQuery(queryPidSql.toString()).setParameterList("ids", ids);
        pIdList = query.list();

        // 删除数据。若有删除位字段，仅修改删除位；若无，直接删除
        if (deletedFieldName == null) {
            // Without a deleted column the rows are removed outright through removeByIds.
            removeByIds(ids);
        } else {
            // 创建删除数据的SQL
            StringBuilder updateDeletedSql = new StringBuilder("update ").append(tableName).append(" set ")
                    .append(orderCodeFieldName).append(" = substr(").append(orderCodeFieldName)
                    .append(", 0, length(").append(orderCodeFieldName).append(")-3) || 999, ").append(deletedFieldName)
                    .append(" = 'Y' where ").append(primaryKeyFieldName).append(" in (:ids)");
            // The soft delete sets the flag to 'Y' and replaces the last order-code segment with
            // 999, e.g. "001002005" becomes "001002999".
            getSession().createSQLQuery(updateDeletedSql.toString()).setParameterList("ids", ids).executeUpdate();
        }

        // 修改父节点有子节点标志的SQL
        StringBuilder updatePNodeHasChild = new StringBuilder("UPDATE ").append(tableName).append(" SET ")
                .append(hasChildFieldName).append(" = (SELECT DECODE(COUNT(*), 0, 'N', 'Y') FROM ").append(tableName)
                .append(" WHERE ").append(parentIdFieldName).append(" = ? ")
                .append(deletedFieldName == null ? ""
                        : new StringBuilder(" and ").append(deletedFieldName).append(" = 'N' ").toString())
                .append(") WHERE ").append(primaryKeyFieldName).append(" = ?");
        // Each distinct parent is recounted and flagged 'Y' if any live child remains, 'N' if
        // none, so a parent whose last child was deleted becomes a leaf again.
        for (BigDecimal pId : pIdList) {
            getSession().createSQLQuery(updatePNodeHasChild.toString()).setLong(0, pId.longValue())
                    .setLong(1, pId.longValue()).executeUpdate();
        }
    }

    /**
     * 取得条件所选节点中最大排序码的最后3位序号，没有节点时为0。取最大值而非节点数量，所以删除节点后，
     * 新节点的排序码不会与之后的兄弟节点重复
     *
     * @param criteria    兄弟节点的查询条件
     */
    private Long getLastOrderNumber(Criteria criteria) {
        // Setting the projection changes the passed criteria. Sibling codes share the parent's
        // prefix and use fixed three-digit segments, so the string maximum is the highest number.
        String maxOrderCode = (String) criteria.setProjection(Projections.max(this.getPropertyName(OrderCode.class)))
                .uniqueResult();
        // For example, "001002004" gives 4; no matching rows yields null and therefore 0, so the
        // first child gets "001". A code shorter than three characters would throw.
        return maxOrderCode == null ? 0L : Long.valueOf(maxOrderCode.substring(maxOrderCode.length() - 3));
    }

    /**
     * 取得当前操作实体对应的表名
     */
    private String getTableName() {
        // 当前表名称
        String tableName = null;
        // 获取该entity上的注解
        Annotation[] annotations = super.entityClass.getAnnotations();
        // 查找@Table注解
        for (Annotation an : annotations) {
            // Only annotations present on entityClass are checked; the first @Table wins.
            if (an.annotationType() == Table.class) {
                Table table = (Table) an;
                tableName = table.name();
                break;
            }
        }
        // Throws only when no @Table was found.
        if (tableName == null) {
            throw new IllegalArgumentException(new StringBuilder("类").append(super.entityClass.getName())
                    .append("不存在@Table类注解，或@Table注解的name属性为空").toString());
        }
        return tableName;
    }

    /**
     * 取得所传注解标注字段的字段名称
     *
     * @param cla    字段上的注解类型
     */
    private String getFieldName(Class cla) {
        // 所取得的字段名称
        String fieldName = null;
        // 该实体类的所有字段
        Field[] fields = super.entityClass.getDeclaredFields();
        // 该实体类的所有方法
        Method[] methods = super.entityClass.getDeclaredMethods();
        // 判断字段上是否有相对应的注释，有的话就就会其字段名称
        for (Field field : fields) {
            // Only the first annotated declared field is considered; its @Column or @JoinColumn
            // name is the column.
            if (field.isAnnotationPresent(cla)) {
                for (Annotation an : field.getAnnotations()) {
                    if (an.annotationType() == Column.class) {
                        Column c = (Column) an;
                        fieldName = c.name();
                        break;
                    } else if (an.annotationType() == JoinColumn.class) {
                        JoinColumn c = (JoinColumn) an;
                        fieldName = c.name();
                        break;
                    }
                }
                // Leaves the field loop even when the annotated field has neither @Column nor
                // @JoinColumn; fieldName stays null and annotated methods are tried next.
                break;
            }
        }

        // 判断字段上的注释是否有返回值，有的话就直接返回
        if (fieldName == null) {
            // 判断方法上是否有相对应的注释，有的话就就会其方法名称
            for (Method method : methods) {
                // Methods are searched the same way, so the markers may sit on getters instead of
                // fields.
                if (method.isAnnotationPresent(cla)) {
                    for (Annotation an : method.getAnnotations()) {
                        if (an.annotationType() == Column.class) {
                            Column c = (Column) an;
                            fieldName = c.name();
                            break;
                        } else if (an.annotationType() == JoinColumn.class) {
                            JoinColumn c = (JoinColumn) an;
                            fieldName = c.name();
                            break;
                        }
                    }
                    break;
                }
            }
        }

        // 没有Deleted注释不显示异常，让用户自行处理业务逻辑
        if (fieldName == null && !"Deleted".equals(cla.getSimpleName())) {
            throw new RuntimeException(new StringBuilder("类").append(super.entityClass.getName()).append("不存在@")
                    .append(cla.getSimpleName()).append("或@Column注解，或@Column注解的name属性为空").toString());
        }

        return fieldName;
    }

    /**
     * 根据注解取得该属性的值
     *
     * @param obj    实体类对象
     * @param cla    该属性上的注解类型
     */
    private Object getPropertyValueByAnno(T obj, Class cla) {
        // 所取得的值
        Object resultObj = null;
        // 该实体类的所有字段
        Field[] fields = super.entityClass.getDeclaredFields();
        // 该实体类的所有方法
        Method[] methods = super.entityClass.getDeclaredMethods();
        // 判断字段上是否有相对应的注释，有的话就就会其值
        for (Field field : fields) {
            // The first annotated field is read through GenericsUtils.getFieldValue by its field
            // name.
            if (field.isAnnotationPresent(cla)) {
                String fieldName = field.getName();
                resultObj = GenericsUtils.getFieldValue(obj, fieldName);
                break;
            }
        }

        // 判断字段上的注释是否有返回值，有的话就直接返回
        if (resultObj == null) {
            // 判断方法上是否有相对应的注释，有的话就就会其值
            for (Method method : methods) {
                // Also reached when an annotated field held null, so an annotated getter can still
                // supply the value.
                if (method.isAnnotationPresent(cla)) {
                    try {
                        // Invoked with no arguments, so the annotated method must be a getter.
                        resultObj = method.invoke(obj);
                    } catch (IllegalArgumentException e) {
                        // The reflection exceptions are rethrown with a message only; the original
                        // exception is not attached.
                        throw new RuntimeException(
                                new StringBuilder("根据实体类对象的字段或方法上的注解取属性值，在调用类").append(obj.getClass().getName())
                                        .append("的").append(method.getName()).append("方法时，参数错误！").toString());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(
                                new StringBuilder("根据实体类对象的字段或方法上的注解取属性值，在调用类").append(obj.getClass().getName())
                                        .append("的").append(method.getName()).append("方法时，指针引用错误！").toString());
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(
                                new StringBuilder("根据实体类对象的字段或方法上的注解取属性值，在调用类").append(obj.getClass().getName())
                                        .append("的").append(method.getName()).append("方法时，调用异常！").toString());
                    }
                    break;
                }
            }
        }

        // Null is never returned, so every property read this way must be present and non-null.
        if (resultObj == null) {
            throw new RuntimeException(new StringBuilder("类").append(super.entityClass.getName()).append("不存在@")
                    .append(cla.getSimpleName()).append("注解，或所注解的字段的值为空，或所注解的方法返回值为空").toString());
        }

        return resultObj;
    }

    /**
     * 根据注解设置该属性的值
     *
     * @param obj    实体类对象
     * @param cla    该属性上的注解类型
     */
    private void setPropertyValueByAnno(T obj, Class cla, Object valueObj) {
        // 是否找到相对应的注解
        boolean found = false;
        // 该实体类的所有字段
        Field[] fields = super.entityClass.getDeclaredFields();
        // 该实体类的所有方法
        Method[] methods = super.entityClass.getDeclaredMethods();
        // 判断字段上是否有相对应的注释，有的话就就会其条件
        for (Field field : fields) {
            // Writes the first annotated field directly through GenericsUtils.setFieldValue.
            if (field.isAnnotationPresent(cla)) {
                String fieldName = field.getName();
                GenericsUtils.setFieldValue(obj, fieldName, valueObj);
                found = true;
                break;
            }
        }

        // 判断字段上的注释是否有返回值，有的话就直接返回
        if (!found) {
            // 判断方法上是否有相对应的注释，有的话就就会其条件
            for (Method method : methods) {
                if (method.isAnnotationPresent(cla)) {
                    String getMethodName = method.getName();
                    // The setter name is built by replacing the getter's first three characters,
                    // e.g. "getOrderCode" becomes "setOrderCode".
                    String setMethodName = new StringBuilder("set").append(getMethodName.substring(3)).toString();
                    try {
                        // getMethod finds only a public setter whose parameter type is exactly the
                        // runtime class of the value; 'Y' boxes to Character, so setHasChild(char)
                        // would not match. A null value fails at getClass.
                        Method setMethod = super.entityClass.getMethod(setMethodName, valueObj.getClass());
                        setMethod.invoke(obj, valueObj);
                        found = true;
                    } catch (SecurityException e) {
                        throw new RuntimeException(new StringBuilder("根据实体类对象的字段或方法上的注解设置属性值，在类")
                                .append(super.entityClass.getName()).append("上获取").append(setMethodName)
                                .append("方法时，发生访问限制！").toString());
                    } catch (NoSuchMethodException e) {
                        throw new RuntimeException(new StringBuilder("根据实体类对象的字段或方法上的注解设置属性值，在类")
                                .append(super.entityClass.getName()).append("上找不到").append(setMethodName)
                                .append("方法！").toString());
                    } catch (IllegalArgumentException e) {
                        throw new RuntimeException(new StringBuilder("根据实体类对象的字段或方法上的注解设置属性值，在调用类")
                                .append(obj.getClass().getName()).append("的").append(method.getName())
                                .append("方法时，参数错误！").toString());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(new StringBuilder("根据实体类对象的字段或方法上的注解设置属性值，在调用类")
                                .append(obj.getClass().getName()).append("的").append(method.getName())
                                .append("方法时，指针引用错误！").toString());
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(new StringBuilder("根据实体类对象的字段或方法上的注解设置属性值，在调用类")
                                .append(obj.getClass().getName()).append("的").append(method.getName())
                                .append("方法时，调用异常！").toString());
                    }
                    break;
                }
            }
        }

        // Thrown when neither a field nor a getter carries the annotation.
        if (!found) {
            throw new RuntimeException(new StringBuilder("类").append(super.entityClass.getName()).append("不存在@")
                    .append(cla.getSimpleName()).append("注解").toString());
        }
    }

    /**
     * 取得所传注解标注属性的属性名称
     *
     * @param cla    字段上的注解类型
     */
    private String getPropertyName(Class cla) {
        // 所取得的字段名称
        String propertyName = null;
        // 该实体类的所有字段
        Field[] fields = super.entityClass.getDeclaredFields();
        // 该实体类的所有方法
        Method[] methods = super.entityClass.getDeclaredMethods();
        // 判断字段上是否有相对应的注释，有的话就就会其字段名称
        for (Field field : fields) {
            // The first annotated declared field gives the property name unchanged.
            if (field.isAnnotationPresent(cla)) {
                propertyName = field.getName();
                break;
            }
        }

        // 判断字段上的注释是否有返回值，有的话就直接返回
        if (propertyName == null) {
            // 判断方法上是否有相对应的注释，有的话就就会其方法名称
            for (Method method : methods) {
                if (method.isAnnotationPresent(cla)) {
                    String getMethodName = method.getName();
                    // The property name comes from the getter name by dropping "get" and
                    // lowercasing the next letter, e.g. "getParentNode" becomes "parentNode".
                    String propertySuffix = getMethodName.substring(3);
                    propertyName = propertySuffix.substring(0, 1).toLowerCase() + propertySuffix.substring(1);
                    break;
                }
            }
        }

        // 没有Deleted注释不显示异常，让用户自行处理业务逻辑
        if (propertyName == null && !"Deleted".equals(cla.getSimpleName())) {
            throw new RuntimeException(new StringBuilder("类").append(super.entityClass.getName()).append("不存在@")
                    .append(cla.getSimpleName()).append("注解").toString());
        }

        return propertyName;
    }

    /**
     * 得到所传注解标注字段的定义类型（Class类型）
     *
     * @param cla    字段上的注解类型
     */
    private Class getPropertyType(Class cla) {
        // 所取得的字段名称
        String propertyName = this.getPropertyName(cla);
        // Stays null when the property was found through a getter and no declared field has that
        // name; callers then treat the parent id as a plain value, because null never equals
        // entityClass.
        Class propertyType = null;
        // 该实体类的所有字段
        Field[] fields = super.entityClass.getDeclaredFields();
        // 按属性名称查找对应字段的类型
        for (Field field : fields) {
            // getPropertyName has already thrown unless the marker is @Deleted, and a missing
            // @Deleted yields null, so this call would fail for it.
            if (propertyName.equals(field.getName())) {
                propertyType = field.getType();
                break;
            }
        }
        return propertyType;
    }

    /**
     * 取得用户在xml树型数据中自定义数据
     *
     * @param obj    实体类对象
     */
    protected Map<String, String> getUserData(T obj) {
        // 返回值
        Map<String, String> userDataMap = new HashMap<String, String>();
        // key值
        String key = null;
        // value值
        String value = null;

        // 该实体类的所有字段
        Field[] fields = super.entityClass.getDeclaredFields();
        // 该实体类的所有方法
        Method[] methods = super.entityClass.getDeclaredMethods();
        // 判断字段上是否有相对应的注释，有的话就就会其字段名称
        for (Field field : fields) {
            // Every @UserData field becomes an entry keyed by the field name, with the toString of
            // its value or null.
            if (field.isAnnotationPresent(UserData.class)) {
                key = field.getName();
                // 字段上的值
                Object fieldValue = GenericsUtils.getFieldValue(obj, key);

                if (fieldValue != null) {
                    value = fieldValue.toString();
                } else {
                    value = null;
                }

                // 有OrderCode注解时，排序码只取后3位数字，去掉前导“0”
                for (Annotation an : field.getAnnotations()) {
                    // If the field also carries @OrderCode, only the last segment is kept, without
                    // leading zeros: "001002005" becomes "005" and then "5", and "000" becomes "".
                    // A value shorter than three characters throws.
                    if (an.annotationType() == OrderCode.class) {
                        value = (value == null || "".equals(value))
                                ? ""
                                : value.substring(value.length() - 3).replaceFirst("^0+", "");
                        break;
                    }
                }

                userDataMap.put(key, value);
            }
        }

        // 判断方法上是否有相对应的注释，有的话就就会其方法名称
        for (Method method : methods) {
            // Annotated getters are added after the fields, and each key is derived from the
            // getter name.
            if (method.isAnnotationPresent(UserData.class)) {
                String getMethodName = method.getName();
                String propertySuffix = getMethodName.substring(3);
                key = propertySuffix.substring(0, 1).toLowerCase() + propertySuffix.substring(1);
                Object methodReturnObj = null;

                try {
                    // Invoked with no arguments; failures are rethrown with a message only.
                    methodReturnObj = method.invoke(obj);
                } catch (IllegalArgumentException e) {
                    throw new RuntimeException(new StringBuilder("根据对象上的@UserData注解获取树的用户数据，在调用类")
                            .append(obj.getClass().getName()).append("的").append(method.getName()).append("方法时，参数错误！")
                            .toString());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(new StringBuilder("根据对象上的@UserData注解获取树的用户数据，在调用类")
                            .append(obj.getClass().getName()).append("的").append(method.getName())
                            .append("方法时，指针引用错误！").toString());
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(new StringBuilder("根据对象上的@UserData注解获取树的用户数据，在调用类")
                            .append(obj.getClass().getName()).append("的").append(method.getName()).append("方法时，调用异常！")
                            .toString());
                }

                // 方法返回值
                if (methodReturnObj != null) {
                    value = methodReturnObj.toString();
                } else {
                    value = null;
                }

                // 有OrderCode注解时，排序码只取后3位数字，去掉前导“0”
                for (Annotation an : method.getAnnotations()) {
                    // Same order-code trimming as for fields.
                    if (an.annotationType() == OrderCode.class) {
                        value = value == null || "".equals(value)
                                ? ""
                                : value.substring(value.length() - 3).replaceFirst("^0+", "");
                        break;
                    }
                }


                // A getter whose key matches a field key replaces the field's entry, since methods
                // are processed second.
                userDataMap.put(key, value);
            }
        }
        // Values may be null when the property was null; keys are field or property names.
        return userDataMap;
    }
}
