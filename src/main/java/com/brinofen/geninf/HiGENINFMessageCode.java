/*
 * Message codes that the detail-logging steps add to the context to report a successful or failed
 * insert.
 */
package com.brinofen.geninf;

public class HiGENINFMessageCode {
	/**
	 * 成功
	 */
	public final static String URM_SUCC = "URM00000";

	/**
	 * 商户信息未更新
	 */
	public final static String MERC_INF_NOT_UPD = "URM20171";

	/**
	 * 更新失败
	 */
	public final static String UPDATE_FAILE = "URM20203";

	/**
	 * 插入失败
	 */
	public final static String INSERT_FAILE = "URM20204";
}
