/*
 * Makes one SOAP 1.1 call. addProperty collects escaped parameter elements, and start wraps them
 * in an envelope, POSTs it and returns the text of the result element. Any exception, HTTP error
 * or missing element gives null. Each instance targets one method, and properties accumulate, so
 * calling start twice resends the same parameters.
 */
package com.quaralia.androidmobile.core.net;

import com.quaralia.androidmobile.core.string.StringHelp;

import org.w3c.dom.Node;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 调用WebService（SOAP 1.1）
 */
public class WebServiceUtilDAL {
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private String url;
	private String methodName;
	private String namespace;
	/**
	 * Parameter elements in call order, each with the n: prefix that the envelope binds to
	 * namespace.
	 */
	private StringBuilder properties = new StringBuilder();

	public WebServiceUtilDAL(String url, String methodName, String namespace) {
		this.url = url;
		this.methodName = methodName;
		this.namespace = namespace;
	}

	public void addProperty(String name, String value) {
		// A null value becomes an empty element, and text is escaped, so "<a>" is sent as
		// "&lt;a&gt;".
		properties.append("<n:").append(name).append('>').append(value == null ? "" : StringHelp.XMLSwitched(value))
				.append("</n:").append(name).append('>');
	}

	/**
	 * 调用方法，返回结果字符串（return节点的内容）；调用失败返回null
	 */
	public String start() {
		HttpURLConnection conn = null;
		try {
			String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
					+ "\"><soap:Body><n:" + methodName + " xmlns:n=\"" + StringHelp.XMLSwitched(namespace) + "\">"
					+ properties + "</n:" + methodName + "></soap:Body></soap:Envelope>";
			// The bytes are made before connecting because the fixed-length mode below needs the
			// UTF-8 byte count, not the character count.
			byte[] data = body.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// A slash is added unless namespace already ends with one, so "ns" and "ns/" both give
			// "ns/UpdateClient" for UpdateClient.
			conn.setRequestProperty("SOAPAction",
					"\"" + namespace + (namespace.endsWith("/") ? "" : "/") + methodName + "\"");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Any non-200 status, including the 500 a SOAP fault uses, returns null without
			// reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			InputStream in = conn.getInputStream();
			Node n = f.newDocumentBuilder().parse(in).getElementsByTagNameNS(SOAP_NS, "Body").item(0);
			in.close();
			// Walks two element levels down from Body, skipping whitespace text. It reaches first
			// the response wrapper, then that wrapper's first child, whose text is returned.
			for (int level = 0; level < 2 && n != null; level++) {
				n = n.getFirstChild();
				while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
					n = n.getNextSibling();
				}
			}
			return n == null ? null : n.getTextContent();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
