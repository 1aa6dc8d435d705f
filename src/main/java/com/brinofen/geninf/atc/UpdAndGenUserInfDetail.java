/*
 * Applies a change to a caller-named table, then records the change as one history row in
 * URMTICGL. When OPR_FLG is "0", it compares the old and new data areas child by child and builds
 * an UPDATE that covers only the fields whose values differ. Any other flag inserts every child of
 * the new area as a new row. Both paths produce OLD_INF and NEW_INF XML, which is bound into the
 * history INSERT along with journal fields from GWA and user fields from the body. The method
 * returns 0 on every path, and results are reported only as message codes.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * 用户信息变更登记
 * 
 */
public class UpdAndGenUserInfDetail {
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
		HiETF GWA = HiATCUtils.getGWA(ctx);

		/* Get argument values */
		String OPR_FLG = HiArgUtils.getStringNotNull(argsMap, "OPR_FLG");
		String TBL_NAM = HiArgUtils.getStringNotNull(argsMap, "TBL_NAM");
		String QRY_CND = HiArgUtils.getStringNotNull(argsMap, "QRY_CND");
		String OLD_AREA_NAM = HiArgUtils.getStringNotNull(argsMap, "OLD_AREA");
		String NEW_AREA_NAM = HiArgUtils.getStringNotNull(argsMap, "NEW_AREA");
		// DAT_FMT uses the same lookup as the history INSERT: argument, then body DAT_FMT, then a
		// space, falling back only on null.
		String DAT_FMT = argsMap.get("DAT_FMT");
		if (null == DAT_FMT) {
			DAT_FMT = root.getChildValue("DAT_FMT");
			if (null == DAT_FMT) {
				DAT_FMT = " ";
			}
		}
		/* Find node to deal with */
		HiETF OLD_AREA = root.getChildNode(OLD_AREA_NAM);
		HiETF NEW_AREA = root.getChildNode(NEW_AREA_NAM);
		// Holds the affected-row count of whichever statement ran last; a value of zero or less is
		// treated as failure.
		int SqlRet = 1;

		String OLD_INF = "";
		String NEW_INF = "";

