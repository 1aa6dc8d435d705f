/*
 * Runs each component through the runner against one in-memory H2 database shared by all tests,
 * then checks the GWA message code and the rows the component wrote. The run helper builds the
 * message, invokes the component by name with NAME=VALUE arguments, and keeps the context so
 * gwaMsgCd can read the code the component left. The sql helper both prepares tables and reads
 * results. Rows and tables outlive each test, so every test uses its own JRN_NO and table names.
 */
package com.brinofen.geninf.atc;

import static org.junit.Assert.assertEquals;

import com.brinofen.atc.common.HiATCRunner;
import com.brinofen.exception.HiException;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each component run as the runner runs it, on an in-memory database; each test has its JRN_NO.
 */
public class GenInfTest {

	/**
	 * Opened once for the class; every test and every component call uses this connection.
	 */
	private static Connection conn;

	/**
	 * Set by run and read by gwaMsgCd, so run must come first in each test.
	 */
	private HiMessageContext ctx;

	@BeforeClass
	public static void openDatabase() throws Exception {
		// Must be set before openDatabase, which otherwise falls back to a file database;
		// DB_CLOSE_DELAY=-1 keeps the in-memory database for the life of the JVM.
		System.setProperty("geninf.db.url", "jdbc:h2:mem:geninf;DB_CLOSE_DELAY=-1");
		conn = HiATCRunner.openDatabase();
	}

	private int run(String component, String jrnNo, String body, String... pairs) throws Exception {
		// MSG_CD starts as URM12345, so a test can tell whether the component overwrote it and
		// whether it recorded the incoming code.
		ctx = HiATCRunner.context(conn, new StringReader("<ROOT><GWA><JRN_NO>" + jrnNo
				+ "</JRN_NO><TX_CD>GWA_CD</TX_CD><MSG_CD>URM12345</MSG_CD></GWA>" + body + "</ROOT>"));
		// Gives the component's own return value; a HiException from the component arrives
		// unwrapped.
		return HiATCRunner.execute(component, ctx, pairs);
	}

	private String gwaMsgCd() {
		return ctx.getCurrentMsg().getETFBody().getChildNode("GWA").getChildValue("MSG_CD");
	}

