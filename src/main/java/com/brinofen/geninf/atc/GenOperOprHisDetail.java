/*
 * Writes one operation-log row into CMMTOPLG for the current message. execute takes the
 * transaction date, time, journal number, type, code and channel from the GWA node. It takes the
 * operator and business fields from the data area named by the DAT_AREA argument, falling back to
 * the message root. The whole area's XML is stored as DAT_INF, and the outcome is reported only by
 * a message code added to the context.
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

public class GenOperOprHisDetail {

	static HiStringManager sm = HiStringManager.getManager();

	/**
	 * Returns 0 after both a successful and a failed insert, so the caller must read the added
	 * message code to tell them apart.
	 */
	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(mess);
		HiETF root = mess.getETFBody();
		log.info("root = [" + root + "]");

		String DAT_AREA_NAM = HiArgUtils.getStringNotNull(argsMap, "DAT_AREA");

		// The format comes from the DAT_FMT argument first, then the root's DAT_FMT child, else a
		// single space; only null falls through, so an empty argument is kept as is.
		String DAT_FMT = argsMap.get("DAT_FMT");
		if (null == DAT_FMT) {
			DAT_FMT = root.getChildValue("DAT_FMT");
			if (null == DAT_FMT) {
				DAT_FMT = " ";
			}
			log.info("DAT_FMT = " + DAT_FMT);
		}

		HiETF DAT_AREA = root.getChildNode(DAT_AREA_NAM);
		HiETF GWA = root.getChildNode("GWA");

		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		
		// SYS_DT, SYS_TM, JRN_NO and AC_DT are bound without any default, unlike the GWA fields
		// below, which turn null or empty into a single space.
		String SYS_DT = GWA.getChildValue("TX_DT");
		String SYS_TM = GWA.getChildValue("TX_TM");
		String JRN_NO = GWA.getChildValue("JRN_NO");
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

		// Each operator and business field is looked up in the data area first and then in the
		// root, with null and empty treated alike; an empty OPR_PROV in the area and a root
		// OPR_PROV of 11 gives 11, and two empties give a single space.
		String OPR_PROV = DAT_AREA.getChildValue("OPR_PROV");
		if (null == OPR_PROV || OPR_PROV.equals("")) {
			OPR_PROV = root.getChildValue("OPR_PROV");
			if (null == OPR_PROV || OPR_PROV.equals("")) {
				OPR_PROV = " ";
			}
		}

		String OPR_CITY = DAT_AREA.getChildValue("OPR_CITY");
		if (null == OPR_CITY || OPR_CITY.equals("")) {
			OPR_CITY = root.getChildValue("OPR_CITY");
			if (null == OPR_CITY || OPR_CITY.equals("")) {
				OPR_CITY = " ";
			}
		}
		log.info("OPR_CITY = " + OPR_CITY);

		String OPR_DEPT = DAT_AREA.getChildValue("OPR_DEPT");
		if (null == OPR_DEPT || OPR_DEPT.equals("")) {
			OPR_DEPT = root.getChildValue("OPR_DEPT");
			if (null == OPR_DEPT || OPR_DEPT.equals("")) {
				OPR_DEPT = " ";
			}
		}

		String OPR_ID = DAT_AREA.getChildValue("OPR_ID");
		if (null == OPR_ID || OPR_ID.equals("")) {
			OPR_ID = root.getChildValue("OPR_ID");
			if (null == OPR_ID || OPR_ID.equals("")) {
				OPR_ID = " ";
			}
		}

		String BUS_TYP = DAT_AREA.getChildValue("BUS_TYP");
		if (null == BUS_TYP || BUS_TYP.equals("")) {
			BUS_TYP = root.getChildValue("BUS_TYP");
			if (null == BUS_TYP || BUS_TYP.equals("")) {
				BUS_TYP = " ";
			}
		}

		String BUS_ACP_CNL = DAT_AREA.getChildValue("BUS_ACP_CNL");
		if (null == BUS_ACP_CNL || BUS_ACP_CNL.equals("")) {
			BUS_ACP_CNL = root.getChildValue("BUS_ACP_CNL");
			if (null == BUS_ACP_CNL || BUS_ACP_CNL.equals("")) {
				BUS_ACP_CNL = " ";
			}
		}
		log.info("BUS_ACP_CNL = " + BUS_ACP_CNL);

		String IP_ADDR = DAT_AREA.getChildValue("IP_ADDR");
		if (null == IP_ADDR || IP_ADDR.equals("")) {
			IP_ADDR = root.getChildValue("IP_ADDR");
			if (null == IP_ADDR || IP_ADDR.equals("")) {
				IP_ADDR = " ";
			}
		}
		log.info("IP_ADDR = " + IP_ADDR);

		String PHY_ADDR = DAT_AREA.getChildValue("PHY_ADDR");
		if (null == PHY_ADDR || PHY_ADDR.equals("")) {
			PHY_ADDR = root.getChildValue("PHY_ADDR");
			if (null == PHY_ADDR || PHY_ADDR.equals("")) {
				PHY_ADDR = " ";
			}
		}

		// DAT_INF holds the XML of the entire data area, not only the fields picked out above.
		String DAT_INF = DAT_AREA.getXmlString();

		String sqlInsCMMTOPLG = "INSERT INTO CMMTOPLG(SYS_DT,SYS_TM,JRN_NO,AC_DT,OPR_PROV,OPR_CITY,OPR_DEPT,OPR_ID,TX_TYP,TX_CD,BUS_TYP,BUS_ACP_CNL,SYS_ACS_CNL,IP_ADDR,PHY_ADDR,DAT_FMT,DAT_INF) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + sqlInsCMMTOPLG + "][" + SYS_DT
					+ "][" + SYS_TM + "][" + JRN_NO + "][" + AC_DT
					+ "][" + OPR_PROV + "][" + OPR_CITY + "][" + OPR_DEPT
					+ "][" + OPR_ID + "][" + TX_TYP + "][" + TX_CD
					+ "][" + BUS_TYP + "][" + BUS_ACP_CNL + "][" + SYS_ACS_CNL
					+ "][" + IP_ADDR + "][" + PHY_ADDR + "][" + DAT_FMT
					+ "][" + DAT_INF + "]");
		}

		// The bind array must follow the INSERT's 17 columns one-for-one, so adding a column means
		// adding a placeholder and a value at the same position.
		int retCd = dbUtil.execUpdateBind(
				sqlInsCMMTOPLG,
				new String[] { SYS_DT, SYS_TM, JRN_NO, AC_DT, OPR_PROV,
						OPR_CITY, OPR_DEPT, OPR_ID, TX_TYP, TX_CD, BUS_TYP,
						BUS_ACP_CNL, SYS_ACS_CNL, IP_ADDR, PHY_ADDR, DAT_FMT,
						DAT_INF });
		// Any row count other than exactly one is reported with UPDATE_FAILE.
		if (retCd != 1) {
			HiATCUtils.addMsg(ctx, HiGENINFMessageCode.UPDATE_FAILE);
			return 0;
		} else {
			HiATCUtils.addMsg(ctx, HiGENINFMessageCode.URM_SUCC);
			return 0;
		}

	}
}
