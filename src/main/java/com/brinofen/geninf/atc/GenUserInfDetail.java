/*
 * Writes one user-information change row into URMTICGL. For OPR_TYP M, execute pairs each child of
 * the old-values area with the same-named child of the new-values area and concatenates their XML
 * into OLD_INF and NEW_INF. Any other type stores a single space in both. Transaction header
 * fields come from GWA and user and business fields from the root. The single INSERT's outcome is
 * reported by a message code added to the context, and every path that returns gives 0.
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

public class GenUserInfDetail {

	static HiStringManager sm = HiStringManager.getManager();

	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(mess);
		HiETF root = mess.getETFBody();
		HiETF OLD_AREA = null, NEW_AREA = null;

		String OPR_TYP = HiArgUtils.getStringNotNull(argsMap, "OPR_TYP");
		// OLD_AREA and NEW_AREA are resolved only for type M; other types never touch them.
		if (OPR_TYP.equals("M")) {
			String OLD_AREA_NAM = HiArgUtils
					.getStringNotNull(argsMap, "OLD_AREA");
			String NEW_AREA_NAM = HiArgUtils
					.getStringNotNull(argsMap, "NEW_AREA");
			OLD_AREA = root.getChildNode(OLD_AREA_NAM);
			NEW_AREA = root.getChildNode(NEW_AREA_NAM);
		}

		String DAT_FMT = argsMap.get("DAT_FMT");
		if (null == DAT_FMT) {
			DAT_FMT = root.getChildValue("DAT_FMT");
			if (null == DAT_FMT) {
				DAT_FMT = " ";
			}
		}

		HiETF GWA = root.getChildNode("GWA");

		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		String OLD_INF = "";
		String NEW_INF = "";

		// The old area sets the order of both strings, so a child present only in the new area is
		// never copied, and an old area with no children leaves both strings empty.
		if (OPR_TYP.equals("M")) {
			// 遍历OLD_AREA的子元素
			for (HiETF OldCurNode = OLD_AREA.getFirstChild(); OldCurNode != null; OldCurNode = OldCurNode
					.getNext()) {

				// 取当前OLD_AREA子元素名称和XML
				String OldCurNodeNam = OldCurNode.getName();

				String OldCurNodeXml = OldCurNode.getXmlString();

				OLD_INF = OLD_INF + OldCurNodeXml;

				// 取子元素填充NEW_INF
				HiETF NewCurNode = NEW_AREA.getChildNode(OldCurNodeNam);
				// 若找不到
				if (null == NewCurNode) {
					// A missing counterpart skips the insert and reports UPDATE_FAILE, the same
					// code a failed insert gives, so the code alone does not tell the two cases
					// apart.
					HiATCUtils.addMsg(ctx, HiGENINFMessageCode.UPDATE_FAILE);
					return 0;
				} else {
					String NewCurNodeXml = NewCurNode.getXmlString();
					NEW_INF = NEW_INF + NewCurNodeXml;
				}
			}
		} else {
			OLD_INF = " ";
			NEW_INF = " ";
		}

		String SYS_DT = GWA.getChildValue("TX_DT");
		String SYS_TM = GWA.getChildValue("TX_TM");

		String JRN_NO = GWA.getChildValue("JRN_NO");

		String JRN_SEQ = GWA.getChildValue("JRN_SEQ");

		String AC_DT = GWA.getChildValue("AC_DT");

		String TX_TYP = GWA.getChildValue("TX_TYP");
		if (null == TX_TYP || TX_TYP.equals("")) {
			TX_TYP = " ";
		}

		String TX_CD = GWA.getChildValue("TX_CD");
		if (null == TX_CD || TX_CD.equals("")) {
			TX_CD = " ";
		}

		String SYS_ACS_CNL = GWA.getChildValue("SYS_CNL");
		if (null == SYS_ACS_CNL || SYS_ACS_CNL.equals("")) {
			SYS_ACS_CNL = " ";
		}

		// USR_NO and USR_OPR_NO default to 0 rather than a space when absent; as with the other
		// root fields, an empty value is kept as is.
		String USR_NO = root.getChildValue("USR_NO");
		if (null == USR_NO) {
			USR_NO = "0";
		}

		String USR_PROV = root.getChildValue("USR_PROV");
		if (null == USR_PROV) {
			USR_PROV = " ";
		}

		String USR_CITY = root.getChildValue("USR_CITY");
		if (null == USR_CITY) {
			USR_CITY = " ";
		}

		String BUY_SAL_ATTR = root.getChildValue("BUY_SAL_ATTR");
		if (null == BUY_SAL_ATTR) {
			BUY_SAL_ATTR = " ";
		}

		String PSN_CRP_FLG = root.getChildValue("PSN_CRP_FLG");
		if (null == PSN_CRP_FLG) {
			PSN_CRP_FLG = " ";
		}

		String USR_OPR_NO = root.getChildValue("USR_OPR_NO");
		if (null == USR_OPR_NO) {
			USR_OPR_NO = "0";
		}

		String AC_TYP = root.getChildValue("AC_TYP");
		if (null == AC_TYP) {
			AC_TYP = " ";
		}

		String BUS_TYP = root.getChildValue("BUS_TYP");
		if (null == BUS_TYP) {
			BUS_TYP = " ";
		}

		String BUS_ACP_CNL = root.getChildValue("BUS_ACP_CNL");
		if (null == BUS_ACP_CNL) {
			BUS_ACP_CNL = " ";
		}

		String ORG_ID = root.getChildValue("ORG_ID");
		if (null == ORG_ID) {
			ORG_ID = " ";
		}

		String PRPH_SYS_JRN = root.getChildValue("PRPH_SYS_JRN");
		if (null == PRPH_SYS_JRN) {
			PRPH_SYS_JRN = " ";
		}

		String sqlInsURMTICGL = "INSERT INTO URMTICGL(SYS_DT,SYS_TM,JRN_NO,JRN_SEQ,AC_DT,USR_PROV,USR_CITY,USR_NO,BUY_SAL_ATTR,PSN_CRP_FLG,USR_OPR_NO,AC_TYP,TX_TYP,TX_CD,BUS_TYP,BUS_ACP_CNL,SYS_ACS_CNL,ORG_ID,PRPH_SYS_JRN,DAT_FMT,OLD_INF,NEW_INF) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		if (log.isInfoEnabled()) {

			log.info("Execute SQL:[" + sqlInsURMTICGL + "][" + SYS_DT + "]["
					+ SYS_TM + "][" + JRN_NO + "][" + JRN_SEQ + "][" + AC_DT
					+ "][" + USR_PROV + "][" + USR_CITY + "][" + USR_NO + "]["
					+ BUY_SAL_ATTR + "][" + PSN_CRP_FLG + "][" + USR_OPR_NO
					+ "][" + AC_TYP + "][" + TX_TYP + "][" + TX_CD + "]["
					+ BUS_TYP + "][" + BUS_ACP_CNL + "][" + SYS_ACS_CNL + "]["
					+ ORG_ID + "][" + PRPH_SYS_JRN + "][" + DAT_FMT + "]["
					+ OLD_INF + "][" + NEW_INF + "]");

		}

		// The values array lists the 22 columns in the INSERT's order.
		int SqlRet = dbUtil.execUpdateBind(sqlInsURMTICGL, new String[] {
				SYS_DT, SYS_TM, JRN_NO, JRN_SEQ, AC_DT, USR_PROV, USR_CITY,
				USR_NO, BUY_SAL_ATTR, PSN_CRP_FLG, USR_OPR_NO, AC_TYP, TX_TYP,
				TX_CD, BUS_TYP, BUS_ACP_CNL, SYS_ACS_CNL, ORG_ID,
				PRPH_SYS_JRN, DAT_FMT, OLD_INF, NEW_INF });
		log.info("SqlRet =  " + SqlRet);

		// Any positive row count counts as success here, whereas the other two writers demand
		// exactly one; 0 or a negative count adds UPDATE_FAILE.
		if (SqlRet <= 0) {
			HiATCUtils.addMsg(ctx, HiGENINFMessageCode.UPDATE_FAILE);
			return 0;
		} else {
			HiATCUtils.addMsg(ctx, HiGENINFMessageCode.URM_SUCC);
			return 0;
		}

	}
}
