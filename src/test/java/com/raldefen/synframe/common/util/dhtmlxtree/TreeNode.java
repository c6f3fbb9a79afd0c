/*
 * Maps a test tree node onto table TEST_TREE_NODE, and marks each column except the generated id
 * with one of the tree annotations, so the parent, name, child flag, order code and deleted flag
 * can be found by annotation.
 */
package com.raldefen.synframe.common.util.dhtmlxtree;

import com.raldefen.synframe.common.annotation.Deleted;
import com.raldefen.synframe.common.annotation.HasChild;
import com.raldefen.synframe.common.annotation.OrderCode;
import com.raldefen.synframe.common.annotation.ParentId;
import com.raldefen.synframe.common.annotation.TreeNodeName;
import com.raldefen.synframe.common.annotation.UserData;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/** A tree entity as an application maps it for TreeDataDao; top nodes have parent -1. */
@Entity
@Table(name = "TEST_TREE_NODE")
public class TreeNode {

    @Id
    @GeneratedValue
    @Column(name = "ID")
    Long id;

    @ParentId
    @Column(name = "PARENT_ID")
    Long parentId;

    @TreeNodeName
    @Column(name = "NODE_NAME")
    String name;

    /**
     * Both flags start as 'N', so a node built by either constructor is stored with no children
     * and not deleted unless the flag is set.
     */
    @HasChild
    @Column(name = "HAS_CHILD")
    Character hasChild = 'N';

    @OrderCode
    @UserData
    @Column(name = "ORDER_CODE")
    String orderCode;

    @Deleted
    @Column(name = "DELETED")
    Character deleted = 'N';

    public TreeNode() {
    }

    TreeNode(Long parentId, String name) {
        this.parentId = parentId;
        this.name = name;
    }
}
