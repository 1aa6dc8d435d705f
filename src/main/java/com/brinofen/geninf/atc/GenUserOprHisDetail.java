/*
 * Writes one operation-history row into URMTOPLG for the current message. execute takes its
 * settings from the call arguments, reads journal and timing fields from the GWA node and user
 * fields from the message body, and fills missing values with defaults. It stores the XML of a
 * chosen data area as DAT_INF and binds all 22 values in column order. The outcome is reported by
 * adding a message code to the context, not through the return value.
 */
package com.brinofen.geninf.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.geninf.HiGENINFMessageCode;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.util.HiStringManager;

/**
 * 记录用户操作历史明细
 * 
 */
public class GenUserOprHisDetail {
	static HiStringManager sm = HiStringManager
			.getManager();

	/**
	 * [执行]
	 * 
	 * @param argsMap
	 *            参数
	 * @param ctx
	 *            操作上下文
	 * @return 状态码
	 * @throws HiException
	 */
	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(mess);
		HiETF root = mess.getETFBody();

		/* Get argument values */
		String DAT_AREA_NAM = HiArgUtils.getStringNotNull(argsMap, "DAT_AREA");
		// DAT_FMT comes from the argument first, then the body's DAT_FMT child, then a single
		// space. Only null triggers a fallback, so an empty argument is kept as is.
		String DAT_FMT = argsMap.get("DAT_FMT");
		if (null == DAT_FMT) {
			DAT_FMT = root.getChildValue("DAT_FMT");
			if (null == DAT_FMT) {
				DAT_FMT = " ";
			}
		}
		String TX_CD = argsMap.get("TX_CD");

		/* Find node to deal with */
		HiETF DAT_AREA = root.getChildNode(DAT_AREA_NAM);
		// GWA is read without a null check, so the body must carry a GWA node for the field reads
		// below.
		HiETF GWA = root.getChildNode("GWA");

		/* Get DataBase utility */
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		/* Initilize variable */
		String SYS_DT = GWA.getChildValue("TX_DT");
		// The date, time, journal number and accounting date get no default and are bound exactly
		// as GWA returns them.
		String SYS_TM = GWA.getChildValue("TX_TM");
		String JRN_NO = GWA.getChildValue("JRN_NO");
		String AC_DT = GWA.getChildValue("AC_DT");
		String TX_TYP = GWA.getChildValue("TX_TYP");
		// Rule for the optional fields: null or empty becomes a single space, so these columns
		// never receive an empty string.
		if ((null == TX_TYP) || (TX_TYP.equals("")))
			TX_TYP = " ";
		// TX_CD resolves from the argument, then GWA's TX_CD, then a space, and empty counts as
		// missing at each step. For example, an empty argument with no GWA value gives " ".
		if ((null == TX_CD) || (TX_CD.equals(""))) {
			TX_CD = GWA.getChildValue("TX_CD");
			if ((null == TX_CD) || (TX_CD.equals(""))) {
				TX_CD = " ";
			}
		}
		String SYS_ACS_CNL = GWA.getChildValue("SYS_CNL");
		if ((null == SYS_ACS_CNL) || (SYS_ACS_CNL.equals("")))
			SYS_ACS_CNL = " ";
		String MSG_CD = GWA.getChildValue("MSG_CD");
		if ((null == MSG_CD) || (MSG_CD.equals("")))
			MSG_CD = " ";
		String USR_NO = root.getChildValue("USR_NO");
		// The user and operator numbers default to "0" rather than a space.
		if ((null == USR_NO) || (USR_NO.equals("")))
			USR_NO = "0";
		String USR_PROV = root.getChildValue("USR_PROV");
		if ((null == USR_PROV) || (USR_PROV.equals("")))
			USR_PROV = " ";
		String USR_CITY = root.getChildValue("USR_CITY");
		if ((null == USR_CITY) || (USR_CITY.equals("")))
			USR_CITY = " ";
		String BUY_SAL_ATTR = root.getChildValue("BUY_SAL_ATTR");
		if ((null == BUY_SAL_ATTR) || (BUY_SAL_ATTR.equals("")))
			BUY_SAL_ATTR = " ";
		String PSN_CRP_FLG = root.getChildValue("PSN_CRP_FLG");
		if ((null == PSN_CRP_FLG) || (PSN_CRP_FLG.equals("")))
			PSN_CRP_FLG = " ";
		String USR_OPR_NO = root.getChildValue("USR_OPR_NO");
		if ((null == USR_OPR_NO) || (USR_OPR_NO.equals("")))
			USR_OPR_NO = "0";
		String AC_TYP = root.getChildValue("AC_TYP");
		if ((null == AC_TYP) || (AC_TYP.equals("")))
			AC_TYP = " ";
		String BUS_TYP = root.getChildValue("BUS_TYP");
		// 无业务类型
		if ((null == BUS_TYP) || (BUS_TYP.equals("")))
			BUS_TYP = " ";
		String BUS_ACP_CNL = root.getChildValue("BUS_ACP_CNL");
		if ((null == BUS_ACP_CNL) || (BUS_ACP_CNL.equals("")))
			BUS_ACP_CNL = " ";
		String PRPH_SYS_JRN = root.getChildValue("PRPH_SYS_JRN");
		if ((null == PRPH_SYS_JRN) || (PRPH_SYS_JRN.equals("")))
			PRPH_SYS_JRN = " ";
		String IP_ADDR = root.getChildValue("IP_ADDR");
		if ((null == IP_ADDR) || (IP_ADDR.equals("")))
			IP_ADDR = " ";
		String TX_NM = root.getChildValue("TX_NM");
		if ((null == TX_NM) || (TX_NM.equals("")))
			TX_NM = " ";
		String USR_HEAD_FLG = root.getChildValue("USR_HEAD_FLG");  	//用户默认头像标识
		if ((null == USR_HEAD_FLG) || (USR_HEAD_FLG.equals("")))
				USR_HEAD_FLG = " ";
		// The named data area is serialized to XML and stored unchanged as DAT_INF. It is
		// dereferenced directly, so the area named by the DAT_AREA argument must exist under the
		// body.
		String DAT_INF = DAT_AREA.getXmlString();

