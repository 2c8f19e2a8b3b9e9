/*
 * Reads the Help menu entries from help-menus.xml in the help directory. Each element of the
 * document that has both an id and a name attribute becomes a HelpMenuInfo, in document order. A
 * missing file gives an empty list, and a read or parse failure is only logged.
 */
package com.ixnodor.transform.swing.help;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The help set-up of the installation: the help directory, and the entries of the Help menu
 * listed in its help-menus.xml, each an element with an id and a name attribute.
 */
public class HelpConfig {

	public static final String HELP_MENUS_FILE = "help-menus.xml";

	/** The directory of the help files. */
	public static String getHelpDirectory() {
		return HelpManager.getHelpDirectory();
	}

	/**
	 * @return the HelpMenuInfo entries of help-menus.xml, in order; none if the file is missing
	 * or cannot be read.
	 */
	public List getHelpMenus() {
		List menus = new ArrayList();
		File file = new File(getHelpDirectory(), HELP_MENUS_FILE);
		if (!file.exists()) {
			return menus;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			// "*" matches every element below the root at any depth, in document order. The root
			// element itself is not included.
			NodeList nodes = doc.getDocumentElement().getElementsByTagName("*");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				// An element without both attributes is skipped, which lets it group entries.
				if (element.hasAttribute("id") && element.hasAttribute("name")) {
					menus.add(new HelpMenuInfo(element.getAttribute("id"), element.getAttribute("name")));
				}
			}
		} catch (Exception e) {
			// An exception is logged as a warning, and the entries gathered before it are
			// returned, which is none when parsing failed.
			HelpManager.log.warn("Cannot read " + file + ": " + e.getMessage());
		}
		return menus;
	}

	/** One entry of the Help menu: the help id it shows, and its name in the menu. */
	public static class HelpMenuInfo {
		private final String id;
		private final String name;

		public HelpMenuInfo(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
