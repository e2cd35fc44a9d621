/*
 * Parses an HTML page once, at construction, and indexes what a client would follow or submit:
 * http(s) links, frames and iframes, forms by name and action, each form's fields, the base URL
 * and a location.href assigned in a script. init walks every node depth-first through getChilds,
 * and formaction remembers the action of the last form seen, so fields are filed under the form
 * that precedes them in document order. getLocationDotHref resolves a relative script redirect by
 * parsing a small synthetic page with a second instance. getHiddenValueFromResponse is separate: a
 * line-by-line text scan of any response string, not of the parsed tree.
 */
package com.adventnet.appmanager.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.scanners.ScriptScanner;
import org.htmlparser.tags.BaseHrefTag;
import org.htmlparser.tags.FormTag;
import org.htmlparser.tags.FrameTag;
import org.htmlparser.tags.InputTag;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.tags.ScriptTag;
import org.htmlparser.tags.SelectTag;
import org.htmlparser.tags.TextareaTag;
import org.htmlparser.util.NodeIterator;
import org.htmlparser.util.NodeList;

public class ParseHtml
{
	/**
	 * Form name, or the action itself when the form has no name, mapped to the form's action URL.
	 */
	private Hashtable formurls = new Hashtable();
	/**
	 * Name-to-value for input types other than text, radio, checkbox, password and hidden, such as
	 * submit buttons.
	 */
	private Hashtable inputtags = new Hashtable();
	/**
	 * Link URL mapped to its visible text, or to itself when the text is blank; a repeated URL
	 * keeps the last text seen.
	 */
	private Hashtable links = new Hashtable();
	private Hashtable frames = new Hashtable();

	/**
	 * Action URL mapped to a table of that form's field tags; input keys are "name&&value", while
	 * select and textarea keys are the plain name.
	 */
	Hashtable formtexttags   = new Hashtable();
	Hashtable formradiotags  = new Hashtable();
	Hashtable formcheckboxtags = new Hashtable();
	Hashtable formpsswdtags = new Hashtable();
	Hashtable formtextareatags = new Hashtable();
	Hashtable formselecttags = new Hashtable();

	private String htmlcontent = "";
	/**
	 * Action of the most recent form seen; it starts as a key with no field table, so inputs met
	 * before any form find no table and are dropped.
	 */
	private String formaction = "defaultform";

	public ParseHtml(String htmlcontent) throws Exception
	{
		this.htmlcontent = htmlcontent;
		init();
	}

	/**
	 * First non-null location.href target taken from a script, already lowercased by
	 * handleLocationHref.
	 */
	private String locationhref = null;
	private String baseUrl = null;

	public String getHtmlContent()
	{
		return htmlcontent;
	}

	/**
	 * Flattens the fields of every form into one name-to-value table read from the tag attributes;
	 * a name repeated across forms or radio buttons keeps whichever entry is visited last in
	 * Hashtable order. A tag missing a name or value makes Hashtable.put throw, and the catch
	 * skips just that field.
	 */
	public Hashtable getAllFormFields()
	{
		System.out.println("Form URLS " + this.formurls);
		System.out.println("Input Tags" + this.inputtags);
		System.out.println("TEXTBOX s" + this.formtexttags);
		Hashtable toreturn = new Hashtable();
		Enumeration forms = formurls.keys();
		while (forms.hasMoreElements())
		{
			String formname = (String)forms.nextElement();
			Hashtable textbox = this.getTextBox((String)formurls.get(formname));
			System.out.println("TextBox is " + textbox);
			Enumeration forms1 = textbox.keys();
			while (forms1.hasMoreElements())
			{
				String textname = (String)forms1.nextElement();
				Tag value = (Tag)textbox.get(textname);
				if (value != null)
				{

					try
					{
						toreturn.put(value.getAttribute("name"),value.getAttribute("value"));
					}catch (Exception e)
					{
							//  by-pass go to the next value
					}
				}
				else
					System.out.println("There is no entry for " +textname);
			}
		}
		return toreturn;
	}


