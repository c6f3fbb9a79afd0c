/*
 * Mutable holder for one business log entry: its type code and level, three text forms of the
 * content, the business object concerned, the operator's identity and department, the client IP
 * and the creation time. Each constructor fills a different subset of fields and leaves the rest
 * null. No constructor sets logLevel or createTime, so those two come only from their setters.
 * Getters return exactly what was stored, and no field is checked or defaulted.
 */
package com.raldefen.synframe.common;

import java.util.Date;

public class BusinessLog {

	/** 日志类别编码 */
	private String logTypeCode;
	
	/** 日志级别 */
	private Integer logLevel;
	
	/** 内容 */
	private String detailedContent;
	
	/** 业务简述 */
	private String briefContent;
	
	/** 业务简述(包括业务方法) */
	private String conciseContent;
	
	/** 业务实体(含业务标识属性） */
	private Object businessObject;
	
	/** 操作用户类型 */
	private Integer operatorType;
	
	/** 操作人员 */
	private String operator;
	
	/** 操作人员内码 */
	private String operatorId;
	
	/** 操作人员归属部门名称 */
	private String operatorDeptName;
	
	/** 操作人员归属部门编码 */
	private String operatorDeptCode;
	
	/** 操作人员归属部门排序号 */
	private String operatorDeptSort;
	
	/** 操作人员IP */
	private String clientIp;
	
	/** 创建时间 */
	private Date createTime;
	
	/**
	 * Leaves every field null, so every value has to come from the setters.
	 */
	public BusinessLog(){}
	
	/**
	 * Fills only the type code, the business object and the three content texts. The operator,
	 * department and IP fields stay null.
	 */
	public BusinessLog(String logTypeCode, Object businessObject,
			String detailedContent, String briefContent, String conciseContent) {
		super();
		this.logTypeCode = logTypeCode;
		this.businessObject = businessObject;
		this.detailedContent = detailedContent;
		this.briefContent = briefContent;
		this.conciseContent = conciseContent;
	}
	
	
	/**
	 * Sets every field except logLevel and createTime, which still have to be set separately.
	 */
	public BusinessLog(String logTypeCode, Integer operatorType,
			String operator, String operatorId, String operatorDeptName,
			String operatorDeptCode, String operatorDeptSort, String clientIp,
			Object businessObject, String detailedContent, String briefContent,
			String conciseContent) {
		super();
		this.logTypeCode = logTypeCode;
		this.operatorType = operatorType;
		this.operator = operator;
		this.operatorId = operatorId;
		this.operatorDeptName = operatorDeptName;
		this.operatorDeptCode = operatorDeptCode;
		this.operatorDeptSort = operatorDeptSort;
		this.clientIp = clientIp;
		this.businessObject = businessObject;
		this.detailedContent = detailedContent;
		this.briefContent = briefContent;
		this.conciseContent = conciseContent;
	}
	
	/**
	 * Records the operator name and IP but not the operator id or the department fields, which
	 * stay null.
	 */
	public BusinessLog(String logTypeCode, Integer operatorType,
			String operator, String clientIp, Object businessObject,
			String detailedContent, String briefContent, String conciseContent) {
		super();
		this.logTypeCode = logTypeCode;
		this.operatorType = operatorType;
		this.operator = operator;
		this.clientIp = clientIp;
		this.businessObject = businessObject;
		this.detailedContent = detailedContent;
		this.briefContent = briefContent;
		this.conciseContent = conciseContent;
	}

	/**
	 * Records the operator name and id but leaves operatorType, clientIp and the department fields
	 * null.
	 */
	public BusinessLog(String logTypeCode, String operator,
			String operatorId, Object businessObject, String detailedContent,
			String briefContent, String conciseContent) {
		super();
		this.logTypeCode = logTypeCode;
		this.operator = operator;
		this.operatorId = operatorId;
		this.businessObject = businessObject;
		this.detailedContent = detailedContent;
		this.briefContent = briefContent;
		this.conciseContent = conciseContent;
	}

	public void setLogLevel(Integer logLevel) {
		this.logLevel = logLevel;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * Returns null unless setCreateTime was called, since no constructor assigns it.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getLogTypeCode() {
		return logTypeCode;
	}

	public void setLogTypeCode(String logTypeCode) {
		this.logTypeCode = logTypeCode;
	}

	/**
	 * Returns the stored reference itself, so changes made through it show in this log entry.
	 */
	public Object getBusinessObject() {
		return businessObject;
	}

	public void setBusinessObject(Object businessObject) {
		this.businessObject = businessObject;
	}

	public String getDetailedContent() {
		return detailedContent;
	}

	public void setDetailedContent(String detailedContent) {
		this.detailedContent = detailedContent;
	}

	public String getBriefContent() {
		return briefContent;
	}

	public void setBriefContent(String briefContent) {
		this.briefContent = briefContent;
	}

	public String getConciseContent() {
		return conciseContent;
	}

	public void setConciseContent(String conciseContent) {
		this.conciseContent = conciseContent;
	}

	public Integer getLogLevel() {
		return logLevel;
	}

	public String getOperator() {
		return operator;
	}

	public Integer getOperatorType() {
		return operatorType;
	}

	public void setOperatorType(Integer operatorType) {
		this.operatorType = operatorType;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public String getOperatorDeptName() {
		return operatorDeptName;
	}

	public void setOperatorDeptName(String operatorDeptName) {
		this.operatorDeptName = operatorDeptName;
	}

	public String getOperatorDeptCode() {
		return operatorDeptCode;
	}

	public void setOperatorDeptCode(String operatorDeptCode) {
		this.operatorDeptCode = operatorDeptCode;
	}

	public String getOperatorDeptSort() {
		return operatorDeptSort;
	}

	public void setOperatorDeptSort(String operatorDeptSort) {
		this.operatorDeptSort = operatorDeptSort;
	}
	
	
}
