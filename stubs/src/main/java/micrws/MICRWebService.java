// Stand-in for the state's MICR web service, for local runs and tests; it is not that service.
// It takes the SOAP 1.1 request that MICRWSClient sends (micrmidex:MicrMidexRequest with the two
// submission indicators, an optional wsse:Security UsernameToken, the incident XML as the text/xml
// attachment "micrmidexdata"), checks the submitted document itself and answers with a MicrResponse
// whose STATUS is SUCCESS (no errors) or FAILED, plus an XML attachment that lists each finding as
// "NNN: message" under an element with role='error' or role='warning'.
//
// Run: java micrws.MICRWebService <port> [user password]
// Any path answers, e.g. http://127.0.0.1:<port>/MICRMIDEXWS/TEST/micrmidexws. With a user and a
// password, a request without that UsernameToken gets a wsse:FailedAuthentication SOAP fault.
package micrws;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class MICRWebService implements HttpHandler {

	static final String MSG_NS = "http://www.michigan.gov/msp/micrmidexmessages";
	static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	static final String LEXSPD_NS = "http://usdoj.gov/leisp/lexs/publishdiscover/3.1";
	static final String LEXS_NS = "http://usdoj.gov/leisp/lexs/3.1";
	static final String DIGEST_NS = "http://usdoj.gov/leisp/lexs/digest/3.1";
	static final String NC_NS = "http://niem.gov/niem/niem-core/2.0";
	static final String MSP_NS = "http://www.michigan.gov/msp/IncidentReporting/extensions/1.0";
	static final QName CLIENT_FAULT = new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Client");

	/** The credentials a request must carry; null means no authentication. */
	private final String userName;
	private final String password;

	public MICRWebService(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	/** Starts the stand-in on 127.0.0.1; port 0 takes a free port (see getAddress()). */
	public static HttpServer start(int port, String userName, String password) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new MICRWebService(userName, password));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = start(Integer.parseInt(args[0]), args.length > 2 ? args[1] : null,
			args.length > 2 ? args[2] : null);
		System.out.println("MICR web service stand-in on http://127.0.0.1:" + server.getAddress().getPort()
			+ "/MICRMIDEXWS/TEST/micrmidexws" + (args.length > 2 ? " (authentication on)" : ""));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		SOAPMessage reply;
		try {
			MimeHeaders headers = new MimeHeaders();
			for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet())
				for (String v : h.getValue())
					headers.addHeader(h.getKey(), v);
			try {
				reply = answer(MessageFactory.newInstance().createMessage(headers, exchange.getRequestBody()));
			} catch (Exception e) {
				reply = fault(CLIENT_FAULT, "The request could not be read as a SOAP message: " + e);
			}
			reply.saveChanges();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			reply.writeTo(out);
			for (Iterator<?> it = reply.getMimeHeaders().getAllHeaders(); it.hasNext();) {
				MimeHeader h = (MimeHeader) it.next();
				exchange.getResponseHeaders().add(h.getName(), h.getValue());
			}
			// SOAP 1.1 over HTTP answers a fault with status 500.
			exchange.sendResponseHeaders(reply.getSOAPBody().hasFault() ? 500 : 200, out.size());
			exchange.getResponseBody().write(out.toByteArray());
		} catch (Exception e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** Checks the credentials, reads the indicators and the micrmidexdata attachment, and builds the answer. */
	SOAPMessage answer(SOAPMessage request) throws Exception {
		if (userName != null && !(userName.equals(text(request.getSOAPHeader(), WSSE_NS, "Username"))
				&& password.equals(text(request.getSOAPHeader(), WSSE_NS, "Password"))))
			return fault(new QName(WSSE_NS, "FailedAuthentication", "wsse"),
				"The security token could not be authenticated or authorized");
		Element req = first(request.getSOAPBody(), MSG_NS, "MicrMidexRequest");
		if (req == null)
			return fault(CLIENT_FAULT, "The body holds no micrmidex:MicrMidexRequest");

		byte[] xml = null;
		for (Iterator<?> it = request.getAttachments(); it.hasNext();) {
			AttachmentPart part = (AttachmentPart) it.next();
			if ("micrmidexdata".equals(String.valueOf(part.getContentId()).replaceAll("[<>]", "")))
				xml = part.getRawContentBytes();
		}
		List<String> errors = new ArrayList<String>();
		List<String> warnings = new ArrayList<String>();
		check(xml, text(req, MSG_NS, "MicrSubmissionIndicator"), text(req, MSG_NS, "NdexSubmissionIndicator"),
			errors, warnings);

		SOAPMessage reply = MessageFactory.newInstance().createMessage();
		SOAPElement resp = reply.getSOAPBody().addChildElement(new QName(MSG_NS, "MicrResponse"));
		resp.addChildElement(new QName(MSG_NS, "STATUS")).addTextNode(errors.isEmpty() ? "SUCCESS" : "FAILED");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MicrResults>\n");
		for (String e : errors)
			sb.append("  <Message role=\"error\">").append(escape(e)).append("</Message>\n");
		for (String w : warnings)
			sb.append("  <Message role=\"warning\">").append(escape(w)).append("</Message>\n");
		byte[] results = sb.append("</MicrResults>\n").toString().getBytes(StandardCharsets.UTF_8);
		AttachmentPart part = reply.createAttachmentPart();
		part.setRawContentBytes(results, 0, results.length, "text/xml");
		part.setContentId("micrmidexresults");
		reply.addAttachmentPart(part);
		return reply;
	}

	/**
	 * Checks the incident document the way the project's translator writes it (a lexspd:doPublish
	 * message): the submitting ORI, the incident number and date in the digest, and each MSP offense.
	 */
	static void check(byte[] xml, String micrInd, String ndexInd, List<String> errors, List<String> warnings) {
		Document doc;
		try {
			if (xml == null || xml.length == 0)
				throw new Exception("the request holds no micrmidexdata attachment");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		} catch (Exception e) {
			errors.add("100: The submitted XML could not be read: " + e.getMessage());
			return;
		}
		Element root = doc.getDocumentElement();
		if (!LEXSPD_NS.equals(root.getNamespaceURI()) || !"doPublish".equals(root.getLocalName())) {
			errors.add("100: The root element must be lexspd:doPublish, not " + root.getTagName());
			return;
		}

		String ori = text(first(root, LEXS_NS, "DataSubmitterMetadata"), LEXS_NS, "ORI");
		if (ori.isEmpty())
			errors.add("101: The submitting agency ORI (lexs:DataSubmitterMetadata) is missing");
		else if (!ori.matches("[A-Za-z]{2}[0-9A-Za-z]{7}"))
			errors.add("101: The submitting agency ORI '" + ori + "' is not 9 characters starting with the state");

		// The incident is the digest's nc:Activity whose category text is "Incident".
		Element incident = null;
		NodeList acts = root.getElementsByTagNameNS(NC_NS, "Activity");
		for (int i = 0; i < acts.getLength() && incident == null; i++)
			if ("Incident".equals(text((Element) acts.item(i), NC_NS, "ActivityCategoryText")))
				incident = (Element) acts.item(i);
		String incNum = text(incident, NC_NS, "IdentificationID");
		if (incNum.isEmpty())
			errors.add("102: The incident number (nc:ActivityIdentification) is missing");

		// Its date is the nc:ActivityDate, or the nc:ReportedDate of the lexsdigest:Metadata beside it.
		Element owner = incident == null ? null : (Element) incident.getParentNode();
		String date = text(owner, NC_NS, "Date");
		if (date.isEmpty())
			date = text(owner, NC_NS, "DateTime");
		try {
			if (date.isEmpty())
				errors.add("113: The incident date (nc:ActivityDate or nc:ReportedDate) is missing");
			else if (LocalDate.parse(date.substring(0, Math.min(10, date.length()))).isAfter(LocalDate.now()))
				errors.add("120: The incident date " + date + " is in the future");
		} catch (Exception e) {
			errors.add("113: The incident date '" + date + "' is not a valid date");
		}

		// A zero crime report (incident number of zeros) and a delete (action code D) have no offenses.
		NodeList offenses = root.getElementsByTagNameNS(MSP_NS, "Offense");
		if (offenses.getLength() == 0 && !incNum.matches("0+") && !"D".equals(text(root, MSP_NS, "ActionCode")))
			errors.add("144: The report holds no offense (msp:Offense)");
		for (int i = 0; i < offenses.getLength(); i++) {
			Element off = (Element) offenses.item(i);
			String code = text(off, MSP_NS, "OffenseCategoryCode");
			if (!code.matches("[0-9]{5}"))
				errors.add("144: Offense " + (i + 1) + " has no valid 5-digit MICR code (msp:OffenseCategoryCode '"
					+ code + "')");
			if (first(off, MSP_NS, "LocationCategoryCode") != null && text(off, MSP_NS, "LocationCategoryCode").isEmpty())
				errors.add("159: Offense " + (i + 1) + " has no location type (msp:LocationCategoryCode)");
		}

		if (!String.valueOf(micrInd).equalsIgnoreCase(text(root, MSP_NS, "MICRSubmissionIndicator"))
				|| !String.valueOf(ndexInd).equalsIgnoreCase(text(root, MSP_NS, "NDExSubmissionIndicator")))
			warnings.add("901: WARNING - the document's submission indicators differ from the request's (MICR "
				+ micrInd + ", N-DEx " + ndexInd + ")");
		if (first(root, LEXS_NS, "SystemContact") == null)
			warnings.add("902: WARNING - no submitter contact (lexs:SystemContact) is given");
	}

	/** The first descendant of parent with that name, or null. */
	static Element first(Element parent, String ns, String name) {
		NodeList nl = parent == null ? null : parent.getElementsByTagNameNS(ns, name);
		return nl == null || nl.getLength() == 0 ? null : (Element) nl.item(0);
	}

	/** The trimmed text of the first descendant of parent with that name, or "". */
	static String text(Element parent, String ns, String name) {
		Element e = first(parent, ns, name);
		return e == null ? "" : e.getTextContent().trim();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static SOAPMessage fault(QName code, String text) throws Exception {
		SOAPMessage reply = MessageFactory.newInstance().createMessage();
		reply.getSOAPBody().addFault(code, text);
		return reply;
	}
}