	/**
	 * Works on raw text, not the parsed tree, and needs each hidden input on one line with
	 * lowercase "<input type"; only the first name= and value= on a line are read.
	 */
	public Hashtable getHiddenValueFromResponse(String wbresponse)
	{
		BufferedReader br = new BufferedReader(new StringReader(wbresponse));
		Hashtable ht = new Hashtable();
		try {
			String s= 	br.readLine();
			while (s != null)
			{

				String n1 = null;
				String v1 = null;
				String temp[] = null;
				if (((s.indexOf("<input type=\"hidden\"") != -1) || (s.indexOf("<input type=hidden") != -1 )) && (s.indexOf("name=") != -1) && (s.indexOf("value=") != -1))
				{
					// A matching line without "name=" or "value=" is skipped by the check above.
					String content = s.substring(s.indexOf("name="),s.length());
					String valuecontent = s.substring(s.indexOf("value="),s.length());
					if ((content.indexOf("name=") != -1) || (content.indexOf("name=\"") != -1) || (content.indexOf("name='") != -1))
					{
						// Quoted forms take the text between the first two quotes, e.g.
						// name="token" value="abc"> splits on the double quote into name=, token
						// and the rest, so n1 is token.
						if (content.startsWith("name='"))
						{
							temp = content.split("'");
							n1 = temp[1];
						}
						else if (content.startsWith("name=\""))
						{
							temp = content.split("\"");
							n1 = temp[1];
						}
						else
						{
							// An unquoted name ends at the first space, e.g. name=id value=5>
							// gives id.
							temp = content.split(" ");
							String t1[] = temp[0].split("=");
							n1 = t1[1]; 
						}
					}
					if ((valuecontent.indexOf("value=") != -1) || (valuecontent.indexOf("value=\"") != -1) || (valuecontent.indexOf("value='") != -1))
					{
						if (valuecontent.startsWith("value='"))
						{
							temp = valuecontent.split("'");
							v1 = temp[1];
						}
						else if (valuecontent.startsWith("value=\""))
						{
							temp = valuecontent.split("\"");
							v1 = temp[1];
						}
						else
						{
							// An unquoted value ends at a space or ">", e.g. value=5> gives 5.
							temp = valuecontent.split(" ");
							String t1[] = temp[0].split("=");
							String t2[] = t1[1].split(">");
							v1 = t2[0]; 
						}
					}
					// A line whose name or value could not be read is left out; a later line with
					// the same name replaces the earlier value.
					if ((n1 != null) && (v1!=null))
						ht.put(n1,v1);

				}
				s = br.readLine();
		 	}
		 }
		 catch (Exception e)
		 {
		 	e.printStackTrace();
		 }
		 return ht;
	}

	public Hashtable getFormUrls()
	{
		return formurls;
	}
	public Hashtable getInputTags()
	{
		return inputtags;
	}
	public Hashtable getTextBox(String formaction)
	{
		return (Hashtable)formtexttags.get(formaction);
	}
	public Hashtable getCheckBoxes(String formaction)
	{
		return (Hashtable)formcheckboxtags.get(formaction);
	}
	public Hashtable getRadioButtons(String formaction)
	{
		return (Hashtable)formradiotags.get(formaction);
	}
	public Hashtable getLinks()
	{
		return links;
	}

	public Hashtable getFrames()
	{
		return frames;
	}

