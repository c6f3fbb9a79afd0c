package com.raldefen.synframe.common.util.dhtmlxtree;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用Dom4j生成dhtmlxtree所需的xml文件的节点或xml
 * 
 * @Class Name Dom4DhtmlXTree
 */
public final class Dom4DhtmlXTree {
    private static final Logger LOGGER = LoggerFactory.getLogger(Dom4DhtmlXTree.class);

    /**
     * Static-only helper; the private constructor keeps it from being instantiated.
     */
    private Dom4DhtmlXTree() {
        super();
    }

    /**
     * 创建一个新的Xml对象
     * 
     * @return Document 返回文档对象
     */
    public static Document createNewXml() {
        return DocumentHelper.createDocument();
    }

    /**
     * 创建一个新的dhtmlXTree的xml文档,参数id为xml中根节点id,
     * <tree id="0">中，0为默认值，可表示根节点id
     * 
     * @param id When trees are nestesd，each nested tree must have an id;
     *            Top level trees usually have an id attribute equal to zero
     * @return Document 文档对象
     */
    public static Document createNewDhtmlXTreeXml(String id) {
        Document doc = createNewXml();// 创建文档
        // Example: createNewDhtmlXTreeXml("0") yields <tree id="0"/> as the document root.
        Element root = doc.addElement("tree");// 创建根节点root
        root.addAttribute("id", id);// 添加根节点id属性
        return doc;
    }

    /**
     * 在给定的元素下加入一个item节点
     * 
     * @param element 加入新节点的父元素
     * @param id when trees are nested，each nested tree must have an id; Top level
     *            trees usually have an id attribute equal to zero
     * @param text node label
     * @param userDataMap 每个节点可以在userdata节点中附带一些自定义数据，Map实例中可能为key：自定义data数据名称
     *            （便于使用者根据name获取对应text数据），value：自定义data数据
     * @param proMap 子树属性，如子树有im0、im1、im2、open（其子节点有child属性）、tooltip、nocheckbox（
     *            对应树为有checkbox的树则value为1;无checkbox值为相应的0或为空）可通过proMap传入Map实例
     * @return Element 返回 Element 对象
     */
    public static Element buildTreeNode(Branch element, String id, String text,
            Map<String, String> userDataMap, Map<String, String> proMap) {

        // Nothing is added to the tree on bad input. Callers get null and must check for it before
        // adding children.
        if (element == null || id == null || text == null) {
            LOGGER.error("Element对象为null或者id为null或者text为null");
            return null;
        }

        Element item = element.addElement("item");
        item.addAttribute("id", id);// 给Element加属性id
        item.addAttribute("text", text);

        if (proMap != null) {
            String im0 = proMap.get("im0");
            String im1 = proMap.get("im1");
            String im2 = proMap.get("im2");
            String open = proMap.get("open");
            String child = proMap.get("child");
            String tooltip = proMap.get("tooltip");
            String nocheckbox = proMap.get("nocheckbox");

            // Null or empty values leave the attribute out entirely rather than writing an empty
            // attribute.
            if (im0 != null && !"".equals(im0)) {
                item.addAttribute("im0", im0);
            }
            if (im1 != null && !"".equals(im1)) {
                item.addAttribute("im1", im1);
            }
            if (im2 != null && !"".equals(im2)) {
                item.addAttribute("im2", im2);
            }
            if (open != null && !"".equals(open)) {
                item.addAttribute("open", open);
            }
            if (child != null && !"".equals(child)) {
                item.addAttribute("child", child);
            }
            if (tooltip != null && !"".equals(tooltip)) {
                item.addAttribute("tooltip", tooltip);
            }
            if (nocheckbox != null && !"".equals(nocheckbox)) {
                item.addAttribute("nocheckbox", nocheckbox);
            }
        }

        if (userDataMap != null) {
            for (Map.Entry<String, String> entry : userDataMap.entrySet()) {
                // An entry with a null name or value is logged and skipped, and the remaining
                // entries are still added.
                if (entry.getKey() != null && entry.getValue() != null) {// 每个userdata的key和value分别代表name和text
                    Element userdata = item.addElement("userdata");
                    userdata.addAttribute("name", entry.getKey());
                    userdata.addText(entry.getValue());
                } else {
                    LOGGER.info(new StringBuilder("添加节点自定义userdata数据失败，用户数据的name或text为空，name：")
                            .append(entry.getKey()).append("text:").append(entry.getValue()).toString());
                }
            }
        }
        return item;
    }

    /**
     * 加一个顶层节点到Document对象中id属性值为rootId,text属性值为rootName
     * 
     * @param doc Document对象
     * @param rootId 根节点id
     * @param rootName 根节点名称
     * @param hasChild 是否有子节点(1：有;0：没有)
     * @param isOpen 顶层节点是否展开，如果为TRUE对应open=1，否则无open属性（当顶层节点有子节点时才有open属性）
     * @return Element 返回 Element 对象
     */
    public static Element addTopElementToRootElement(Document doc, String rootId, String rootName, String hasChild, boolean isOpen) {
        // 加入除userdat外的属性。MAP集合中可能存在的KEY。
        // "im0":一般为未展开图标；"im1"：一般为展开后的图标；"im2"：最后一个子节点的图标；"open"：子树是否展开(1：展开;0：不展开)；"child"：是否有子节点(1：有;0：没有)；"tooltip"：提示；"nocheckbox"（对应树为有checkbox的树则value为1;无checkbox值为相应的0或为空）
        Map<String, String> proMap = new HashMap<String, String>();
        // hasChild is passed through unchecked. A null or empty value means buildTreeNode writes
        // no child attribute.
        proMap.put("child", hasChild);
        // open="1" is written only when hasChild is exactly "1" and isOpen is true. In every other
        // case there is no open attribute.
        if ("1".equals(hasChild) && isOpen) {
            proMap.put("open", "1");// open的value是0时（无子节点或有子节点但不展开），xml中可省略open属性
        }
        // The document must already have a root element, e.g. one from createNewDhtmlXTreeXml.
        // Otherwise the parent is null and null is returned after logging.
        return buildTreeNode(doc.getRootElement(), rootId, rootName, null, proMap);
    }

}
