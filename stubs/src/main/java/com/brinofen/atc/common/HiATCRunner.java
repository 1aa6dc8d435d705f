package com.brinofen.atc.common;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for the transaction platform's part: runs one component from a message file, as
 * {@code <component> <message.xml> [NAME=VALUE ...]}.
 */
public class HiATCRunner {

	/**
	 * Opens the database named by the setting geninf.db.url and runs geninf.sql on it.
	 */
	public static Connection openDatabase() throws Exception {
		Connection conn = DriverManager.getConnection(System.getProperty(
				"geninf.db.url", "jdbc:h2:./target/geninf"));
		try (InputStream in = HiATCRunner.class.getResourceAsStream("/geninf.sql");
				Statement stmt = conn.createStatement()) {
			String script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			for (String sql : script.split(";")) {
				if (!sql.trim().isEmpty()) {
					stmt.execute(sql);
				}
			}
		}
		return conn;
	}

	/**
	 * The context of one call: the message read from XML whose root element is the body, and the
	 * database.
	 */
	public static HiMessageContext context(Connection conn, Reader xml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(xml)).getDocumentElement();
		HiETF body = new HiETF(root.getTagName());
		readChildren(root, body);
		return new HiMessageContext(new HiMessage(body), new HiDataBaseUtil(conn));
	}

	// Elements become nodes; a leaf's text is its value, as written. An empty element, or one with
	// children, has no value.
	private static void readChildren(Element element, HiETF node) {
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				Element childElement = (Element) child;
				boolean hasValue = childElement.getElementsByTagName("*").getLength() == 0
						&& childElement.hasChildNodes();
				readChildren(childElement, node.addChildNode(childElement.getTagName(),
						hasValue ? childElement.getTextContent() : null));
			}
		}
	}

	/**
	 * Calls the component's static execute with the NAME=VALUE pairs as its arguments.
	 */
	public static int execute(String component, HiMessageContext ctx, String... pairs)
			throws Exception {
		HiATLParam argsMap = new HiATLParam();
		for (String pair : pairs) {
			int eq = pair.indexOf('=');
			argsMap.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		try {
			return (Integer) Class.forName("com.brinofen.geninf.atc." + component)
					.getMethod("execute", HiATLParam.class, HiMessageContext.class)
					.invoke(null, argsMap, ctx);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: HiATCRunner <component> <message.xml> [NAME=VALUE ...]");
			System.exit(2);
		}
		try (Connection conn = openDatabase();
				Reader xml = Files.newBufferedReader(Paths.get(args[1]))) {
			HiMessageContext ctx = context(conn, xml);
			System.out.println(execute(args[0], ctx, Arrays.copyOfRange(args, 2, args.length)));
			System.out.println(ctx.getCurrentMsg().getETFBody().getXmlString());
		} catch (HiException e) {
			System.err.println("HiException: " + e.getMessage());
			System.exit(1);
		}
	}
}