	/**
	 * Called by the constructor, so a parse failure surfaces as the constructor's exception.
	 */
	public void init() throws Exception
	{
		Parser parser = Parser.createParser(htmlcontent, null);
		NodeIterator i = parser.elements(); 
		while (i.hasMoreNodes())
		{
			Node node = i.nextNode();
			getChilds(node,1);
		}
		new ScriptScanner();
	}

	
	/**
	 * Handles each child of node and then recurses into it, so tags nested at any depth are
	 * indexed.
	 */
	private void getChilds(Node node,int i)
	{
		i++;
		NodeList nodelist = node.getChildren();
		if (nodelist == null)
			return;
		for (int k = 0; k  < nodelist.size(); k++)
		{
			Node n = (Node)nodelist.elementAt(k);
			if (n instanceof LinkTag)
			{

				LinkTag it = (LinkTag)n;
				if ((it).isHTTPLink() || it.isHTTPSLink())
				{
					String text = it.getLinkText();
					if ((text != null) && (!text.trim().equals("")))
					{
						links.put(it.extractLink(),text);
					}
					else
					{
						links.put(it.extractLink(),it.extractLink());
					}
				}

			}
			else if (n instanceof InputTag)
			{
				InputTag it = (InputTag)n;
				String name = it.getAttribute("name");
				String value = it.getAttribute("value");
				String type = it.getAttribute("type");
				if (value == null)
					value = "";
				if (type != null)
				try{
					// Inputs of these types go into the current form's table under "name&&value",
					// so radio buttons and checkboxes sharing a name keep one entry per value.
					if ((type.equalsIgnoreCase("text")) || (type.equalsIgnoreCase("radio")) || (type.equalsIgnoreCase("checkbox"))  || (type.equalsIgnoreCase("password")) || (type.equalsIgnoreCase("hidden")))
					{
						((Hashtable)formtexttags.get(formaction)).put(name + "&&" +value,(InputTag)n);
					}
					else  if (type.equalsIgnoreCase("radio")) 
					{
						((Hashtable)formtexttags.get(formaction)).put(name,(InputTag)n);
					}
					else if (type.equalsIgnoreCase("checkbox"))
					{
						((Hashtable)formtexttags.get(formaction)).put(name,(InputTag)n);
					}
					else if (type.equalsIgnoreCase("password"))
					{
						((Hashtable)formtexttags.get(formaction)).put(name,(InputTag)n);
					}
					else
					{
						// Other input types with a name go into inputtags, whatever form they sit
						// in.
						if (name != null)
							inputtags.put(name,value);
					}
				}
				catch (NullPointerException e)
				{
				}
			}	
			else if (n instanceof SelectTag)
			{
				String name = ((SelectTag)n).getAttribute("name");
				if (name != null)
					((Hashtable)formtexttags.get(formaction)).put(name,(SelectTag)n);
			}
			else if (n instanceof TextareaTag)
			{
				String name = ((TextareaTag)n).getAttribute("name");
				if (name != null)
					((Hashtable)formtexttags.get(formaction)).put(name,(TextareaTag)n);
			}
			else if (n instanceof FormTag)
			{
				FormTag it = (FormTag)n;
				String name = it.getAttribute("name");
				String action = it.getFormLocation();
				// Forms with no action are skipped, and the continue also skips the recursion at
				// the end of the loop, so nothing inside them is indexed.
				if ((action == null) || (action.equals("")))
					continue;
				if (name != null)
					formurls.put(name,action);
				else
				{
					formurls.put(action,action);	
				}
				// Fresh tables are created for this action, replacing any left by an earlier form
				// with the same action.
				formaction = action;
				formtexttags.put(action,new Hashtable());
				formtextareatags.put(action,new Hashtable());
				formselecttags.put(action,new Hashtable());
				formradiotags.put(action,new Hashtable());
				formcheckboxtags.put(action,new Hashtable());
				formpsswdtags.put(action,new Hashtable());
			}
			else if (n instanceof FrameTag)
			{
				FrameTag it = (FrameTag)n;
				// Frame sources are stored as both key and value.
				String action = it.getFrameLocation();
				frames.put(action,action);
			}
			else if (n instanceof ScriptTag)
			{
				ScriptTag st = (ScriptTag)n;
				String code = st.getScriptCode();
				// Only the first script yielding a target is kept; later scripts are ignored.
				if (this.locationhref == null)
				{
					this.locationhref = this.handleLocationHref(code);
				}
			}
			else if (n instanceof BaseHrefTag)
			{
				BaseHrefTag bt = (BaseHrefTag)n;
				this.baseUrl = bt.getBaseUrl();
				System.out.println("setting the basetag" + this.baseUrl);
			}
			else if (n instanceof Tag)
			{
				Tag tn = (Tag)n;
				String name = tn.getTagName();
				// Only iframe sources starting with http are added to frames.
				if (name != null && name.startsWith("IFRAME")) {
					String source = tn.getAttribute("src");
					if (source != null)
					{
						if (source.startsWith("http"))
							frames.put(source,source); 
					}
				}
			}
			this.getChilds(n,i);
		}
	}

