package com.garvilia.talon.tims.micr.webservice;

import com.garvilia.util.DATE;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.STRUTIL;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class to handle connecting to the MSP MICR web service.
 *
 */
public class MICRWSClient {

	/**
	 * The URL of the web service to connect to.
	 */
	private String URL;

	/**
	 * The username to use if the web service requires authentication.
	 */
	private String userName;

	/**
	 * The password to use if the web service requires authentication.
	 */
	private String password;

	/**
	 * Tracks whether this particular instance requires authentication
	 * or not.
	 */
	private boolean requiresAuthentication;
	
	/**
	 * The SOAP connection factory object.
	 */
	private SOAPConnectionFactory soapConnectionFactory;
	
	/**
	 * The SOAP connection object.
	 */
	private SOAPConnection soapConnection;
	
	/**
	 * The standard message factory object.
	 */
	private MessageFactory messageFactory;
	
	/**
	 * Convenience field for the SOAPEnvelope object, for use in other
	 * object methods.
	 */
	private SOAPEnvelope soapEnvelope;
	
	/**
	 * The SOAP Factory object.
	 */
	private SOAPFactory soapFactory;
	
	/**
	 * The xml to be sent to the service.
	 * This can be set directly through the setXML() method,
	 * or by submitToMICR().
	 */
	private String xml;
	
	/**
	 * The name of the file that contains the xml to send to the
	 * web service.
	 */
	private String xmlFileName;
	
	/**
	 * The namespace for the SOAP request.
	 */
	protected static final QName micrMidexRequestQName = 
		new QName("http://www.michigan.gov/msp/micrmidexmessages", "micrmidex", "xmlns");

	/**
	 * Tracks whether a request will submit the transactions to 
	 * the MICR system.
	 */
	private boolean bSubmitToMICR;
	
	/**
	 * Tracks whether a request will submit the transactions to
	 * the NDEX system.
	 */
	private boolean bSubmitToNDEX;
	
	/**
	 * The standard document builder factory object.
	 */
	private DocumentBuilderFactory docFactory;
	
	/**
	 * The standard XPath factory object.
	 */
	private XPathFactory xPathFactory;
	
	/**
	 * The standard XPath object.
	 */
	private XPath xPath;
	
	/**
	 * The compiled XPath expression for finding error values
	 * that are returned in the SOAP response.
	 */
	private XPathExpression xPathExpression;
	
	/**
	 * The compiled XPath expression for finding warnings that are returned
	 * in the SOAP response.
	 */
	private XPathExpression xPathExpressionWarnings;

	/**
	 * Tracks any errors that were returned in the SOAP response.
	 */
	private ArrayList<String> alReturnErrors;
	
	/**
	 * Tracks the incident number connected to this request.
	 * This will be used, along with a datetime stamp, to
	 * determine an appropriate filename to write the SOAP response to.
	 */
	private String incidentNumber;

	/**
	 * The absolute path to an output location to write response files to.
	 */
	private String outputPath;

	/**
	 * Tracks whether warnings returned in the SOAP response should
	 * be collected along with the errors.
	 */
	private boolean shouldProcessWarnings;

	/**
	 * Maps the error code returned from the web service to the
	 * field number that should be flagged as an error.
	 * K = the error code number returned
	 * V = the field number
	 */
	private LinkedHashMap<Integer, Integer> lhmErrFldMappings;
	
	/**
	 * The MCONTROL class instance.
	 */
	private MCONTROL MC;
	
	/**
	 * Blank constructor
	 */
	public MICRWSClient() {}
	
	/**
	 * Overloaded constructor.
	 * 
	 * @param URL The URL to connect to.
	 * @param userName The username to use, if the URL requires one.
	 * @param password The password to use, if the URL requires one.
	 * @param requiresAuthentication Whether the URL requires authentication or not.
	 * @param bSubmitToMICR Whether the transactions will be submitted to the MICR system.
	 * @param bSubmitToNDEX Whether the transactions will be submitted to the NDEX system.
	 * @param bProcessWarnings Whether warnings in the SOAP response should be processed.
	 */
	public MICRWSClient(String URL, String userName, String password, 
			boolean requiresAuthentication, boolean bSubmitToMICR, 
			boolean bSubmitToNDEX, boolean bProcessWarnings) {
		this.URL = URL;
		this.userName = userName;
		this.password = password;
		this.requiresAuthentication = requiresAuthentication;
		this.bSubmitToMICR = bSubmitToMICR;
		this.bSubmitToNDEX = bSubmitToNDEX;
		this.shouldProcessWarnings = bProcessWarnings;		
	}
	
