/*
 * Tree DAO for Dept; the entity type comes from the generic superclass argument.
 */
package com.raldefen.synframe.example;

import com.raldefen.synframe.common.util.dhtmlxtree.TreeDataDao;

public class DeptDao extends TreeDataDao<Dept> {
}