	// Runs one statement with its parameters: every value of every row it selects, in order.
	private static List<String> sql(String sql, String... params) throws Exception {
		List<String> values = new ArrayList<String>();
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				stmt.setString(i + 1, params[i]);
			}
			// Only a query yields a result set, so CREATE and INSERT return an empty list.
			if (stmt.execute()) {
				ResultSet rs = stmt.getResultSet();
				while (rs.next()) {
					// Rows are flattened, so two rows of three columns give six values in row
					// order.
					for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
						values.add(rs.getString(c));
					}
				}
			}
		}
		return values;
	}

	@Test
	public void operOprHisTakesEmptyOperatorFieldFromRoot() throws Exception {
		// The inner OPR_ID is an empty element with no value, so the root's op1 is expected to
		// fill it, while DAT_INF keeps the area as written.
		run("GenOperOprHisDetail", "O1", "<OPR_ID>op1</OPR_ID>"
				+ "<DAT><OPR_ID></OPR_ID><OPR_PROV>GD</OPR_PROV></DAT>", "DAT_AREA=DAT");
		assertEquals("URM00000", gwaMsgCd());
		assertEquals(Arrays.asList("op1", "GD", "<DAT><OPR_ID></OPR_ID><OPR_PROV>GD</OPR_PROV></DAT>"),
				sql("SELECT OPR_ID, OPR_PROV, DAT_INF FROM CMMTOPLG WHERE JRN_NO=?", "O1"));
	}

	@Test
	public void pubInfNewInfFollowsOldAreaOrder() throws Exception {
		// NEW lists B, A, C; the expected NEW_INF takes the OLD order A, B and drops C.
		run("GenPubInfDetail", "P1", "<OLD><A>1</A><B>2</B></OLD><NEW><B>3</B><A>1</A><C>9</C></NEW>",
				"OPR_TYP=M", "OLD_AREA=OLD", "NEW_AREA=NEW", "TBL_NM=T1");
		assertEquals("URM00000", gwaMsgCd());
		assertEquals(Arrays.asList("T1", "<A>1</A><B>2</B>", "<A>1</A><B>3</B>"),
				sql("SELECT TBL_NM, OLD_INF, NEW_INF FROM CMMTPBCH WHERE JRN_NO=?", "P1"));
	}

	@Test
	public void userInfWithoutUsrNoWritesZero() throws Exception {
		run("GenUserInfDetail", "U1", "<OLD><A>1</A></OLD><NEW><A>2</A></NEW>",
				"OPR_TYP=M", "OLD_AREA=OLD", "NEW_AREA=NEW");
		assertEquals("URM00000", gwaMsgCd());
		assertEquals(Arrays.asList("0", "<A>1</A>", "<A>2</A>"),
				sql("SELECT USR_NO, OLD_INF, NEW_INF FROM URMTICGL WHERE JRN_NO=?", "U1"));
	}

	@Test
	public void userOprHisTakesTxCdArgumentAndGwaMsgCd() throws Exception {
		// The TX_CD argument replaces the GWA's GWA_CD, and the logged MSG_CD is the incoming
		// URM12345.
		run("GenUserOprHisDetail", "H1", "<USR_NO>42</USR_NO><DAT><X>1</X></DAT>",
				"DAT_AREA=DAT", "TX_CD=ARG_CD");
		assertEquals("URM00000", gwaMsgCd());
		assertEquals(Arrays.asList("42", "ARG_CD", "URM12345", "<DAT><X>1</X></DAT>"),
				sql("SELECT USR_NO, TX_CD, MSG_CD, DAT_INF FROM URMTOPLG WHERE JRN_NO=?", "H1"));
	}

	@Test
	public void updateSetsOnlyChangedColumns() throws Exception {
		sql("CREATE TABLE USRUPD(USR_NO VARCHAR(8), NAME VARCHAR(8), CITY VARCHAR(8))");
		sql("INSERT INTO USRUPD VALUES(?,?,?)", "7", "Ann", "SZ");
		// Only NAME differs between OLD and NEW, so CITY keeps the table's SZ even though OLD says
		// GZ.
		run("UpdAndGenUserInfDetail", "A1", "<OLD><NAME>Ann</NAME><CITY>GZ</CITY></OLD>"
				+ "<NEW><NAME>Anna</NAME><CITY>GZ</CITY></NEW>", "OPR_FLG=0", "TBL_NAM=USRUPD",
				"QRY_CND=USR_NO='7'", "OLD_AREA=OLD", "NEW_AREA=NEW");
		assertEquals("URM00000", gwaMsgCd());
		assertEquals(Arrays.asList("7", "Anna", "SZ"), sql("SELECT * FROM USRUPD"));
		assertEquals(Arrays.asList("<NAME>Ann</NAME><CITY>GZ</CITY>", "<NAME>Anna</NAME><CITY>GZ</CITY>"),
				sql("SELECT OLD_INF, NEW_INF FROM URMTICGL WHERE JRN_NO=?", "A1"));
	}

	@Test
	public void insertWritesNewAreaFieldsAndBlankForNoValue() throws Exception {
		sql("CREATE TABLE USRINS(USR_NO VARCHAR(8), NAME VARCHAR(8), CITY VARCHAR(8))");
		// The empty CITY has no value and is expected to be stored as a single blank, as is
		// OLD_INF with no OLD area.
		run("UpdAndGenUserInfDetail", "I1", "<NEW><USR_NO>8</USR_NO><NAME>Bo</NAME><CITY/></NEW>",
				"OPR_FLG=1", "TBL_NAM=USRINS", "QRY_CND=-", "OLD_AREA=OLD", "NEW_AREA=NEW");
		assertEquals("URM00000", gwaMsgCd());
		assertEquals(Arrays.asList("8", "Bo", " "), sql("SELECT * FROM USRINS"));
		assertEquals(Arrays.asList(" ", "<NEW><USR_NO>8</USR_NO><NAME>Bo</NAME><CITY></CITY></NEW>"),
				sql("SELECT OLD_INF, NEW_INF FROM URMTICGL WHERE JRN_NO=?", "I1"));
	}

	@Test
	public void newAreaLackingAChildWritesNoRow() throws Exception {
		String body = "<OLD><A>1</A><B>2</B></OLD><NEW><A>1</A></NEW>";
		// The JRN_NO is shared with the next call because neither call should write a row.
		assertEquals(-1, run("GenPubInfDetail", "E1", body,
				"OPR_TYP=M", "OLD_AREA=OLD", "NEW_AREA=NEW", "TBL_NM=T1"));
		run("GenUserInfDetail", "E1", body, "OPR_TYP=M", "OLD_AREA=OLD", "NEW_AREA=NEW");
		assertEquals("URM20203", gwaMsgCd());
		assertEquals(Arrays.asList(), sql("SELECT JRN_NO FROM CMMTPBCH WHERE JRN_NO=? UNION ALL "
				+ "SELECT JRN_NO FROM URMTICGL WHERE JRN_NO=?", "E1", "E1"));
	}

	@Test
	public void updAndGenFailuresWriteNoHistory() throws Exception {
		sql("CREATE TABLE USRERR(NAME VARCHAR(8))");
		// OLD equals NEW, so nothing changed; the code is expected in both GWA and the root's
		// MSG_CD.
		run("UpdAndGenUserInfDetail", "F1", "<OLD><NAME>Ann</NAME></OLD><NEW><NAME>Ann</NAME></NEW>",
				"OPR_FLG=0", "TBL_NAM=USRERR", "QRY_CND=1=1", "OLD_AREA=OLD", "NEW_AREA=NEW");
		HiETF body = ctx.getCurrentMsg().getETFBody();
		assertEquals(Arrays.asList("URM20171", "URM20171"),
				Arrays.asList(gwaMsgCd(), body.getChildValue("MSG_CD")));
		// USRERR has no rows at this point, so the update with QRY_CND 1=1 matches nothing.
		run("UpdAndGenUserInfDetail", "F1", "<OLD><NAME>Ann</NAME></OLD><NEW><NAME>Anna</NAME></NEW>",
				"OPR_FLG=0", "TBL_NAM=USRERR", "QRY_CND=1=1", "OLD_AREA=OLD", "NEW_AREA=NEW");
		assertEquals("URM20203", gwaMsgCd());
		// USRERR has no CITY column, so the insert fails.
		run("UpdAndGenUserInfDetail", "F1", "<NEW><CITY>GZ</CITY></NEW>",
				"OPR_FLG=1", "TBL_NAM=USRERR", "QRY_CND=-", "OLD_AREA=OLD", "NEW_AREA=NEW");
		assertEquals("URM20204", gwaMsgCd());
		assertEquals(Arrays.asList(), sql("SELECT JRN_NO FROM URMTICGL WHERE JRN_NO=?", "F1"));
	}

	@Test(expected = HiException.class)
	public void missingRequiredArgumentThrows() throws Exception {
		// No DAT_AREA argument is given, so the component cannot get its required argument.
		run("GenOperOprHisDetail", "M1", "<DAT></DAT>");
	}
}