	/**
	 * Overloaded constructor, passes an instance of the MCONTROL class as well.
	 * 
	 * @param URL The URL to connect to.
	 * @param userName The username to use, if the URL requires one.
	 * @param password The password to use, if the URL requires one.
	 * @param requiresAuthentication Whether the URL requires authentication or not.
	 * @param bSubmitToMICR Whether the transactions will be submitted to the MICR system.
	 * @param bSubmitToNDEX Whether the transactions will be submitted to the NDEX system.
	 * @param bProcessWarnings Whether warnings in the SOAP response should be processed.
	 * @param MC The MCONTROL class instance.
	 */
	public MICRWSClient(String URL, String userName, String password, 
			boolean requiresAuthentication, boolean bSubmitToMICR, 
			boolean bSubmitToNDEX, boolean bProcessWarnings, MCONTROL MC) {
		this.URL = URL;
		this.userName = userName;
		this.password = password;
		this.requiresAuthentication = requiresAuthentication;
		this.bSubmitToMICR = bSubmitToMICR;
		this.bSubmitToNDEX = bSubmitToNDEX;
		this.shouldProcessWarnings = bProcessWarnings;
		this.MC = MC;	
	}
	
	/**
	 * Closes the SOAPConnection.
	 * @throws Exception
	 */
	public void closeConnection() throws Exception {
		// Before init the connection is null, and this does nothing.
		if(soapConnection != null)
			soapConnection.close();		
	}

	/**
	 * Adds a return error to the list that are tracked.
	 * @param sErr
	 */
	public void addReturnError(String sErr) {
		// Let's clean-up the return error message first
		// There are a bunch of whitespace characters in the output
		// that we don't want.
		sErr = sErr.trim();
		sErr = sErr.replaceAll("\\n", "");
		sErr = sErr.replaceAll("\\r", "");
		
		// This throws if init has not run, because the list is only created there.
		alReturnErrors.add(sErr);		
	}
	
