/*
 * Plain bean for one equipment record, with private properties, a public getter and setter for
 * each, and a public no-argument constructor. Three properties start with values: sbzt as "未使用",
 * rksj as the moment the object is created, and isDeleted as 'N'. Every other property starts
 * null. Most properties are String, Date, Long or Character, which are types
 * DataHandle.getDataTypeValue can convert from cell text.
 */
package com.raldefen.synframe.common.util.excel;

import java.sql.Blob;
import java.util.Date;

class Equipment {
	
	/**
	 * Long wrapper rather than long, so an id that was never set stays null.
	 */
	private Long id;
	//设备品牌
	private String sbpp;
	//设备型号
	private String sbxh;
	//设备类别
	private String sblb;
	//配置说明
	private String pzsm;
	//序列号
	private String xlh;
	//设备串号
	private String sbch;
	//SIM卡号
	private String sim;
	//SD卡号
	private String sd;
	//民警编号
	private String mjbh;
	//民警姓名
	private String mjxm;
	//机构代码
	private String jgdm;
	//机构名称
	private String jgmc;
	//设备状态
	private String sbzt = "未使用";
	//派发时间
	private Date pfsj;
	//验收时间
	private Date yssj;
	//报废时间
	private Date bfsj;
	/**
	 * Like the other Date properties, DataHandle fills it from text only in yyyy-MM-dd HH:mm:ss
	 * form; any other text leaves it null.
	 */
	private Date xhsj;
	private String xhdd;
	//地点名称
	private String ddmc;
	/**
	 * Blob is not among the types DataHandle.getDataTypeValue converts.
	 */
	private Blob xhtp;
	
	//入库时间
	private Date rksj = new Date();
	//入库人员
	private String rkry;
	//修改人员
	private String xgry;
	//修改时间
	private Date xgsj;
	//删除标志
	private Character isDeleted = 'N';
	private TestEntity testEntity;

	/**
	 * A bean used with ExcelReader.sheetForList is created through classType.newInstance, which
	 * needs this public no-argument constructor.
	 */
	public Equipment() {
	}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSbpp() {
		return sbpp;
	}

	public void setSbpp(String sbpp) {
		this.sbpp = sbpp;
	}

	public String getSbxh() {
		return sbxh;
	}

	public void setSbxh(String sbxh) {
		this.sbxh = sbxh;
	}

	public String getSblb() {
		return sblb;
	}

	public void setSblb(String sblb) {
		this.sblb = sblb;
	}

	public String getPzsm() {
		return pzsm;
	}

	public void setPzsm(String pzsm) {
		this.pzsm = pzsm;
	}

	public String getXlh() {
		return xlh;
	}

	public void setXlh(String xlh) {
		this.xlh = xlh;
	}

	public String getSbch() {
		return sbch;
	}

	public void setSbch(String sbch) {
		this.sbch = sbch;
	}

	public String getSim() {
		return sim;
	}

	public void setSim(String sim) {
		this.sim = sim;
	}

	public String getSd() {
		return sd;
	}

	public void setSd(String sd) {
		this.sd = sd;
	}

	public String getMjbh() {
		return mjbh;
	}

	public void setMjbh(String mjbh) {
		this.mjbh = mjbh;
	}

	public String getMjxm() {
		return mjxm;
	}

	public void setMjxm(String mjxm) {
		this.mjxm = mjxm;
	}

	public String getJgdm() {
		return jgdm;
	}

	public void setJgdm(String jgdm) {
		this.jgdm = jgdm;
	}

	public String getJgmc() {
		return jgmc;
	}

	public void setJgmc(String jgmc) {
		this.jgmc = jgmc;
	}

	public String getSbzt() {
		return sbzt;
	}

	public void setSbzt(String sbzt) {
		this.sbzt = sbzt;
	}

	public TestEntity getTestEntity() {
		return testEntity;
	}

	public void setTestEntity(TestEntity testEntity) {
		this.testEntity = testEntity;
	}

	public Date getPfsj() {
		return pfsj;
	}

	public void setPfsj(Date pfsj) {
		this.pfsj = pfsj;
	}

	public Date getYssj() {
		return yssj;
	}

	public void setYssj(Date yssj) {
		this.yssj = yssj;
	}

	public Date getBfsj() {
		return bfsj;
	}

	public void setBfsj(Date bfsj) {
		this.bfsj = bfsj;
	}

	public Date getXhsj() {
		return xhsj;
	}

	public void setXhsj(Date xhsj) {
		this.xhsj = xhsj;
	}

	public String getXhdd() {
		return xhdd;
	}

	public void setXhdd(String xhdd) {
		this.xhdd = xhdd;
	}

	public String getDdmc() {
		return ddmc;
	}

	public void setDdmc(String ddmc) {
		this.ddmc = ddmc;
	}

	public Blob getXhtp() {
		return xhtp;
	}

	public void setXhtp(Blob xhtp) {
		this.xhtp = xhtp;
	}

	public Date getRksj() {
		return rksj;
	}

	public void setRksj(Date rksj) {
		this.rksj = rksj;
	}

	public String getRkry() {
		return rkry;
	}

	public void setRkry(String rkry) {
		this.rkry = rkry;
	}

	public String getXgry() {
		return xgry;
	}

	public void setXgry(String xgry) {
		this.xgry = xgry;
	}

	public Date getXgsj() {
		return xgsj;
	}

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}

	/**
	 * Character wrapper, so setIsDeleted(null) is accepted and the getter can then return null.
	 */
	public Character getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Character isDeleted) {
		this.isDeleted = isDeleted;
	}

}