		/* Get DataBase utility */
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		if ("0".equals(OPR_FLG)) {// 更新
			// Generate update SQL for update; changed values are bound as parameters
			String UpdSql = "UPDATE " + TBL_NAM + " SET ";
			// Comparing UpdSql with this bare prefix tells whether any SET item has been added
			// yet. That decides both the leading comma and the no-change exit.
			String UpdSqlCpy = UpdSql;
			String UpdNod = "";
			List<String> UpdVals = new ArrayList<String>();
			HiETF OldCurNode = OLD_AREA.getFirstChild();
			while (OldCurNode != null) {
				String OldCurNodeNam = OldCurNode.getName();
				String OldCurNodeVal = OldCurNode.getValue();
				// Null and empty both compare as a space, so an old empty value and a new null
				// value count as unchanged.
				if ((null == OldCurNodeVal) || (OldCurNodeVal.equals("")))
					OldCurNodeVal = " ";
				String OldCurNodeXml = OldCurNode.getXmlString();
				// OLD_INF collects the XML of every old child, including those with no new
				// counterpart. NEW_INF gets only the matched new children.
				OLD_INF = OLD_INF + OldCurNodeXml;
				// Element data changed or not
				HiETF NewCurNode = NEW_AREA.getChildNode(OldCurNodeNam);
				// Old fields absent from the new area are skipped and never updated.
				if (null == NewCurNode) {
					OldCurNode = OldCurNode.getNext();
					continue;
				}
				String NewCurNodeVal = NewCurNode.getValue();
				if ((null == NewCurNodeVal) || (NewCurNodeVal.equals("")))
					NewCurNodeVal = " ";
				String NewCurNodeXml = NewCurNode.getXmlString();
				NEW_INF = NEW_INF + NewCurNodeXml;
				// Example: old A=1,B=2 and new A=1,B=3 give "UPDATE T SET B=? WHERE <QRY_CND>"
				// bound with [3]. A further changed field C would append ",C=?".
				if (!OldCurNodeVal.equals(NewCurNodeVal)) {
					UpdNod = "";
					if (UpdSql.equals(UpdSqlCpy))
						UpdNod = OldCurNodeNam + "=?";
					else {
						log.info("end");
						UpdNod = "," + OldCurNodeNam + "=?";
					}
					UpdSql = UpdSql + UpdNod;
					// Values are appended in the same iteration as their SET column, which keeps
					// placeholders and bindings aligned. The normalized value is bound, so an
					// empty new value is written as a space.
					UpdVals.add(NewCurNodeVal);

				}
				log.info("UpdSql =  " + UpdSql);

				OldCurNode = OldCurNode.getNext();
			}
			// When no field differs, MERC_INF_NOT_UPD is set as MSG_CD on both the output area and
			// GWA. The method then returns without writing a history row.
			if (UpdSql.equals(UpdSqlCpy)) {
				ctx.getCurOutputArea().setChildValue("MSG_CD",
						HiGENINFMessageCode.MERC_INF_NOT_UPD);
				GWA.setChildValue("MSG_CD", HiGENINFMessageCode.MERC_INF_NOT_UPD);
				return 0;
			} else {
				UpdSql = UpdSql + " WHERE ";
				UpdSql = UpdSql + QRY_CND;

				//更新
				if (log.isInfoEnabled()) {
					log.info("Execute SQL:[" + UpdSql + "]" + UpdVals);
				}
				SqlRet = dbUtil.execUpdateBind(UpdSql, UpdVals.toArray(new String[0]));
				// Zero rows matching QRY_CND counts as failure, and the history row is skipped.
				if (SqlRet <= 0) {
					HiATCUtils.addMsg(ctx, HiGENINFMessageCode.UPDATE_FAILE, new String[] {});
					return 0;
				}

			}
		} else {// 插入
			// Field values are bound as parameters
			String InsSql = "INSERT INTO " + TBL_NAM;
			String InsFLD = "";
			String InsFLDVal = "";
			List<String> InsVals = new ArrayList<String>();
			HiETF InsNewCurNode = NEW_AREA.getFirstChild();
			while (InsNewCurNode != null) {
				String InsNewCurNodeNam = InsNewCurNode.getName();
				String InsNewCurNodeVal = InsNewCurNode.getValue();
				// Only null is replaced here, so an empty new value is inserted as an empty
				// string, unlike in the update branch.
				if (null == InsNewCurNodeVal)
					InsNewCurNodeVal = " ";
				if (InsFLD.equals(""))
					InsFLD = InsFLD + InsNewCurNodeNam;
				else
					InsFLD = InsFLD + "," + InsNewCurNodeNam;

				if (InsFLDVal.equals(""))
					InsFLDVal = InsFLDVal + "?";
				else
					InsFLDVal = InsFLDVal + ",?";
				InsVals.add(InsNewCurNodeVal);
				InsNewCurNode = InsNewCurNode.getNext();
			}
			// Example: children X=a and Y=(null) give "INSERT INTO T(X,Y) VALUES(?,?)" bound with
			// [a, " "].
			InsSql = InsSql + "(" + InsFLD + ")" + " VALUES(" + InsFLDVal
					+ ")";

			//插入
			if (log.isInfoEnabled()) {
				log.info("Execute SQL:[" + InsSql + "]" + InsVals);
			}
			SqlRet = dbUtil.execUpdateBind(InsSql, InsVals.toArray(new String[0]));
			if (SqlRet <= 0) {
				HiATCUtils.addMsg(ctx, HiGENINFMessageCode.INSERT_FAILE, new String[] {});
				return 0;
			}
			// An insert has no prior state, so OLD_INF is a single space and NEW_INF is the whole
			// new area's XML rather than per-field fragments.
			OLD_INF = " ";
			NEW_INF = NEW_AREA.getXmlString();
		}