	/**
	 * Adds the credentials to the SOAP message, if that is what should
	 * be used to access the web service.
	 * 
	 * @throws Exception
	 */
	private void addSecurityHeader() throws Exception {
		String prefix = "wsse";
		String uri = "http://docs.oasis-open.org/wss/2004/01/"
			+ "oasis-200401-wss-wssecurity-secext-1.0.xsd";
		
		SOAPElement securityElem = soapFactory.createElement("Security", prefix, uri);
		SOAPElement tokenElem = soapFactory.createElement("UsernameToken", prefix, uri);
		// The Id is fixed, so every request carries the same token Id.
		tokenElem.addAttribute(QName.valueOf("wsu:Id"), "UsernameToken-10");
		tokenElem.addAttribute(QName.valueOf("xmlns:wsu"), "http://docs"
			+ ".oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
		
		SOAPElement userElem = soapFactory.createElement("Username", prefix, uri);
		userElem.addTextNode(userName);
		SOAPElement pwdElem = soapFactory.createElement("Password", prefix, uri);
		pwdElem.addTextNode(password);		
		// PasswordText means the password goes into the header exactly as given, not as a digest.
		pwdElem.addAttribute(QName.valueOf("Type"), "http://docs.oasis-open.org/wss/2004/01"
			+ "/oasis-200401-wss-username-token-profile-1.0#PasswordText");

		tokenElem.addChildElement(userElem);
		tokenElem.addChildElement(pwdElem);
		
		securityElem.addChildElement(tokenElem);
		
		// Add the security element to the SOAP header:
		SOAPHeader header = soapEnvelope.getHeader();
		header.addChildElement(securityElem);	
	}
	
	/**
	 * Method to create a SOAPBody for a SOAP request, using a configured
	 * SOAPConnection, MessageFactory, and SOAPFactory.
	 * 
	 * @throws Exception
	 */
	public SOAPMessage createSOAPRequest() throws Exception {
			
		SOAPMessage soapMessage = messageFactory.createMessage();
		SOAPPart soapPart = soapMessage.getSOAPPart();
		// This stores the envelope in a field because addSecurityHeader reads it, so the security
		// header can only be added after this line has run for the same message.
		soapEnvelope = soapPart.getEnvelope();
		// Here the QName's local part is used as the namespace prefix, so elements below are
		// written as micrmidex:Name.
		soapEnvelope.addNamespaceDeclaration(micrMidexRequestQName.getLocalPart(), 
			micrMidexRequestQName.getNamespaceURI());
		
		// Set the message payload :
		SOAPBody soapBody = soapEnvelope.getBody();
		SOAPElement micrMidexRequestElem = soapFactory.createElement(
			"MicrMidexRequest", micrMidexRequestQName.getLocalPart(), 
			micrMidexRequestQName.getNamespaceURI());
		// The QName prefix "xmlns" plus the local part "micrmidex" make the attribute
		// xmlns:micrmidex. This re-declares the namespace on each element that uses the micrmidex
		// prefix.
		micrMidexRequestElem.addAttribute(QName.valueOf(micrMidexRequestQName.getPrefix() 
			 + ":" + micrMidexRequestQName.getLocalPart()), 
			micrMidexRequestQName.getNamespaceURI());
		
		SOAPElement micrSubmitIndElem = soapFactory.createElement("MicrSubmissionIndicator", 
			micrMidexRequestQName.getLocalPart(), micrMidexRequestQName.getNamespaceURI());
		micrSubmitIndElem.addTextNode(Boolean.toString(bSubmitToMICR));
		micrSubmitIndElem.addAttribute(QName.valueOf(micrMidexRequestQName.getPrefix() 
			+ ":" + micrMidexRequestQName.getLocalPart()), 
			micrMidexRequestQName.getNamespaceURI());
		
		SOAPElement ndexSubmitIndElem = soapFactory.createElement("NdexSubmissionIndicator", 
			micrMidexRequestQName.getLocalPart(), micrMidexRequestQName.getNamespaceURI());
		ndexSubmitIndElem.addTextNode(Boolean.toString(bSubmitToNDEX));
		ndexSubmitIndElem.addAttribute(QName.valueOf(micrMidexRequestQName.getPrefix() 
			+ ":" + micrMidexRequestQName.getLocalPart()), 
			micrMidexRequestQName.getNamespaceURI());
		
		micrMidexRequestElem.addChildElement(micrSubmitIndElem);		
		micrMidexRequestElem.addChildElement(ndexSubmitIndElem);
		
		soapBody.addChildElement(micrMidexRequestElem);
		
		// Add any attachment parts necessary:
		if(MC != null) {
			MC.Trace("In createSOAPRequest:");
			MC.Trace("XML is: ");
			MC.Trace(xml);
			MC.Trace("XML Filename is: " + xmlFileName);
		}
		
		AttachmentPart aPart = soapMessage.createAttachmentPart();
		if(xml != null && !xml.isEmpty())
			aPart.setContent(
				// Convert the String to stream to insert it:
				new StreamSource(new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8")))), "text/xml");
		if(xmlFileName != null && !xmlFileName.isEmpty()) {
			File f = new File(xmlFileName);			
			if(MC != null) {
				MC.Trace("New xml file:");			
				MC.Trace(f.getAbsolutePath());
				MC.Trace("Can read file: " + f.canRead());
			}
			
			// When both the xml string and the file name are set, this second setContent replaces
			// the string content, so the file wins. When neither is set, the part is still
			// attached, with no content set.
			aPart.setContent(
				new StreamSource(f), "text/xml");
		}
		// The service looks up the payload by this content id, so it must stay the same across
		// requests.
		aPart.setContentId("micrmidexdata");
		soapMessage.addAttachmentPart(aPart);
		
		/* Print the request message, before a security header adds the password */
		System.out.println("Request SOAP message = ");
		soapMessage.writeTo(System.out);
		System.out.println();
		
        // If authentication is required:
        if(requiresAuthentication)
			addSecurityHeader();
        
		// This is called after the attachment and any security header are added, so the message
		// headers are rebuilt from the final content.
		soapMessage.saveChanges();
		
		if(MC != null) {
			MC.Trace("Request SOAP message = ");
			MC.Trace(soapMessage.getSOAPHeader().toString());
			MC.Trace(soapMessage.getSOAPBody().toString());
			MC.Trace(soapMessage.getContentDescription());
		
			if(!requiresAuthentication) {
				MC.Trace("Full message is: ");
				MC.Trace(soapEnvelope.getTextContent());
			}
		}
		
		return soapMessage;
	}	
	
	/**
	 * Method to return the field number from the error message
	 * that was returned from the SOAP response.
	 * 
	 * @param sErrMsg The error message from the SOAP response.
	 * @return The field number that is related to this transaction
	 * 	based on the error code.
	 * @throws Exception
	 */
	public Integer getFieldNumberFromErrorMsg(String sErrMsg) throws Exception {
		// The value 0 means no field is mapped. It is also returned when no mapping is set or the
		// message has no colon.
		Integer intVal = new Integer(0);
		// A null message throws here, before any checks run.
		sErrMsg = sErrMsg.trim();
		if(lhmErrFldMappings != null && !lhmErrFldMappings.isEmpty() 
				&& STRUTIL.IsStringSet(sErrMsg) 
				&& (sErrMsg.indexOf(":") >= 0)) {
			try {
				Integer iErrCode = null;
				try {
					// The code is the text before the first colon, and it must be exactly an
					// integer. For example "1234: bad value" gives 1234. "12 : x" or "E12: x" does
					// not parse, and the method returns 0.
					iErrCode = new Integer(
						(sErrMsg.substring(0, sErrMsg.indexOf(":"))));
				} catch (NumberFormatException e) {
					// don't do anything, just catch it to prevent
					// exceptions from being thrown
				}
				if(iErrCode != null)
					intVal = lhmErrFldMappings.get(iErrCode);
			} catch (Exception e) {
				throw new Exception(e);
			} 
		}
		
		// The map returns null for a code it does not contain, and this turns that into 0 as well.
		if(intVal == null)
			intVal = 0;
		
		return intVal;		
	}
	
	/**
	 * Returns the LinkedHashMap for rendering the errors back to the user.
	 * @return
	 */
	public LinkedHashMap<Integer, Integer> getErrorCodeFieldMappings() {
		return lhmErrFldMappings;
	}

	/**
	 * Returns the incident number associated with this request.
	 * @return
	 */
	public String getIncidentNumber() {
		return incidentNumber;
	}

	/**
	 * Returns the output path associated with the request.
	 * @return The path.
	 */
	public String getOutputPath() {
		return outputPath;
	}
	
	/**
	 * Returns the password associated with the instance.
	 * @return
	 */
	public String getPassword() {
		return password;
	}
	
	/**
	 * Returns the list of errors processed from the SOAP response,
	 * if there were errors.
	 * @return
	 */
	public ArrayList<String> getReturnErrors() {
		return alReturnErrors;
	}
	
	/**
	 * Returns whether the warnings returned from the SOAP response should be processed.
	 * @return true/false
	 */
	public boolean getShouldProcessWarnings() {
		return shouldProcessWarnings;
	}
	
	/**
	 * Returns whether the instance will submit the batch to the MICR system.
	 * @return
	 */
	public boolean getSubmitToMICR() {
		return bSubmitToMICR;
	}
	
	/**
	 * Returns whether the instance will submit the batch to the NDEX system.
	 * @return
	 */
	public boolean getSubmitToNDEX() {
		return bSubmitToNDEX;
	}
	
	/**
	 * Returns the assigned URL.
	 * 
	 * @return The URL assigned to the instance.
	 */
	public String getURL() {
		return URL;
	}
	
	/**
	 * Returns the username associated with the instance.
	 * @return
	 */
	public String getUserName() {
		return userName;
	}
	
	/** 
	 * Returns the xml assigned to this instance
	 * @return
	 */
	public String getXML() {
		return xml;
	}
	
	/**
	 * Returns the xml filename assigned to this instance.
	 * @return
	 */
	public String getXMLFileName() {
		return xmlFileName;
	}
	
	/**
	 * Initialization routine.
	 * @throws Exception for failed initialization
	 */
	public void init() throws Exception {
		
		// Nothing works until this runs: the constructors do not call it, and createSOAPRequest,
		// submitToMICR and addReturnError all use fields that are created only here.
		soapConnectionFactory = SOAPConnectionFactory.newInstance();
		soapConnection = soapConnectionFactory.createConnection();
		messageFactory = MessageFactory.newInstance();
		soapFactory = SOAPFactory.newInstance();
	
		docFactory = DocumentBuilderFactory.newInstance();
		
		// The XPath expressions below match the role attribute with no namespace, and namespace
		// awareness keeps prefixed attributes from matching.
		docFactory.setValidating(false);
		docFactory.setIgnoringComments(false);
		docFactory.setIgnoringElementContentWhitespace(true);
		docFactory.setNamespaceAware(true);
		
		xPathFactory = XPathFactory.newInstance();
		xPath = xPathFactory.newXPath();
		// We're looking for a "role" attribute whose value is "error"
		xPathExpression = xPath.compile("//*[@role='error']");
		
		// We're also looking for "warning" values
		xPathExpressionWarnings = xPath.compile("//*[@role='warning']");
		
		alReturnErrors = new ArrayList<String>();		
	}
	
	/**
	 * Returns whether the instance requires authentication or not.
	 * @return
	 */
	public boolean isRequiresAuthentication() {
		return requiresAuthentication;
	}
	
	/**
	 * Prints the SOAP Response
	 * @throws Exception
	 */
	public void printSOAPResponse(SOAPMessage soapResponse) 
			throws Exception {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		Source sourceContent = soapResponse.getSOAPPart().getContent();
		System.out.println("\nResponse SOAP Message = ");
		
		if(MC != null) {
			MC.Trace("Response SOAP Message = ");
			MC.Trace(sourceContent.toString());
		}
		
		StreamResult result = new StreamResult(System.out);
		transformer.transform(sourceContent, result);
		System.out.println("Attachments:");

		// Each attachment is parsed before its raw data is printed. A parse failure throws here
		// and stops printing the remaining attachments.
		Iterator attachments = soapResponse.getAttachments();
	    while (attachments.hasNext()) {    
	    	AttachmentPart attachment = (AttachmentPart)attachments.next();

	        System.out.println("==== Start Attachment ====");

	        System.out.println(attachment.getContentId());
	        System.out.println(attachment.getContentType());
	        System.out.println(attachment.getContentLocation());
			
	        // The error return code values should be tagged with a role
	        // attribute, and as such, we'll use XPath to check for it.
	        processAttachment(attachment);
	    	
	        attachment.getDataHandler().writeTo(System.out);

	        System.out.println("==== End Attachment ====");
	    }
	    
	}
	
	/**
	 * Goes through the attachments of the response string,
	 * trying to see if it can find any "error" node values.
	 * 
	 * @param attachment The attachment contents to parse.
	 * @throws Exception
	 */
	public void processAttachment(AttachmentPart attachment) 
		throws Exception {
		
		if(attachment == null)
			return;
		
	    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		// Don't resolve external entities from the response
		docBuilder.setEntityResolver(new NullResolver());
	    
		Document doc = docBuilder.parse(new ByteArrayInputStream(attachment.getRawContentBytes()));
		if(doc == null)
			return;	    

		NodeList nl = 
			(NodeList) xPathExpression.evaluate(doc, XPathConstants.NODESET);
		Node theNode = null;
		
		// Drill into the document for the error values.
		String sErrStr = "";
		if (nl != null) {
			for (int i = 0; i < nl.getLength(); i++) {
				// Each non-blank child node of a role='error' element becomes its own error entry,
				// so one element with several text or element children yields several entries.
				NodeList nlChildren = nl.item(i).getChildNodes();
				for (int j = 0; j < nlChildren.getLength(); j++) {						
					sErrStr = nlChildren.item(j).getTextContent();
					if(STRUTIL.IsStringSet(sErrStr.trim())) {
						addReturnError(sErrStr);
						sErrStr = "";
					}
				}
			}
		}
		
		if(shouldProcessWarnings) {
			NodeList nlWarn = 
				(NodeList) xPathExpressionWarnings.evaluate(doc, XPathConstants.NODESET);
			// Returning here skips nothing else, because warnings are the last step.
			if(nlWarn == null)
				return;
			for (int i = 0; i < nlWarn.getLength(); i++) {
				NodeList nlWarnChildren = nlWarn.item(i).getChildNodes();
				for (int j = 0; j < nlWarnChildren.getLength(); j++) {						
					// Warnings go into the same list as errors, so callers cannot tell them apart
					// once they are collected.
					sErrStr = nlWarnChildren.item(j).getTextContent();
					if(STRUTIL.IsStringSet(sErrStr.trim())) {
						addReturnError(sErrStr);
						sErrStr = "";
					}
				}
			}
		}
	}
	
	/**
	 * Method to parse the response SOAP message, and return status to the caller.
	 * @param soapResponse The response to process.
	 * @return true for a successful processing, false for an unsuccessful process
	 * @throws Exception
	 */
	public boolean processSOAPResponse(SOAPMessage soapResponse) 
			throws Exception {
		boolean bPassed = false;
		if(MC != null)
			MC.Trace("Processing the SOAP response");
		
		// Log the response:
		writeResponseToFile(soapResponse);
		
		SOAPBody soapBody = soapResponse.getSOAPBody();
		if(MC != null) {
			MC.Trace("SOAP Body");			
			MC.Trace(soapBody.getTextContent());
		}
		
		System.out.println("SOAP Body");
		System.out.println(soapBody.getTextContent());		
		
		// Let's see if we can find the overall status
		String str = "";
		// Without a MicrResponse element, nodeResp is null and the response is reported as failed.
		// Only its direct children are checked, and if more than one is named STATUS, the last one
		// wins.
		org.w3c.dom.Node nodeResp = soapBody.getElementsByTagName("MicrResponse").item(0);
		if(nodeResp == null)
			return false;
		NodeList nlRespList = nodeResp.getChildNodes();
		for(int i = 0; i < nlRespList.getLength(); i++) {
			org.w3c.dom.Node theNode = nlRespList.item(i);
			if("STATUS".equalsIgnoreCase(theNode.getNodeName())) {
				str = theNode.getTextContent();
			}
		}	
		
		// Attachments are parsed for errors only when STATUS is missing or is not SUCCESS in any
		// case. A SUCCESS status passes without reading them.
		if(!"SUCCESS".equalsIgnoreCase(str)) {					
			// Let's check any attachments for error messages
			Iterator attachments = soapResponse.getAttachments();
		    while (attachments.hasNext()) {
		    	AttachmentPart attachment = (AttachmentPart)attachments.next();
		        processAttachment(attachment);
		    }				
		} else {
			// If the SOAP message indicates success, then it's successful
			bPassed = true;
		}
		
		// If we don't process warnings, and the list is empty, then it's successfully passed.
		if(!getShouldProcessWarnings()) {
			if(alReturnErrors == null || alReturnErrors.isEmpty())
				bPassed = true;
		}
		
		return bPassed;
	}
	
	/**
	 * Sets the error code/field mapping lhm.
	 * @param lhmErrFldMap
	 */
	public void setErrorCodeFieldMappings(
			LinkedHashMap<Integer, Integer> lhmErrFldMap) {
		lhmErrFldMappings = lhmErrFldMap;		
	}

	/**
	 * Sets the incident number associated with this request.
	 * @param incidentNum
	 */
	public void setIncidentNumber(String incidentNum) {
		this.incidentNumber = incidentNum;		
	}

	/**
	 * Sets the output path associated with the request.
	 * @param outPath The path.
	 */
	public void setOutputPath(String outPath) {
		this.outputPath = outPath;		
	}
	
	/**
	 * Method to set the password for the instance.
	 * @param password The password to use for authentication.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * Set the URL to connect to.
	 * @param URL The URL the instance will connect to.
	 */
	public void setURL(String URL) {
		this.URL = URL;
	}
	
	/**
	 * Sets whether the URL that the instance connects to
	 * requires authentication or not.
	 * @param requiresAuthentication
	 */
	public void setRequiresAuthentication(boolean requiresAuthentication) {
		this.requiresAuthentication = requiresAuthentication;
	}
	
	/**
	 * Sets whether to process warnings or not.
	 * @param shouldProcessWarnings
	 */
	public void setShouldProcessWarnings(boolean shouldProcessWarnings) {
		this.shouldProcessWarnings = shouldProcessWarnings;
	}
	
	/**
	 * Sets whether to submit to MICR or not.
	 * @param bSubmitToMICR
	 */
	public void setSubmitToMICR(boolean bSubmitToMICR) {
		this.bSubmitToMICR = bSubmitToMICR;
	}
	
	/**
	 * Sets whether to submit to NDEX or not.
	 * @param bSubmitToNDEX
	 */
	public void setSubmitToNDEX(boolean bSubmitToNDEX) {
		this.bSubmitToNDEX = bSubmitToNDEX;
	}
	
	/**
	 * Method to set the username for the instance.
	 * @param userName The username to use for authentication.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	/**
	 * Sets the xml for this instance.
	 * @param xml The xml string containing data to submit.
	 */
	public void setXML(String xml) {
		this.xml = xml;
	}
	
	/**
	 * Sets the xml filename for this instance.
	 * @param xmlFileName
	 */
	public void setXMLFileName(String xmlFileName) {
		this.xmlFileName = xmlFileName;
	}
	
	/**
	 * Routine to submit the xml for MICR request checks.
	 * @param xml The xml to process
	 * @return true for successful processing of the transactions, false for failure
	 * @throws Exception
	 */
	public boolean submitToMICR(String xml) throws Exception {
		boolean bSuccess = false;
		this.xml = xml;
		// The request is built from the xml just assigned, but a non-empty xmlFileName set earlier
		// still replaces it in the attachment.
		SOAPMessage soapResponse = soapConnection.call(createSOAPRequest(), URL);
						
		if(MC != null)
			MC.Trace("Got a SOAP response");
		
		// Errors from an earlier call are dropped here, after the call and before parsing, so the
		// list only reflects this response.
		if(alReturnErrors != null && !alReturnErrors.isEmpty())
			alReturnErrors.clear();
		
		bSuccess = processSOAPResponse(soapResponse);
			
		return bSuccess;		
	}
	
	/**
	 * Writes the SOAP response to the file system, in order to have a
	 * record of what was returned.
	 * @param soapResponse The response to write.
	 */
	public void writeResponseToFile(SOAPMessage soapResponse) {
		if(MC != null)
			MC.Trace("Writing to the response file");
		
		DATE theDate = new DATE();
		
		StringBuilder sbFName = new StringBuilder();
		
		// The separator is File.separator. For example, on Windows outputPath "C:\out", incident
		// "INC1" and time T give "C:\out\INC1_xmlresponse_<YYYYMMDD>_T". A null incident makes the
		// name start with "_xmlresponse_", and the name has no extension.
		if(outputPath != null && !outputPath.isEmpty()) {
			sbFName.append(outputPath);
			if(!outputPath.endsWith(File.separator))
				sbFName.append(File.separator);
		}
		sbFName
			.append((incidentNumber == null ? "" : incidentNumber))
			.append("_xmlresponse_")
			.append(theDate.ToYYYYMMDD())
			.append("_")
			.append(DATE.GetCurrentTime());
		
		if(MC != null) {
			MC.Trace("Response filename is: " + sbFName.toString());
		}
		
		File file = new File(sbFName.toString());
		FileOutputStream fStream = null;

		// The timestamped file is normally new; only skip an existing read-only one
		if(!file.exists() || file.canWrite())  {
			try {
				fStream = new FileOutputStream(file);
				soapResponse.writeTo(fStream);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(fStream != null)
					try {
						fStream.close();
						fStream = null;
					} catch (Exception e) {}
			}
		}
		file = null;
	}
	
	/**
	 * Resolves every entity to empty content, so the DocumentBuilder
	 * doesn't try to resolve external or local schema references.
	 *
	 */
	class NullResolver implements EntityResolver {
		@Override
		public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {
			return new InputSource(new StringReader(""));
		}
	}	
}
