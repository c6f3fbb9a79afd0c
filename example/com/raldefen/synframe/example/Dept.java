/*
 * JPA entity for EXAMPLE_DEPT whose annotations tell TreeDataDao which columns hold the parent id,
 * the node text, the child flag and the order code. The code is also sent to the tree as user
 * data. New rows start with hasChild 'N'.
 */
package com.raldefen.synframe.example;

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

/** A department tree, annotated as TreeDataDao needs; top departments have parent -1. */
@Entity
@Table(name = "EXAMPLE_DEPT")
public class Dept {
    @Id @GeneratedValue @Column(name = "DEPT_ID") Long id;
    @ParentId @Column(name = "PARENT_ID") Long parentId;
    @TreeNodeName @Column(name = "DEPT_NAME") String name;
    @HasChild @Column(name = "HAS_CHILD") Character hasChild = 'N';
    @OrderCode @UserData @Column(name = "DEPT_CODE") String code;

    public Dept() {
    }

    /**
     * Leaves id and code null; addTreeData fills them, which is why callers read office.id and
     * head.code afterwards.
     */
    public Dept(Long parentId, String name) {
        this.parentId = parentId;
        this.name = name;
    }
}
