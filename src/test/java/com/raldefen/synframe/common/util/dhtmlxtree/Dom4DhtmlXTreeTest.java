/*
 * Builds a small tree document with Dom4DhtmlXTree and compares its XML: a top item with one child
 * that carries attributes and user data, a second top item, and null returns for invalid input.
 */
package com.raldefen.synframe.common.util.dhtmlxtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.Test;

public class Dom4DhtmlXTreeTest {

    @Test
    public void buildsTreeXmlWithTopNodeItemsAndUserdata() {
        Document doc = Dom4DhtmlXTree.createNewDhtmlXTreeXml("0");
        // With child flag "1" the item gets open="1"; the later top item with "0" has no open
        // attribute.
        Element top = Dom4DhtmlXTree.addTopElementToRootElement(doc, "-1", "Root", "1", true);
        Map<String, String> pro = new HashMap<String, String>();
        pro.put("im0", "leaf.gif");
        // The empty tooltip and the null user data value are left out, while im0 and child become
        // attributes.
        pro.put("tooltip", "");
        pro.put("child", "0");
        Map<String, String> userData = new LinkedHashMap<String, String>();
        userData.put("code", "7");
        userData.put("empty", null);
        Dom4DhtmlXTree.buildTreeNode(top, "5", "Leaf", userData, pro);
        Dom4DhtmlXTree.addTopElementToRootElement(doc, "-2", "Closed", "0", true);

        assertEquals("<tree id=\"0\"><item id=\"-1\" text=\"Root\" open=\"1\" child=\"1\">"
                + "<item id=\"5\" text=\"Leaf\" im0=\"leaf.gif\" child=\"0\"><userdata name=\"code\">7</userdata></item>"
                + "</item><item id=\"-2\" text=\"Closed\" child=\"0\"/></tree>", doc.getRootElement().asXML());
        // A null id gives null.
        assertNull(Dom4DhtmlXTree.buildTreeNode(top, null, "No id", null, null));
        assertNull(Dom4DhtmlXTree.addTopElementToRootElement(Dom4DhtmlXTree.createNewXml(), "1", "x", "0", false));
    }
}
