/*
 * Holds one @Id Long field, readable only through getId.
 */
package com.raldefen.synframe.common.util.excel;

import javax.persistence.Id;

/**
 * Equipment中的内置实体：导入时DataHandle将单元格的值存入其@Id属性
 */
class TestEntity {

	@Id
	private Long id;

	public Long getId() {
		return id;
	}
}
