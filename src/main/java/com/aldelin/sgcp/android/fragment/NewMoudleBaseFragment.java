/*
 * Turns an XML raw resource into a flat list of Moudle entries. prepareData picks out the elements
 * with the given tag name, and analyeNodeList walks down into them until it reaches element nodes
 * with no children. Each such leaf becomes one Moudle. If parsing fails, the list returned is
 * partial or empty.
 */
package com.aldelin.sgcp.android.fragment;

import android.support.v4.app.Fragment;

import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NewMoudleBaseFragment extends Fragment {
	public List<Moudle> prepareData(int modelRowid, String modelName) {
		List<Moudle> moudleList = new ArrayList<Moudle>();
		try {
			XmlParser xmlParser = new XmlParser(getResources().openRawResource(
					modelRowid));
			NodeList nodes = xmlParser.getRootElement().getElementsByTagName(
					modelName);
			analyeNodeList(nodes, moudleList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return moudleList;
	}

	private void analyeNodeList(NodeList nodeList, List<Moudle> moudleList) {
		try {
			// Elements that have children, and non-element nodes, are searched recursively; text
			// nodes have no children, so they add nothing.
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				// 判断nodeList里面的节点类型，是否是元素节点,并且node没有子节点
				if (node.getNodeType() == Node.ELEMENT_NODE
						&& !node.hasChildNodes()) {
					Element element = (Element) node;
					// 只有权限为access的节点才显示
					String permission = element.getAttribute("permission");
					// Under DOM, getAttribute returns "" for a missing attribute. So a leaf with
					// no permission attribute is skipped too, since "" is not "access".
					if (permission != null && !permission.equals("access")) {
						continue;
					}
					Moudle moudle = new Moudle();

					String name = element.getAttribute("name");
					String clsRef = element.getAttribute("class");
					String iconRef = element.getAttribute("icon");
					String path = element.getAttribute("path");
					String mRequestMoudleName = element
							.getAttribute("request_moudlename");
					String subsetNum = "";
					String subsetName = "";
					if (element.hasAttribute("subsetnum")) {
						subsetNum = element.getAttribute("subsetnum");
					}
					if (element.hasAttribute("subsetname")) {
						subsetName = element.getAttribute("subsetname");
					}
					String used = element.getAttribute("used");
					String show = element.getAttribute("show");

					// 如果clsRef为"null"字符串的化默认只是显示在前台，
					// 否则把xml中配置的类名转换为java类
					Class<?> cls = null;
					// The literal "null" means the entry has no class. A ClassNotFoundException
					// ends this call's loop, but the calling level carries on with its next node.
					if (!clsRef.equals("null")) {
						if (Utils.validateString(clsRef)) {
							cls = Class.forName(clsRef);
						} else {
							cls = null;
						}
					}
					moudle.setIconRes(Utils.getDrawableId(iconRef));
					moudle.setName(name);
					moudle.setPath(path);
					moudle.setSubsetname(subsetName);
					moudle.setSubsetnum(subsetNum);
					moudle.setShow(show);
					moudle.setUsed(used);// 为"false"时不显示
					moudle.setmRequestMoudleName(mRequestMoudleName);
					if (cls != null) {
						moudle.setClass(cls);
					}
					// Only used="false" drops an entry; a missing used attribute gives "", which
					// is kept.
					if (!used.equals("false")) {
						moudleList.add(moudle);
					}
				} else {
					NodeList nodes = node.getChildNodes();
					analyeNodeList(nodes, moudleList);
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
