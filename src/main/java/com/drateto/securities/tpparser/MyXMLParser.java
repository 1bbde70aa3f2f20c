/*
 * Downloads an XML document on an AsyncTask and turns each element named parentKey into an XMLNode
 * holding one XMLAttribute per direct child node. Each XMLAttribute carries the child's name, its
 * trimmed text and at most one of the requested attributes. The task fills the public mXMLNodes
 * list and passes it to the BannerXMLListener on the UI thread; parsing starts in the constructor.
 */
package com.drateto.securities.tpparser;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MyXMLParser {
	private BannerXMLListener mBannerXMLListener;
	public String mParentKey;
	public String[] mAttributeNames;
	public ArrayList<XMLNode> mXMLNodes = new ArrayList<MyXMLParser.XMLNode>();

	/**
	 * 
	 * <p>
	 * 解析最高層為 column1 的 xml.<br>
	 * 所有的 data node ( column1 ) 裡面的子節點內容均需相同 <br>
	 * 最多只會讀取 column1 裡面子節點第一個非空值屬性.
	 * </p>
	 * <p>
	 * example :<br>
	 * &lt;search&gt;<br>
	 * &lt;column1&gt;<br>
	 * &lt;ID attr=" test1" /&gt;<br>
	 * &lt;url&gt;http://test.com&lt;/url&gt; // Last leaf node name<br>
	 * &lt;/column1&gt;<br>
	 * ...<br>
	 * &lt;/search&gt;
	 * </p>
	 * 
	 * @param xmlUrl
	 * @param parentKey
	 *            -> "column1"
	 * @param bListener
	 */
	public MyXMLParser(String xmlUrl, final String parentKey,
			final BannerXMLListener bListener) {
		this(xmlUrl, parentKey, null, bListener);
	}

	/*********
	 * 
	 * <p>
	 * 解析最高層為 column1 的 xml.<br>
	 * 所有的 data node ( column1 ) 裡面的子節點內容均需相同 <br>
	 * </p>
	 * <p>
	 * example :<br>
	 * &lt;search&gt;<br>
	 * &lt;column1&gt;<br>
	 * &lt;ID attr=" test1" /&gt;<br>
	 * &lt;url&gt;http://test.com&lt;/url&gt; // Last leaf node name<br>
	 * &lt;/column1&gt;<br>
	 * ...<br>
	 * &lt;/search&gt;
	 * </p>
	 * 
	 * @param xmlUrl
	 * @param parentKey
	 *            -> "column1"
	 * @param attributeNames
	 *            -> array elements {"ID"}
	 * @param bListener
	 */
	public MyXMLParser(String xmlUrl, final String parentKey,
			String[] attributeNames, final BannerXMLListener bListener) {
		// Both are assigned before execute, so doInBackground sees them on its background thread.
		mParentKey = parentKey;
		mAttributeNames = attributeNames;

		try {
			mBannerXMLListener = bListener;
			new BannerXMLTask(xmlUrl).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface BannerXMLListener {
		public void callback(ArrayList<XMLNode> nodes);
	}

	public class BannerXMLTask extends AsyncTask<Object, Void, Object> {

		URL url;

		public BannerXMLTask(String urlString) {
			try {
				url = new URL(urlString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			InputStream inputStream = null;
			try {
				DocumentBuilder builder = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				inputStream = url.openStream();
				InputSource inputSource = new InputSource(inputStream);

				inputSource.setEncoding("UTF-8");

				{
					Document doc = builder.parse(inputSource);
					doc.getDocumentElement().normalize();
					NodeList nNodeTemp = doc.getElementsByTagName(mParentKey);

					for (int i = 0; i < nNodeTemp.getLength(); i++) {
						// getElementsByTagName matches at any depth; a match with no children is
						// skipped.
						Element eElement = (Element) nNodeTemp.item(i);

						if (eElement.hasChildNodes() == false)
							continue;

						XMLNode xmlNode = new XMLNode();
						Node node = eElement.getFirstChild();
						while (node != null) {
							// Every child node is recorded, including whitespace text nodes, which
							// show up as "#text" with empty trimmed text.
							XMLAttribute xmlAttr = new XMLAttribute();
							xmlAttr.NodeName = node.getNodeName();
							xmlAttr.textContent = node.getTextContent().trim();

							// text nodes between elements carry no attributes
							if (mAttributeNames != null && node.getAttributes() != null) {
								// Names are tried in array order and only the first one present is
								// kept. With {"ID", "key"} and <a key="1" ID="2"/>, localName is
								// "ID" and value is "2".
								for (int j = 0; j < mAttributeNames.length; j++) {
									String attrName = mAttributeNames[j];
									Node attr = node.getAttributes().getNamedItem(attrName);
									if (attr == null)
										continue;

									xmlAttr.localName = attr.getNodeName();
									xmlAttr.value = attr.getNodeValue();

									break;
								}
							}
							xmlNode.attributes.add(xmlAttr);

							node = node.getNextSibling();
						}

						mXMLNodes.add(xmlNode);
					}
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// After an I/O or parse failure this returns whatever was collected, possibly nothing,
			// and the listener is still called.
			return mXMLNodes;
		}

		public InputStream getInputStream(URL url) {
			try {
				return url.openConnection().getInputStream();
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object obj) {
			super.onPostExecute(obj);
			// Runs on the UI thread; the listener given to the constructor must be non-null.
			mBannerXMLListener.callback((ArrayList<XMLNode>) obj);
		}
	}

	public class XMLNode {
		public ArrayList<XMLAttribute> attributes = new ArrayList<MyXMLParser.XMLAttribute>();
	}

	/**
	 * Every field defaults to "", so a child that has none of the requested attributes keeps
	 * localName and value empty.
	 */
	public class XMLAttribute {
		public String NodeName = "";
		public String localName = "";
		public String value = "";
		public String textContent = "";
	}
}