	/**
	 * Absolute http or https targets are returned as they are. Otherwise a throwaway page with the
	 * stored base URL and one anchor is parsed; if its links table holds the anchor text
	 * "location", its single key, the href as the parser extracts it under that base, is returned.
	 * In every other case, including parse errors, the raw target comes back.
	 */
	public String getLocationDotHref()
	{
		System.out.println(this.locationhref);
		if (this.locationhref == null)
			return null;
		else if (this.locationhref.startsWith("http://") || this.locationhref.startsWith("https://"))
			return this.locationhref;
		else
		{
			try
			{
				// The anchor text "location" is what the check below looks for to confirm the
				// anchor was kept as an http(s) link.
				String tempcontent = "<HTML><HEAD><TITLE></TITLE><base href=\"" + this.baseUrl + "\"><a href=\"" + this.locationhref + "\">location</a> </html>";
				System.out.println(tempcontent);
				ParseHtml ph = new ParseHtml(tempcontent);
				Hashtable links = ph.getLinks();
				System.out.println(links);
				if (links.containsValue("location"))
				{
					Enumeration e = links.keys();
					if (e.hasMoreElements())
					{
						return e.nextElement().toString();
					}
				}
				return this.locationhref;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return this.locationhref;
			}
		}
	}

	/**
	 * Traced example: window.location.href = "/login.jsp"; becomes location.href = "/login.jsp";,
	 * then "/login.jsp" after the = and before the ;, then /login.jsp once the matching quotes are
	 * removed. Code containing "function " gives null, as does code without location.href or
	 * without an = after it.
	 */
	private String handleLocationHref(String code)
	{
		code = code.trim();
		// Lowercasing makes the search case-insensitive but also lowercases the returned URL.
		code = code.toLowerCase();
		if (code.indexOf("function ") != -1)
			return null;
		int locationhrefindex = code.indexOf("location.href");
		if (locationhrefindex == -1)
			return null;
		code = code.substring(locationhrefindex);
		System.out.println("Befor removing \\\\n" + code);
		// Only the rest of the line holding location.href is considered.
		int newlineindex = code.indexOf("\n");
		if (newlineindex != -1)
		{
			System.out.println("removinhg \\\\n");
			code = code.substring(0,newlineindex);
		}
		int equaltoindex = code.indexOf("=");
		if (equaltoindex == -1)
			return null;
		code = code.substring(equaltoindex+1);
		code = code.trim();
		int semicolon = code.indexOf(";");
		if (semicolon != -1)
			code = code.substring(0,semicolon);
		code = code.trim();
		System.out.println("Final out " + code);
		if (code.startsWith("\"") && code.endsWith("\""))
		{
			code = code.substring(1);
			code = code.substring(0,code.length() -1);
		}
		else if (code.startsWith("'") && code.endsWith("'"))
		{
			code = code.substring(1);
			code = code.substring(0,code.length() -1);
		}
		return code;
	}

	/**
	 * Reads a local test page into a string with one read sized by available() and prints the
	 * resolved redirect target.
	 */
	public static void main(String args[]) throws Exception
	{
		File f = new File ("e:\\test.html");
		FileInputStream fi = new FileInputStream(f);
		String htmlcontent = "";
		char ch = '1';
		int available = fi.available();
		byte[] arr = new byte[available];
		fi.read(arr);
		htmlcontent = new String(arr);
		ParseHtml parser = new ParseHtml(htmlcontent);
		System.out.println("location.href " + parser.getLocationDotHref());
	}

}
