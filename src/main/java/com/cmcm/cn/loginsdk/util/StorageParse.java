/*
 * Keeps a list of user accounts in an XML file with a users root that holds one user element per
 * account, each with six text fields. One shared instance holds the parsed DOM in memory.
 * getinitDocument loads it lazily from the file, the save and delete methods edit it in place, and
 * saveEle writes it back whole after each change. The save, read and delete methods synchronize on
 * the instance. The first save to a missing file writes it on a background thread that takes the
 * same lock. Each read rebuilds UserInfoBean objects from the DOM.
 */
package com.cmcm.cn.loginsdk.util;

import android.util.Xml;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class StorageParse {
	/**
	 * Parsed contents of the file; null until the first successful parse, and never reset
	 * afterwards, so it stays cached.
	 */
	private Document document;
	/**
	 * Reused result list: getUserInfo clears and refills this same object, so a list returned
	 * earlier changes on the next call.
	 */
	private List<UserInfoBean> mUsers = null;
	
	public static final String USERS = "users";
	public static final String USER = "user";
	public static final String ACCOUNT_ID = "accountId";
	public static final String TOKEN = "token";
	public static final String NICK_NAME = "nickName";
	public static final String HEAD_ICON_URL = "headIconUrl";
	public static final String GENDER = "gender";
	public static final String LOCATION = "location";

	
	private StorageParse() {}
	
	/**
	 * The nested holder class creates the single instance the first time this is called, and class
	 * initialization makes that happen only once.
	 */
	public static StorageParse getInstance() {
		return Instance.storageInfo;
	}

	private static class Instance {
		private static StorageParse storageInfo = new StorageParse();
	}
	
	/**
	 * Null arguments are ignored and nothing reports success; when the file exists the user is
	 * appended to the cached DOM and the whole file is rewritten.
	 */
	public synchronized void saveToLocal(final File file, final UserInfoBean userInfo){
		if (file != null && userInfo != null) {
			if (!file.exists()) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Saves and reads wait until the new file is whole.
						synchronized (StorageParse.this) {
							try {
								initParse(file, userInfo);
							} catch (IOException e) {
							}
						}
					}
				}, "initXMLAndCreatThread").start();
			} else {
				// Parses the existing file only once; if parsing fails, the user is not saved.
				if (document == null)
					getinitDocument(file);

				if (document != null)
					saveUserInfo(file, userInfo);
			}
		}
	}
	
	/**
	 * Returns null only for a null file; otherwise it returns the shared list, which is empty when
	 * the file can't be parsed.
	 */
	public synchronized List<UserInfoBean> getUserInfo(File file) {
		if (file == null)
			return null;

		if (mUsers == null)
			mUsers = new ArrayList<>();
		
		if (document == null) 
			getinitDocument(file);
		
		mUsers.clear();
		// No saved user yet, or a file that can't be parsed: nothing to read.
		if (document == null)
			return mUsers;

		// Indentation puts whitespace text nodes among each user's children; their item(0) is
		// null, so parseUser throws on getParentNode, catches it, and the node adds nothing to the
		// bean.
		NodeList users = document.getElementsByTagName(USER);
		for (int i = 0; i < users.getLength(); i++) {
			NodeList user = users.item(i).getChildNodes();
			UserInfoBean userinfo = new UserInfoBean();
			for (int j = 0; j < user.getLength(); j++) {
				Node u = user.item(j);
				NodeList n = u.getChildNodes();
				parseUser(userinfo, n.item(0));
			}

			mUsers.add(userinfo);
		}

		return mUsers;
	}
	
	/**
	 * Sets the bean property named by the text node's parent element; unknown element names are
	 * ignored, and only the first child node's value is read.
	 */
	private void parseUser(UserInfoBean userinfo, Node u) {
		try {
			String nodeName = u.getParentNode().getNodeName();
			switch (nodeName) {
			case ACCOUNT_ID:
				userinfo.setAccountId(u.getNodeValue());
				break;

			case TOKEN:
				userinfo.setToken(u.getNodeValue());
				break;

			case NICK_NAME:
				userinfo.setNickName(u.getNodeValue());
				break;

			case HEAD_ICON_URL:
				userinfo.setHeadIconUrl(u.getNodeValue());
				break;

			case GENDER:
				userinfo.setGender(u.getNodeValue());
				break;

			case LOCATION:
				userinfo.setLocation(u.getNodeValue());
				break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the six fields in the same order as createXml and appends them under the first users
	 * element, then rewrites the file. A getter that returns null gives an empty element, and an
	 * account already in the file is added again as a second user.
	 */
	private void saveUserInfo(File file, UserInfoBean userInfo) {
		Element user = document.createElement(USER);
		Element accountId = document.createElement(ACCOUNT_ID);
		accountId.setTextContent(userInfo.getAccountId());
		Element token = document.createElement(TOKEN);
		token.setTextContent(userInfo.getToken());
		Element nickName = document.createElement(NICK_NAME);
		nickName.setTextContent(userInfo.getNickName());
		Element headIconUrl = document.createElement(HEAD_ICON_URL);
		headIconUrl.setTextContent(userInfo.getHeadIconUrl());
		Element gender = document.createElement(GENDER);
		gender.setTextContent(userInfo.getGender());
		Element location = document.createElement(LOCATION);
		location.setTextContent(userInfo.getLocation());

		user.appendChild(accountId);
		user.appendChild(token);
		user.appendChild(nickName);
		user.appendChild(headIconUrl);
		user.appendChild(gender);
		user.appendChild(location);

		document.getElementsByTagName(USERS).item(0).appendChild(user);
		saveEle(file);
	}
	
	/**
	 * Example: two saves in a row before either thread runs both find no file and start two
	 * threads. The first to take the lock creates the file with its user. The second gets false
	 * from createNewFile and re-enters saveToLocal, which the lock allows because it is reentrant.
	 * The file now exists, so it is parsed and the second user is appended.
	 */
	private void initParse(File file, UserInfoBean userInfo) throws IOException {
		// An earlier save's thread made the file first: this user is added to it.
		if (!file.createNewFile()) {
			saveToLocal(file, userInfo);
			return;
		}
		createXml(file, userInfo);
	}
	
	/**
	 * Removes only the first user whose accountId text equals the bean's and rewrites the file at
	 * once; when no user matches, the file is rewritten unchanged.
	 */
	public synchronized void deleteUser(File file, UserInfoBean userInfo){
		if (file == null || userInfo == null)
			return;
		
		if (document == null) 
			getinitDocument(file);
		if (document == null)
			return;
		
		NodeList users = document.getElementsByTagName(USER);
		for (int i = 0; i < users.getLength(); i++) {
			Node user = users.item(i);
			NodeList n = user.getChildNodes();
			for (int j = 0; j < n.getLength(); j++) {
				Node node = n.item(j);
				NodeList nodes = node.getChildNodes();
				Node t = nodes.item(0); 
				// Whitespace between fields and empty fields have no text child.
				if (t == null)
					continue;
				String nodeName = t.getParentNode().getNodeName();
				if (ACCOUNT_ID.equals(nodeName)) {
					if (userInfo.getAccountId().equals(t.getNodeValue())) {
						// t's grandparent is the user element, so its whole entry is removed from
						// the users root.
						user.getParentNode().removeChild(t.getParentNode().getParentNode());
						saveEle(file);
						return;
					}
				}
			}
		}
		
		saveEle(file);
	}
	
	/**
	 * Removes every user element whatever the bean holds; the bean only has to be non-null.
	 */
	public synchronized void deleteAllUser(File file, UserInfoBean userInfo){
		if (file == null || userInfo == null)
			return;
		
		if (document == null) 
			getinitDocument(file);
		if (document == null)
			return;
		
		NodeList users = document.getElementsByTagName(USER);
		// Walks backwards because the list from getElementsByTagName is live: counting up, each
		// removal would shift the rest down and skip every other user. With three users, indexes
		// 2, 1 and 0 are removed in turn.
		for (int i = users.getLength() - 1; i >= 0; i--) {
			Node user = users.item(i);
			user.getParentNode().removeChild(user);
		}
		
		saveEle(file);
	}
	
	/**
	 * Truncates the file and writes the whole cached DOM as indented UTF-8; errors are only
	 * printed.
	 */
	private void saveEle(File file){
		TransformerFactory factory = TransformerFactory.newInstance();
		FileOutputStream fout = null;
		OutputStreamWriter ow = null;
		try {
			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "Yes");
			DOMSource source = new DOMSource(document);
			fout = new FileOutputStream(file);
			ow = new OutputStreamWriter(fout, "UTF-8");
			StreamResult result = new StreamResult(ow); 
			transformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally{
			try {
				if (fout != null)
					fout.close();
				if (ow != null)
					ow.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes a new file holding a users root with this one user through XmlSerializer rather than
	 * the DOM, so the cached document stays null and is parsed from this file on the next access.
	 */
	private void createXml(File file, UserInfoBean userInfo) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(fos, "utf-8");
			// A null encoding keeps the utf-8 set on the output, and true marks the document
			// standalone.
			serializer.startDocument(null, true);
				serializer.startTag(null, USERS);
					serializer.startTag(null, USER);
						serializer.startTag(null, ACCOUNT_ID);
						serializer.text(userInfo.getAccountId());
						serializer.endTag(null, ACCOUNT_ID);
						serializer.startTag(null, TOKEN);
						serializer.text(userInfo.getToken());
						serializer.endTag(null, TOKEN);
						serializer.startTag(null, NICK_NAME);
						serializer.text(userInfo.getNickName());
						serializer.endTag(null, NICK_NAME);
						serializer.startTag(null, HEAD_ICON_URL);
						serializer.text(userInfo.getHeadIconUrl());
						serializer.endTag(null, HEAD_ICON_URL);
						serializer.startTag(null, GENDER);
						serializer.text(userInfo.getGender());
						serializer.endTag(null, GENDER);
						serializer.startTag(null, LOCATION);
						serializer.text(userInfo.getLocation());
						serializer.endTag(null, LOCATION);
					serializer.endTag(null, USER);
				serializer.endTag(null, USERS);
			serializer.endDocument();
			serializer.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Replaces the cached DOM with a parse of the file; on any read or parse error the assignment
	 * is skipped, so the previous document, or null on first use, is kept.
	 */
	public void getinitDocument(File file){
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder(); 
			// external entities are never resolved
			builder.setEntityResolver(new EntityResolver() {

				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			document = builder.parse(file);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
