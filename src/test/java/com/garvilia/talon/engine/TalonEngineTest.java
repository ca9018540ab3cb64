package com.garvilia.talon.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvilia.talon.TBaseItem;
import com.garvilia.talon.data.TDMiscInfo;
import com.garvilia.talon.event.TEventCase;
import com.garvilia.talon.event.TEventLoaded;
import com.garvilia.talon.event.TEventModified;
import com.garvilia.talon.event.TalonEngineStatusA;
import com.garvilia.talon.structure.TSConditionalFolder;
import com.garvilia.talon.structure.TSFolder;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.MCLANG;
import com.garvilia.util.SYSACCESS;
import com.garvilia.xml.XMLPROPERTY;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TalonEngineTest
{
	/**
	 * The CAD folders made from folderdef.xml take in the recorded items by origin at the flush;
	 * the listeners hear the new item, its folder's changes (unread count) and a deletion; an item
	 * that is not recorded stays out of the case.
	 */
	@Test
	void foldersFileRecordedItemsByOriginAndListenersHearTheChanges(@TempDir Path dir)
	{
		MCLANG mc = new MCLANG(new SYSACCESS(new DIRCMDS(dir.toString(), null), "talon.ini"), false);
		TalonEngine engine = new TalonEngine(mc.GetSys(), mc);
		List<String> heard = new ArrayList<String>();
		engine.AddStatusListener(new TalonEngineStatusA()
		{
			public void CaseEvent(TEventCase evt) { heard.add("case " + evt.IsOpened()); }
			public void DataLoaded(TEventLoaded evt) { heard.add("loaded " + evt.GetSourceItem().GetID()); }
			public void DataModified(TEventModified evt) { heard.add((evt.IsDeleted() ? "deleted " : "modified ") + evt.GetSourceItem().GetID()); }
		});
		engine.OpenCase("Test");
		XMLPROPERTY defs = engine.DoParse(new DIRCMDS("prog", null).ReadFile("folderdef.xml", "test"), "folders");
		for (Enumeration e = defs.GetSubElements("Folder"); e.hasMoreElements();)
			engine.CreateFolderAndRecord((XMLPROPERTY)e.nextElement(), true);
		TSFolder incidents = engine.GetFolder("F_CAD_Incident");
		TSFolder reports = engine.GetFolder("F_CAD_Report");
		assertTrue(incidents instanceof TSConditionalFolder);
		assertEquals(List.of("case true", "loaded F_CAD_Incident", "modified C1", "loaded F_CAD_Report", "modified C1"), heard);

		heard.clear();
		TDMiscInfo incident = engine.CreateMiscInfoAndRecord(null, false);
		incident.SetContentTypeXML();
		incident.SetContents("<cEvent ClassName=\"x\"><cFields/></cEvent>");
		incident.SetOrigin("CAD Incident");
		assertEquals(0, incidents.GetItemCount());
		engine.FlushEvents();
		assertEquals(List.of(incident), incidents.GetItems());
		assertEquals(0, reports.GetItemCount());
		assertEquals(1, incidents.GetUnreadItemCount());
		assertSame(incident, engine.GetMiscInfo(incident.GetID()));
		assertEquals("cEvent", incident.GetContentsXML().GetSubElement(0).GetLocalName());
		assertEquals(List.of("loaded " + incident.GetID(), "modified " + incident.GetID(), "modified F_CAD_Incident"), heard);

		heard.clear();
		incident.SetUnread(false);
		engine.FlushEvents();
		assertEquals(0, incidents.GetUnreadItemCount());
		assertTrue(heard.contains("modified F_CAD_Incident"));
		assertFalse(heard.contains("modified F_CAD_Report"));

		heard.clear();
		assertTrue(engine.DeleteItem(incident));
		engine.FlushEvents();
		assertEquals(0, incidents.GetItemCount());
		assertNull(engine.GetMiscInfo(incident.GetID()));
		assertEquals(List.of("deleted " + incident.GetID(), "modified F_CAD_Incident"), heard);
		assertFalse(engine.DeleteItem(incident));

		TBaseItem loose = engine.CreateMiscInfo(null, false);
		((TDMiscInfo)loose).SetOrigin("CAD Report");
		engine.FlushEvents();
		assertEquals(0, reports.GetItemCount());
		assertNull(engine.GetMiscInfo(loose.GetID()));
	}
}