		// Insert record into URMTOPLG
		String sqlInsURMTOPLG = "INSERT INTO URMTOPLG"
				+ "(SYS_DT,SYS_TM,JRN_NO,AC_DT,USR_PROV,USR_CITY,USR_NO,BUY_SAL_ATTR,"
				+ "PSN_CRP_FLG,USR_OPR_NO,AC_TYP,TX_TYP,TX_CD,BUS_TYP,BUS_ACP_CNL,"
				+ "SYS_ACS_CNL,DAT_FMT,DAT_INF,TX_NM,IP_ADDR,MSG_CD,USR_HEAD_FLG) "
				+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + sqlInsURMTOPLG + "]["
					+ SYS_DT + "][" + SYS_TM + "][" + JRN_NO + "][" + AC_DT
					+ "][" + USR_PROV + "][" + USR_CITY + "][" + USR_NO + "]["
					+ BUY_SAL_ATTR + "][" + PSN_CRP_FLG + "]["
					+ USR_OPR_NO + "][" + AC_TYP + "][" + TX_TYP + "][" + TX_CD
					+ "][" + BUS_TYP + "][" + BUS_ACP_CNL + "][" + SYS_ACS_CNL
					+ "][" + DAT_FMT + "][" + DAT_INF + "][" + TX_NM + "]["
					+ IP_ADDR + "][" + MSG_CD + "][" + USR_HEAD_FLG + "]");
		}
		int retCd = dbUtil.execUpdateBind(
				sqlInsURMTOPLG,
				new String[] { SYS_DT, SYS_TM, JRN_NO, AC_DT, USR_PROV,
						USR_CITY, USR_NO, BUY_SAL_ATTR, PSN_CRP_FLG,
						USR_OPR_NO, AC_TYP, TX_TYP, TX_CD, BUS_TYP,
						BUS_ACP_CNL, SYS_ACS_CNL, DAT_FMT, DAT_INF, TX_NM,
						IP_ADDR, MSG_CD, USR_HEAD_FLG });

		// Exactly one inserted row counts as success, and any other count adds UPDATE_FAILE. Both
		// outcomes return 0, so callers must read the context's messages.
		if (retCd != 1) {
			HiATCUtils.addMsg(ctx, HiGENINFMessageCode.UPDATE_FAILE, new String[] {});
			return 0;
		}
		HiATCUtils.addMsg(ctx, HiGENINFMessageCode.URM_SUCC, new String[] {});
		return 0;
	}
}
