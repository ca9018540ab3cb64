/*
 * Builds one LEXS publish/discover XML message for an incident in a shared, static DOM, and can
 * mirror selected values into an HTML summary page. A caller runs init, then createNewDocument to
 * make the doPublish root and its PublishMessage skeleton, then the add methods, and finally
 * prettyPrint or writeToFile to serialize the tree. Each add method creates child elements and
 * attaches them under element handles kept in static fields. Because every field is static, one
 * document is built at a time, and each init discards the previous tree. Whenever bWriteToHtmlFile
 * is true, the add methods append table rows to sbHtmlContent, and getHtmlContent closes and
 * returns that page.
 */
package com.garvilia.talon.tims.micr.translate;

import com.garvilia.talon.tims.micr.MICRValidator;
import com.garvilia.talon.tims.shared.data.Incident;
import com.garvilia.util.DATE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.TIME;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Hashtable;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class TIMSTranslateXMLBase
{

    /**
     * Each QName is used with its parts swapped from their usual meaning: the local part holds the
     * XML prefix used in element names, and getPrefix() + ":" + getLocalPart() forms the
     * declaration attribute name. For example, jQName yields elements named "j:..." and the
     * attribute "xmlns:j", whose value is its namespace URI. Elements are made with createElement,
     * not createElementNS, so these names are plain strings and the declarations are ordinary
     * attributes that are written out on serialization.
     */
    protected static final QName jQName = new QName("http://niem.gov/niem/domains/jxdm/4.0", "j", "xmlns");
    protected static final QName lexsQName = new QName("http://usdoj.gov/leisp/lexs/3.1", "lexs", "xmlns");
    protected static final QName lexsDigestQName = new QName("http://usdoj.gov/leisp/lexs/digest/3.1", "lexsdigest",
            "xmlns");
    protected static final QName lexsLibQName = new QName("http://usdoj.gov/leisp/lexs/library/3.1", "lexslib",
            "xmlns");
    protected static final QName lexsPdQName = new QName("http://usdoj.gov/leisp/lexs/publishdiscover/3.1", "lexspd",
            "xmlns");
    protected static final QName mspQName = new QName("http://www.michigan.gov/msp/IncidentReporting/extensions/1.0",
            "msp", "xmlns");
    protected static final QName mspRootQName = new QName(
            "http://www.michigan.gov/msp/IncidentReporting/exchange/1.0", "mspRoot", "xmlns");
    protected static final QName ncQName = new QName("http://niem.gov/niem/niem-core/2.0", "nc", "xmlns");
    protected static final QName ndexiaQName = new QName("http://fbi.gov/cjis/N-DEx/IncidentArrest/2.1", "ndexia",
            "xmlns");
    protected static final QName sQName = new QName("http://niem.gov/niem/structures/2.0", "s", "xmlns");
    protected static final QName xsiQName = new QName("http://www.w3.org/2001/XMLSchema-instance", "xsi", "xmlns");

    /**
     * The same swapped use applies here, but the pieces yield the attribute xsi:schemaLocation.
     * Its value, held in the namespace URI field, is the publish-discover namespace and a relative
     * schema path separated by a space.
     */
    protected static final QName schemalocQName = new QName(
            "http://usdoj.gov/leisp/lexs/publishdiscover/3.1 ../xsd/lexs/publish-discover/3.1/publish-discover.xsd",
            "schemaLocation", "xsi");

    /**
     * These counters are set back to zero by init at the start of each document.
     */
    protected static int iResCount = 0;
    protected static int iSubVicAssocCount = 0;

    /**
     * A raw Hashtable that init recreates empty, so no entries carry over from one document to the
     * next.
     */
    protected static Hashtable PersonIDToSeqNum;
    /**
     * Stored by init from its argument and replaced on every init call.
     */
    protected static MICRValidator micrValidator;

    /**
     * The factory and builder are created lazily by the first init call, then reused by every
     * later init and createNewDocument.
     */
    protected static DocumentBuilderFactory dbFactory;
    protected static DocumentBuilder db;

    /**
     * Handles into the document being built. init nulls them all, createNewDocument sets theDoc
     * and the skeleton handles, and the two StructuredPayload methods set their payload and
     * IncidentReport handles. The add methods append into these, so each one throws
     * NullPointerException if the handle it needs has not been set yet.
     */
    protected static Document theDoc;
    protected static Element doPublishElem;
    protected static Element publishMessageContainerElem;
    protected static Element publishMessageElem;
    protected static Element pdMessageMetaDataElem;
    protected static Element dataSubmitterMetaDataElem;
    protected static Element dataItemPackageElem;
    protected static Element lexsDigestElem;
    protected static Element lexsDigestAssociationsElem;
    protected static Element structuredPayloadNDexElem;
    protected static Element incidentReportNDexElem;
    protected static Element structuredPayLoadMSPElem;
    protected static Element incidentReportMSPElem;

    /**
     * Gates every HTML write in the add methods. init does not reset it, so it keeps its value
     * across documents until setWriteToHTmlFile changes it.
     */
    protected static boolean bWriteToHtmlFile;
    protected static String sHtmlFileName;
    /**
     * HTML page text built alongside the XML; init creates it once and afterwards clears it rather
     * than replacing it.
     */
    protected static StringBuilder sbHtmlContent;

    /**
     * Must run before createNewDocument, which needs db. If the factory cannot make a
     * DocumentBuilder, this throws before any per-document state is reset. The HTML header is
     * written whatever bWriteToHtmlFile holds, because the buffer is always reset here.
     */
    public static void init(MICRValidator micrValidatorIn) throws Exception
    {
        micrValidator = micrValidatorIn;

        if (dbFactory == null)
        {
            dbFactory = DocumentBuilderFactory.newInstance();
        }

        if (db == null)
        {
            db = dbFactory.newDocumentBuilder();
        }

        // Only per-document state is reset from here on. The validator was just replaced, while
        // the factory and builder carry over.
        iResCount = 0;
        iSubVicAssocCount = 0;

        PersonIDToSeqNum = new Hashtable();

        // Nulling the handles means an add method called before createNewDocument fails instead of
        // writing into the previous document's tree.
        theDoc = null;
        doPublishElem = null;
        publishMessageContainerElem = null;
        publishMessageElem = null;
        pdMessageMetaDataElem = null;
        dataSubmitterMetaDataElem = null;
        dataItemPackageElem = null;
        lexsDigestElem = null;
        lexsDigestAssociationsElem = null;
        structuredPayloadNDexElem = null;
        incidentReportNDexElem = null;
        structuredPayLoadMSPElem = null;
        incidentReportMSPElem = null;

        // setLength(0) drops the previous page text while keeping the existing buffer object.
        if (sbHtmlContent == null)
        {
            sbHtmlContent = new StringBuilder();
        }
        else
        {
            sbHtmlContent.setLength(0);
        }

        sbHtmlContent.append("<html><body><h1>Incident Report</h1>");
    }

    /**
     * Builds the skeleton doPublish > PublishMessageContainer > PublishMessage, with
     * PDMessageMetadata, DataSubmitterMetadata and DataItemPackage under PublishMessage, and
     * Digest > Associations as the first child of DataItemPackage. If init has not run, db is null
     * and nothing is built. theDoc then stays null, so prettyPrint returns an empty string,
     * writeToFile does nothing and the add methods fail.
     */
    public static void createNewDocument()
    {
        if (db != null)
        {
            theDoc = db.newDocument();
            // The root name is the lexspd prefix plus ":doPublish". All namespace declarations go
            // on this root, so the serialized text declares every prefix used below it.
            doPublishElem = theDoc.createElement(lexsPdQName.getLocalPart() + ":doPublish");
            doPublishElem.setAttribute(jQName.getPrefix() + ":" + jQName.getLocalPart(), jQName.getNamespaceURI());
            doPublishElem
                    .setAttribute(lexsQName.getPrefix() + ":" + lexsQName.getLocalPart(), lexsQName.getNamespaceURI());
            doPublishElem.setAttribute(lexsDigestQName.getPrefix() + ":" + lexsDigestQName.getLocalPart(),
                    lexsDigestQName.getNamespaceURI());
            doPublishElem.setAttribute(lexsLibQName.getPrefix() + ":" + lexsLibQName.getLocalPart(),
                    lexsLibQName.getNamespaceURI());
            doPublishElem
                    .setAttribute(lexsPdQName.getPrefix() + ":" + lexsPdQName.getLocalPart(), lexsPdQName.getNamespaceURI());
            doPublishElem
                    .setAttribute(mspQName.getPrefix() + ":" + mspQName.getLocalPart(), mspQName.getNamespaceURI());
            doPublishElem.setAttribute(mspRootQName.getPrefix() + ":" + mspRootQName.getLocalPart(),
                    mspRootQName.getNamespaceURI());
            doPublishElem.setAttribute(ncQName.getPrefix() + ":" + ncQName.getLocalPart(), ncQName.getNamespaceURI());
            doPublishElem.setAttribute(ndexiaQName.getPrefix() + ":" + ndexiaQName.getLocalPart(),
                    ndexiaQName.getNamespaceURI());
            doPublishElem.setAttribute(sQName.getPrefix() + ":" + sQName.getLocalPart(), sQName.getNamespaceURI());
            doPublishElem
                    .setAttribute(xsiQName.getPrefix() + ":" + xsiQName.getLocalPart(), xsiQName.getNamespaceURI());
            // Adds xsi:schemaLocation; see schemalocQName for how its parts map to the attribute
            // name and value.
            doPublishElem.setAttribute(schemalocQName.getPrefix() + ":" + schemalocQName.getLocalPart(),
                    schemalocQName.getNamespaceURI());

            theDoc.appendChild(doPublishElem);

            // Each container is created with the lexs prefix and attached at once, so the chain
            // exists before the three sections go under PublishMessage.
            publishMessageContainerElem = theDoc.createElement(lexsQName.getLocalPart() + ":PublishMessageContainer");
            doPublishElem.appendChild(publishMessageContainerElem);

            publishMessageElem = theDoc.createElement(lexsQName.getLocalPart() + ":PublishMessage");
            publishMessageContainerElem.appendChild(publishMessageElem);

            // These three sections are created empty here and filled later by
            // addPDMessageMetaData, addDataSubmitterMetaData and the payload and package methods.
            pdMessageMetaDataElem = theDoc.createElement(lexsQName.getLocalPart() + ":PDMessageMetadata");
            dataSubmitterMetaDataElem = theDoc.createElement(lexsQName.getLocalPart() + ":DataSubmitterMetadata");
            dataItemPackageElem = theDoc.createElement(lexsQName.getLocalPart() + ":DataItemPackage");
            // The Digest uses the lexs prefix, while its Associations child uses the lexsdigest
            // prefix.
            lexsDigestElem = theDoc.createElement(lexsQName.getLocalPart() + ":Digest");

            lexsDigestAssociationsElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":Associations");
            lexsDigestElem.appendChild(lexsDigestAssociationsElem);

            publishMessageElem.appendChild(pdMessageMetaDataElem);
            publishMessageElem.appendChild(dataSubmitterMetaDataElem);
            publishMessageElem.appendChild(dataItemPackageElem);

            // Digest is appended to DataItemPackage first, so it precedes any StructuredPayload or
            // PackageMetadata that later calls add there.
            dataItemPackageElem.appendChild(lexsDigestElem);
        }
    }

    /**
     * Adds the N-DEx StructuredPayload to DataItemPackage. The payload holds fixed community
     * metadata, then an IncidentReport whose Incident refers back to the digest activity. Inside
     * Incident, the optional exceptional clearance augmentation (j prefix) comes before the ndexia
     * augmentation. createNewDocument must run first.
     */
    public static void addStructuredPayloadNDex(String exceptionalClearanceCode, String exceptionalClearanceDate)
    {
        structuredPayloadNDexElem = theDoc.createElement(lexsQName.getLocalPart() + ":StructuredPayload");

        Element structuredPayloadNdexMetaDataElem = theDoc
                .createElement(lexsQName.getLocalPart() + ":StructuredPayloadMetadata");

        Element communityURINdexElem = theDoc.createElement(lexsQName.getLocalPart() + ":CommunityURI");
        // The community URI is the ndexia namespace URI itself.
        communityURINdexElem.setTextContent(ndexiaQName.getNamespaceURI());
        structuredPayloadNdexMetaDataElem.appendChild(communityURINdexElem);

        Element communityDescNdexElem = theDoc.createElement(lexsQName.getLocalPart() + ":CommunityDescription");
        communityDescNdexElem.setTextContent("N-DEx IncidentArrest");
        structuredPayloadNdexMetaDataElem.appendChild(communityDescNdexElem);

        Element communityVersionNdexElem = theDoc.createElement(lexsQName.getLocalPart() + ":CommunityVersion");
        communityVersionNdexElem.setTextContent("2.1");
        structuredPayloadNdexMetaDataElem.appendChild(communityVersionNdexElem);

        structuredPayloadNDexElem.appendChild(structuredPayloadNdexMetaDataElem);

        // The handle is kept in a static field, so the N-DEx report stays reachable after this
        // method returns.
        incidentReportNDexElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":IncidentReport");
        // IncidentReport repeats the j, nc, ndexia and xsi declarations, so the payload carries
        // its own.
        incidentReportNDexElem.setAttribute(jQName.getPrefix() + ":" + jQName.getLocalPart(), jQName.getNamespaceURI());
        incidentReportNDexElem.setAttribute(ncQName.getPrefix() + ":" + ncQName.getLocalPart(), ncQName.getNamespaceURI());
        incidentReportNDexElem.setAttribute(ndexiaQName.getPrefix() + ":" + ndexiaQName.getLocalPart(), ndexiaQName.getNamespaceURI());
        incidentReportNDexElem.setAttribute(xsiQName.getPrefix() + ":" + xsiQName.getLocalPart(), xsiQName.getNamespaceURI());

        Element ndexIncidentElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":Incident");

        // Exceptional Clearance  **Optional**
        if (STRUTIL.IsStringSet(exceptionalClearanceCode))
        {
            // The code and the date share one j:IncidentAugmentation. The date element is written
            // whether or not exceptionalClearanceDate is set, since only the code decides this
            // branch.
            Element ndexIncidentAugmentExceptClearElem = theDoc.createElement(jQName.getLocalPart() + ":IncidentAugmentation");
            Element ndexIncidentExceptClearCodeElem = theDoc.createElement(jQName.getLocalPart() + ":IncidentExceptionalClearanceCode");
            String sExceptClearCode = TransUtil.getExceptionalClearanceTransValue(exceptionalClearanceCode);
            // the code is limited to 2 characters
            if (sExceptClearCode.length() > 2)
            {
                // For example, a translated value of "ABC" becomes "AB"; values of two characters
                // or fewer pass unchanged.
                sExceptClearCode = sExceptClearCode.substring(0,2);
            }
            ndexIncidentExceptClearCodeElem.setTextContent(sExceptClearCode);
            ndexIncidentAugmentExceptClearElem.appendChild(ndexIncidentExceptClearCodeElem);

            Element ndexIncidentExceptClearDateElem = theDoc.createElement(jQName.getLocalPart() + ":IncidentExceptionalClearanceDate");
            Element ndexDateElem = theDoc.createElement(ncQName.getLocalPart() + ":Date");
            String sExceptClearDate = TransUtil.convertDate(exceptionalClearanceDate);
            ndexDateElem.setTextContent(sExceptClearDate);
            ndexIncidentExceptClearDateElem.appendChild(ndexDateElem);
            ndexIncidentAugmentExceptClearElem.appendChild(ndexIncidentExceptClearDateElem);

            ndexIncidentElem.appendChild(ndexIncidentAugmentExceptClearElem);

            // The HTML rows show the truncated code and the converted date, the same strings
            // written to the XML.
            if (bWriteToHtmlFile)
            {
                sbHtmlContent.append("<br>");
                sbHtmlContent.append("<span><h3><b>Exceptional Clearance (Structured Payload NDex)</b></h3></span>");
                sbHtmlContent.append("<span>");
                sbHtmlContent.append("<table border='1'>");

                sbHtmlContent.append("<tr><td>IncidentExceptionalClearanceCode</td><td>");
                sbHtmlContent.append(sExceptClearCode);
                sbHtmlContent.append("</td></tr>");

                sbHtmlContent.append("<tr><td>IncidentExceptionalClearanceDate</td><td>");
                sbHtmlContent.append(sExceptClearDate);
                sbHtmlContent.append("</td></tr>");

                sbHtmlContent.append("</table>");
                sbHtmlContent.append("</span>");
            }
        }


        // This second augmentation is always added, so Incident carries the digest reference even
        // without an exceptional clearance.
        Element ndexIncidentAugmentElem = theDoc.createElement(ndexiaQName.getLocalPart() + ":IncidentAugmentation");
        ndexIncidentAugmentElem.setAttribute(lexsLibQName.getPrefix() + ":" + lexsLibQName.getLocalPart(),
                lexsLibQName.getNamespaceURI());

        Element ndexIncSameAsRefElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference");
        // The "INCIDENT1" reference must equal the s:id set on nc:Activity in
        // addLexsDigestEntityActivityIncident, so these literals have to change together.
        ndexIncSameAsRefElem
                .setAttribute(lexsLibQName.getLocalPart() + ":ref", "INCIDENT1");

        ndexIncidentAugmentElem.appendChild(ndexIncSameAsRefElem);

        ndexIncidentElem.appendChild(ndexIncidentAugmentElem);

        incidentReportNDexElem.appendChild(ndexIncidentElem);

        structuredPayloadNDexElem.appendChild(incidentReportNDexElem);

        // Appended after Digest and after anything else already in DataItemPackage, so the order
        // in which the payload methods are called fixes the payload order.
        dataItemPackageElem.appendChild(structuredPayloadNDexElem);
    }

    /**
     * Adds a second StructuredPayload to DataItemPackage, with environment as its community URI.
     * Its IncidentReport carries the three caller codes, a fixed version and an Incident that also
     * refers to INCIDENT1. The arguments are written as text without checks; by DOM rules,
     * setTextContent with null leaves the element empty.
     */
    public static void addStructuredPayloadMSP(String environment, String micrSubmit, String ndexSubmit, String actionCode)
    {
        // Local constant written as the report's msp:Version.
        final String MICR_VERSION = "1.3.0";
        structuredPayLoadMSPElem = theDoc.createElement(lexsQName.getLocalPart() + ":StructuredPayload");

        Element structuredPayloadMetadataMSPElem = theDoc
                .createElement(lexsQName.getLocalPart() + ":StructuredPayloadMetadata");

        Element communityURIMSPElem = theDoc.createElement(lexsQName.getLocalPart() + ":CommunityURI");
        communityURIMSPElem.setTextContent(environment);
        structuredPayloadMetadataMSPElem.appendChild(communityURIMSPElem);

        Element communityDescMSPElem = theDoc.createElement(lexsQName.getLocalPart() + ":CommunityDescription");
        communityDescMSPElem.setTextContent("Michigan Incident Report Structured Payload");
        structuredPayloadMetadataMSPElem.appendChild(communityDescMSPElem);

        Element communityVerMSPElem = theDoc.createElement(lexsQName.getLocalPart() + ":CommunityVersion");
        communityVerMSPElem.setTextContent("1.0");
        structuredPayloadMetadataMSPElem.appendChild(communityVerMSPElem);

        structuredPayLoadMSPElem.appendChild(structuredPayloadMetadataMSPElem);

        // IncidentReport uses the mspRoot prefix, while its children use msp.
        incidentReportMSPElem = theDoc.createElement(mspRootQName.getLocalPart() + ":IncidentReport");
        incidentReportMSPElem.setAttribute(jQName.getPrefix() + ":" + jQName.getLocalPart(), jQName.getNamespaceURI());
        incidentReportMSPElem.setAttribute(lexsLibQName.getPrefix() + ":" + lexsLibQName.getLocalPart(), lexsLibQName.getNamespaceURI());
        incidentReportMSPElem.setAttribute(mspQName.getPrefix() + ":" + mspQName.getLocalPart(), mspQName.getNamespaceURI());
        incidentReportMSPElem.setAttribute(mspRootQName.getPrefix() + ":" + mspRootQName.getLocalPart(), mspRootQName.getNamespaceURI());
        incidentReportMSPElem.setAttribute(ncQName.getPrefix() + ":" + ncQName.getLocalPart(), ncQName.getNamespaceURI());
        incidentReportMSPElem.setAttribute(sQName.getPrefix() + ":" + sQName.getLocalPart(), sQName.getNamespaceURI());
        incidentReportMSPElem.setAttribute(xsiQName.getPrefix() + ":" + xsiQName.getLocalPart(), xsiQName.getNamespaceURI());

        // The children of IncidentReport follow the append order below: MICRSubmissionIndicator,
        // NDExSubmissionIndicator, ActionCode, Version, then Incident.
        Element micrSubmissionIndicatorElem = theDoc.createElement(mspQName.getLocalPart() + ":MICRSubmissionIndicator");
        micrSubmissionIndicatorElem.setTextContent(micrSubmit);
        incidentReportMSPElem.appendChild(micrSubmissionIndicatorElem);

        Element ndexSubmissionIndicatorElem = theDoc.createElement(mspQName.getLocalPart() + ":NDExSubmissionIndicator");
        ndexSubmissionIndicatorElem.setTextContent(ndexSubmit);
        incidentReportMSPElem.appendChild(ndexSubmissionIndicatorElem);

        Element actionCodeElem = theDoc.createElement(mspQName.getLocalPart() + ":ActionCode");
        actionCodeElem.setTextContent(actionCode);
        incidentReportMSPElem.appendChild(actionCodeElem);

        Element versionElem = theDoc.createElement(mspQName.getLocalPart() + ":Version");
        versionElem.setTextContent(MICR_VERSION);
        incidentReportMSPElem.appendChild(versionElem);

        Element mspIncidentElem = theDoc.createElement(mspQName.getLocalPart() + ":Incident");

        Element incidentCompleteIndicatorElem = theDoc.createElement(mspQName.getLocalPart() + ":IncidentCompleteIndicator");
        // The completeness flag is always written as "true".
        incidentCompleteIndicatorElem.setTextContent("true");
        mspIncidentElem.appendChild(incidentCompleteIndicatorElem);

        Element mspIncidentAugmentElem = theDoc.createElement(mspQName.getLocalPart() + ":Augmentation");
        mspIncidentAugmentElem.setAttribute(lexsLibQName.getPrefix() + ":" + lexsLibQName.getLocalPart(), lexsLibQName.getNamespaceURI());

        Element mspIncSameAsRefElem = theDoc.createElement(lexsLibQName.getLocalPart() + ":SameAsDigestReference");
        // The same INCIDENT1 reference as in the N-DEx payload, tying this Incident to the digest
        // Activity.
        mspIncSameAsRefElem.setAttribute(lexsLibQName.getLocalPart() + ":ref", "INCIDENT1");

        mspIncidentAugmentElem.appendChild(mspIncSameAsRefElem);

        mspIncidentElem.appendChild(mspIncidentAugmentElem);

        incidentReportMSPElem.appendChild(mspIncidentElem);

        structuredPayLoadMSPElem.appendChild(incidentReportMSPElem);

        dataItemPackageElem.appendChild(structuredPayLoadMSPElem);
    }

    /**
     * Fills PDMessageMetadata with the LEXS version, a message timestamp, sequence number "1" and
     * sensitivity "SBU"; everything except the timestamp is a fixed literal. The timestamp comes
     * from convertDateTime given a DATE built with no arguments and a null TIME.
     */
    public static void addPDMessageMetaData()
    {
        Element verElem = theDoc.createElement(lexsQName.getLocalPart() + ":LEXSVersion");
        verElem.setTextContent("3.1.4");

        pdMessageMetaDataElem.appendChild(verElem);

        Element msgDateTimeElem = theDoc.createElement(lexsQName.getLocalPart() + ":MessageDateTime");
        msgDateTimeElem.setTextContent(TransUtil.convertDateTime(new DATE(), null));

        pdMessageMetaDataElem.appendChild(msgDateTimeElem);

        Element msgSeqNumElem = theDoc.createElement(lexsQName.getLocalPart() + ":MessageSequenceNumber");
        msgSeqNumElem.setTextContent("1");

        pdMessageMetaDataElem.appendChild(msgSeqNumElem);

        Element dataSensElem = theDoc.createElement(lexsQName.getLocalPart() + ":DataSensitivity");
        dataSensElem.setTextContent("SBU");

        pdMessageMetaDataElem.appendChild(dataSensElem);


        // pdMessageMetaDataElem is already a child of PublishMessage. By DOM rules, appendChild on
        // a node already in the tree first removes it, so this moves PDMessageMetadata to the end
        // of PublishMessage's children rather than adding a copy. The final order under
        // PublishMessage therefore depends on the order in which this method and
        // addDataSubmitterMetaData are called.
        publishMessageElem.appendChild(pdMessageMetaDataElem);
    }

    /**
     * Fills DataSubmitterMetadata with a SystemIdentifier (ORI, agency name and the fixed SystemID
     * "TIMS") and, when any contact value is present, a SystemContact. The HTML table opened here
     * is closed at the end under the same flag, so rows from both parts land in one table.
     */
    public static void addDataSubmitterMetaData(String ori, String agencyName, String submitterFirstName, String submitterLastName, String phoneNum)
    {
        Element sysIdentifierElem = theDoc.createElement(lexsQName.getLocalPart() + ":SystemIdentifier");

        Element oriElem = theDoc.createElement(lexsQName.getLocalPart() + ":ORI");
        oriElem.setTextContent(ori);
        sysIdentifierElem.appendChild(oriElem);

        Element orgElem = theDoc.createElement(ncQName.getLocalPart() + ":OrganizationName");
        orgElem.setTextContent(agencyName);
        sysIdentifierElem.appendChild(orgElem);

        Element sysIdElem = theDoc.createElement(lexsQName.getLocalPart() + ":SystemID");
        sysIdElem.setTextContent("TIMS");
        sysIdentifierElem.appendChild(sysIdElem);

        // SystemIdentifier is attached whatever the contact values are, so the submitter metadata
        // always contains it.
        dataSubmitterMetaDataElem.appendChild(sysIdentifierElem);

        if (bWriteToHtmlFile)
        {
            sbHtmlContent.append("<br>");
            sbHtmlContent.append("<h3><b>Data Submitter Info</b></h3>");
            sbHtmlContent.append("<span>");
            sbHtmlContent.append("<table border = '1'>");
            sbHtmlContent.append("<tr><td>ORI</td><td>");
            sbHtmlContent.append(ori);
            sbHtmlContent.append("</td></tr>");
            sbHtmlContent.append("<tr><td>OrganizationName</td><td>");
            sbHtmlContent.append(agencyName);
            sbHtmlContent.append("</td></tr>");
        }

        // SystemContact is built only if at least one of first name, last name or phone is
        // non-null and non-empty. When it is built, both name elements are always added, empty if
        // their value is missing, while the phone subtree is added only when set. For example, a
        // null first name, a set last name and an empty phone give a SystemContact with an empty
        // PersonGivenName, a filled PersonSurName and no phone.
        if (((submitterFirstName != null) && (submitterFirstName.length() > 0)) ||
                ((submitterLastName != null) && (submitterLastName.length() > 0)) ||
                ((phoneNum != null) && (phoneNum.length() > 0)))
        {
            Element sysContactElem = theDoc.createElement(lexsQName.getLocalPart() + ":SystemContact");

            // ** Optional
            Element personGivenNameElem = theDoc.createElement(ncQName.getLocalPart() + ":PersonGivenName");
            if ((submitterFirstName != null) && (submitterFirstName.length() > 0))
            {
                personGivenNameElem.setTextContent(submitterFirstName);
                if (bWriteToHtmlFile)
                {
                    sbHtmlContent.append("<tr><td>PersonGivenName</td><td>");
                    sbHtmlContent.append(submitterFirstName);
                    sbHtmlContent.append("</td></tr>");
                }
            }
            sysContactElem.appendChild(personGivenNameElem);

            Element personSurNameElem = theDoc.createElement(ncQName.getLocalPart() + ":PersonSurName");
            if ((submitterLastName != null) && (submitterLastName.length() > 0))
            {
                personSurNameElem.setTextContent(submitterLastName);
                if (bWriteToHtmlFile)
                {
                    sbHtmlContent.append("<tr><td>PersonSurName</td><td>");
                    sbHtmlContent.append(submitterLastName);
                    sbHtmlContent.append("</td></tr>");
                }
            }
            sysContactElem.appendChild(personSurNameElem);

            if ((phoneNum != null) && (phoneNum.length() > 0))
            {
                Element contactPhoneElem = theDoc.createElement(ncQName.getLocalPart() + ":ContactTelephoneNumber");

                Element fullTelephoneElem = theDoc.createElement(ncQName.getLocalPart() + ":FullTelephoneNumber");
                Element telephoneNumberFullIDElem = theDoc
                        .createElement(ncQName.getLocalPart() + ":TelephoneNumberFullID");
                telephoneNumberFullIDElem.setTextContent(phoneNum);
                fullTelephoneElem.appendChild(telephoneNumberFullIDElem);

                contactPhoneElem.appendChild(fullTelephoneElem);

                sysContactElem.appendChild(contactPhoneElem);

                if (bWriteToHtmlFile)
                {
                    sbHtmlContent.append("<tr><td>Phone</td><td>");
                    sbHtmlContent.append(phoneNum);
                    sbHtmlContent.append("</td></tr>");
                }
            }

            dataSubmitterMetaDataElem.appendChild(sysContactElem);
        }

        // As in addPDMessageMetaData, this moves the already attached DataSubmitterMetadata to the
        // end of PublishMessage instead of duplicating it.
        publishMessageElem.appendChild(dataSubmitterMetaDataElem);

        if (bWriteToHtmlFile)
        {
            sbHtmlContent.append("</table>");
            sbHtmlContent.append("</span>");
        }
    }

    /**
     * Builds PackageMetadata and appends it to DataItemPackage. It holds fixed literal identifiers
     * and status, a DataItemContact and a DataOwnerContact carrying the same names and phone, the
     * owner's ORI and agency name, N-DEx dissemination criteria and an Incident Report category.
     * ORI and agency name are written without checks.
     */
    public static void addPackageMetaData(String ori, String agencyName, String firstName, String lastName,
                                          String phoneNum, String email)
    {
        Element packageMetaDataElem = theDoc.createElement(lexsQName.getLocalPart() + ":PackageMetadata");

        Element dataItemID = theDoc.createElement(lexsQName.getLocalPart() + ":DataItemID");
        dataItemID.setTextContent("String");
        packageMetaDataElem.appendChild(dataItemID);

        Element dataItemContactElem = theDoc.createElement(lexsQName.getLocalPart() + ":DataItemContact");

        // Each name gets two elements because a DOM node has only one parent: appending the same
        // node under DataOwnerContact would move it out of DataItemContact. Both copies are always
        // attached, and both stay empty when the name is null or empty.
        Element personGivenNameElem = theDoc.createElement(ncQName.getLocalPart() + ":PersonGivenName");
        Element personGivenNameElem2 = theDoc.createElement(ncQName.getLocalPart() + ":PersonGivenName");

        if ((firstName != null) && (firstName.length() > 0))
        {
            personGivenNameElem.setTextContent(firstName);
            personGivenNameElem2.setTextContent(firstName);
        }
        dataItemContactElem.appendChild(personGivenNameElem);

        Element personSurNameElem = theDoc.createElement(ncQName.getLocalPart() + ":PersonSurName");
        Element personSurNameElem2 = theDoc.createElement(ncQName.getLocalPart() + ":PersonSurName");

        if ((lastName != null) && (lastName.length() > 0))
        {
            personSurNameElem.setTextContent(lastName);
            personSurNameElem2.setTextContent(lastName);
        }
        dataItemContactElem.appendChild(personSurNameElem);

        // The phone subtree is built twice, once for each contact, for the same single-parent
        // reason.
        if ((phoneNum != null) && (phoneNum.length() > 0))
        {
            Element contactTelNumElem = theDoc.createElement(ncQName.getLocalPart() + ":ContactTelephoneNumber");
            Element fullTelNumElem = theDoc.createElement(ncQName.getLocalPart() + ":FullTelephoneNumber");
            Element telNumFullIDElem = theDoc.createElement(ncQName.getLocalPart() + ":TelephoneNumberFullID");
            telNumFullIDElem.setTextContent(phoneNum);
            fullTelNumElem.appendChild(telNumFullIDElem);
            contactTelNumElem.appendChild(fullTelNumElem);
            dataItemContactElem.appendChild(contactTelNumElem);
        }
        packageMetaDataElem.appendChild(dataItemContactElem);

        Element dataItemDateElem = theDoc.createElement(lexsQName.getLocalPart() + ":DataItemDate");
        // The item date is formatted by ToStringYYYYMMDD with a hyphen separator, from a DATE
        // built with no arguments.
        dataItemDateElem.setTextContent(new DATE().ToStringYYYYMMDD("-"));
        packageMetaDataElem.appendChild(dataItemDateElem);

        Element dataItemRefIDElem = theDoc.createElement(lexsQName.getLocalPart() + ":DataItemReferenceID");
        dataItemRefIDElem.setTextContent("String");
        packageMetaDataElem.appendChild(dataItemRefIDElem);

        Element dataItemPubInstElem = theDoc.createElement(lexsQName.getLocalPart() + ":DataItemPublishInstruction");
        dataItemPubInstElem.setTextContent("Insert");
        packageMetaDataElem.appendChild(dataItemPubInstElem);

        Element dataItemStatusElem = theDoc.createElement(lexsQName.getLocalPart() + ":DataItemStatus");
        dataItemStatusElem.setTextContent("String");
        packageMetaDataElem.appendChild(dataItemStatusElem);

        Element dataOwnerMetaDataElem = theDoc.createElement(lexsQName.getLocalPart() + ":DataOwnerMetadata");

        Element dataOwnerIdentifierElem = theDoc.createElement(lexsQName.getLocalPart() + ":DataOwnerIdentifier");

        Element oriElem = theDoc.createElement(lexsQName.getLocalPart() + ":ORI");
        oriElem.setTextContent(ori);
        dataOwnerIdentifierElem.appendChild(oriElem);

        Element orgNameElem = theDoc.createElement(ncQName.getLocalPart() + ":OrganizationName");
        orgNameElem.setTextContent(agencyName);
        dataOwnerIdentifierElem.appendChild(orgNameElem);

        // The owner's SystemID is the fixed text "RegionalSystemName", unlike the "TIMS" used in
        // the submitter metadata.
        Element sysIdElem = theDoc.createElement(lexsQName.getLocalPart() + ":SystemID");
        sysIdElem.setTextContent("RegionalSystemName");
        dataOwnerIdentifierElem.appendChild(sysIdElem);

        dataOwnerMetaDataElem.appendChild(dataOwnerIdentifierElem);

        Element dataOwnerContactElem = theDoc.createElement(lexsQName.getLocalPart() + ":DataOwnerContact");
        dataOwnerContactElem.appendChild(personGivenNameElem2);
        dataOwnerContactElem.appendChild(personSurNameElem2);

        if ((phoneNum != null) && (phoneNum.length() > 0))
        {
            Element contactTelNumElem = theDoc.createElement(ncQName.getLocalPart() + ":ContactTelephoneNumber");
            Element fullTelNumElem = theDoc.createElement(ncQName.getLocalPart() + ":FullTelephoneNumber");
            Element telNumFullIDElem = theDoc.createElement(ncQName.getLocalPart() + ":TelephoneNumberFullID");
            telNumFullIDElem.setTextContent(phoneNum);
            fullTelNumElem.appendChild(telNumFullIDElem);
            contactTelNumElem.appendChild(fullTelNumElem);
            dataOwnerContactElem.appendChild(contactTelNumElem);
        }

        dataOwnerMetaDataElem.appendChild(dataOwnerContactElem);

        packageMetaDataElem.appendChild(dataOwnerMetaDataElem);

        // The dissemination value pairs the domain text "N-DEx" with the text "Green".
        Element disseminationCriteriaElem = theDoc.createElement(lexsQName.getLocalPart() +
                ":DisseminationCriteriaValue");

        Element dissCriteriaDomainTextElem = theDoc.createElement(lexsQName.getLocalPart() +
                ":DisseminationCriteriaDomainText");
        dissCriteriaDomainTextElem.setTextContent("N-DEx");
        disseminationCriteriaElem.appendChild(dissCriteriaDomainTextElem);

        Element dissCriteriaTextElem = theDoc.createElement(lexsQName.getLocalPart() + ":DisseminationCriteriaText");
        dissCriteriaTextElem.setTextContent("Green");
        disseminationCriteriaElem.appendChild(dissCriteriaTextElem);

        packageMetaDataElem.appendChild(disseminationCriteriaElem);

        Element dataItemCategoryElem = theDoc.createElement(lexsQName.getLocalPart() + ":DataItemCategory");

        Element dataItemCategoryTextElem = theDoc.createElement(lexsQName.getLocalPart() + ":DataItemCategoryText");
        dataItemCategoryTextElem.setTextContent("Incident Report");
        dataItemCategoryElem.appendChild(dataItemCategoryTextElem);

        packageMetaDataElem.appendChild(dataItemCategoryElem);
        // PackageMetadata is appended after everything already in DataItemPackage, so it follows
        // the Digest and any payloads added by earlier calls.
        dataItemPackageElem.appendChild(packageMetaDataElem);
    }

    /**
     * Adds a digest EntityActivity for the incident: an nc:Activity with id INCIDENT1, an
     * identification number, and one date chosen from three cases. A null inc marks a zero crime
     * report and uses startDate. Otherwise FromDate is used, unless indicator equals "R" or
     * FromDate is unset, in which case ReportDate is used. The FromDate case writes ActivityDate
     * inside Activity; the other two cases write ReportedDate in a lexsdigest Metadata.
     * createNewDocument must run first.
     */
    public static void addLexsDigestEntityActivityIncident(Incident inc, String indicator, String situationNumber,
                                                           String startDate, boolean isWindowRecord)
    {
        Element lexsDigestEntityActivityElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":EntityActivity");

        Element lexsDigestActivityElem = theDoc.createElement(ncQName.getLocalPart() + ":Activity");
        // This id is the target of the SameAsDigestReference elements written by both
        // StructuredPayload methods.
        lexsDigestActivityElem.setAttribute(sQName.getLocalPart() + ":id", "INCIDENT1");

        Element lexsDigestActivityIdentElem = theDoc
                .createElement(ncQName.getLocalPart() + ":ActivityIdentification");

        Element lexsDigestIdentificationIDElem = theDoc
                .createElement(ncQName.getLocalPart() + ":IdentificationID");

        StringBuilder sbIncNum = new StringBuilder();

        if (inc == null) // zero crime report
        {
            // A zero crime report has no incident, so its base number is ten zeros.
            sbIncNum.append("0000000000");
        }
        else if (STRUTIL.Contains(inc.IncidentNumber, "-"))
        {
            // Keeps only the part before the first hyphen; for example, "12345-2" gives "12345",
            // and a leading hyphen gives an empty base.
            sbIncNum.append(inc.IncidentNumber.substring(0, inc.IncidentNumber.indexOf("-")));
        }
        else
        {
            sbIncNum.append(inc.IncidentNumber);
        }

        // Append the optional situation number as a 2-digit value
        if (STRUTIL.IsStringSet(situationNumber))
        {
            // The converted situation number is appended directly after the base, with no
            // separator.
            sbIncNum.append(TransUtil.convertToNumValue(situationNumber, 2));
        }

        // The HTML table is opened here and closed at the end of the method; each branch below
        // adds its date row into it.
        if (bWriteToHtmlFile)
        {
            sbHtmlContent.append("<br>");
            sbHtmlContent.append("<h3><b>Incident Activity Info</b></h3>");
            sbHtmlContent.append("<span>");
            sbHtmlContent.append("<table border='1'>");

            sbHtmlContent.append("<tr><td>Incident Num</td><td>");
            sbHtmlContent.append(sbIncNum);
            sbHtmlContent.append("</td></tr>");
        }

        lexsDigestIdentificationIDElem.setTextContent(sbIncNum.toString());
        lexsDigestActivityIdentElem.appendChild(lexsDigestIdentificationIDElem);

        lexsDigestActivityElem.appendChild(lexsDigestActivityIdentElem);

        Element lexsDigestActivityCategoryElem = theDoc.createElement(ncQName.getLocalPart() +
                ":ActivityCategoryText");
        lexsDigestActivityCategoryElem.setTextContent("Incident");
        lexsDigestActivityElem.appendChild(lexsDigestActivityCategoryElem);

        // inc will be null if this is a zero incident
        if (inc == null)
        {
            // Lexs digest for zero crimes report (only the MetaData)
            Element lexsDigestZeroMetaDataElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":Metadata");

            // In the zero case the reported date is always a plain nc:Date built from startDate,
            // with no time part.
            Element lexsDigestZeroReportedDateElem =
                    theDoc.createElement(ncQName.getLocalPart() + ":ReportedDate");

            Element lexsDigestZeroDateElem = theDoc.createElement(ncQName.getLocalPart() + ":Date");
            lexsDigestZeroDateElem.setTextContent(TransUtil.convertDate(startDate));
            lexsDigestZeroReportedDateElem.appendChild(lexsDigestZeroDateElem);

            lexsDigestZeroMetaDataElem.appendChild(lexsDigestZeroReportedDateElem);

            lexsDigestEntityActivityElem.appendChild(lexsDigestZeroMetaDataElem);

            if (bWriteToHtmlFile)
            {
                sbHtmlContent.append("<tr><td>Zero Crimes Date</td><td>");
                sbHtmlContent.append(TransUtil.convertDate(startDate));
                sbHtmlContent.append("</td></tr>");
            }
        }
        else if (!"R".equals(indicator) && STRUTIL.IsStringSet(inc.FromDate))
        {
            // Reached when indicator is not "R" (a null indicator also counts as not "R") and
            // FromDate is set. theDate matters only in the DateTime case; the Date case converts
            // the original FromDate string.
            DATE theDate = new DATE(inc.FromDate);
            String dateType = "Date";
            TIME tFromTime = null;
            if (STRUTIL.IsStringSet(inc.FromTime))
            {
                tFromTime = new TIME(inc.FromTime);
                // Only a valid FromTime switches to DateTime; an unset or invalid time leaves a
                // plain date.
                if (tFromTime.IsValid())
                {
                    theDate.setHour(tFromTime.GetHours());
                    theDate.setMinute(tFromTime.GetMinutes());
                    theDate.setSecond(tFromTime.GetSeconds());
                    dateType = "DateTime";
                }
            }
            // A window record always gets a plain date, even with a valid time, overriding the
            // choice above.
            if (isWindowRecord)
            {
                dateType = "Date";
            }

            Element lexsDigestActivityDateElem = theDoc.createElement(ncQName.getLocalPart() + ":ActivityDate");
            // The element name follows dateType, so it is nc:Date or nc:DateTime. For example, a
            // set and valid FromTime on a record that is not a window record gives nc:DateTime
            // with the converted date and time; the same input with isWindowRecord true gives
            // nc:Date.
            Element lexsDigestDateElem = theDoc.createElement(ncQName.getLocalPart() + ":" + dateType);

            if (bWriteToHtmlFile)
            {
                sbHtmlContent.append("<tr><td>Activity Date</td><td>");
            }

            if ("Date".equals(dateType))
            {
                lexsDigestDateElem.setTextContent(TransUtil.convertDate(inc.FromDate));

                if (bWriteToHtmlFile)
                {
                    sbHtmlContent.append(TransUtil.convertDate(inc.FromDate));
                }
            }
            else
            {
                lexsDigestDateElem.setTextContent(TransUtil.convertDateTime(theDate, tFromTime));

                if (bWriteToHtmlFile)
                {
                    sbHtmlContent.append(TransUtil.convertDateTime(theDate, tFromTime));
                }
            }

            lexsDigestActivityDateElem.appendChild(lexsDigestDateElem);

            lexsDigestActivityElem.appendChild(lexsDigestActivityDateElem);

            if (bWriteToHtmlFile)
            {
                sbHtmlContent.append("</td></tr>");
            }
        }
        else
        {
            // Reached when indicator is "R" or FromDate is unset. It mirrors the FromDate branch
            // but reads ReportDate and ReportTime, and writes ReportedDate under lexsdigest
            // Metadata instead of ActivityDate under Activity.
            DATE theDate = new DATE(inc.ReportDate);
            String dateType = "Date";
            TIME tReportTime = null;
            if (STRUTIL.IsStringSet(inc.ReportTime))
            {
                tReportTime = new TIME(inc.ReportTime);
                if (tReportTime.IsValid())
                {
                    theDate.setHour(tReportTime.GetHours());
                    theDate.setMinute(tReportTime.GetMinutes());
                    theDate.setSecond(tReportTime.GetSeconds());
                    dateType = "DateTime";
                }
            }
            // The same window-record rule as in the FromDate branch.
            if (isWindowRecord)
            {
                dateType = "Date";
            }

            Element lexsDigestMetaDataElem = theDoc.createElement(lexsDigestQName.getLocalPart() + ":Metadata");

            Element lexsDigestReportedDateElem =
                    theDoc.createElement(ncQName.getLocalPart() + ":ReportedDate");

            Element lexsDigestDateElem = theDoc.createElement(ncQName.getLocalPart() + ":" + dateType);

            if (bWriteToHtmlFile)
            {
                sbHtmlContent.append("<tr><td>Report Date</td><td>");
            }

            if ("Date".equals(dateType))
            {
                lexsDigestDateElem.setTextContent(TransUtil.convertDate(inc.ReportDate));

                if (bWriteToHtmlFile)
                {
                    sbHtmlContent.append(TransUtil.convertDate(inc.ReportDate));
                }
            }
            else
            {
                lexsDigestDateElem.setTextContent(TransUtil.convertDateTime(theDate, tReportTime));

                if (bWriteToHtmlFile)
                {
                    sbHtmlContent.append(TransUtil.convertDateTime(theDate, tReportTime));
                }
            }

            lexsDigestReportedDateElem.appendChild(lexsDigestDateElem);

            lexsDigestMetaDataElem.appendChild(lexsDigestReportedDateElem);

            lexsDigestEntityActivityElem.appendChild(lexsDigestMetaDataElem);

            if (bWriteToHtmlFile)
            {
                sbHtmlContent.append("</td></tr>");
            }
        }

        // Activity is appended after any Metadata added above, so in the zero and ReportDate cases
        // Metadata precedes Activity in the output.
        lexsDigestEntityActivityElem.appendChild(lexsDigestActivityElem);

        // Each call adds another EntityActivity to the Digest, after its Associations child.
        lexsDigestElem.appendChild(lexsDigestEntityActivityElem);

        if (bWriteToHtmlFile)
        {
            sbHtmlContent.append("</table>");
            sbHtmlContent.append("</span>");
        }
    }

    /**
     * Serializes theDoc to an indented UTF-8 string with a default Transformer and returns an
     * empty string when no document exists. Any failure is rethrown wrapped in a plain Exception.
     */
    public static final String prettyPrint() throws Exception
    {
        String retStr = "";

        if (theDoc != null)
        {
            Writer out = new StringWriter();

            try
            {
                Transformer tf =
                        TransformerFactory.newInstance().newTransformer();

                tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                tf.setOutputProperty(OutputKeys.INDENT, "yes");

                // DOMSource wraps the whole document, so the doPublish root and every appended
                // subtree are written.
                tf.transform(new DOMSource(theDoc), new StreamResult(out));

                retStr = out.toString();
            }
            catch (Exception e)
            {
                // Setting out to null after closing it in the catch stops the finally block from
                // closing it a second time.
                if (out != null)
                {
                    try
                    {
                        out.close();
                        out = null;
                    }
                    catch (Exception ex)
                    {
                    }
                }
                throw new Exception(e);
            }
            finally
            {
                if (out != null)
                {
                    try
                    {
                        out.close();
                        out = null;
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
            return retStr;
        }
        return retStr;
    }

    /**
     * Appends the closing body and html tags to the shared buffer before returning its text, so
     * the buffer itself changes on every call; init resets it for the next document.
     */
    public static String getHtmlContent()
    {
        sbHtmlContent.append("</body></html>");
        return sbHtmlContent.toString();
    }

    public static boolean getWriteToHtmlFile()
    {
        return bWriteToHtmlFile;
    }

    /**
     * Must be set before the add methods run, because rows are recorded only by calls made while
     * it is true.
     */
    public static void setWriteToHTmlFile(boolean b)
    {
        bWriteToHtmlFile = b;
    }

    /**
     * Writes the same indented UTF-8 serialization as prettyPrint to the named file. It does
     * nothing when theDoc is null, and transformer errors propagate to the caller.
     */
    public static final void writeToFile(String fullPathAndFileName) throws Exception
    {
        if (theDoc != null)
        {
            Transformer tf =
                    TransformerFactory.newInstance().newTransformer();

            tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            tf.setOutputProperty(OutputKeys.INDENT, "yes");

            StreamResult sResult = new StreamResult(new File(fullPathAndFileName));

            tf.transform(new DOMSource(theDoc), new StreamResult(new File(fullPathAndFileName)));

        }
    }

}
