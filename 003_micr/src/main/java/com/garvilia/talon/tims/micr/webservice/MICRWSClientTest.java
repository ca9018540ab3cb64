/*
 * Command-line driver that sets JVM-wide TLS trust-store properties, builds a MICRWSClient with a
 * table from loadErrFldMappingList, reads an input file into one string and submits it. It then
 * prints whether the submission succeeded and each returned error, with a field number for errors
 * that are not warnings. The trust-store directory comes from the first argument, the URL and
 * input file from system properties or the later arguments, each with a default. Calls run in a
 * fixed order: properties, mapping, init, submit, close, then the error queries.
 */
package com.garvilia.talon.tims.micr.webservice;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MICRWSClientTest {

	public MICRWSClientTest() {
		
	}

	public static void main(String[] args) {
		// The directory must end with a path separator, since the file name is appended directly
		// below; a first argument replaces it and needs the same trailing separator.
		String sKeystorePath = "D:\\examplecorp\\amserver\\lib\\";
		
		if (args.length > 0) {
			sKeystorePath = args[0];
		}
		
		// These properties are set before init, so they are in place before any TLS connection is
		// made.
		System.setProperty("javax.net.ssl.trustStore", sKeystorePath + "core.truststore.jks");
		System.setProperty("javax.net.ssl.trustStorePassword", "<TRUSTSTORE_PASSWORD>");
		System.setProperty("javax.net.ssl.keyStoreType", "JKS");
		
		// The URL is -Dmicr.url or the second argument, and the input file -Dmicr.input or the third.
		String URL = System.getProperty("micr.url", args.length > 1 ? args[1] : "https://services.example/MICRMIDEXWS/TEST/micrmidexws");
		String user = "exampleuser";
		String password = "<PASSWORD>";
		MICRWSClient micrWSClient = new MICRWSClient(URL, 
													user, 
													password,
													true,
													true,
													false,
													true);
		
		// The table is handed over before init and submission.
		micrWSClient.setErrorCodeFieldMappings(loadErrFldMappingList());
		
		try {
			micrWSClient.init();
			BufferedReader br = null;
			br = new BufferedReader(new FileReader(System.getProperty("micr.input", args.length > 2 ? args[2] : "D:\\temp\\MICR\\xml_submit_problems\\micrdata_092120_092120_0846_mi2543100_20000037_o.xml")));
			StringBuilder sb = new StringBuilder();
			String sCurrentLine;
			// readLine drops line terminators, so lines are joined with nothing between them; a
			// file holding "<a>" and "<b/>" on two lines becomes "<a><b/>".
			while ((sCurrentLine = br.readLine()) != null) {
				sb.append(sCurrentLine);
			}	
			br.close();
			boolean b = micrWSClient.submitToMICR(sb.toString());
			micrWSClient.closeConnection();
			// The result is printed after closeConnection, and the errors are read from the client
			// after it too.
			System.out.println("Was submission successful: " + b);
			ArrayList<String> alErrors = micrWSClient.getReturnErrors();
			System.out.println("Errors:");
			System.out.println("====================================");
			// A null or empty list prints only the header and separator.
			if (alErrors != null) {
				if (!alErrors.isEmpty()) {
					for (String sErr : alErrors) {
						System.out.println("Error is: " + sErr);
						try {
							// Any message containing "WARNING" anywhere is printed but skips the
							// field lookup.
							if (sErr.indexOf("WARNING") == -1) {
								// An exception from one lookup is swallowed here, so the loop goes
								// on to the next message.
								Integer iFldNum = micrWSClient.getFieldNumberFromErrorMsg(sErr);
								System.out.println("Field Number for Error is: " + iFldNum);								
							}
						} catch (Exception ex) {
							// ignore errors mapping the field number
							}
					}
				}
			}
		} catch (Exception e) {
			// A failure in init, file reading or submission prints its stack trace, and the
			// program still ends with status 0 below.
			e.printStackTrace();
		}
		micrWSClient = null;
		
		System.exit(0);
	}
	
	/**
	 * Builds a map from an Integer key to an Integer value for setErrorCodeFieldMappings, with
	 * entries kept in insertion order. Each put uses a distinct key, so no entry overwrites
	 * another; for example, key 107 maps to 5 and key 546 maps to 35. Several keys share one
	 * value, such as 505 through 512, which all map to 27.
	 */
	public static LinkedHashMap<Integer,Integer> loadErrFldMappingList () {
		LinkedHashMap<Integer,Integer> lhmErrFldMap = new LinkedHashMap<Integer,Integer>();
		lhmErrFldMap.put(107, 5);
		lhmErrFldMap.put(108, 6);
		lhmErrFldMap.put(110, 5);
		lhmErrFldMap.put(113, 8);
		lhmErrFldMap.put(114, 11);
		lhmErrFldMap.put(115, 11);
		lhmErrFldMap.put(120, 8);
		lhmErrFldMap.put(123, 6);
		lhmErrFldMap.put(124, 8);
		lhmErrFldMap.put(125, 12);
		lhmErrFldMap.put(127, 10);
		lhmErrFldMap.put(133, 53);
		lhmErrFldMap.put(138, 10);
		lhmErrFldMap.put(144, 14);
		lhmErrFldMap.put(145, 19);
		lhmErrFldMap.put(149, 12);
		lhmErrFldMap.put(150, 11);
		lhmErrFldMap.put(152, 11);
		lhmErrFldMap.put(153, 11);
		lhmErrFldMap.put(155, 14);
		lhmErrFldMap.put(156, 14);
		lhmErrFldMap.put(157, 14);
		lhmErrFldMap.put(159, 15);
		lhmErrFldMap.put(160, 16);
		lhmErrFldMap.put(161, 16);
		lhmErrFldMap.put(162, 16);
		lhmErrFldMap.put(163, 17);
		lhmErrFldMap.put(164, 17);
		lhmErrFldMap.put(165, 18);
		lhmErrFldMap.put(166, 19);
		lhmErrFldMap.put(167, 19);
		lhmErrFldMap.put(168, 19);
		lhmErrFldMap.put(169, 19);
		lhmErrFldMap.put(170, 20);
		lhmErrFldMap.put(171, 20);
		lhmErrFldMap.put(172, 20);
		lhmErrFldMap.put(173, 20);
		lhmErrFldMap.put(174, 21);
		lhmErrFldMap.put(178, 14);
		lhmErrFldMap.put(200, 15);
		lhmErrFldMap.put(201, 15);
		lhmErrFldMap.put(202, 16);
		lhmErrFldMap.put(203, 16);
		lhmErrFldMap.put(204, 17);
		lhmErrFldMap.put(205, 18);
		lhmErrFldMap.put(208, 20);
		lhmErrFldMap.put(209, 21);
		lhmErrFldMap.put(210, 21);
		lhmErrFldMap.put(212, 14);
		lhmErrFldMap.put(223, 19);
		lhmErrFldMap.put(302, 23);
		lhmErrFldMap.put(303, 24);
		lhmErrFldMap.put(304, 25);
		lhmErrFldMap.put(306, 23);
		lhmErrFldMap.put(307, 23);
		lhmErrFldMap.put(308, 24);
		lhmErrFldMap.put(309, 25);
		lhmErrFldMap.put(500, 26);
		lhmErrFldMap.put(501, 26);
		lhmErrFldMap.put(502, 28);
		lhmErrFldMap.put(503, 32);
		lhmErrFldMap.put(505, 27);
		lhmErrFldMap.put(506, 27);
		lhmErrFldMap.put(507, 27);
		lhmErrFldMap.put(508, 27);
		lhmErrFldMap.put(509, 27);
		lhmErrFldMap.put(510, 27);
		lhmErrFldMap.put(511, 27);
		lhmErrFldMap.put(512, 27);
		lhmErrFldMap.put(513, 28);
		lhmErrFldMap.put(514, 27);
		lhmErrFldMap.put(515, 28);
		lhmErrFldMap.put(516, 27);
		lhmErrFldMap.put(517, 27);
		lhmErrFldMap.put(518, 27);
		lhmErrFldMap.put(519, 27);
		lhmErrFldMap.put(520, 27);
		lhmErrFldMap.put(521, 29);
		lhmErrFldMap.put(522, 28);
		lhmErrFldMap.put(523, 27);
		lhmErrFldMap.put(524, 27);
		lhmErrFldMap.put(526, 30);
		lhmErrFldMap.put(527, 28);
		lhmErrFldMap.put(528, 31);
		lhmErrFldMap.put(529, 28);
		lhmErrFldMap.put(530, 27);
		lhmErrFldMap.put(531, 32);
		lhmErrFldMap.put(533, 33);
		lhmErrFldMap.put(534, 28);
		lhmErrFldMap.put(536, 28);
		lhmErrFldMap.put(537, 27);
		lhmErrFldMap.put(538, 28);
		lhmErrFldMap.put(539, 27);
		lhmErrFldMap.put(541, 34);
		lhmErrFldMap.put(542, 35);
		lhmErrFldMap.put(543, 35);
		lhmErrFldMap.put(544, 35);
		lhmErrFldMap.put(545, 35);
		lhmErrFldMap.put(546, 35);
		return lhmErrFldMap;
	}

}