		// Initilize variable
		String SYS_DT = GWA.getChildValue("TX_DT");
		// The date, time, journal number, sequence and accounting date from GWA have no default.
		String SYS_TM = GWA.getChildValue("TX_TM");
		String JRN_NO = GWA.getChildValue("JRN_NO");
		String JRN_SEQ = GWA.getChildValue("JRN_SEQ");
		String AC_DT = GWA.getChildValue("AC_DT");
		String TX_TYP = GWA.getChildValue("TX_TYP");
		if ((null == TX_TYP) || (TX_TYP.equals("")))
			TX_TYP = " ";
		String TX_CD = GWA.getChildValue("TX_CD");
		if ((null == TX_CD) || (TX_CD.equals("")))
			TX_CD = " ";
		String SYS_ACS_CNL = GWA.getChildValue("SYS_CNL");
		if ((null == SYS_ACS_CNL) || (SYS_ACS_CNL.equals("")))
			SYS_ACS_CNL = " ";
		// From here on, only null triggers a default, so an empty body value is recorded as empty.
		// USR_NO and USR_OPR_NO default to "0"; the other fields default to a space.
		String USR_NO = root.getChildValue("USR_NO");
		if (null == USR_NO)
			USR_NO = "0";
		String USR_PROV = root.getChildValue("USR_PROV");
		if (null == USR_PROV)
			USR_PROV = " ";
		String USR_CITY = root.getChildValue("USR_CITY");
		if (null == USR_CITY)
			USR_CITY = " ";
		String BUY_SAL_ATTR = root.getChildValue("BUY_SAL_ATTR");
		if (null == BUY_SAL_ATTR)
			BUY_SAL_ATTR = " ";
		String PSN_CRP_FLG = root.getChildValue("PSN_CRP_FLG");
		if (null == PSN_CRP_FLG)
			PSN_CRP_FLG = " ";
		String USR_OPR_NO = root.getChildValue("USR_OPR_NO");
		if (null == USR_OPR_NO)
			USR_OPR_NO = "0";
		String AC_TYP = root.getChildValue("AC_TYP");
		if (null == AC_TYP)
			AC_TYP = " ";
		String BUS_TYP = root.getChildValue("BUS_TYP");
		// 无业务类型
		if (null == BUS_TYP)
			BUS_TYP = " ";
		String BUS_ACP_CNL = root.getChildValue("BUS_ACP_CNL");
		if (null == BUS_ACP_CNL)
			BUS_ACP_CNL = " ";
		String ORG_ID = root.getChildValue("ORG_ID");
		if (null == ORG_ID)
			ORG_ID = " ";
		String PRPH_SYS_JRN = root.getChildValue("PRPH_SYS_JRN");
		if (null == PRPH_SYS_JRN)
			PRPH_SYS_JRN = " ";
		// A missing TM_SMP is filled with the current local time as a 17-digit yyyyMMddHHmmssSSS
		// string.
		String TM_SMP = root.getChildValue("TM_SMP");
		if (null == TM_SMP) {
			Calendar calendar = Calendar.getInstance();
			TM_SMP = DateFormatUtils.format(calendar.getTime(),
					"yyyyMMddHHmmssSSS");
		}
		String sqlInsURMTICGL = "INSERT INTO URMTICGL"
				+ "(SYS_DT,SYS_TM,JRN_NO,JRN_SEQ,AC_DT,USR_PROV,USR_CITY,USR_NO,"
				+ "BUY_SAL_ATTR,PSN_CRP_FLG,USR_OPR_NO,AC_TYP,TX_TYP,TX_CD,"
				+ "BUS_TYP,BUS_ACP_CNL,SYS_ACS_CNL,ORG_ID,PRPH_SYS_JRN,DAT_FMT,"
				+ "OLD_INF,NEW_INF,TM_SMP) "
				+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + sqlInsURMTICGL + "]["
					+ SYS_DT + "][" + SYS_TM + "][" + JRN_NO + "][" + JRN_SEQ
					+ "][" + AC_DT + "][" + USR_PROV + "][" + USR_CITY + "]["
					+ USR_NO + "][" + BUY_SAL_ATTR + "][" + PSN_CRP_FLG + "]["
					+ USR_OPR_NO + "][" + AC_TYP + "][" + TX_TYP + "]["
					+ TX_CD + "][" + BUS_TYP + "][" + BUS_ACP_CNL + "]["
					+ SYS_ACS_CNL + "][" + ORG_ID + "][" + PRPH_SYS_JRN + "]["
					+ DAT_FMT + "][" + OLD_INF + "][" + NEW_INF + "][" + TM_SMP
					+ "]");
		}
		SqlRet = dbUtil.execUpdateBind(
				sqlInsURMTICGL,
				new String[] { SYS_DT, SYS_TM, JRN_NO, JRN_SEQ, AC_DT,
						USR_PROV, USR_CITY, USR_NO, BUY_SAL_ATTR, PSN_CRP_FLG,
						USR_OPR_NO, AC_TYP, TX_TYP, TX_CD, BUS_TYP,
						BUS_ACP_CNL, SYS_ACS_CNL, ORG_ID, PRPH_SYS_JRN,
						DAT_FMT, OLD_INF, NEW_INF, TM_SMP });

		// A failed history insert adds UPDATE_FAILE even on the insert path, after the table
		// statement has already run. Otherwise URM_SUCC is added.
		if (SqlRet <= 0) {
			HiATCUtils.addMsg(ctx, HiGENINFMessageCode.UPDATE_FAILE, new String[] {});
			return 0;
		}
		HiATCUtils.addMsg(ctx, HiGENINFMessageCode.URM_SUCC, new String[] {});
		return 0;
	}
}
