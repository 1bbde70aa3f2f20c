package com.drateto.securities.tpparser;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.securities.object.ACCInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MapAddressXMLParser {
	private PassBranchesInterface mPassBranchesInterface;

	private BranchType branchType;

	/**
	 * Must run on the UI thread, because AsyncTask.execute is called here. A malformed URL leaves
	 * url null; doInBackground then takes the file branch with a null file, throws, and returns an
	 * empty list.
	 */
	public MapAddressXMLParser(String url, BranchType type) {
		try {
			this.branchType = type;
			new RetrieveFeed(url).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MapAddressXMLParser(BranchType type, File target) {
		try {
			this.branchType = type;
			new RetrieveFeed(target).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class RetrieveFeed extends AsyncTask<Object, Void, Object> {

		URL url;
		File file;
		/**
		 * Returned as it stands when reading fails. A failure part-way through the DOM loop
		 * returns the branches collected so far, and a failure before any are added returns an
		 * empty list.
		 */
		List<Branch> branches = new ArrayList<Branch>();

		public RetrieveFeed(String urlString) {
			try {
				url = new URL(urlString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public RetrieveFeed(File file) {
			try {
				this.file = file;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Object doInBackground(Object... arg0) {

			InputStream in = null;
			try {
				InputSource inputSource = null;
				if (url != null)
					inputSource = new InputSource(in = url.openStream());
				else {

					FileInputStream fis = new FileInputStream(file);
					in = fis;
					inputSource = new InputSource(fis);
				}
				inputSource.setEncoding("UTF-8");

				ACCInfo accInfo = ACCInfo.getInstance();
				// ESUN data is read from Row attributes with SAX; all other product IDs are read
				// from Table1 child elements with DOM.
				if (accInfo.getTPProdID().equals("ESUN")) {

					branches = readSAXXML(inputSource);

				} else {

					DocumentBuilder builder = DocumentBuilderFactory
							.newInstance().newDocumentBuilder();
					Document doc = builder.parse(inputSource);
					doc.getDocumentElement().normalize();

					NodeList nodeList = doc.getElementsByTagName("Table1");
					for (int index = 0; index < nodeList.getLength(); ++index) {
						Element table1 = (Element) nodeList.item(index);
						Branch branch = new Branch();
						// A Table1 with no children adds no Branch. Child nodes with other names
						// are ignored, including the whitespace text nodes between elements.
						if (table1.hasChildNodes()) {

							Node child = table1.getFirstChild();

							while (child != null) {

								if (child.getNodeName().equals("code")) {

									branch.code = child.getTextContent().trim();

								} else if (child.getNodeName().equals("name")) {

									branch.name = child.getTextContent().trim();

								} else if (child.getNodeName()
										.equals("address")) {

									branch.address = child.getTextContent()
											.trim();

								} else if (child.getNodeName().equals("tel")) {

									branch.tel = child.getTextContent().trim();

								} else if (child.getNodeName().equals("ename")) {

									branch.ename = child.getTextContent().trim();

								} else if (child.getNodeName()
										.equals("eaddress")) {

									branch.eaddress = child.getTextContent()
											.trim();

								} else if (child.getNodeName().equals(
										"gmapval1")) {

									branch.latitude = child.getTextContent()
											.trim();

								} else if (child.getNodeName().equals(
										"gmapval2")) {

									branch.longitude = child.getTextContent()
											.trim();

								} else if (child.getNodeName().equals("areano")) {

									branch.areano = child.getTextContent().trim();

								} else if (child.getNodeName().equals("areanm")) {

									branch.areanm = child.getTextContent().trim();
								}

								child = child.getNextSibling();
							}

							branch.type = branchType;
							branches.add(branch);

						}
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
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The file branch assigns in before building the InputSource, so the stream is
				// closed on that path too.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return branches;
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

			// Runs on the UI thread. An empty list, whether from no matches or a failed read,
			// never reaches the callback.
			if (mPassBranchesInterface != null) {
				List<Branch> l = (List<Branch>) obj;
				if (l.size() > 0)
					mPassBranchesInterface.assignBranches(l);
			}
		}
	}

	/**
	 * Namespace awareness is turned on because the handler matches on localName, which SAX fills
	 * only in that mode. The handler creates its list in startDocument, so getBranches is valid
	 * only after parse.
	 */
	private List<Branch> readSAXXML(InputSource inputSource)
			throws IOException, ParserConfigurationException, SAXException {

		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		ESUNSaxContentHandler handler = new ESUNSaxContentHandler();
		parser.parse(inputSource, handler);
		return handler.getBranches();
	}

	/**
	 * Row is matched case-insensitively: its start creates a Branch and its end adds it to the
	 * list. A Row start that comes before the previous Branch was added replaces that Branch.
	 */
	public class ESUNSaxContentHandler extends DefaultHandler {

		private Branch branch;
		private List<Branch> branches;

		public List<Branch> getBranches() {
			return branches;
		}

		@Override
		public void startDocument() {
			branches = new ArrayList<Branch>();
		}

		@Override
		public void endElement(String uri, String localName, String qName) {

			if ("Row".equalsIgnoreCase(localName)) {
				if (branch != null) {

					branch.type = branchType;
					branches.add(branch);
					branch = null;
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) {

			if ("Row".equalsIgnoreCase(localName)) {
				branch = new Branch();

				// For BRANCH, only bid and bnm are read; every other type reads the full address
				// attribute set. Attributes that are absent leave their fields null.
				if (branchType != BranchType.BRANCH) {
					branch.code = attributes.getValue("EdeptId");
					branch.name = attributes.getValue("EDept");
					branch.address = attributes.getValue("EDeptAddress");
					branch.tel = attributes.getValue("Tel");
					branch.ename = attributes.getValue("EDeptEnglish");
					branch.eaddress = attributes
							.getValue("EDeptAddressEnglish");
					branch.latitude = attributes.getValue("Latitude");
					branch.longitude = attributes.getValue("Longitude");
					branch.zoneGroupCode = attributes.getValue("ZoneGroupCode");
				} else {

					branch.bid = attributes.getValue("bid");
					branch.bnm = attributes.getValue("bnm");
				}

			}
		}
	}

	/**
	 * compareTo sorts by distance in ascending order, so 1.5 comes before 3.0. Neither parser sets
	 * distance, so it stays 0.0 until set elsewhere.
	 */
	public static class Branch implements Comparable<Branch>, Parcelable {

		public String bid;
		public String bnm;

		public String code;
		public String name;
		public String address;
		public String tel;
		public String ename;
		public String eaddress;
		public String latitude;
		public String longitude;
		public String areano;
		public String areanm;

		public String zoneGroupCode;

		public BranchType type;

		public double distance;

		public Branch() {

		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(code);
			dest.writeString(name);
			dest.writeString(address);
			dest.writeString(tel);
			dest.writeString(ename);
			dest.writeString(eaddress);
			dest.writeString(latitude);
			dest.writeString(longitude);
			dest.writeString(areano);
			dest.writeString(areanm);
			dest.writeString(zoneGroupCode);

			dest.writeString(bid);
			dest.writeString(bnm);

			dest.writeSerializable(type);
			dest.writeDouble(distance);
		}

		@Override
		public int compareTo(Branch another) {
			return Double.compare(this.distance, another.distance);
		}

		public static final Parcelable.Creator<Branch> CREATOR = new Parcelable.Creator<Branch>() {

			@Override
			public Branch createFromParcel(Parcel source) {
				return new Branch(source);
			}

			@Override
			public Branch[] newArray(int size) {
				return new Branch[size];
			}

		};

		public Branch(Parcel in) {
			code = in.readString();
			name = in.readString();
			address = in.readString();
			tel = in.readString();
			ename = in.readString();
			eaddress = in.readString();
			latitude = in.readString();
			longitude = in.readString();
			areano = in.readString();
			areanm = in.readString();
			zoneGroupCode = in.readString();

			bid = in.readString();
			bnm = in.readString();

			type = (BranchType) in.readSerializable();

			distance = in.readDouble();
		}
	}

	/**
	 * Read in onPostExecute; if it is still null there, the parsed list is dropped.
	 */
	public void setPassBranchesInterface(PassBranchesInterface p) {
		mPassBranchesInterface = p;
	}

	public interface PassBranchesInterface {
		public void assignBranches(List<Branch> l);

	}

	public enum BranchType {
		SEC, BANK, BOTH, BRANCH
	}
}
