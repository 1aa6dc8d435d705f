/*
 * Writes one change-history row into CMMTPBCH for the table named by the TBL_NM argument. When
 * OPR_TYP is M, execute walks the children of the old-values area and looks up the same-named
 * child in the new-values area. It concatenates their XML into OLD_INF and NEW_INF, while any
 * other type stores a single space in both. Header fields come from GWA and operator fields from
 * the root, then one INSERT runs and its outcome becomes a message code in the context.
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

public class GenPubInfDetail {

	static HiStringManager sm = HiStringManager.getManager();

	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(mess);
		HiETF root = mess.getETFBody();
		HiETF OLD_AREA = null, NEW_AREA = null;

		String OPR_TYP = HiArgUtils.getStringNotNull(argsMap, "OPR_TYP");
		// Only type M reads the OLD_AREA and NEW_AREA arguments; for other types both nodes stay
		// null and are never dereferenced.
		if (OPR_TYP.equals("M")) {
			String OLD_AREA_NAM = HiArgUtils
					.getStringNotNull(argsMap, "OLD_AREA");
			String NEW_AREA_NAM = HiArgUtils
					.getStringNotNull(argsMap, "NEW_AREA");
			OLD_AREA = root.getChildNode(OLD_AREA_NAM);
			NEW_AREA = root.getChildNode(NEW_AREA_NAM);
		}

		// 表名
		String TBL_NM = HiArgUtils.getStringNotNull(argsMap, "TBL_NM");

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
		// The old area drives the walk: old children A, B and new children B, A, C give OLD_INF =
		// xml(A)+xml(B) from the old area and NEW_INF = xml(A)+xml(B) from the new area, with C
		// left out; an old area with no children leaves both as empty strings.
		if (OPR_TYP.equals("M")) {
			// 遍历OLD_AREA的子元素
			for (HiETF OldCurNode = OLD_AREA.getFirstChild(); OldCurNode != null; OldCurNode = OldCurNode
					.getNext()) {

				// 取当前OLD_AREA子元素名称和XML
				String OldCurNodeNam = OldCurNode.getName();

				String OldCurNodeXml = OldCurNode.getXmlString();

				OLD_INF = OLD_INF + OldCurNodeXml;
				// Logs the running OLD_INF after every child, so each log line repeats all earlier
				// ones.
				log.info("OLD_INF =  " + OLD_INF);
				// 取子元素填充NEW_INF
				HiETF NewCurNode = NEW_AREA.getChildNode(OldCurNodeNam);
				// 若找不到
				if (null == NewCurNode) {
					// A missing counterpart stops before the insert and returns -1 without adding
					// any message code.
					return -1;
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

		// Root fields default to a single space only when absent; an empty value is bound as an
		// empty string, unlike the GWA fields above.
		String TBL_KEY = root.getChildValue("TBL_KEY");
		if (null == TBL_KEY) {
			TBL_KEY = " ";
		}

		String OPR_PROV = root.getChildValue("OPR_PROV");
		if (null == OPR_PROV) {
			OPR_PROV = " ";
		}

		String OPR_CITY = root.getChildValue("OPR_CITY");
		if (null == OPR_CITY) {
			OPR_CITY = " ";
		}

		String OPR_DEPT = root.getChildValue("OPR_DEPT");
		if (null == OPR_DEPT) {
			OPR_DEPT = " ";
		}

		String OPR_ID = root.getChildValue("OPR_ID");
		if (null == OPR_ID) {
			OPR_ID = " ";
		}

		String SUB_BUS_TYP = root.getChildValue("SUB_BUS_TYP");
		if (null == SUB_BUS_TYP) {
			SUB_BUS_TYP = " ";
		}

		String BUS_ACP_CNL = root.getChildValue("BUS_ACP_CNL");
		if (null == BUS_ACP_CNL) {
			BUS_ACP_CNL = " ";
		}

		String IP_ADDR = root.getChildValue("IP_ADDR");
		if (null == IP_ADDR) {
			IP_ADDR = " ";
		}

		String PHY_ADDR = root.getChildValue("PHY_ADDR");
		if (null == PHY_ADDR) {
			PHY_ADDR = " ";
		}

		String sqlInsCMMTPBCH = "INSERT INTO CMMTPBCH(SYS_DT,SYS_TM,JRN_NO,JRN_SEQ,AC_DT,TBL_NM,TBL_KEY,OPR_PROV,OPR_CITY,OPR_DEPT,OPR_ID,TX_TYP,TX_CD,SUB_BUS_TYP,BUS_ACP_CNL,SYS_ACS_CNL,IP_ADDR,PHY_ADDR,DAT_FMT,OLD_INF,NEW_INF) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + sqlInsCMMTPBCH + "][" + SYS_DT
					+ "][" + SYS_TM + "][" + JRN_NO + "][" + JRN_SEQ
					+ "][" + AC_DT + "][" + TBL_NM + "][" + TBL_KEY
					+ "][" + OPR_PROV + "][" + OPR_CITY + "][" + OPR_DEPT
					+ "][" + OPR_ID + "][" + TX_TYP + "][" + TX_CD
					+ "][" + SUB_BUS_TYP + "][" + BUS_ACP_CNL + "]["
					+ SYS_ACS_CNL + "][" + IP_ADDR + "][" + PHY_ADDR + "]["
					+ DAT_FMT + "][" + OLD_INF + "][" + NEW_INF + "]");
		}

		// The values follow the INSERT's 21 columns in the same order.
		int retCd = dbUtil.execUpdateBind(
				sqlInsCMMTPBCH,
				new String[] { SYS_DT, SYS_TM, JRN_NO, JRN_SEQ, AC_DT,
						TBL_NM, TBL_KEY,
						OPR_PROV, OPR_CITY, OPR_DEPT, OPR_ID, TX_TYP, TX_CD,
						SUB_BUS_TYP, BUS_ACP_CNL, SYS_ACS_CNL, IP_ADDR,
						PHY_ADDR, DAT_FMT, OLD_INF, NEW_INF });
		// Both branches return 0; only the added code separates one inserted row from any other
		// count.
		if (retCd != 1) {
			HiATCUtils.addMsg(ctx, HiGENINFMessageCode.UPDATE_FAILE);
			return 0;
		} else {
			HiATCUtils.addMsg(ctx, HiGENINFMessageCode.URM_SUCC);
			return 0;
		}

	}
}
